/*
 * Lets the user pick a location by moving a map under a fixed pin, then returns that point and its
 * address to the caller. The Baidu map is set up first and centred on the stored last location. A
 * map-status listener keeps the single marker at the map centre. When a move ends, a delayed
 * handler message starts a reverse-geocode lookup, and its result is written into the marker
 * title. The confirm button packs the marker's position and title into an MLocation result. On
 * destroy, listeners, the marker and the geocoder are released before the map view itself.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.zenvinex.act.LocationData;

import talvevan.android.act.MainApplication;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/**
 * 选择位置
 */
public class PickLocationUI extends BaseUI {
	private static final String TAG = PickLocationUI.class.getSimpleName();
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	/**
	 * The one pin showing the chosen point; its title holds the latest resolved address. It is
	 * null until the first marker is placed and again after clearMap.
	 */
	private Marker lastMarker = null;
	final BitmapDescriptor pinIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_navi_pin);
	/**
	 * Message 1 reverse-geocodes the marker's current position, and message 2 toasts the stored
	 * address. Both run on the UI thread.
	 */
	private Handler	mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// mSearch is created in initGeoCoder, which onCreate calls after InitBmap, and
				// clearMap nulls it, so a pending lookup is skipped while no geocoder exists.
				if (lastMarker != null && mSearch != null) {
					ReverseGeoCodeOption option = new ReverseGeoCodeOption();
					option.location(lastMarker.getPosition());
					mSearch.reverseGeoCode(option);
					
				}
			} else if (msg.what == 2){
				// Sent 1.5 s after the map opens, so this shows the stored address once the
				// initial animation has had time to start.
				MLocation mloc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
				showToastTips(""+mloc.Address);
			}
			
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_picklocation);
		initView();
		InitBmap();
		initGeoCoder();
	}
	private void initGeoCoder(){

		mSearch = GeoCoder.newInstance();
		
		// Only reverse lookups are used; forward geocode results are ignored.
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult result) {
				// Failed or empty lookups leave the marker title as it was, which is null if the
				// map moved since the last success.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
					String address = result.getAddress();
					Log.e(TAG, "address:"+address);
					if (lastMarker != null && address != null){
						lastMarker.setTitle(address);
						showToastTips(address);
					}
				}
				
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
	}
	/**
	 * Set in initGeoCoder and released and nulled in clearMap.
	 */
	GeoCoder mSearch;
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("选择位置");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tv_right = (TextView)findViewById(R.id.tx_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a marker there is no point to return, so the tap is ignored and the
				// screen stays open.
				if (lastMarker != null){
					MLocation mLocation = new MLocation();
					mLocation.Latitude = lastMarker.getPosition().latitude;
					mLocation.Longitude = lastMarker.getPosition().longitude;
					// The address comes from the marker title, which is cleared when a move
					// starts, so it is null if the user confirms before the next lookup finishes.
					mLocation.Address = lastMarker.getTitle();
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					// The caller reads the result under the key "location" as a serialized
					// MLocation.
					mBundle.putSerializable("location", mLocation);
					it.putExtras(mBundle);
					setResult(RESULT_OK, it);
					finish();
				}
				
			}
		});
	}

	private void InitBmap() {
		try {
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			float zoom =PersistenceDataUtil.getCurZoom();
			// A stored zoom of 1 or less (for example 0 when nothing was saved) falls back to 14.
			if (zoom <= 1f) {
				zoom = 14f;
			}
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.zoomTo(zoom);
			mBaiduMap.setMapStatus(mapStatusUpdate);
			// 地图覆盖显示我的位置
			mBaiduMap.setMyLocationEnabled(true);
			mMapView.showZoomControls(true);

			// Runs after showZoomControls and hides every ImageView or ZoomControls child of the
			// map view present at this point.
			initSetting();
			MLocation mloc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
			
			// With no stored location the map keeps its default centre, and the first marker
			// appears only when a map move finishes.
			if (mloc!=null){
				LocationData locData = new LocationData();
				locData.latitude = mloc.Latitude;
				locData.longitude = mloc.Longitude;
				LatLng ll = new LatLng(locData.latitude, locData.longitude);
				MapStatusUpdate mStatus = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(mStatus);
				initMarker(ll);
				// initMarker has just assigned lastMarker, so the stored address becomes the
				// initial title.
				lastMarker.setTitle(mloc.Address);
				mHandler.sendEmptyMessageDelayed(2, 1500);
			}
			// Listeners are attached only after the initial status and marker are set up.
			setMapListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initMarker(LatLng ll) {

		
		// The marker is not draggable; it moves only by following the map centre in the status
		// listener.
		OverlayOptions overlayOptions = new MarkerOptions().position(ll)
				.icon(pinIcon).draggable(false).visible(true);

		this.lastMarker = (Marker) mMapView.getMap().addOverlay(overlayOptions);
		
	}
	private void releaseMapListener(){
		if (mBaiduMap != null){
			
			// Passing null detaches each listener so no map callback reaches this screen after
			// teardown.
			mBaiduMap.setOnMapStatusChangeListener(null);
			mBaiduMap.setOnMarkerClickListener(null);
			mBaiduMap.setOnMapTouchListener(null);
			mBaiduMap.setOnMapClickListener(null);
			mBaiduMap.setOnMapDoubleClickListener(null);
			
		}
		
	}
	private void setMapListener(){
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				// Cancelling any pending lookup debounces it: only a move that stays still for 500
				// ms triggers a reverse geocode.
				mHandler.removeMessages(1);
				if (lastMarker != null) {
					// Clears the old address so a stale one is not returned while the map moves.
					lastMarker.setTitle(null);
				}
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				if (lastMarker != null) {
					lastMarker.setPosition(mapStatus.target);
				} else {
					// This first creates the marker when no stored location existed at startup.
					initMarker(mapStatus.target);
				}
				// Schedules the lookup for the final centre; a new move within 500 ms cancels it
				// in onMapStatusChangeStart.
				mHandler.sendEmptyMessageDelayed(1, 500);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				if (lastMarker != null) {
					lastMarker.setPosition(mapStatus.target);
				}
			}
		});
		
	}

	/**
	 * 隐藏地图上的其他控制组件，如缩放控件等
	 */
	private void initSetting() {
		int count = mMapView.getChildCount();
		// The child count is read once before the loop, because hiding a view with GONE does not
		// remove it from the parent.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView
					|| child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view has its own lifecycle that must follow the activity's pause and resume.
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			// The marker, listeners and geocoder are released before the map view is destroyed.
			clearMap();
			mMapView.onDestroy();
		}
			
	}
	private void clearMap() {
		// Listeners go first so no callback can touch the marker after it is removed.
		releaseMapListener();
		if (lastMarker != null) {
			lastMarker.remove();
			lastMarker = null;
		}
		if (mSearch != null){
			
			mSearch.setOnGetGeoCodeResultListener(null);
			mSearch.destroy();
			mSearch = null;
		}
		if (mBaiduMap != null)
			mBaiduMap.clear();
		

	}
	
}
