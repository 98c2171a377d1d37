/*
 * Shows a map screen that centres on the last stored location, marks it, and draws a marker and a
 * text label for each entry in MessageBoardAct.mItemfriendNodeInfo. onResume starts a cycle:
 * showMyLocation reads the stored location, moves the camera, redraws all nearby overlays and
 * posts message 2 to mHandler to run again five seconds later. onPause and onDestroy remove that
 * message and the own-location marker. When the launch intent carries the NearCar flag, the same
 * list is read aloud through SpeekUtil, and the screen closes once playback stops.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvinex.act.LocationData;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.FriendOperateUtil;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.Util;

import ydx.android.R;

public class AMapUI extends BaseUI implements View.OnClickListener{
	private static final String TAG = AMapUI.class.getSimpleName();

	// title
	private TextView tvTitle;

	private MapView mMapView = null;
	/**
	 * Own-location marker. It is created on the first location fix and afterwards only moved,
	 * until stopMyLocation or clearMap removes it and sets it back to null.
	 */
	private Marker myMarker = null;

	//     我的位置 图标
	final BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_mylocation);

	//名单图标
	private List<Overlay> overlayHelperList=new ArrayList<Overlay>();


	//名单图标
	final BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_user);

	/**
	 * Built lazily by initImageOP and then reused for every head-picture load.
	 */
	private DisplayImageOptions imageOp;
	/**
	 * Runs on the main thread. Message 2 is the five-second location refresh that showMyLocation
	 * schedules for itself; message 3 comes from intent() when a new chat message arrives.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {// timer
				showMyLocation();
			} else if (msg.what == 3) {//新消息
				disPlg();
			} 
		}
	};	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			


		setContentView(R.layout.ui_amap);
		initView();
		setViewListener();

		// The launch intent is handled only after initView has set tvTitle, because the NearCar
		// branch writes to it.
		intent(getIntent());
	}


	/**
	 * 隐式启动方式
	 */
	public void intent(Intent intent) {
		if (intent != null) {
			if ("GOT_NEW_CHATMESSAGE".equals(intent.getAction())) {// 有新好友消息
				try {
					ChatInfo msg = (ChatInfo) intent.getSerializableExtra("MSG");
					if (msg != null) {
						// The ChatInfo travels as msg.obj, but handleMessage only looks at
						// msg.what.
						Message message = mHandler.obtainMessage(3, msg);
						mHandler.sendMessage(message);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}  else {
				Bundle bundle = intent.getExtras();
				if(bundle != null && bundle.getBoolean("NearCar")){
					tvTitle.setText("附近车主");
					
					// doInBackground wakes once a second, at most 11 times, and asks the main
					// thread through publishProgress to build the sentence; it stops as soon as
					// msg is non-empty. With one or more entries the loop ends after the first
					// wait. With an empty list it runs all 11 rounds, about 11 seconds, before the
					// fallback sentence is spoken.
					new AsyncTask<Object, Object, Object>(){	
						String msg = "";
						@Override
						protected Object doInBackground(Object... params) {
							for(int i = 0;i < 11;i++){
								try {
									publishProgress(0);
									Thread.sleep(1000);
									if(msg.length() > 0) break;
								} catch (InterruptedException e) {
									e.printStackTrace();
									break;
								}
								
							}
							
							return null;
						}

						@Override
						protected void onProgressUpdate(Object... values) {

							// Numbers entries from 1. Each entry adds its index, its quoted sign
							// name and, when the own location is known, a direction phrase from
							// Util.directionFaint, separated by full-width commas.
							int index = 1;
							for (FriendNodeInfo info : MessageBoardAct.mItemfriendNodeInfo){
								// A zero own latitude counts as no location, so strDi stays empty
								// and the direction part is left out.
								String strDi = "";
								//自身信息
								if(XWDataCenter.dLatitude != 0){

									strDi=Util.directionFaint(XWDataCenter.dLatitude,XWDataCenter.dLongitude, info.getLat(),info.getLon(),0);
								}		
								if (strDi.length() > 0){
									strDi="在"+strDi;
								}	
								msg += index+"，”"+info.getSignName() + "”，" + strDi+"，";
								index++;
							}
							
						}

						@Override
						protected void onPostExecute(Object result) {
							if (msg.length()==0){
								msg="您的附近沒有其他车主";
							}
							SpeekUtil.getInstance(MainApplication.getInstance()).play(msg, new SpeekStateListener() {
								@Override
								public void stop(boolean isError) {
									// The screen closes when speech stops, whether or not it ended
									// in error.
									baseAct.finish();
								}
								
								@Override
								public void start() {
								}
							});
						}
					}.execute("");
				}

			}
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("");

		findViewById(R.id.back).setOnClickListener(this);

		InitBmap();
	}

	private void setViewListener() {
		setMapListener();
	}
	
	private void stopMyLocation(){
		if(myMarker != null){
			myMarker.remove();
			myMarker = null;
		}
		// Removing pending message-2 entries ends the refresh cycle until showMyLocation is called
		// again.
		if(mHandler != null)mHandler.removeMessages(2);
	}

	private void showMyLocation() {
		Log.e(TAG, "showMyLocation");
		// Dropping any queued refresh first means only one refresh is pending after the repost
		// below, even when onResume calls this while one is already waiting.
		mHandler.removeMessages(2);
		LocationData locData = null;
		MLocation mloc = PersistenceDataUtil.getLocation(MainApplication.getInstance()); 
		// With no stored location the map and overlays are left untouched, but the next refresh is
		// still scheduled.
		if (mloc != null) {
			locData = new LocationData();
			locData.latitude = mloc.Latitude;
			locData.longitude = mloc.Longitude;
		}


		//定位当前位置
		if(locData != null){				
			LatLng ll = new LatLng(locData.latitude, locData.longitude);		
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mMapView.getMap().animateMapStatus(u);							

			//显示我的位置
			if(myMarker == null){
				OverlayOptions ooB = new MarkerOptions().position(ll).icon(bdB).draggable(false).visible(true);
				myMarker = (Marker)mMapView.getMap().addOverlay(ooB);
			}
			else{
				myMarker.setPosition(ll);
			}	
			// Nearby overlays are rebuilt on every tick, five seconds apart.
			showNearby();//显示周边
		}

		mHandler.sendEmptyMessageDelayed(2, 5 * 1000);
	}

	private void InitBmap() {	
		try{
			mMapView = (MapView) findViewById(R.id.bmapView);

			float zoom = PersistenceDataUtil.getCurZoom();
			// A stored zoom below 1, such as 0, falls back to level 14.
			if(zoom < 1)zoom = 14;			
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
			mMapView.getMap().setMapStatus(u);
			mMapView.getMap().setMyLocationEnabled(true);
			mMapView.getMap().setTrafficEnabled(PersistenceDataUtil.isTrafficShow());
			mMapView.showZoomControls(true);

			//隐藏baido信息
			initSetting();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	

	private void setMapListener(){
		mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				clickMarker(marker);
				return true;
			}
		});


	}

	/**
	 * Only overlays whose extra Bundle holds a FriendNodeInfo under "data" open the operation
	 * panel. The own-location marker is built without extras, so it is ignored.
	 */
	private void clickMarker(Marker marker){
		if(marker != null){
			Bundle data = marker.getExtraInfo();
			if(data != null){
				Serializable ob = data.getSerializable("data");
				//名单操作面板
				if(ob != null && ob instanceof FriendNodeInfo){
					showNearByOperate((FriendNodeInfo)ob);
				}
			}
		}
	}


	public void showHelper(FriendNodeInfo fni){
		// Skips null entries and the signed-in account itself, so the user is not drawn a second
		// time next to the own-location marker.
		if (fni == null || fni.getLogin_name().equals(PersistenceDataUtil.getCurAccount()))return;	
		try{
			LatLng llA = new LatLng(fni.getLat(), fni.getLon());	

			//附加显示数据
			Bundle bdloginname = new Bundle();
			// Both the marker and the text label carry this Bundle, which clickMarker reads back.
			bdloginname.putSerializable("data", fni);

			String strTemp = "";
			if(fni.getSignName() != null && fni.getSignName().length() != 0)
				strTemp=fni.getSignName();
			else
				strTemp=fni.getLogin_name();
			// Phone-number labels keep the first three characters and everything from index 8 on,
			// so 12345678901 becomes 123*****901.
			if (NumberUtil.isCellPhone(strTemp)){
				//手机号码显示码
				strTemp = strTemp.substring(0, 3)+"*****"+ strTemp.substring(8, strTemp.length());
			}



			final String signame=strTemp;

			initImageOP();
			NetTaskUtil.refreshDetailTask(XWDataCenter.headBeanMap, fni.getLogin_name());	
			String headPic = FriendOperateUtil.getHeadPath(fni.getLogin_name());
			// With a known head picture, the marker is added only when the image loader reports
			// back: it uses the rounded picture on success and the default user icon on failure or
			// cancel. Without one, the default-icon marker is added at once.
			if(headPic != null && headPic.length() > 0) {
				//得到头像

				Log.e("tag", "messageBoardAct pic :"+headPic);
				// Paths containing a plus sign are URL-encoded with the GBK charset before being
				// appended to the head-picture base URL.
				if (headPic.contains("+")){
					try {
						headPic=URLEncoder.encode(headPic, "gbk");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				ImageLoader.getInstance().loadImage(Http.getHeadPicUrl()+headPic, imageOp, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).draggable(false).title(signame).extraInfo(bdloginname).visible(true);
						overlayHelperList.add( mMapView.getMap().addOverlay(ooA));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(loadedImage);
						// This local descriptor shadows the field bdB, which holds the
						// own-location icon.
						BitmapDescriptor bdB = BitmapDescriptorFactory.fromBitmap(bitmap);
						
						OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdB).draggable(false).title(signame).extraInfo(bdloginname).visible(true);
						overlayHelperList.add( mMapView.getMap().addOverlay(ooA));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).draggable(false).title(signame).extraInfo(bdloginname).visible(true);
						overlayHelperList.add( mMapView.getMap().addOverlay(ooA));
					}
				});
			}else{
				//显示图标
				OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).draggable(false).title(signame).extraInfo(bdloginname).visible(true);
				overlayHelperList.add( mMapView.getMap().addOverlay(ooA));
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);    
			// The label font size scales with the longer screen side, taken as at least 320. rate
			// = 5*side/320, raised to 15 if below 15 and otherwise increased by 8. For 1920 px,
			// 5*1920/320 = 30, giving 38. For 480 px, 7.5 truncates to 7, giving 15.
			int rate = (int)(5*Math.max(Math.max(dm.heightPixels, dm.widthPixels), 320)/320.0f);
			if (rate<15)
				rate = 15;
			else
				rate +=8;
			
			//字体
			OverlayOptions ooText = new TextOptions()//
			.text(signame)//
			.align(4, 8)//
			.position(llA)//
			.fontSize(rate)//
			.extraInfo(bdloginname);
			overlayHelperList.add( mMapView.getMap().addOverlay(ooText));

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public void showNearby(){
		// Removes every overlay from the previous pass before drawing the list again, so each
		// refresh replaces the markers instead of adding to them.
		clearMapMarkers();
		try{
			for(FriendNodeInfo fni : MessageBoardAct.mItemfriendNodeInfo){
				showHelper(fni);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}

	//隐藏baido信息
	private void initSetting(){
		View child = null;
		// Hides each direct ImageView or ZoomControls child of the map view.
		for(int i = 0, count = mMapView.getChildCount(); i < count; i++){
			child = mMapView.getChildAt(i);
			if(child instanceof ImageView || child instanceof ZoomControls){
				child.setVisibility(View.GONE);
			}
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		// Stopping here removes the own marker, so the showMyLocation call in onResume creates it
		// again.
		stopMyLocation();
		try {
			if (mMapView != null)
				mMapView.onPause();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override	
	public void onResume() {
		MainApplication.getInstance().isLoginToNavigation = false;
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();	
		// Starts the refresh cycle, which reposts itself every five seconds until onPause.
		showMyLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopMyLocation();

		if (mMapView != null) {
			// Clears every overlay on the map and the pending refresh message before the map view
			// is destroyed.
			clearMap();
			mMapView.onDestroy();			
		}
	}
	
	private void clearMap(){
		if(myMarker != null) {
			myMarker.remove();
			myMarker = null;
		}
		
		if (mMapView != null){
			mMapView.getMap().clear();
		}
		
		if(mHandler != null)mHandler.removeMessages(2);
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back){
			baseAct.finish();
		}				


	}
	
	/**
	 * 删除周边名单图标
	 */
	public void clearMapMarkers(){
		if(overlayHelperList.size()>0){
			for(Overlay overlayTemp :overlayHelperList){
				if(overlayTemp!=null){
					overlayTemp.remove();
				}

			}

		}
		// The list is emptied even when null entries were skipped, so it only holds overlays added
		// since the last clear.
		overlayHelperList.clear();

	}
	
	
	private void initImageOP(){
		// Built once. Empty URIs and failed loads both show the default portrait, and images are
		// cached in memory and on disk.
		if (imageOp == null){
			imageOp = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_mine_portri)
					.showImageOnFail(R.drawable.icon_mine_portri)
					.resetViewBeforeLoading(false)
					.cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
	}
}
