/*
 * Starts navigation to a destination given in intent extras. It first tries external map apps and
 * falls back to the in-app Baidu navigation SDK. onCreate registers the activity, and the first
 * onResume runs initData. initData loads the extras into the shared navipara and tries
 * startUpGaodeMap, then startUpBaiduMap. If neither launched (nativeNavi still true), it prepares
 * the SDK folder, starts the engine and plans a route that hands off to BNDemoGuideActivity.
 * Static fields hold the destination, running state and open activities, so static helpers like
 * reRoutePlan and stopBaiDuNavi work without an instance.
 */
package com.baidu.navi.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zenvinex.receiver.MessageItem;
import com.zenvinex.session.NaviInfo;
import com.zenvinex.session.SessionNaviInfo;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.WakeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.BaseActivity;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.NavigatonBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.service.XWServices;
import talvevan.android.ui.BaseUI;
import talvevan.android.util.LocalAnalyzeUtil;
import talvevan.android.util.NaviUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.SMSOperateUtil;
import talvevan.android.util.UriConfig;

import ydx.android.R;

public class BNDemoMainActivity extends BaseUI {
	/**
	 * Open navigation screens. clearOldAct adds to this list, onDestroy removes from it, and
	 * clearNaviAct finishes every entry and empties it.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Set only when the route planner jumps to guidance; the 15-second naviCheckHandler reads it
	 * to decide whether to close the screen.
	 */
	public static boolean isBaiduOK = false;

	/**
	 * True while navigation stays in-app; an external app launch sets it false, and onResume then
	 * finishes this screen on return.
	 */
	public static boolean nativeNavi = true;
	/**
	 * Shared start and end of the current trip, filled by onNewIntent and refreshed with the
	 * current position before route planning.
	 */
	private static NaviPara navipara = new NaviPara();
	public static long lLastSpeak = 0L;
	public static boolean isNaviRunning = false;

	public static boolean bIsReRoutePlan = false;
	public static LatLng pt2;
	public static double lat;
	public static double lon;
	public static String Address;
	public static double lat1;
	public static double lon1;
	public static String Address1;
	public static int count = 1000;

	private static final String APP_FOLDER_NAME = "YDX_BAIDU";

	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private String mSDCardPath = null;

	private boolean bFirst = false;

