/*
 * Hosts a turn-by-turn navigation screen built on the navigation SDK, with static helpers that
 * other screens call to start, stop and query it. The static launchNavigator prepares start and
 * end points and asks the SDK to plan a route; its callback then opens this activity with the
 * SDK's configuration extras. onCreate feeds those extras into startNavi, which builds the map
 * view, attaches listeners and starts guidance. Spoken prompts go through the app's speech utility
 * and stamp lLastSpeak, which isNaviSpeaking reads. The static instance lets stopBaiDuNavi finish
 * the running screen from outside.
 */
package com.baidu.navi.sdkdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.tts.BNavigatorTTSPlayer;
import com.baidu.navisdk.comapi.tts.IBNTTSPlayerListener;
import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.SensorData;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.IBNavigatorListener;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.XWCodeTrans;
import talvevan.android.act.MainApplication;

public class BNavigatorActivity extends Activity {
	
	/**
	 * Time in milliseconds of the last prompt handed to speech; it starts at 0, so isNaviSpeaking
	 * stays false until the first prompt is played.
	 */
	private static long lLastSpeak = 0;
	/**
	 * Set on each onCreate so static helpers can reach the current screen.
	 */
	static BNavigatorActivity instance = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		try {
			// 保持屏幕常亮，并在锁屏时显示导航界面

				getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Runs after the window flags are set, so the flags are in place before the navigation
		// view becomes the content.
		startNavi();
	}

	@Override
	public void onResume() {
		// The navigator is resumed before the activity's own resume, and the map controller after
		// it.
		BNavigator.getInstance().resume();
		super.onResume();
		BNMapController.getInstance().onResume();
		MainApplication.getInstance().getDC(this);
	}

