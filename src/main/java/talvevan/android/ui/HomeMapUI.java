/*
 * Drives the home screen: a map that re-centres on the stored location and shows markers for
 * nearby friends and stores, a side drawer of account and service entries, a popup menu, and a
 * launcher animation played during a voice greeting. One Handler runs numbered repeating loops
 * (people every 5 s, stores every 60 s, wake control every 1 s). They start from doOnResume or
 * drawer close and stop from onPause or drawer open, and messages that arrive while the screen is
 * not in front are dropped, which ends their loop. Store data is fetched off the UI thread,
 * cached, then drawn as markers, and may open an advert dialog at most once a day.
 */
package talvevan.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navi.sdk.BNDemoMainActivity;
import com.zenvinex.act.CallPlayAct;
import com.zenvinex.act.LocationData;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.act.RobotCallAct;
import com.zenvinex.act.RobotMainUI;
import com.zenvinex.act.SmsPlayAct;
import com.zenvinex.util.WakeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.bean.BizNearbyResult;
import talvevan.android.bean.BizStoreBean;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.ChannelUpdateEvent;
import talvevan.android.bus.event.CheckListAdEvent;
import talvevan.android.bus.event.PortraitUpdateEvent;
import talvevan.android.bus.event.StartUpPlayEvent;
import talvevan.android.bus.event.VoiceTalkOverEvent;
import talvevan.android.bus.event.WebCloseEvent;
import talvevan.android.lbs.MLocation;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.ACache;
import talvevan.android.util.CallOperateUtil;
import talvevan.android.util.ConstantValue;
import talvevan.android.util.FriendOperateUtil;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.SMSOperateUtil;
import talvevan.android.util.TaskExecutor;
import talvevan.android.util.Util;
import talvevan.android.util.imageloader.CircleBitmapDisplayer;
import talvevan.android.view.BizADDialog;
import talvevan.android.view.FloatWindowSmallView;
import talvevan.android.view.HomeMapPopupView;
import talvevan.android.view.HomeMenuView;
import talvevan.android.view.PromptDialog;

import ydx.android.R;

/**
 * Activity that also receives permission-request results; bIsFront, bIsDestroy and baseAct, used
 * throughout, are inherited from BaseUI.
 */