	// 导航未能启动时关闭本界面
	final Handler naviCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isBaiduOK && !isFinishing()) {
				finish();
			}
		}
	};

	String authinfo = null;
	private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

		@Override
		public void stopTTS() {
			Log.e("test_TTS", "stopTTS");
		}

		@Override
		public void resumeTTS() {
			Log.e("test_TTS", "resumeTTS");
		}

		@Override
		public void releaseTTSPlayer() {
			Log.e("test_TTS", "releaseTTSPlayer");
		}

		@Override
		public int playTTSText(String speech, int bPreempt) {

			Log.e("test_TTS", "playTTSText" + "_" + speech + "_" + bPreempt);
			try {
				if (BaseActivity.bIsLightShowing || MainApplication.isCalling
						|| (XWDataCenter.xwDC.xwAudioRecord != null && XWDataCenter.xwDC.xwAudioRecord.isRecording)) {
					return 1;
				}
				Message msg = XWDataCenter.XWMsghandle
						.obtainMessage(38);
				msg.obj = speech;
				XWDataCenter.XWMsghandle.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return 1;
		}

		@Override
		public void phoneHangUp() {
			Log.e("test_TTS", "phoneHangUp");

		}

		@Override
		public void phoneCalling() {
			Log.e("test_TTS", "phoneCalling");
		}

		@Override
		public void pauseTTS() {
			Log.e("test_TTS", "pauseTTS");

		}

		@Override
		public void initTTSPlayer() {
			Log.e("test_TTS", "initTTSPlayer");

		}

		@Override
		public int getTTSState() {
			Log.e("test_TTS", "getTTSState");
			return 1;
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.v("XIM", "BNDemoMainActivity onNewIntent.");

		if (intent != null) {
			try {
				lat = intent.getExtras().getDouble("LAT");
				lon = intent.getExtras().getDouble("LON");
				pt2 = new LatLng(lat, lon);
				Address = intent.getExtras().getString("ADDRESS");

				if (Address == null) {
					Address = "终点";
				}

				lat1 = XWDataCenter.dLatitude;
				lon1 = XWDataCenter.dLongitude;

				Address1 = XWDataCenter.sAdderss;

				if (Address1 == null) {
					Address1 = "起点";
				}

				MLocation mLocation = new MLocation();
				mLocation.Latitude = lat1;
				mLocation.Longitude = lon1;

				double lat1 = mLocation.Latitude;
				double lon1 = mLocation.Longitude;

				navipara.startPoint = new LatLng(lat1, lon1);
				navipara.startName = Address1;
				navipara.endPoint = pt2;
				navipara.endName = Address;

				MLocation end = new MLocation();
				end.Latitude = 0 + lat;
				end.Longitude = 0 + lon;
				end.Address = Address;

				// Saves the trip with a timestamp, the start location and the destination, stores
				// the place name, and uploads a record of the start.
				NavigatonBean bean = new NavigatonBean();
				bean.setTime(System.currentTimeMillis());
				bean.setEnd(end);
				bean.getLocation().add(mLocation);
				PersistenceDataUtil.setNavigation(bean);
				PersistenceDataUtil.setNavigationPlace(
						MainApplication.getInstance(), end.Address);
				SemanticsUtil.upRecord(MainApplication.getInstance(),
						String.valueOf(1),
						"启始:" + lat1 + "," + lon1 + ";结束：" + lat + "," + lon,
						"开始导航到：" + end.Address, "", "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are added before super.onCreate so the screen can show over the lock screen
		// and stay lit during navigation.
		try {
			// 锁屏时显示并保持亮屏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		// Makes the first onResume call initData rather than treat the resume as a return from an
		// external app.
		bFirst = true;
		nativeNavi = true;

		setContentView(R.layout.ui_xwnetphone);

		clearOldAct();
	}

	private void initData() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				onNewIntent(intent);
			}

			// On success each launcher sets nativeNavi to false, so a later launcher or the SDK
			// runs only if the earlier ones failed.
			startUpGaodeMap();

			if (nativeNavi == true) {
				startUpBaiduMap();
			}

			if (nativeNavi == true) {
				isBaiduOK = false;
				if (initDirs()) {
					initNavi();
					// If the SDK cannot start guidance within 15 seconds, naviCheckHandler closes
					// this screen.
					naviCheckHandler.sendEmptyMessageDelayed(1, 15000);
				}else {
					finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bFirst) {
			bFirst = false;
			initData();
		} else {
			if (nativeNavi == false) {
				nativeNavi = true;
				if (XWDataCenter.isServConnect()) {
					Intent intentServer = new Intent(
							MainApplication.getInstance(), XWServices.class);
					intentServer.setAction("open_sharedg");
					MainApplication.getInstance().startService(intentServer);
				}

				finish();
			}
		}
	}

	private void startUpBaiduMap() {
		// Web navigation is turned off, so success means the Baidu map app opened. It then stops
		// the wake listener, saves the trip and reposts a delayed message so only one is pending.
		try {

			NaviParaOption para = new NaviParaOption();
			para.startName(navipara.startName);
			para.startPoint(navipara.startPoint);
			para.endName(navipara.endName);
			para.endPoint(navipara.endPoint);

			BaiduMapNavigation.setSupportWebNavi(false);
			boolean isSuccess = BaiduMapNavigation.openBaiduMapNavi(para, this);

			if (isSuccess) {
				WakeUtil.getInstance().stopListener();
				nativeNavi = false;
				SessionNaviInfo.saveNavi(navipara);
				XWDataCenter.XWMsghandle
						.removeMessages(441);
				XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(
						441, 1200);
			} else {
				nativeNavi = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			nativeNavi = true;
		}
	}

	private void startUpGaodeMap() {
		// The destination is converted to the target app's coordinate system, then sent as a navi
		// URI to an app chosen by package name. If that app is missing, startActivity throws, the
		// catch leaves nativeNavi true and the SDK path runs instead.
		try {

			MLocation mLocation = new MLocation();
			mLocation.Latitude = navipara.endPoint.latitude;
			mLocation.Longitude = navipara.endPoint.longitude;

			LocalAnalyzeUtil.BaiDu2Gaode(this, mLocation);

			Intent intent = new Intent(
					"android.intent.action.VIEW",
					Uri
							.parse("androidamap://navi?sourceApplication=e道伴侣"
									+ "&lat=" + mLocation.Latitude + "&lon="
									+ mLocation.Longitude
									 + "&dev=0&style=0"));
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);

			WakeUtil.getInstance().stopListener();

			nativeNavi = false;
			SessionNaviInfo.saveNavi(navipara);
			XWDataCenter.XWMsghandle.removeMessages(441);
			XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(
					441, 1200);

		} catch (Exception e) {
			e.printStackTrace();
			nativeNavi = true;
		}
	}

	private void testSMS() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				MessageItem item = new MessageItem();
				count++;
				item.setId(count);
				item.setBody("你好");
				item.setType(1);
				item.setPhone("10086");
				SMSOperateUtil.HAS_NEW = true;
				SMSOperateUtil.item = item;
				MainApplication.clearUI();
				XWDataCenter.XWMsghandle
						.sendEmptyMessage(47);

			}
		}, 15000);
	}

	/**
	 * Returns false only when the save path is null or creating the folder throws; the boolean
	 * from mkdir is only logged.
	 */
	private boolean initDirs() {
		boolean result = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					boolean bIsMake = f.mkdir();
					Log.e("BNMain", "make dir"+bIsMake);
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}
			}
			
			result = true;
		}
		return result;
	}

	private void initNavi() {

		if (BaiduNaviManager.isNaviInited()) {
			routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
			return;
		}

		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						if (0 == status) {
							Log.e("BNDemoMainActivity", "key校验成功!");
						} else {
							authinfo = "key校验失败, " + msg;
							Log.e("BNDemoMainActivity", "key校验失败!" + authinfo);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(BNDemoMainActivity.this,
											authinfo, Toast.LENGTH_LONG).show();
									finish();
								}
							});
						}
					}

					@Override
					public void initSuccess() {
						Log.e("BNDemoMainActivity", "initSuccess!");
						if (BaiduNaviManager.isNaviInited()) {
							routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
						}
					}

					@Override
					public void initStart() {
						Log.e("BNDemoMainActivity", "initStart!");
					}

					@Override
					public void initFailed() {
						Log.e("BNDemoMainActivity", "initFailed!");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(BNDemoMainActivity.this,
										"导航引擎初始化失败", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				}, mTTSCallback);
	}

	private String getSdcardDir() {
		return UriConfig.getSavePath();
	}

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {

			SessionNaviInfo.saveNavi(navipara);
			isBaiduOK = true;
			try {
				Intent intent = new Intent(BNDemoMainActivity.this,
						BNDemoGuideActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(ROUTE_PLAN_NODE,
						(BNRoutePlanNode) mBNRoutePlanNode);
				intent.putExtras(bundle);
				startActivity(intent);
				isNaviRunning = true;
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(BNDemoMainActivity.this, "算路失败", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		// The start is reset to the latest known position. BNRoutePlanNode takes longitude before
		// latitude. The stored mode picks the planning flag: 1 gives 4, 2 gives 2, 3 gives 8, and
		// any other value keeps 16; for example, a stored 3 plans with 8.
		try {

			navipara.startPoint = new LatLng(XWDataCenter.dLatitude,
					XWDataCenter.dLongitude);
			navipara.startName = XWDataCenter.sAdderss;

			BNRoutePlanNode sNode = new BNRoutePlanNode(
					navipara.startPoint.longitude, navipara.startPoint.latitude,
					navipara.startName, null, coType);
			BNRoutePlanNode eNode = new BNRoutePlanNode(navipara.endPoint.longitude,
					navipara.endPoint.latitude, navipara.endName, null, coType);

			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			int mode = 16;
			int curtype = PersistenceDataUtil.getNaviMode();
			if (curtype == 1) {
				mode = 4;
			} else if (curtype == 2) {
				mode = 2;
			} else if (curtype == 3) {
				mode = 8;
			}
			BaiduNaviManager.getInstance().launchNavigator(
					BNDemoMainActivity.this, list, mode, true,
					new DemoRoutePlanListener(sNode));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void reRoutePlan() {

		if (isNaviRunning) {
			bIsReRoutePlan = true;
			BNRoutePlanNode eNode = new BNRoutePlanNode(lon, lat, Address,
					null, BNRoutePlanNode.CoordinateType.BD09LL);

			BNRouteGuideManager.getInstance().resetEndNodeInNavi(eNode);
		} else {
			NaviInfo info = NaviUtil.getLastNavi();
			MLocation location = PersistenceDataUtil
					.getLocation(MainApplication.getInstance());
			if (info != null && location != null) {
				launchNavigator2(location.Latitude, location.Longitude,
						location.Address, info.getEndLat(), info.getEndLng(),
						info.getEndAddress());
			}
		}
	}

	public static void launchNavigator2(double flat1, double flon1,
			String sFrom, double flat2, double flon2, String sTo) {
		Log.v("XIM", "launchNavigator");

		try {
			stopBaiDuNavi();

			Intent intent = new Intent(MainApplication.getInstance(),
					BNDemoMainActivity.class);
			intent.putExtra("LAT", flat2);
			intent.putExtra("LON", flon2);
			intent.putExtra("ADDRESS", sTo);

			intent.putExtra("LAT1", flat1);
			intent.putExtra("LON1", flon1);
			intent.putExtra("ADDRESS1", sFrom);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			MainApplication.getInstance().startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void stopBaiDuNavi() {
		// The inner try lets clearNaviAct run even if the guide manager throws.
		try {

			isNaviRunning = false;

			try {
				BNRouteGuideManager.getInstance().onBackPressed(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			clearNaviAct();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void clearNaviAct() {
		for (Activity keepinst : activityList) {
			try {
				keepinst.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		activityList.clear();

	}

	/**
	 * True when lLastSpeak is under 300000 ms (five minutes) ago; with lLastSpeak at 0 it is
	 * false.
	 */
	public static boolean isNaviSpeaking() {
		return (System.currentTimeMillis() - lLastSpeak) < (5 * 60 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
	}

	private void clearOldAct() {

		Activity act;
		if (activityList.size() > 0) {
			Iterator<Activity> iter = activityList.iterator();
			while (iter.hasNext()) {
				act = iter.next();
				Log.e("act", "act:" + act.getLocalClassName()
						+ ","
						+ BNDemoMainActivity.class.getName());
				if (act != null
						&& act.getLocalClassName().equals(
								BNDemoMainActivity.class.getName())) {
					act.finish();
					break;
				}
			}
		}
		activityList.add(this);
	}
}