	@Override
	public void onPause() {
		BNavigator.getInstance().pause();
		super.onPause();
		BNMapController.getInstance().onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BNavigator.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// 结束导航，释放相关资源
		try {
			BNavigator.destory();
			// Detaches the route-plan observer that startNavi installed.
			BNRoutePlaner.getInstance().setObserver(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void startNavi() {
		try {
			// 创建导航View
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				BaiduNaviManager.getInstance().destroyNMapView();
			}
			MapGLSurfaceView mapGLView = BaiduNaviManager.getInstance()
					.createNMapView(BNavigatorActivity.this);
			// The extras come from the intent built in launchNavigator's callback, which copies
			// the SDK's configParams bundle. The view must be initialised before setContentView
			// and before startNav.
			View view = BNavigator.getInstance().init(BNavigatorActivity.this,
					getIntent().getExtras(), mapGLView);
			setContentView(view);
			// 设置导航引导页面监听器
			BNavigator.getInstance().setListener(mBNavigatorListener);
			// 启动导航
			BNavigator.getInstance().startNav();

			BNavigatorTTSPlayer.setTTSPlayerListener(mTTSPlayerListener);
			// 设置算路观察者
			BNRoutePlaner.getInstance().setObserver(
					new RoutePlanObserver(BNavigatorActivity.this,
							new RoutePlanObserver.IJumpToDownloadListener() {

								@Override
								public void onJumpToDownloadOfflineData() {

								}
							}));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 底层导航状态监听器
	 */
	private IBNavigatorListener mBNavigatorListener = new IBNavigatorListener() {
		/**
		 * 跳转结果监听
		 * 
		 * @param what
		 *            跳转类型
		 * @param arg
		 *            参数
		 */
		public void onPageJump(int what, Object arg) {
			// Codes 1 and 2 both close this screen; any other code is ignored.
			if (1 == what) {
				// 退出导航
				BNavigatorActivity.this.finish();
			} else if (2 == what) {
				BNavigatorActivity.this.finish();
			}
		}

		public void notifyGPSStatusData(int arg0) {
		}

		public void notifyLoacteData(LocData arg0) {
		}

		public void notifyNmeaData(String arg0) {
		}

		public void notifySensorData(SensorData arg0) {
		}

		public void notifyStartNav() {
			try {
				// 将等待框去掉
				BaiduNaviManager.getInstance().dismissWaitProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyViewModeChanged(int arg0) {
		}

		@Override
		public void onYawingRequestStart() {
		}

		@Override
		public void onYawingRequestSuccess() {
		}

	};

	/**
	 * 播放TTS
	 */
	private IBNTTSPlayerListener mTTSPlayerListener = new IBNTTSPlayerListener() {

		@Override
		public int playTTSText(String arg0, int arg1) {
			// Stamps the time first, so isNaviSpeaking counts from the moment the prompt is sent,
			// whatever the speech call then does.
			lLastSpeak = System.currentTimeMillis();
			SpeekUtil.getInstance(MainApplication.getInstance()).play(arg0,
					null);
			return 0;
		}

		@Override
		public void phoneCalling() {
		}

		@Override
		public void phoneHangUp() {
		}

		@Override
		public int getTTSState() {

			return 1;
		}

	};

	/**
	 * Left with an empty body; launchNavigator is the method that actually starts a route.
	 */
	public static void startBaiDuNavi(LatLng ltStart, String sStart,
			LatLng ltEnd, String sEnd) {
	}

	/**
	 * Quitting guidance and finishing the screen are wrapped in separate try blocks, so a failure
	 * in quitNav still lets the screen close.
	 */
	public static void stopBaiDuNavi() {
		Log.v("XIM", "stopBaiDuNavi()");
		try {
			BNavigator.getInstance().quitNav();
		} catch (Exception ee1) {
			ee1.printStackTrace();
		}
		try {
			if (instance != null) {
				if (!instance.isFinishing()) {
					instance.finish();
				}
			}
		} catch (Exception eee) {
		}

	}

	public static void launchNavigator(final Activity act, LatLng frompoint,
			String sFromName, LatLng topoint, String sToName) {
		Log.v("XIM", "launchNavigator");
		try {
			// Navigation setup runs first; if it throws, the error is logged and route planning is
			// still attempted.
			MainApplication.getInstance().InitBaiDuNavi(act);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		try {
			// BNaviPoint takes longitude before latitude, and both points are read as BD09_MC
			// coordinates. A null point throws here, and the catch below logs it.
			BNaviPoint startPointpara = new BNaviPoint(frompoint.longitude,
					frompoint.latitude, sFromName,
					BNaviPoint.CoordinateType.BD09_MC);
			BNaviPoint toPointpara = new BNaviPoint(topoint.longitude,
					topoint.latitude, sToName,
					BNaviPoint.CoordinateType.BD09_MC);

			BaiduNaviManager.getInstance().launchNavigator(act,
					startPointpara,
					toPointpara,
					2, true, 1,
					new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

						@Override
						public void onJumpToNavigator(Bundle configParams) {
							try {
								Intent intent = new Intent(MainApplication.getInstance(),
										BNavigatorActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtras(configParams);
								act.startActivity(intent);
								act.finish();
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}

						@Override
						public void onJumpToDownloader() {
						}
					});

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public static boolean checkNavistatus(Context ctx) {
		// 检查引擎状态
		boolean bbb = false;
		try {
			// Any exception is logged and leaves the result false.
			bbb = BaiduNaviManager.getInstance().checkEngineStatus(ctx);
		} catch (Exception ee1) {
			ee1.printStackTrace();
		}
		return bbb;
	}

	public static boolean isNaviSpeaking() {
		// True for 20 seconds after the last prompt. Example: a prompt at t, queried at t+15000
		// ms, gives 15000 <= 20000, so true; at t+25000 it gives false.
		return System.currentTimeMillis() - lLastSpeak <= 20000;
	}

	/**
	 * 按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of leaving; only the positive button calls
		// stopBaiDuNavi, and Cancel just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(XWCodeTrans.doTrans("是否退出导航?"));
			builder.setPositiveButton(XWCodeTrans.doTrans("确定"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							stopBaiDuNavi();
						}
					});
			builder.setNeutralButton(XWCodeTrans.doTrans("取消"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
			return true;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:

			break;
		// The volume keys adjust the music stream and return true, so the key is consumed and the
		// default handler does not also change the volume.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			try {
				AudioManager am = null;
				am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, // 降低音量
						AudioManager.FLAG_SHOW_UI);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			try {
				AudioManager am = null;

				am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, // 增大音量
						AudioManager.FLAG_SHOW_UI);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return true;
		// Menu and all other keys fall through to the default handling.
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Each time this screen stops, including when it is finishing, MessageBoardAct is started
		// in a new task.
		super.onStop();
		try {
			Intent it = new Intent();
			it.setClass(BNavigatorActivity.this, MessageBoardAct.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
