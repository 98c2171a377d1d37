/*
 * Shows a destination pin on a Baidu map and lets the user start navigation to it, save it as a
 * frequent route, or share it. onCreate builds the views and map, then hands its Intent to
 * onNewIntent, which reads the LAT, LON and ADDRESS extras, centres the map and places the pins.
 * Dragging the map moves the destination pin to the map centre and schedules a reverse geocode
 * through mHandler and the GeoCoder, whose result becomes the pin title and is shown as a toast.
 * Sharing goes either to the current channel directly or to a friend picked in a result activity,
 * handled in onActivityResult.
 */
package talvevan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navi.sdk.BNDemoMainActivity;
import com.baidu.navi.sdk.NaviPara;
import com.zenvinex.act.LocationData;
import com.zenvinex.session.SessionNaviInfoStorage;

import java.text.SimpleDateFormat;
import java.util.Date;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.ItemChosDialog;

import ydx.android.R;

public class NaviMapUI extends BaseUI {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    /**
     * Pin at the user's last stored location; created only when a stored location exists.
     */
    private Marker msgMarker = null;
    /**
     * Destination pin; its position follows the map centre and its title holds the latest address,
     * so navigation, saving and sharing all read from it.
     */
    private Marker lastMarker = null;
    /*当前定位的图标*/
    final BitmapDescriptor myLocationIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_map_mylocation);

    /*锁定图标*/
    final BitmapDescriptor naviPinIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_navi_pin);

    /**
     * Static, so the last destination from onNewIntent is shared across instances;
     * onActivityResult falls back to lat, lon and Address when no pin exists.
     */
    public static double lat;
    public static double lon;
    private static final String TAG = NaviMapUI.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_navimap);
        Log.v("XIM", "BaiduNavigation onCreate.");

        // onNewIntent is called only after initView and InitBmap, because it animates mMapView and
        // adds markers; initGeoCoder comes last, so mHandler checks mSearch for null before using
        // it.
        Intent intent = this.getIntent();
        if (intent == null)
        {
            this.finish();
        }
        else
        {
            initView();
            InitBmap();
            onNewIntent(intent);
            initGeoCoder();
        }
    }

    /**
     * Message 1 reverse-geocodes the pin's position and message 2 toasts the pin title; both are
     * ignored unless bIsFront is true.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (bIsFront)
            {
                if (msg.what == 1)
                {
                    // The pin can be gone after clearMap and the geocoder may not exist yet, so
                    // both are checked before querying.
                    if (lastMarker != null && mSearch != null)
                    {
                        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                        option.location(lastMarker.getPosition());
                        mSearch.reverseGeoCode(option);
                    }
                }
                else if (msg.what == 2)
                {
                    if (lastMarker != null)
                        if (lastMarker.getTitle() != null)
                            showToastTips(lastMarker.getTitle());
                }
            }
        }
    };

    GeoCoder mSearch;
    /**
     * Creates the geocoder and its listener; a successful reverse geocode with a non-null address
     * becomes the pin title, then message 2 shows it.
     */
    private void initGeoCoder()
    {
        mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            // 反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On a null or failed result the pin keeps its previous title.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 详细地址获取失败

                } else {
                    String address = result.getAddress();
                    Log.e(TAG, "address:"+address);
                    if (lastMarker != null)
                    {
                        if (address != null)
                        {
                            lastMarker.setTitle(address);
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }

            // 地理编码查询结果回调函数
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        };

        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    private void initView()
    {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("导航管理");

        View back = (View)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The right title-bar icon is cleared of background and image before the share image is
        // set, and tapping it opens the share dialog.
        ImageView iv_right = (ImageView)findViewById(R.id.type_select);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setBackgroundResource(0);
        iv_right.setImageResource(0);
        iv_right.setImageResource(R.drawable.btn_navishare_select);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLocation();
            }
        });

        //开始导航
        LinearLayout ll_navi = (LinearLayout)findViewById(R.id.ll_navi);
        ll_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastMarker != null)
                {
                    // Navigation runs from the position and address in XWDataCenter to the pin's
                    // position and title; this screen then finishes, and nothing happens while no
                    // pin exists.
                    BNDemoMainActivity.launchNavigator2(XWDataCenter.dLatitude, XWDataCenter.dLongitude, XWDataCenter.sAdderss,
                            lastMarker.getPosition().latitude,lastMarker.getPosition().longitude, lastMarker.getTitle());
                    finish();
                }
            }
        });

        //保存到常用导航
        LinearLayout ll_save = (LinearLayout)findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageLocation();
            }
        });
    }

    /**保存目的地到常用**/
    private void storageLocation()
    {
        // Start point and name are set only when a stored location exists; otherwise NaviPara's
        // start fields are left as constructed, while the end always comes from the pin.
        if (lastMarker != null)
        {
            NaviPara para = new NaviPara();
            MLocation curloc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
            if (curloc != null)
            {
                para.startPoint = new LatLng(curloc.Latitude, curloc.Longitude);
                para.startName = curloc.Address;
            }
            para.endPoint = lastMarker.getPosition();
            para.endName = lastMarker.getTitle();

            SessionNaviInfoStorage.saveNavi(para);
            showToastTips("当前地址收藏成功！");
        }
    }

    /**分享位置**/
    private void shareLocation()
    {
        if (lastMarker != null)
        {
            // Copies the pin's position and title into a fresh MLocation, so the dialog keeps
            // those values even if the pin later moves.
            MLocation loc = new MLocation();
            loc.Latitude = lastMarker.getPosition().latitude;
            loc.Longitude = lastMarker.getPosition().longitude;
            loc.Address = lastMarker.getTitle();
            showLocationDlg(loc);
        }

    }

    private ItemChosDialog locationDialog;
    public void showLocationDlg(final MLocation mlocation)
    {
        try {
            // Any open dialog is dismissed first, so only one share dialog exists at a time.
            if (locationDialog != null) {
                locationDialog.dismiss();
                locationDialog = null;
            }

            String[] buttons = new String[]{"分享位置到", "当前频道", "e道好友"};

            locationDialog = new ItemChosDialog(NaviMapUI.this, buttons);

            locationDialog.setListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are told apart by button text, so renaming the entries in buttons
                    // means changing these comparisons too.
                    if (v instanceof Button) {
                        String tx = ((Button) v).getText().toString();
                        if (tx.equals("当前频道")) {
                            // A null address becomes an empty string, e.g. Address null, 30.5,
                            // 114.3 gives "位置信息:,30.5,114.3".
                            String sinfo = "位置信息:"+
                                    ((mlocation.Address == null)?"":mlocation.Address)
                                    +","+mlocation.Latitude+","+mlocation.Longitude;
                            MessageOperateUtil.sendBoardTextMsg(NaviMapUI.this,sinfo);
                        } else if (tx.equals("e道好友")) {
                            Intent intent = new Intent();
                            intent.setClass(NaviMapUI.this,FriendListChoiceUI.class);
                            // The request code must match the one checked in onActivityResult.
                            NaviMapUI.this.startActivityForResult(intent,
                                    4353);
                        }
                    }

                    // The dialog closes after any click, including one on a button that matches
                    // neither entry.
                    try {
                        locationDialog.cancel();
                        locationDialog = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            locationDialog.show();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void InitBmap()
    {
        try {
            mMapView = (MapView)findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();

            // A stored zoom of 0 is taken as unset and replaced with 14.
            float fZoom = PersistenceDataUtil.getCurZoom();
            if (fZoom == 0f)
                fZoom = 14.0f;
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(fZoom);
            mBaiduMap.setMapStatus(u);

            mBaiduMap.setMyLocationEnabled(true);

            mMapView.showZoomControls(true);
            mBaiduMap.setTrafficEnabled(true);
            initSetting();

            // Centres on the last stored location; onNewIntent later animates to the destination.
            MLocation mloc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
            if (mloc != null) {
                LocationData locData = new LocationData();
                locData.latitude = mloc.Latitude;
                locData.longitude = mloc.Longitude;
                LatLng ll = new LatLng(locData.latitude,
                        locData.longitude);
                MapStatusUpdate mStatus = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(mStatus);
            }

            setMapListener();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void releaseMapListener()
    {
        // Clearing every listener keeps map callbacks from touching the markers after they are
        // removed in clearMap.
        if (mBaiduMap != null)
        {
            mBaiduMap.setOnMapStatusChangeListener(null);
            mBaiduMap.setOnMarkerClickListener(null);
            mBaiduMap.setOnMapTouchListener(null);
            mBaiduMap.setOnMapClickListener(null);
            mBaiduMap.setOnMapDoubleClickListener(null);
        }
    }

    private void setMapListener()
    {
        // All three callbacks move the pin to the map centre, so it tracks the view while dragging
        // and after animations.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (lastMarker != null)
                    lastMarker.setPosition(mapStatus.target);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.e(TAG,"onMapStatusChangeFinish");
                if (lastMarker != null)
                    lastMarker.setPosition(mapStatus.target);

                // The reverse geocode is delayed 500 ms; a change that starts within that time
                // removes message 1 in onMapStatusChange, so only a pause of 500 ms triggers a
                // query, e.g. a finish at 0 ms and a new drag at 300 ms cancel it.
                mHandler.sendEmptyMessageDelayed(1, 500);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                Log.e(TAG,"onMapStatusChange");

                //如果在连续地图移动时，就不进行地址反解了
                mHandler.removeMessages(1);

                if (lastMarker != null)
                    lastMarker.setPosition(mapStatus.target);
            }
        });
    }
    /**
     * 隐藏地图自带的图标和缩放控件
     */
    private void initSetting() {
        // Hides every direct child of the MapView that is an ImageView or a ZoomControls.
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                zoom = child;
                zoom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("XIM", "BaiduNavigation onNewIntent.");
        // Only an Intent with extras and non-null LAT and LON values moves the map; otherwise the
        // user gets the invalid-address toast and the map is left as it is.
        if (intent == null || intent.getExtras() == null)
        {
            showToastTips("目标地址无效!");
            return;
        }

        if (intent.getExtras().get("LAT") != null && intent.getExtras().get("LON") != null)
        {
            lat = intent.getExtras().getDouble("LAT");
            lon = intent.getExtras().getDouble("LON");
            pt2 = new LatLng(lat,lon);
            // ADDRESS may be absent, so the pin title can start as null until a reverse geocode
            // fills it.
            Address = intent.getExtras().getString("ADDRESS");

            LatLng ll = new LatLng(lat, lon);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mMapView.getMap().animateMapStatus(u);

            OverlayOptions ooA = null;

            MLocation myLoc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
            if (myLoc != null)
            {
                ooA = new MarkerOptions().position(new LatLng(myLoc.Latitude, myLoc.Longitude))
                        .icon(myLocationIcon)
                        .draggable(false).visible(true);
            }
            OverlayOptions ooB = new MarkerOptions().position(ll)
                    .icon(naviPinIcon)
                    .draggable(false).visible(true);

            // Old markers are removed before new ones are added, so repeated intents leave one
            // location pin and one destination pin; the old location pin stays when no stored
            // location exists.
            if (ooA != null)
            {
                if (msgMarker != null)
                {
                    msgMarker.remove();
                    msgMarker = null;
                }
                msgMarker = (Marker)(mMapView.getMap().addOverlay(ooA));
            }
            if (lastMarker != null)
            {
                lastMarker.remove();
                lastMarker = null;
            }
            lastMarker = (Marker)(mMapView.getMap().addOverlay(ooB));
            lastMarker.setTitle(Address);
        }
        else
        {
            showToastTips("目标地址无效!");
        }
    }

    public static LatLng pt2;
    public static String Address;

    @Override
    protected void onPause() {
        super.onPause();

        //  MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //  MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        if (mMapView != null)
            mMapView.onResume();

        // Shows the pin's title one second after the screen returns to the front.
        mHandler.sendEmptyMessageDelayed(2, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //  MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
        if (mMapView != null)
        {
            // clearMap runs before mMapView.onDestroy, so listeners, markers and the geocoder are
            // released while the map still exists.
            clearMap();
            mMapView.onDestroy();
        }
    }

    /**
     * The order matters: listeners go first so no callback sees a removed marker, then the
     * markers, the geocoder with its listener, and finally any other overlays.
     */
    private void clearMap()
    {
        releaseMapListener();

        if (lastMarker != null)
        {
            lastMarker.remove();
            lastMarker = null;
        }
        if (msgMarker != null)
        {
            msgMarker.remove();
            msgMarker = null;
        }

        if (mSearch != null)
        {
            mSearch.setOnGetGeoCodeResultListener(null);
            mSearch.destroy();
            mSearch = null;
        }

        if (mBaiduMap != null)
        {
            mBaiduMap.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the friend picker started in showLocationDlg is handled
        // here.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 4353)
        {
            if (data != null && data.getExtras() != null)
            {
                int position = data.getExtras().getInt("position");
                // The returned position indexes FriendContactUI.friendList, so that list must
                // still match what the picker showed.
                FriendNodeInfo fni = FriendContactUI.friendList.get(position);
                if (fni != null)
                {
                    long sendid = System.currentTimeMillis() ;
                    // The pin is preferred; without it the static values from the last onNewIntent
                    // are sent, e.g. "位置信息:address,30.5,114.3".
                    String sinfo = (lastMarker != null)
                            ? "位置信息:"+lastMarker.getTitle()+","+lastMarker.getPosition().latitude+","+lastMarker.getPosition().longitude
                            : "位置信息:"+Address+","+lat+","+lon;
                    // The time string uses the device's local time zone and default locale.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date()) ;
                    // Both the text and the time string end with a NUL character before they are
                    // put into the ChatMsgBean.
                    sinfo = sinfo + "\0";
                    time = time + "\0";
                    ChatMsgBean smb = new ChatMsgBean(sendid ,fni.getLogin_name() , PersistenceDataUtil.getCurAccount(),
                            time,sinfo,0, false ,10,1,"");
                    // The chosen friend's unread count is reset to 0 before the message is sent
                    // through MessageOperateUtil.
                    fni.setUnread(0);
                    smb.setMsgType(5);
                    MessageOperateUtil.sendText(this, XWDataCenter.xwDC, fni ,smb);
                }
            }
        }
    }
}
