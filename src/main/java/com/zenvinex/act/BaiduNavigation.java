/*
 * Starts route navigation from the last stored location to a destination given in the intent
 * extras LAT, LON and ADDRESS. onCreate passes its intent to onNewIntent. That method keeps the
 * destination in public static fields, launches BNavigatorActivity, sends message 30 to the data
 * center handler and records the trip through PersistenceDataUtil and SemanticsUtil.upRecord. If
 * no location is stored, it speaks an error instead; in both cases the activity finishes.
 * Exceptions thrown while handling the intent are caught and only printed.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.navi.sdkdemo.BNavigatorActivity;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.NavigatonBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.PersistenceDataUtil;

public class BaiduNavigation extends LightActivity {
	public static boolean isBaiduNavigation = false;
	/**
	 * These static destination fields are overwritten by each handled intent and stay readable
	 * after the activity has finished.
	 */
	public static String Address;
	public static double lat;
	public static double lon;
	public static LatLng pt2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().navigationAct = this;
		Log.v("XIM","BaiduNavigation onCreate.");
		Intent intent = getIntent();
		if(intent == null){
			finish();
		}else {
			// Reuses the intent handling in onNewIntent, so a first launch and a re-delivered
			// intent follow the same path.
			onNewIntent(intent);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("XIM","BaiduNavigation onNewIntent.");
		try{
			if(intent == null){
				finish();
			}else{
				//规划路线
				lat = intent.getExtras().getDouble("LAT");
				// Bundle.getDouble returns 0.0 when the key is absent.
				lon = intent.getExtras().getDouble("LON");
				pt2 = new LatLng(lat, lon);
				Address = intent.getExtras().getString("ADDRESS");
				// The start point is the persisted last location, not a fresh position fix.
				MLocation mLocation = PersistenceDataUtil.getLocation(this);
				if(mLocation == null){
					SpeekUtil.getInstance(MainApplication.getInstance()).play("无法获取您当前的位置,请稍后再试!", null);
					finish();
				}else {
					double lat1 = mLocation.Latitude;
					double lon1 = mLocation.Longitude;
					LatLng pt1 = new LatLng(lat1, lon1);
					//起终点
					NaviPara mpara = new NaviPara();
					mpara.startPoint = pt1;
					mpara.startName = "从这里开始";
					mpara.endPoint = pt2;
					mpara.endName = "到这里结束";
					try {
						Log.v("XIM", "To start navigation to" + pt2.latitude + ":" + pt2.longitude + ":" + Address);
						BNavigatorActivity.launchNavigator(this, mpara.startPoint, mpara.startName,
								mpara.endPoint, mpara.endName);
						// Skipped when launchNavigator throws BaiduMapAppNotSupportNaviException,
						// but the trip below is still recorded.
						XWDataCenter.xwDC.XWMsghandle.sendEmptyMessage(30);
					} catch (BaiduMapAppNotSupportNaviException e) {
						e.printStackTrace();
					}
					//保存导航轨迹
					double elat = lat;
					double elon = lon;

					MLocation endLocatMLocation = new MLocation();
					endLocatMLocation.Latitude = elat;
					endLocatMLocation.Longitude = elon;
					endLocatMLocation.Address = intent.getExtras().getString("ADDRESS");

					NavigatonBean navigatonBean = new NavigatonBean();
					navigatonBean.setTime(System.currentTimeMillis());
					navigatonBean.setEnd(endLocatMLocation);
					// The start location becomes the first point of the recorded track.
					navigatonBean.getLocation().add(mLocation);
					PersistenceDataUtil.setNavigation(navigatonBean);
					PersistenceDataUtil.setNavigationPlace(this,endLocatMLocation.Address);
					// Uploads a record of type "1" whose text lists the start and end coordinates
					// and the destination address.
					SemanticsUtil.upRecord(this, String.valueOf(1),"启始:"+lat1+","+lon1+";结束："+lat+","+lon,"开始导航到："+endLocatMLocation.Address,"","");
					// Finishes whether or not the navigator launched.
					finish();//结束当前activity
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