public class HomeMapUI extends BaseUI implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = HomeMapUI.class.getSimpleName();

    /**
     * Request code sent with the overlay-settings intent; onActivityResult matches it to tell that
     * return apart from other results.
     */
    private static final int REQUEST_MANAGE_OVERLAY = 10;//权限页请求码

    /**
     * Milliseconds the map waits after a user gesture ends before auto-centring resumes: 20 * 1000
     * = 20 000 ms, i.e. 20 s.
     */
    private final static int myLocationTime = 20 * 1000;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    private Marker myMarker = null;

    private HomeMenuView homeMenu = null;
    private HomeMapPopupView menuWindow;

    /**
     * Markers for nearby people; cleared and refilled on every people refresh, so old positions do
     * not linger.
     */
    private List<Overlay> overlayHelperList = new ArrayList<Overlay>();
    /**
     * Markers for nearby stores; rebuilt by loadBizResult and cleared in clearMap.
     */
    private List<Overlay> overlayBizList = new ArrayList<Overlay>();
    /**
     * True from the first status change of a pan or zoom until message 1 clears it; while set,
     * showMyLocation leaves the camera alone.
     */
    private boolean isMapChange = false;
    /**
     * True between finger down and finger up on the map, so a refresh does not move the map under
     * the user's finger.
     */
    private boolean isMapTouch = false;
    XWDataCenter xwDC;

    /**
     * The advert dialog currently shown, or null; openAd queues a new advert instead of stacking a
     * second dialog while this one is showing.
     */
    BizADDialog adDg = null;

    private PromptDialog promptDg = null;

    private DrawerLayout mDrawerLayout;
    private ImageView iv_protrait;
    private TextView tv_name;
    private ImageView iv_tips;

    private ImageView iv_anim;
    private FrameLayout fl_frame = null;

    AnimationDrawable animDrawable;
    ObjectAnimator anim_updown;

    private DisplayImageOptions imageOpBiz;
    private DisplayImageOptions imageOpPeople;
    private DisplayImageOptions imageOptions = null;

    private Intent goIntent = null;
    /**
     * Base time in milliseconds for the 3-second check in onStartUpPlayEvent.
     */
    private long animStartTime = 0;

    /**
     * Set when handleFloatAction hands off to another activity or to voice talk; the next onResume
     * or voice-talk end then calls handleUIFinish instead of a normal refresh.
     */
    private boolean bNeedFinish = false;

    /**
     * Created with the activity on the main thread, so every message and posted runnable runs on
     * the UI thread, including those sent from the store-fetch thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dropping messages while in the background also stops the self-rescheduling loops,
            // because the resend in each branch is never reached; startRefresh and refreshBiz
            // restart them.
            if (!bIsFront)
                return;
            if (msg.what == 1) {
                // Message 1 ends the post-gesture pause on auto-centring; it is sent 20 s after a
                // gesture finishes, and at once by startRefresh.
                isMapChange = false;
            } else if (msg.what == 2) {
                // Message 2 is the 5-second people loop: it rebuilds the markers, then asks
                // subscribers (onCheckListAdEvent here) to show a queued advert if voice is idle.
                showNearby();// 显示附近的用户
                BusProvider.getInstance().post(new CheckListAdEvent());//检测被加到ad列表里的广告是否需要弹出
                this.sendEmptyMessageDelayed(2, 5 * 1000);
            } else if (msg.what == 3) {
                // Messages 3 and 4 are both posted by the fetch thread, in that order, once a
                // store query finishes or fails.
                disPlg();
            } else if (msg.what == 4) {
                loadBizResult();
            } else if (msg.what == 5) {
                Log.e(TAG, "msg.what5");
            } else if (msg.what == 6) {
                // Message 6 is the 60-second store loop; its arguments are only passed along,
                // because reloadBizData builds its query from the stored location alone.
                loadBizNearby("", 5, "");
                this.sendEmptyMessageDelayed(6, 60000);
            } else if (msg.what == 7) {
                // Message 7 repeats every second for as long as the refresh loops run.
                MainApplication.getInstance().controlWakeup();
                mHandler.sendEmptyMessageDelayed(7, 1000);
            } else if (msg.what == 8) {
                // Message 8 acts only while the launcher frame animation is still alive, so a late
                // message does not run the exit animation a second time.
                if (animDrawable != null) {
                    doAnimAfterVoicePlay();
                }
            }
        }
    };

    private OnClickListener itemsOnClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The popup is dismissed before any action, which also restores the menu icon through
            // the dismiss listener set in initView.
            menuWindow.dismiss();
            MLocation mLocation;
            switch (v.getId()) {
                // Save and SOS read the stored location and pass it on even when it is null;
                // sharing below checks for null first.
                case R.id.btn_save: {
                    mLocation = PersistenceDataUtil.getLocation(MainApplication.getInstance());
                    storageLocation(mLocation);
                }
                break;
                case R.id.btn_history: {
                    openNaviHistory();
                }
                break;
                case R.id.btn_share: {
                    // When isTourist reports true, a toast asks the user to log in and the login
                    // screen opens instead of sharing.
                    if (PersistenceDataUtil.isTourist()) {
                        showToastTips("请先登录");
                        openLoginUI();
                    } else {
                        mLocation = PersistenceDataUtil.getLocation(MainApplication.getInstance());
                        if (mLocation != null) {
                            showLocationsDlg(mLocation);
                        }
                    }
                }
                break;
                case R.id.btn_navimode: {
                    showNaviModeOperate();
                }
                break;
                case R.id.btn_sos: {
                    mLocation = PersistenceDataUtil.getLocation(MainApplication.getInstance());
                    sendSOSLocation(mLocation);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags keep the screen on, show this activity over the lock screen, turn the screen
        // on and dismiss a non-secure keyguard, so the map appears when the device wakes.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.ui_homemap);
        checkXwdcWork();

        // initView must follow setContentView because it looks up views from R.layout.ui_homemap.
        initView();
        // The update check is skipped when the shared XWDataCenter is missing or already marked
        // bHasCheckUpdate.
        if (XWDataCenter.xwDC != null && XWDataCenter.xwDC.bHasCheckUpdate == false) {// 检查是否有最新版本
            checkAppDownLoad();
        }

        // The overlay permission is asked for on every creation while it is still missing.
        checkPermission();

    }

    /**
     * From API 23 the user must grant the overlay permission on a settings page opened for a
     * result; on API 21 and 22 it goes through a runtime request with code 1. Below API 21 nothing
     * is asked.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                requestAlertWindowPermission();
                showToastTips("请打开悬浮按钮权限");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.SYSTEM_ALERT_WINDOW");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                showToastTips("请打开悬浮按钮权限");
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, 1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        Log.e(TAG, "onNewIntent");
    }

    /**
     * One inflated marker layout shared by setupHelperMarker and setupBizMarker; each call refills
     * it and renders it into a new icon.
     */
    View view_marker;

    private void initView() {
        view_marker = LayoutInflater.from(baseAct).inflate(R.layout.infowindow, null);

        // homeMenu must exist before the drawer listeners and the popup's dismiss listener can
        // call into it.
        this.initMenuView();
        InitBmap();
        initDrawableLayout();
        menuWindow = new HomeMapPopupView(baseAct, itemsOnClick);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                homeMenu.setMenuBtn(R.drawable.map_menu_more);
            }
        });
    }

    private void initDrawableLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
        // The drawer starts locked closed, so only openDrawer calls from the portrait or menu
        // button open it; it is unlocked while open so a swipe can close it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.ll_protrait).setOnClickListener(this);
        iv_protrait = (ImageView) findViewById(R.id.iv_protrait);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_tips = (ImageView) findViewById(R.id.iv_tips);
        findViewById(R.id.rl_msg).setOnClickListener(this);
        findViewById(R.id.ll_hotline).setOnClickListener(this);
        findViewById(R.id.ll_home).setOnClickListener(this);
        findViewById(R.id.ll_channel).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_mine).setOnClickListener(this);
        findViewById(R.id.ll_exit).setOnClickListener(this);
        findViewById(R.id.ll_bizmana).setOnClickListener(this);
        findViewById(R.id.ll_paymana).setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);
        findViewById(R.id.ll_local).setOnClickListener(this);
        findViewById(R.id.ll_parter).setOnClickListener(this);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer fills in the profile header and pauses both map refresh
                // loops.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setDrawableLayoutData();
                stopRefresh();
                stopRefreshBiz();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing re-locks it, refreshes the portrait and badges, and restarts both loops;
                // refreshBiz waits 2 s before it fetches.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                homeMenu.updateSearchProtrait();
                showTips();
                startRefresh();
                refreshBiz();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void initMenuView() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_content);
        // HomeMenuView overlays the map inside fl_content and forwards its clicks to this
        // activity's onClick.
        homeMenu = new HomeMenuView(this);
        homeMenu.setListClickListener(this);
        fl.addView(homeMenu);
    }

    /**
     * Cancels pending messages 1, 2 and 7, which stops the people and wake loops, because each one
     * continues only by re-posting itself.
     */
    private void stopRefresh() {
        if (myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(2);
            mHandler.removeMessages(1);
            mHandler.removeMessages(7);
        }
    }

    /**
     * Message 1 is queued before 2 so isMapChange is cleared before the first showNearby runs,
     * which lets that pass re-centre the map. Copies already queued are not removed here, so
     * callers pair it with stopRefresh, as onPause and the drawer listener do.
     */
    private void startRefresh() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(2);
            mHandler.sendEmptyMessage(7);
        }
    }

    private void showMyLocation() {
        // Returns early during a gesture and during the 20-second pause after one.
        if (isMapChange || isMapTouch) {
            return;
        }
        Log.e(TAG, "showMyLocation");
        LocationData locData = null;
        try {
            MLocation mloc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
            if (mloc != null) {
                locData = new LocationData();
                locData.latitude = mloc.Latitude;
                locData.longitude = mloc.Longitude;
            }
            if (locData != null) {
                LatLng ll = new LatLng(locData.latitude, locData.longitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mMapView.getMap().animateMapStatus(u);
                // The centre moves to the last stored location with the zoom unchanged, and the
                // my-location layer gets that position with the heading from gpsDirection, in
                // compass mode, keeping whatever custom marker the current configuration already
                // has.
                MyLocationData baidulocData = new MyLocationData.Builder().direction(MainApplication.getInstance().gpsDirection).latitude(locData.latitude).longitude(locData.longitude).build();
                mMapView.getMap().setMyLocationData(baidulocData);
                mMapView.getMap().setMyLocationEnabled(true);
                mMapView.getMap().setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.COMPASS, true, mMapView.getMap().getLocationConfigeration().customMarker));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void InitBmap() {
        try {
            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();

            // The zoom saved in onDestroy is restored here; a stored value below 1, such as 0,
            // falls back to zoom 14.
            float zoom = PersistenceDataUtil.getCurZoom();
            if (zoom < 1) {
                zoom = 14;
            }
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
            mBaiduMap.setMapStatus(u);

            mBaiduMap.setMyLocationEnabled(true);
            // The built-in zoom buttons are turned off here; initSetting then hides any remaining
            // image or zoom child views.
            mMapView.showZoomControls(false);
            initSetting();
            // The traffic layer setting is applied 1.5 s later, and skipped if the activity was
            // destroyed in the meantime.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bIsDestroy) {
                        return;
                    }
                    if (mBaiduMap != null)
                        mBaiduMap.setTrafficEnabled(PersistenceDataUtil.isTrafficShow());
                }
            },1500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Detached in onPause and clearMap and reattached in onResume, so map callbacks do not reach
     * the flags or the Handler while the screen is paused or gone.
     */
    private void releaseMapListener() {
        if (mBaiduMap != null) {
            mBaiduMap.setOnMapStatusChangeListener(null);
            mBaiduMap.setOnMarkerClickListener(null);
            mBaiduMap.setOnMapTouchListener(null);
            mBaiduMap.setOnMapClickListener(null);
            mBaiduMap.setOnMapDoubleClickListener(null);
        }
    }

    private void setMapListener() {
        if (mBaiduMap != null) {

            mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    clickMarker(marker);
                    // Returning true consumes the click, so the map does not handle it further.
                    return true;
                }
            });
            mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus arg0) {
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus arg0) {
                    // Each finished change schedules message 1 for 20 s later; onMapStatusChange
                    // below cancels it while changes keep coming, so the pause always counts from
                    // the last movement. Example: a pan ends at t = 0, so centring resumes at t =
                    // 20 s unless another pan starts first.
                    mHandler.sendEmptyMessageDelayed(1, myLocationTime);
                }

                @Override
                public void onMapStatusChange(MapStatus arg0) {
                    mHandler.removeMessages(1);
                    isMapChange = true;
                }
            });
            mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    // Only ACTION_DOWN and ACTION_UP are handled; every other action, moves
                    // included, leaves the flag unchanged.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            isMapTouch = true;
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            isMapTouch = false;
                        }
                        break;
                    }
                }
            });
        }
    }

    /**
     * Each marker carries its source bean under the "data" key: a FriendNodeInfo opens the people
     * actions and anything else is treated as a store bean. Markers without extra info are
     * ignored.
     */
    private void clickMarker(Marker marker) {
        Log.e(TAG, "clickmarker");
        if (marker != null) {
            Bundle data = marker.getExtraInfo();
            if (data != null) {
                Serializable ob = data.getSerializable("data");
                if (ob != null) {
                    if (ob instanceof FriendNodeInfo) {
                        showNearByOperate((FriendNodeInfo) ob);
                    } else {
                        clickBiz((BizNearbyBean) ob);
                    }
                }
            }
        }
    }

    private void clickBiz(BizNearbyBean bean) {
        if (bean != null) {
            // Opens the store page in WebUI, keyed by the bean's id.
            String url = "http://shop.example//wap/index.php?ctl=store&data_id=" + bean.getId();
            WebUI.openWeb(baseAct, url, false, false);
        }
    }

    public void showHelper(final FriendNodeInfo fni) {
        // Skips null entries and the current account's own entry, so the user never gets a marker
        // of their own here.
        if (fni == null || fni.getLogin_name().equals(PersistenceDataUtil.getCurAccount())) {
            return;
        }
        try {
            initImageOpPeople();

            // Refreshes this user's details, then loads the head picture asynchronously; whatever
            // the outcome, setupHelperMarker adds the marker, with the bitmap only on success.
            NetTaskUtil.refreshDetailTask(XWDataCenter.headBeanMap, fni.getLogin_name());
            String headPic = FriendOperateUtil.getHeadPath(fni.getLogin_name());
            String picUrl = "";
            if (!TextUtils.isEmpty(headPic)) {
                // A path containing '+' is URL-encoded as a whole with GBK, so each '+' becomes
                // %2B, as do other reserved characters such as '/'.
                if (headPic.contains("+")) {
                    try {
                        headPic = URLEncoder.encode(headPic, "gbk");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                picUrl = Http.getHeadPicUrl() + headPic;
            }
            ImageLoader.getInstance().loadImage(picUrl, imageOpPeople, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            setupHelperMarker(fni, null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            setupHelperMarker(fni, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            setupHelperMarker(fni, null);
                        }
                    }
            );
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    public void showNearby() {
        // Runs every 5 s through message 2. It drops all people markers, re-centres if allowed,
        // then starts an asynchronous marker build for each friend in
        // MessageBoardAct.mItemfriendNodeInfo, so markers appear as their images finish, not all
        // at once.
        clearMapMarkers();
        try {
            /*========显示我的位置===============*/
            showMyLocation();
            /*========显示附近的用户===============*/
            for (FriendNodeInfo fni : MessageBoardAct.mItemfriendNodeInfo) {
                showHelper(fni);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshBiz() {
        // Debounces the store loop: a pending message 6 is cancelled and a single one is posted 2
        // s later, after which it repeats every 60 s. Example: closing the drawer twice within 2 s
        // still gives one fetch.
        mHandler.removeMessages(6);
        mHandler.sendEmptyMessageDelayed(6, 2000);
    }

    public void stopRefreshBiz() {
        // Cancelling the pending message 6 ends the store loop, since it continues only by
        // re-posting itself.
        mHandler.removeMessages(6);
    }


    private void initSetting() {
        // Hides every direct ImageView or ZoomControls child of the MapView; deeper descendants
        // are not visited.
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the in-front flag first makes every later Handler message a no-op; then voice,
        // map, bus, loops, menu animation and the advert dialog are stopped.
        bIsFront = false;
        MainApplication.getInstance().stopCurrentVoiceOper();
        if (mMapView != null) {
            mMapView.onPause();
            releaseMapListener();
        }
        BusProvider.getInstance().unregister(baseAct);
        stopRefresh();
        stopRefreshBiz();
        if (homeMenu != null) {
            homeMenu.stopAnim();
        }
        closeAd();

        // Pending launcher-animation endings are cancelled and the exit animation runs now; if the
        // launcher frame is visible, its end callback hides it but skips doOnResume, because
        // bIsFront is already false.
        mHandler.removeMessages(8);
        mHandler.removeCallbacks(animEndRunnable);
        doAnimAfterVoicePlay();
    }

    /**
     * True for 2.4 s after the first back press; a second press in that window exits.
     */
    boolean bIsExit = false;

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            // Map lifecycle and listeners, then bus registration, come back before any branch
            // below, so events can arrive during the launcher animation.
            mMapView.onResume();
            setMapListener();
        }
        BusProvider.getInstance().register(this);
        // A pending hand-off from handleFloatAction clears the UI instead of refreshing it.
        if (bNeedFinish) {
            handleUIFinish();
        } else {
            MainApplication.getInstance().isLoginToNavigation = false;
            // The launcher animation plays only when a launcher voice is flagged and the voice
            // service is idle, and the flag is cleared so it plays once. Otherwise the normal
            // refresh runs at once; on the animation path, doOnResume runs when the exit animation
            // ends.
            if (!MainApplication.getInstance().isLauncherVoice() || !MainApplication.getInstance().isVoiceServiceIdle()) {
                doOnResume();
            } else {
                MainApplication.getInstance().setLauncherVoice(false);
                startAnimPlay();
            }
        }
    }

    private void handleUIFinish() {
        // The voice operation and wake listener are stopped before MainApplication.clearUI.
        MainApplication.getInstance().stopCurrentVoiceOper();
        WakeUtil.getInstance().stopListener();
        MainApplication.clearUI();
    }

    private void handleFloatAction() {
        // After ConstantValue.DELAY_START_ROBOT milliseconds, pending work is checked in a fixed
        // order and only the first match acts: new SMS, call type 1, call type 2, float-button
        // tap, float-button speech, then a share-dialog service request. The SMS and call branches
        // set bNeedFinish so the next onResume clears the UI.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否有新消息
                if (SMSOperateUtil.HAS_NEW) {
                    MainApplication.getInstance().clearNavigationAct();
                    Intent start_intent = new Intent(HomeMapUI.this, SmsPlayAct.class);
                    startActivity(start_intent);
                    bNeedFinish = true;
                } else if (CallOperateUtil.TYPE == 1) {//机器人
                    MainApplication.getInstance().clearNavigationAct();
                    Intent start_intent = new Intent(HomeMapUI.this, RobotCallAct.class);
                    start_intent.putExtra("call_name", CallOperateUtil.NAME);
                    start_intent.putExtra("income_number", CallOperateUtil.INCOME_NUMBER);
                    startActivity(start_intent);
                    bNeedFinish = true;
                } else if (CallOperateUtil.TYPE == 2) {
                    MainApplication.getInstance().clearNavigationAct();
                    Intent start_intent = new Intent(HomeMapUI.this, CallPlayAct.class);
                    start_intent.putExtra("call_name", CallOperateUtil.NAME);
                    start_intent.putExtra("income_number", CallOperateUtil.INCOME_NUMBER);
                    startActivity(start_intent);
                    bNeedFinish = true;
                } else if (FloatWindowSmallView.FLOAT_ACTION) {//判断是否点击悬浮按钮
                    // Both float branches wait 1 s on a worker thread and then return to the UI
                    // thread to start the next screen; only the speech branch sets bNeedFinish.
                    TaskExecutor.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                TaskExecutor.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainApplication.getInstance().clearNavigationAct();
                                        System.out.println("启动主界面");
                                        Intent start_intent = new Intent(HomeMapUI.this, RobotMainUI.class);
                                        startActivity(start_intent);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (FloatWindowSmallView.FLOAT_SPEEK) {
                    TaskExecutor.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                TaskExecutor.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bNeedFinish = true;
                                        openVoiceTalk();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (!BNDemoMainActivity.nativeNavi) {
                    // nativeNavi is set before the service request, so this last branch does
                    // nothing more while the flag stays true.
                    BNDemoMainActivity.nativeNavi = true;
                    if (talvevan.android.XWDataCenter.isServConnect()) {
                        Intent intentServer = new Intent(MainApplication.getInstance(), XWServices.class);
                        intentServer.setAction("open_sharedg");
                        MainApplication.getInstance().startService(intentServer);
                    }
                }
            }
        }, ConstantValue.DELAY_START_ROBOT);
    }

    /**
     * 请求Alert window 权限
     */
    @TargetApi(23)
    private void requestAlertWindowPermission() {
        // Opens the system overlay-permission page for this package; the outcome comes back
        // through onActivityResult with REQUEST_MANAGE_OVERLAY.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_MANAGE_OVERLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay result is only logged; nothing is retried if the permission is still denied.
        if (requestCode == REQUEST_MANAGE_OVERLAY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    //已获得悬浮窗权限
                    Log.i("main", "onActivityResult granted");
                }
            }
        }
        // A contact picked for location sharing: the returned position indexes
        // FriendContactUI.friendList, and nothing is sent if that friend or the stored location is
        // missing.
        if (resultCode == RESULT_OK && requestCode == 4353 && data != null && data.getExtras() != null) {
            FriendNodeInfo fni = FriendContactUI.friendList.get(data.getExtras().getInt("position"));
            MLocation mloc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
            if (fni != null && mloc != null) {
                // Address, latitude and longitude joined by commas with a trailing NUL; a null
                // address gives an empty field, e.g. latitude 30.5 and longitude 114.3 give the
                // prefix, then ",30.5,114.3" and the NUL.
                String sinfo = "位置信息:" + (mloc.Address == null ? "" : mloc.Address) + "," + mloc.Latitude + "," + mloc.Longitude + "\0";
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\0";
                ChatMsgBean smb = new ChatMsgBean(System.currentTimeMillis(), fni.getLogin_name(), PersistenceDataUtil.getCurAccount(), time, sinfo, 0, false, 10, 1, "");
                fni.setUnread(0);
                // Message type 5 is set after construction and before sending; the friend's unread
                // count is reset first.
                smb.setMsgType(5);
                MessageOperateUtil.sendText(this, XWDataCenter.xwDC, fni, smb);
            }
        }
    }

    /**
     * Normal foreground refresh, also run after the launcher animation ends. With an account set,
     * its database tables are initialised before the menu reads channel, portrait and badges; then
     * both loops start.
     */
    private void doOnResume() {
        if (homeMenu != null) {
            if (!TextUtils.isEmpty(PersistenceDataUtil.getCurAccount())) {
                DBManager.initTable(PersistenceDataUtil.getCurAccount());
            }
            homeMenu.setChannelText(PersistenceDataUtil.getCurChannel());
            homeMenu.updateSearchProtrait();
            homeMenu.showAnim();
            showTips();
            showNaviBtn();// 设置底部按钮的显示状态
            startRefresh();
            refreshBiz();
            // The recording-permission prompt appears only while both flags are false, and
            // WakeUtil.bRecPermission is set first so it does not repeat.
            if (!PersistenceDataUtil.isRecPermission() && !WakeUtil.bRecPermission) {
                WakeUtil.bRecPermission = true;
                showPermissionPrompt();
            }
        }
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            setDrawableLayoutData();
        }
        handleFloatAction();
        // Calls showPlg while WebUI.WEB_ON is set; onWebCloseEvent later calls disPlg.
        if (WebUI.WEB_ON) {
            showPlg("");
        }
    }

    /**
     * Clears both drawable slots of the animation view so the frame images are released, then
     * hides the frame and brings the menu back; fl_frame must already have been set by
     * startAnimPlay.
     */
    private void hideAnimFrame() {
        if (iv_anim != null) {
            iv_anim.setImageResource(0);
            iv_anim.setBackgroundResource(0);
        }
        fl_frame.setVisibility(View.GONE);
        homeMenu.displayAnimView(true);
        homeMenu.setVisibility(View.VISIBLE);
    }

    private void showPermissionPrompt() {
        // Built once and reused; its content is left-aligned on each show.
        if (promptDg == null) {
            promptDg = new PromptDialog(baseAct, ConstantValue.REC_PERMISSION_PROMPT);
        }
        promptDg.getContentView().setGravity(Gravity.LEFT);
        promptDg.show();
    }

    /**
     * Hides the menu, shows the launcher frame, starts the frame drawable and a 500 ms up-and-down
     * bob of 30 px that repeats forever, then asks XWServices to start playback after 300 ms.
     */
    private void startAnimPlay() {
        homeMenu.displayAnimView(false);
        homeMenu.setVisibility(View.INVISIBLE);
        fl_frame = (FrameLayout) findViewById(R.id.flayout_frame);
        fl_frame.setVisibility(View.VISIBLE);
        iv_anim = (ImageView) findViewById(R.id.iv_anim);
        iv_anim.setImageResource(0);
        iv_anim.setBackgroundResource(0);
        iv_anim.setBackgroundResource(R.drawable.anim_launcherplay);
        animDrawable = (AnimationDrawable) iv_anim.getBackground();
        animDrawable.start();
        anim_updown = ObjectAnimator.ofFloat(iv_anim, "translationY", 0F, -30F);
        anim_updown.setDuration(500);
        anim_updown.setRepeatCount(ValueAnimator.INFINITE);
        anim_updown.setRepeatMode(ValueAnimator.REVERSE);
        anim_updown.start();
        // Fallback end after 18 s in case no StartUpPlayEvent arrives first.
        mHandler.postDelayed(animEndRunnable, 18000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intentServer = new Intent(baseAct, XWServices.class);
                intentServer.setAction("startup_play");
                startService(intentServer);
            }
        }, 300);
    }

    /**
     * Timeout path for the launcher animation; the animDrawable check makes it do nothing once the
     * animation has already ended. It is removed in onPause.
     */
    private Runnable animEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (animDrawable != null) {
                doAnimAfterVoicePlay();
            }
        }
    };

    /**
     * Stops and drops the frame animation and the bob. If the launcher frame is visible, it slides
     * down and shrinks to half size over 600 ms toward the voice-talk view; either end of that
     * animation hides the frame, runs doOnResume if in front, and asks XWServices to update
     * contacts 2 s later.
     */
    private void doAnimAfterVoicePlay() {
        if (animDrawable != null) {
            animDrawable.stop();
            animDrawable = null;
            System.gc();
        }
        if (anim_updown != null) {
            anim_updown.cancel();
            anim_updown.removeAllListeners();
            anim_updown = null;
        }
        if (fl_frame != null && fl_frame.getVisibility() == View.VISIBLE) {
            //获取手机分辨率
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            // Offset from screen centre to just above the voice-talk view: with a 1920 px screen
            // and a 200 px view, 960 - 100 - 20 = 840 px down.
            int transY = height / 2 - homeMenu.getVoiceTalkView().getHeight() / 2 - 20;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(fl_frame, "translationY", 0F, transY),
                    ObjectAnimator.ofFloat(fl_frame, "scaleX", 1F, 0.5f),
                    ObjectAnimator.ofFloat(fl_frame, "scaleY", 1F, 0.5f));
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideAnimFrame();
                    if (bIsFront) {
                        doOnResume();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentServer = new Intent(baseAct, XWServices.class);
                            intentServer.setAction("update_contactdb");
                            startService(intentServer);
                        }
                    }, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    hideAnimFrame();
                    if (bIsFront) {
                        doOnResume();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentServer = new Intent(baseAct, XWServices.class);
                            intentServer.setAction("update_contactdb");
                            startService(intentServer);
                        }
                    }, 2000);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.setDuration(600);
            set.start();
        }
    }

    private void showNaviBtn() {// 如果正在进行导航
        // The return-to-navigation button is shown only while navigation runs; its click finishes
        // this screen.
        if (BNDemoMainActivity.isNaviRunning) {
            homeMenu.rl_navi.setVisibility(View.VISIBLE);
        } else {
            homeMenu.rl_navi.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The current zoom is saved for InitBmap before the map is cleared; errors there are only
        // logged, so mMapView.onDestroy still runs.
        if (mMapView != null) {
            try {
                if (mBaiduMap != null) {
                    if (mBaiduMap.getMapStatus() != null)
                        PersistenceDataUtil.setCurZoom(mBaiduMap.getMapStatus().zoom);
                }
                clearMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    private void clearMap() {
        // Detaches listeners, removes both marker lists, clears every overlay on the map and
        // cancels the people loop.
        releaseMapListener();
        clearBizMarkers();
        clearMapMarkers();
        if (myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }
        if (mMapView != null && mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if (mHandler != null) {
            mHandler.removeMessages(2);
        }
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for the drawer entries and the views of the menu overlay; most account
        // entries send tourists to the login screen first.
        if (v.getId() == R.id.rl_navi) {
            baseAct.finish();
        } else if (v.getId() == R.id.iv_hide) {//隐藏语音对话框
            handleUIFinish();
        } else if (v.getId() == R.id.rl_voicetalk) {//语音对话
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                openVoiceTalk();
            }
        } else if (v.getId() == R.id.btn_txtalk) {//文字对话
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                openTextTalk();
            }
        } else if (v.getId() == R.id.etSearch) {//搜索
            openSearch();
        } else if (v.getId() == R.id.btn_menu) {//创建菜单
            menuWindow.showAsDropDown(findViewById(R.id.btn_menu), 0, 30);
            homeMenu.setMenuBtn(R.drawable.map_menu_down);
        } else if (v.getId() == R.id.ll_protrait) {
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                goIntent = new Intent(baseAct, PersonalUI.class);
                startActivity(goIntent);
            }
        } else if (v.getId() == R.id.rl_msg) {
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                goIntent = new Intent(baseAct, FriendChatHistoryUI.class);
                startActivity(goIntent);
            }
        } else if (v.getId() == R.id.ll_hotline) {
            // ACTION_CALL places the call directly instead of opening the dialer.
            goIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-00000000"));
            startActivity(goIntent);
        } else if (v.getId() == R.id.ll_home) {
            String nick = DBManager.getNick(PersistenceDataUtil.getCurAccount());
            if (TextUtils.isEmpty(nick)) {
                nick = "";
            }
            // The page is opened with account details from PersistenceDataUtil and the nick, which
            // is blank when the database has none.
            String url = "http://shop.example//wap/index.php?ctl=scores&user=" + PersistenceDataUtil.getCurAccount() + "&password=" + PersistenceDataUtil.getCurPasswd() + "&device=android&nick=" + nick;
            WebUI.openWeb(baseAct, url, false, false);
        } else if (v.getId() == R.id.ll_local) {
            String nick = DBManager.getNick(PersistenceDataUtil.getCurAccount());
            if (TextUtils.isEmpty(nick)) {

            }
            MLocation mLocation = null;
            mLocation = PersistenceDataUtil.getLocation(baseAct);
            // With no stored location, a new MLocation is used, so the page gets whatever
            // coordinates a fresh MLocation holds.
            if (mLocation == null) {
                mLocation = new MLocation();
            }
            String url = "http://shop.example//wap/index.php?ctl=stores&user=" + PersistenceDataUtil.getCurAccount() + "&password=" + PersistenceDataUtil.getCurPasswd() + "&xpoint=" + mLocation.Longitude + "&ypoint=" + mLocation.Latitude;
            WebUI.openWeb(baseAct, url, false, false);
        } else if (v.getId() == R.id.ll_channel) {
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                goIntent = new Intent(baseAct, ChannelUI.class);
                startActivity(goIntent);
            }
        } else if (v.getId() == R.id.ll_bizmana) {
            String nick = DBManager.getNick(PersistenceDataUtil.getCurAccount());
            if (TextUtils.isEmpty(nick)) {
                nick = "";
            }
            MLocation mLocation = null;

            mLocation = PersistenceDataUtil.getLocation(baseAct);
            if (mLocation == null) {
                mLocation = new MLocation();
            }
            String url = "http://shop.example//wap/biz.php?ctl=user" + "&user=" + PersistenceDataUtil.getCurAccount() + "&password=" + PersistenceDataUtil.getCurPasswd() + "&device=android&nick=" + nick + "&xpoint=" + mLocation.Longitude + "&ypoint=" + mLocation.Latitude;
            // startUpWeb adds the login check for these entries, which the scores and stores pages
            // above do not have.
            startUpWeb(url);
        } else if (v.getId() == R.id.ll_parter) {//合伙人
            String nick = DBManager.getNick(PersistenceDataUtil.getCurAccount());
            if (TextUtils.isEmpty(nick)) {
                nick = "";
            }
            String url = "http://shop.example//wap/index.php?ctl=partner" + "&user=" + PersistenceDataUtil.getCurAccount() + "&password=" + PersistenceDataUtil.getCurPasswd() + "&device=android&nick=" + nick;
            startUpWeb(url);
        } else if (v.getId() == R.id.ll_share) {
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                goIntent = new Intent(baseAct, DistanceShareUI.class);
                startActivity(goIntent);
            }
        } else if (v.getId() == R.id.ll_mine) {
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                goIntent = new Intent(baseAct, MineUI.class);
                startActivity(goIntent);
            }
        } else if (v.getId() == R.id.ll_exit) {
            logout_XWIM();
        } else if (v.getId() == R.id.ll_paymana) {//付款管理
            if (PersistenceDataUtil.isTourist()) {
                showToastTips("请先登录");
                openLoginUI();
            } else {
                goIntent = new Intent(baseAct, PayAndReceivableUI.class);
                startActivity(goIntent);
            }
        } else if (v.getId() == R.id.ll_help) {//帮助
            WebUI.openWebHelp(baseAct);
        } else if (v.getId() == R.id.iv_search_protrait) {//打开侧边栏
            // Both the search portrait and the menu button open the locked drawer through code.
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else if (v.getId() == R.id.iv_animview) {
            openVoiceHelper();
        } else if (v.getId() == R.id.iv_home_menu) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 搜索界面
     */
    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(this, NaviTargetUI.class);
        this.startActivity(intent);
    }


    public void clearMapMarkers() {
        // Removes every people marker from the map and empties the list; null entries are skipped.
        if (overlayHelperList.size() > 0) {
            for (Overlay overlay : overlayHelperList) {
                if (overlay != null) {
                    overlay.remove();
                }
            }
            overlayHelperList.clear();
        }
    }

    private void clearBizMarkers() {
        if (overlayBizList.size() > 0) {
            for (Overlay overlay : overlayBizList) {
                if (overlay != null) {
                    overlay.remove();
                }
            }
            overlayBizList.clear();
        }
    }

    private void initImageOpBiz() {
        // Built once; the store icon covers loading, an empty address and failure, so a store
        // marker always has an image.
        if (imageOpBiz == null) {
            imageOpBiz = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_map_biz)
                    .showImageForEmptyUri(R.drawable.icon_map_biz)
                    .showImageOnFail(R.drawable.icon_map_biz)
                    .build();
        }
    }

    private void initImageOpPeople() {
        // Built once: loads wait 1 s, are cached in memory and on disk, decoded at a power-of-two
        // downscale in ARGB_8888, drawn as circles and reported through a Handler created here on
        // the UI thread. Also used to preload advert pictures.
        if (imageOpPeople == null) {
            imageOpPeople = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_map_user)
                    .showImageForEmptyUri(R.drawable.icon_map_user)
                    .showImageOnFail(R.drawable.icon_map_user)
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(1000)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new CircleBitmapDisplayer(20))
                    .handler(new Handler())
                    .build();
        }
    }

    @Override
    public void showTips() {
        // Adds the drawer's new-message badge and the search bar's badge on top of the base tips.
        super.showTips();
        if (DBManager.hasNewMsg()) {
            iv_tips.setVisibility(View.VISIBLE);
        } else {
            iv_tips.setVisibility(View.GONE);
        }
        homeMenu.showSearchTips();
    }

    private void setDrawableLayoutData() {
        // A tourist first sees the login/register label, which is replaced if DBManager still
        // returns a node.
        if (PersistenceDataUtil.isTourist()) {
            tv_name.setText("登录|注册");
        }
        FriendNodeInfo node = DBManager.getMyNodeInfo();
        if (node != null) {
            if (node.getIcon() != null && node.getIcon().length() > 0) {
                String pic = node.getIcon();
                // Same '+' encoding as showHelper, applied to the large-head address.
                if (pic.contains("+")) {
                    try {
                        pic = URLEncoder.encode(pic, "gbk");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                initDisplayOption();
                ImageLoader.getInstance().displayImage(Http.getBigHeadPicUrl() + pic, iv_protrait, imageOptions);
            }
            String name = node.getSignName();
            // A blank or whitespace-only sign name falls back to the login name.
            if (name == null || name.trim().length() < 1) {
                name = node.getLogin_name();
            }
            tv_name.setText(name);
        }
        showTips();
    }

    private void initDisplayOption() {
        // Built once: the portrait icon for an empty address and for failure, no loading
        // placeholder, and corners rounded at radius 120.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_mine_portri)
                    .showImageOnFail(R.drawable.icon_mine_portri)
                    .showImageForEmptyUri(R.drawable.icon_mine_portri)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(120))
                    .build();
        }
    }

    private void loadBizNearby(String keyword, int scope, String companyusername) {
        // Passes its arguments straight through to reloadBizData.
        reloadBizData(keyword, scope, companyusername);
    }

    private void reloadBizData(String keyword, int scope, String companyusername) {
        // Does nothing without a stored location. Otherwise a new thread queries stores near it,
        // keeps the text from the first '[' onward in ACache under "biz_query_result", then posts
        // messages 3 and 4; they are posted on failure too, so loadBizResult redraws from the last
        // cached result.
        final MLocation mLocation = PersistenceDataUtil.getLocation(MainApplication.getInstance());
        if (mLocation != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String url = "http://shop.example//mapi/index.php?ctl=stores&act=get_stores&r_type=3&lat=" + mLocation.Latitude + "&lng=" + mLocation.Longitude;
                        String result = NetTaskUtil.getDataTaskSync(url, "UTF-8");
                        if (result != null) {
                            // Example: "ok[{...}]" is stored as "[{...}]". Without a '[', indexOf
                            // gives -1, substring throws, nothing is cached and the catch still
                            // posts both messages.
                            result=result.substring(result.indexOf("["));
                            ACache.get(MainApplication.getInstance()).put("biz_query_result", result);
                            Log.e("main", "res:" + result);
                        }
                        mHandler.sendEmptyMessage(3);
                        mHandler.sendEmptyMessage(4);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(3);
                        mHandler.sendEmptyMessage(4);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on the UI thread through message 4. Old store markers go first; then the cached JSON is
     * converted, distant or malformed entries are dropped, the first remaining entry is offered as
     * an advert and every remaining entry gets a marker. An empty cache leaves no store markers.
     */
    private void loadBizResult() {
        if (overlayBizList.size() > 0) {
            for (Overlay overlay : overlayBizList) {
                if (overlay != null) {
                    overlay.remove();
                }
            }
            overlayBizList.clear();
        }
        String bizResult = null;
        bizResult = ACache.get(MainApplication.getInstance()).getAsString("biz_query_result");
        if (!TextUtils.isEmpty(bizResult)) {
            try {
                BizNearbyResult bizNearbyResult = json2BizNearbyResult(bizResult);
                if (bizNearbyResult != null && bizNearbyResult.getResult() != null && bizNearbyResult.getResult().size() > 0) {
                    ArrayList<BizNearbyBean> list=removeDirtyData(bizNearbyResult.getResult());
                    if (list.size()>0){
                        loadAd(list.get(0));
                        for (final BizNearbyBean fni : list) {
                            showBiz(fni);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps non-null beans up to 50 km away. Only distance text ending in the kilometre unit is
     * parsed, e.g. "63公里" becomes 63 and is dropped while "12公里" is kept; text with any other
     * ending passes unchecked. Text Integer.parseInt cannot read, or coordinates that fail to
     * parse, throw and drop the bean, because the add comes last in the try. Without a stored
     * location, every bean is kept.
     */
    private ArrayList<BizNearbyBean> removeDirtyData(ArrayList<BizNearbyBean> list) {
        ArrayList<BizNearbyBean> beanList = new ArrayList<BizNearbyBean>();
        for (BizNearbyBean bean : list) {
            if (bean != null) {
                try {
                    MLocation mLocation = PersistenceDataUtil.getLocation(baseAct);
                    if (mLocation != null) {
                        LatLng llA = new LatLng(Double.parseDouble(bean.getServiceLat()), Double.parseDouble(bean.getServiceLon()));
                        String distance = Util.getDistance(mLocation.Latitude, mLocation.Longitude, llA.latitude, llA.longitude);// 距离
                        if (distance.endsWith("公里")) {
                            String mDistance = distance.replace("公里", "");
                            if (Integer.parseInt(mDistance) > 50){//距离大于50公里，不显示
                                continue;
                            }
                        }
                    }

                    beanList.add(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return beanList;
    }

    /**
     * Maps each BizStoreBean to a BizNearbyBean, where ypoint is the latitude and xpoint the
     * longitude; returns null for empty text or an empty list.
     */
    private BizNearbyResult json2BizNearbyResult(String jsonstr) {
        ArrayList<BizNearbyBean> nearbyBeenList = new ArrayList<BizNearbyBean>();
        if (!TextUtils.isEmpty(jsonstr)) {
            List<BizStoreBean> list = GsonUtil.GsonToList(jsonstr, BizStoreBean.class);
            if (list != null && list.size() > 0) {
                for (BizStoreBean bean : list) {
                    BizNearbyBean nearbyBean = new BizNearbyBean();
                    nearbyBean.setId(bean.getId());
                    nearbyBean.setBusinessname(bean.getName());
                    nearbyBean.setServiceLat(bean.getYpoint());
                    nearbyBean.setServiceLon(bean.getXpoint());
                    String banner=bean.getBanner();
                    // Banner and preview paths are cut to start at their first '/', e.g.
                    // "./upload/a.jpg" becomes "/upload/a.jpg"; values without '/' are kept as
                    // they are.
                    if (!TextUtils.isEmpty(banner)&&banner.contains("/")){
                        banner=banner.substring(banner.indexOf("/"));
                    }
                    nearbyBean.setPic_url(banner);

                    String avatar=bean.getPreview();
                    if (!TextUtils.isEmpty(avatar)&&avatar.contains("/")){
                        avatar=avatar.substring(avatar.indexOf("/"));
                    }

                    nearbyBean.setAvatar(avatar);
                    nearbyBean.setUsername(bean.getAccount());
                    nearbyBean.setServiceintro(bean.getBrief());
                    nearbyBeenList.add(nearbyBean);
                }
                BizNearbyResult result = new BizNearbyResult();
                result.setResult(nearbyBeenList);
                return result;
            }
        }
        return null;
    }

    private void loadAd(final BizNearbyBean bean) {
        if (bean != null) {
            try {
                String bizResult = null;
                bizResult = ACache.get(MainApplication.getInstance()).getAsString("biz_ad");
                // ACache "biz_ad" holds the username of the last advert shown, for 86 400 s (one
                // day); a bean with that same username is skipped.
                if (bizResult == null || !bizResult.equals(bean.getUsername())) {
                    String idPic = bean.getPic_url();
                    initImageOpPeople();
                    if (!TextUtils.isEmpty(idPic)) {
                        // The picture is preloaded; once loaded, while in front, the advert opens
                        // at once if voice is idle and is queued for onCheckListAdEvent otherwise.
                        // An empty picture path or a failed load does nothing.
                        ImageLoader.getInstance().loadImage("http://shop.example/"+idPic, imageOpPeople, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String arg0, View arg1) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0,
                                                                View arg1, FailReason arg2) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String arg0,
                                                                  View arg1, Bitmap arg2) {
                                        try {
                                            if (bIsFront) {
                                                if (!MainApplication.getInstance().isVoiceServiceIdle()){
                                                    addListAd(bean);
                                                }else{
                                                    openAd(bean);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0,
                                                                   View arg1) {
                                    }
                                }
                        );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the queue outlives this activity instance; entries are unique by username, and
     * the oldest is opened when a CheckListAdEvent finds voice idle.
     */
    private static List<BizNearbyBean> adList = new ArrayList<BizNearbyBean>();

    private void openAd(BizNearbyBean bean) {
        // Only one advert dialog at a time: a request while one shows is queued. Showing records
        // the username in ACache for 86 400 s and removes that username from the queue.
        if (bIsFront) {
            if (adDg != null && adDg.isShowing()) {
                addListAd(bean);
            } else {
                closeAd();
                adDg = new BizADDialog(baseAct, bean);
                adDg.show();
                ACache acache = ACache.get(MainApplication.getInstance());
                acache.put("biz_ad", bean.getUsername(), 86400);

                removeListAd(bean);
            }
        }
    }

    private void addListAd(BizNearbyBean bean) {
        // Appends unless an entry with the same username is already queued; queued usernames must
        // be non-null for the comparison.
        if (adList.size() > 0) {
            boolean has = false;
            for (BizNearbyBean biz : adList) {
                if (biz.getUsername().equals(bean.getUsername())) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                adList.add(bean);
            }
        } else {
            adList.add(bean);
        }
    }

    private void removeListAd(BizNearbyBean bean) {
        // Removes the first queued entry whose username matches, if there is one.
        if (adList.size() > 0) {
            BizNearbyBean tempBean = null;
            for (BizNearbyBean biz : adList) {
                if (biz.getUsername().equals(bean.getUsername())) {
                    tempBean = biz;
                    break;
                }
            }
            if (tempBean != null) {
                adList.remove(tempBean);
            }
        }
    }

    private void closeAd() {
        // closeDlg is called on the old dialog and the reference is dropped, so openAd always
        // builds a fresh dialog.
        if (adDg != null) {
            adDg.closeDlg();
            adDg = null;
        }
    }

    private void setupHelperMarker(final FriendNodeInfo fni, Bitmap loadedImage) {
        // Fills the shared view_marker with name, distance and avatar, and adds a non-draggable
        // marker at z-index 9 that carries the FriendNodeInfo for clickMarker; on any error it
        // only logs and adds no marker.
        try {
            LatLng llA = new LatLng(fni.getLat(), fni.getLon());
            Bundle bdloginname = new Bundle();
            bdloginname.putSerializable("data", fni);
            String signName;
            if (fni.getSignName() != null && fni.getSignName().length() != 0) {
                signName = fni.getSignName();
            } else {
                signName = fni.getLogin_name();
            }
            String signame;
            // Names that are phone numbers are masked from the fourth to the eighth character, so
            // an 11-digit "13812345678" shows as "138*****678".
            if (NumberUtil.isCellPhone(signName)) {
                signame = signName.substring(0, 3) + "*****" + signName.substring(8, signName.length());
            } else {
                signame = signName;
            }
            ImageView iv_avatar = (ImageView) view_marker.findViewById(R.id.iv_avatar);
            TextView tv_name = (TextView) view_marker.findViewById(R.id.tv_name);
            TextView tv_distance = (TextView) view_marker.findViewById(R.id.tv_distance);
            MLocation mLocation = PersistenceDataUtil.getLocation(baseAct);
            if (mLocation != null) {
                String distance = Util.getDistance(mLocation.Latitude, mLocation.Longitude, llA.latitude, llA.longitude);// 距离
                tv_distance.setText(distance);
            }
            tv_name.setText(signame);
            if (loadedImage != null) {
                iv_avatar.setImageBitmap(ImageUtils.toRoundCorner(loadedImage, 2));
            } else {
                iv_avatar.setImageResource(R.drawable.icon_map_user);
            }
            // fromView renders the view as it is filled at this moment, so the text and image must
            // be set before this call.
            OverlayOptions ooA = new MarkerOptions().position(llA).title(signame).extraInfo(bdloginname).icon(BitmapDescriptorFactory.fromView(view_marker)).zIndex(9).draggable(false);
            Marker marker_temp = (Marker) mBaiduMap.addOverlay(ooA);
            overlayHelperList.add(marker_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBizMarker(final BizNearbyBean fni, Bitmap loadedImage) {
        // Same rendering as setupHelperMarker, for a store: coordinates are parsed from strings (a
        // bad value skips the marker), the business name falls back to the username, and markers
        // go to overlayBizList.
        try {
            LatLng llA = new LatLng(Double.parseDouble(fni.getServiceLat()), Double.parseDouble(fni.getServiceLon()));
            Bundle bdloginname = new Bundle();
            bdloginname.putSerializable("data", fni);
            String businessname;
            if (fni.getBusinessname() != null && fni.getBusinessname().length() != 0) {
                businessname = fni.getBusinessname();
            } else {
                businessname = fni.getUsername();
            }
            String signame;
            if (NumberUtil.isCellPhone(businessname)) {
                signame = businessname.substring(0, 3) + "*****" + businessname.substring(8, businessname.length());
            } else {
                signame = businessname;
            }

            ImageView iv_avatar = (ImageView) view_marker.findViewById(R.id.iv_avatar);
            TextView tv_name = (TextView) view_marker.findViewById(R.id.tv_name);
            TextView tv_distance = (TextView) view_marker.findViewById(R.id.tv_distance);
            MLocation mLocation = PersistenceDataUtil.getLocation(baseAct);
            if (mLocation != null) {
                String distance = Util.getDistance(mLocation.Latitude, mLocation.Longitude, llA.latitude, llA.longitude);// 距离
                tv_distance.setText(distance);
            }
            tv_name.setText(signame);
            if (loadedImage != null) {
                iv_avatar.setImageBitmap(ImageUtils.toRoundCorner(loadedImage, 2));
            } else {
                iv_avatar.setImageResource(R.drawable.icon_map_biz);
            }
            OverlayOptions ooA = new MarkerOptions().position(llA).title(signame).extraInfo(bdloginname).icon(BitmapDescriptorFactory.fromView(view_marker)).zIndex(9).draggable(false);
            Marker marker_temp = (Marker) mBaiduMap.addOverlay(ooA);
            overlayBizList.add(marker_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBiz(final BizNearbyBean fni) {
        try {
            // A marker is added when loading starts and again when it ends, so one store can have
            // two markers; both are in overlayBizList and the next loadBizResult removes them
            // together.
            initImageOpBiz();
            String headPic = fni.getAvatar();
            String picUrl = "";
            if (!TextUtils.isEmpty(headPic)) {
                picUrl = "http://shop.example/" + headPic;
            }
            ImageLoader.getInstance().loadImage(picUrl, imageOpBiz, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.e("main", "onLoadingStarted" + imageUri);
                            setupBizMarker(fni, null);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            Log.e("main", "onLoadingFailed" + imageUri);
                            setupBizMarker(fni, null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            Log.e("main", "onLoadingComplete" + imageUri);
                            setupBizMarker(fni, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            Log.e("main", "onLoadingCancelled" + imageUri);
                            setupBizMarker(fni, null);
                        }
                    }
            );
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the drawer first; during navigation it finishes this screen; otherwise the
        // first press arms exit for 2.4 s and a second press within that time calls exitApp.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (BNDemoMainActivity.isNaviRunning) {
            baseAct.finish();
        } else if (!bIsExit) {
            bIsExit = true;
            showToastTips("再按一次退出");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bIsExit = false;
                }
            }, 2400);
        } else {
            exitApp();
        }
    }

    private void startUpWeb(String url) {
        // Opens the address in WebUI only for logged-in users; tourists get the login prompt.
        if (PersistenceDataUtil.isTourist()) {
            showToastTips("请先登录");
            openLoginUI();
        } else {
            WebUI.openWeb(baseAct, url, false, false);
        }
    }

    /**
     * Bus callbacks arrive only between register in onResume and unregister in onPause.
     */
    @Subscribe
    public void onChannelChange(ChannelUpdateEvent event) {
        if (homeMenu != null) {
            homeMenu.setChannelText(PersistenceDataUtil.getCurChannel());
        }
    }

    @Subscribe
    public void onStartUpPlayEvent(StartUpPlayEvent event) {
        mHandler.removeMessages(8);
        // Any pending message 8 is dropped first. Example: playback ends 1 500 ms after
        // animStartTime, under 3 s, so the exit animation waits 3.6 s; at 4 000 ms it runs at
        // once.
        if ((System.currentTimeMillis() - animStartTime) * 0.001 < 3) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doAnimAfterVoicePlay();
                }
            }, 3600);
        } else {
            doAnimAfterVoicePlay();
        }
    }

    @Subscribe
    public void onCheckListAdEvent(CheckListAdEvent event) {
        Log.e(TAG, "checkListAd");
        if (bIsFront) {
            // Opens the oldest queued advert, removing it from the queue, only while in front and
            // with voice idle; message 2 posts this event every 5 s.
            if (adList.size() > 0 && MainApplication.getInstance().isVoiceServiceIdle()){
                openAd(adList.remove(0));
            }
        }
    }

    @Subscribe
    public void onPortraitUpdateEvent(PortraitUpdateEvent event) {
        if (homeMenu != null) {
            homeMenu.updateSearchProtrait();
        }
    }

    @Subscribe
    public void onVoiceTalkOverEvent(VoiceTalkOverEvent event) {
        Log.e("chat", "onVoiceTalkOverEvent" + bIsFront);
        // Outcome codes: 1 sent, 2 send failed, -1 recording failed; other codes show nothing.
        // When the float-speech hand-off set bNeedFinish, the UI is cleared after the talk.
        if (bIsFront) {
            if (event != null) {
                if (event.type == 1) {
                    showToastTips("留言发送成功");
                } else if (event.type == 2) {
                    showToastTips("留言发送失败");
                } else if (event.type == -1) {
                    showToastTips("录音失败");
                }
            }
            if (bNeedFinish) {
                handleUIFinish();
            }
        }
    }

    @Subscribe
    public void onWebCloseEvent(WebCloseEvent event) {
        // Calls disPlg while in front, pairing with the showPlg call that doOnResume makes while
        // WebUI.WEB_ON is set.
        if (bIsFront) {
            disPlg();
        }
    }
}
