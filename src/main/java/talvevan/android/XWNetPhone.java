/*
 * Launch activity that shows the app logo and then hands off to the next screen. When the stored
 * version code is older than the installed one, it shows the guide screen instead and finishes.
 * Otherwise onCreate sets up analytics, logging, the database and the logo. onResume waits 500 ms,
 * then animates the logo. When the animation ends or is cancelled, startUp resets shared UI state
 * and sends MSG_LOGIN. The handler then picks the activity to start from XWDataCenter's recorded
 * context and login state, and finishes this one.
 */
package talvevan.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.navi.sdk.BNDemoMainActivity;
import com.zenvinex.act.LightActivity;
import com.zenvinex.act.MessageBoardAct;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import talvevan.android.act.MainApplication;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.GuideUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.util.LogcatHelper;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;

import ydx.android.R;

@SuppressLint("HandlerLeak")
public class XWNetPhone extends Activity {

	private static final String TAG = XWNetPhone.class.getSimpleName();
	/**
	 * Sent only by startUp once the logo animation stops.
	 */
	private final int MSG_LOGIN = 0x1001;
	private Handler myHandler;
	private ImageView iv_logo;
	/**
	 * Set by showGuide; when true, onCreate skips initialisation and onResume schedules no
	 * animation, because the activity is already finishing.
	 */
	private boolean isShowGuide = false;

	public XWNetPhone() {
		// Created in the constructor with no Looper argument, so it binds to the looper of the
		// thread that constructs the activity.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOGIN:
					try {
						if (XWDataCenter.xwContext != null) {
							Log.e("xwnetphone",
									"start:"
											+ XWDataCenter.xwContext.getClass()
													.getSimpleName());
						}
						// The last recorded screen is restored only when the data center exists,
						// the user is logged in, and that screen is not this splash activity;
						// otherwise the app goes to HomeMapUI and starts the service.
						if (XWDataCenter.xwContext != null
								&& XWDataCenter.xwDC != null
								&& XWDataCenter.xwDC.isLogin
								&& !(XWDataCenter.xwContext instanceof XWNetPhone)) {
							try {

								// While navigation runs, or navigation was the recorded screen,
								// the navigation activity is reopened, and any existing navigation
								// is stopped first when it was the recorded screen.
								if (BNDemoMainActivity.isNaviRunning
										|| XWDataCenter.xwContext instanceof BNDemoMainActivity) {
									if (XWDataCenter.xwContext instanceof BNDemoMainActivity) {
										try {
											BNDemoMainActivity
													.stopBaiDuNavi();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									Intent it = new Intent(
											MainApplication.getInstance(),
											BNDemoMainActivity.class);
									startActivity(it);
								} else if (XWDataCenter.xwContext instanceof LightActivity) {
									Intent it = new Intent(
											MainApplication.getInstance(),
											MessageBoardAct.class);
									startActivity(it);
								} else if (XWDataCenter.xwContext instanceof XWNetPhone) {
									Intent it = new Intent(
											MainApplication.getInstance(),
											HomeMapUI.class);
									startActivity(it);
									overridePendingTransition(0, 0);
								} else if (XWDataCenter.xwContext instanceof HomeMapUI) {
									Intent it = new Intent(
											MainApplication.getInstance(),
											XWDataCenter.xwContext.getClass());
									startActivity(it);
									overridePendingTransition(0, 0);
								} else {
									Intent it = new Intent(
											MainApplication.getInstance(),
											XWDataCenter.xwContext.getClass());
									startActivity(it);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Intent login_intent = new Intent(
									MainApplication.getInstance(),
									HomeMapUI.class);
							startActivity(login_intent);
							initXWServices();
						}
						// Reached after either branch, even when starting the activity throws, so
						// the splash screen closes once it has handed off.
						finish();
					} catch (Exception e) {
						e.printStackTrace();

					}
					break;
				// Starts the logo animation, then falls into default, which only breaks.
				case 0x02:
					startAnim1();

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Lets the splash screen show over the lock screen, wake the display, keep it on and
			// go fullscreen; any failure is only logged.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_xwnetphone);
		showGuide();
		if (!isShowGuide) {
			MobclickAgent.updateOnlineConfig(this);
			AnalyticsConfig.enableEncrypt(true);
			MobclickAgent.setDebugMode(true);
			if (MainApplication.isDebuggable(getApplicationContext())) {
				MobclickAgent.setCatchUncaughtExceptions(false);
			}
			logcatInit();
			DBManager.initDB();
			// Per-account tables are created only when a current account is stored;
			// TextUtils.isEmpty also treats null as empty.
			String account = PersistenceDataUtil.getCurAccount();
			if (!TextUtils.isEmpty(account)) {
				DBManager.initTable(account);
			}
			initView();
		}
	}

	private void showGuide() {
		int curVer = MainApplication.getVerCode(this);
		SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
		isShowGuide = false;
		// Example: on first install the saved value is 0 and curVer is 5, so the guide shows and 5
		// is stored; on the next launch 5 > 5 is false and the app starts normally.
		int saveVer = settings.getInt("vercode", 0);
		if (curVer > saveVer) {
			settings.edit().putInt("vercode", curVer).apply();
			isShowGuide = true;
		}
		Log.e(TAG, "curVer:" + curVer + ",saveVer:" + saveVer);
		if (isShowGuide) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GuideUI.class);
			startActivity(intent);
			finish();
		}
	}

	private void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// The logo starts 100 dp above its place at half opacity; startAnim1 moves it to 0 and
		// full opacity.
		int logo_hpx = 0 - Util.dipTopx(MainApplication.getInstance(), 100);
		iv_logo.setTranslationY(logo_hpx);
		iv_logo.setAlpha(0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		// Sends message code 45 to the shared data-center handler on every resume, including when
		// the guide is showing.
		XWDataCenter.XWMsghandle
				.sendEmptyMessage(45);
		if (!isShowGuide) {
			// Skipped when the guide shows, because initView never ran and iv_logo would be null
			// for startAnim1.
			myHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startAnim1();
				}
			}, 500);
		}
	}

	private void logcatInit() {
		String logDir = UriConfig.getLogSavePath();
		File logFile = new File(logDir);
		if (!logFile.exists()) {
			boolean bIsMk = logFile.mkdirs();
			if (bIsMk)
				Log.e(TAG, "makedir:" + logDir);
		}
		// Logcat capture starts only in debuggable builds and only if it is not already running,
		// so a second launch does not start a second capture.
		if (MainApplication.isDebuggable(MainApplication.getInstance())) {
			if (!LogcatHelper.getInstance().isRunning()) {
				Log.e(TAG, "logcatHelperInit");
				LogcatHelper.getInstance().logcatHelperInit(logDir);
				LogcatHelper.getInstance().start();
			}
		}

	}

	private void startAnim1() {
		iv_logo.animate().translationY(0).alpha(1).setDuration(1000)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						startUp();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						super.onAnimationCancel(animation);
						startUp();
					}
				}).start();
	}

	private void startUp() {
		try {
			// Errors here are only logged; MSG_LOGIN is sent regardless.
			MainApplication.clearUI();
			XWDataCenter.xwContext = null;
			MainApplication.getInstance().lazyInitXWDC();
		} catch (Exception e) {
			e.printStackTrace();
		}
		myHandler.sendEmptyMessage(MSG_LOGIN);
	}

	private void initXWServices() {
		Intent loginServer = new Intent(MainApplication.getInstance(),
				XWServices.class);
		// The "login" action is set only when the service is not yet connected; otherwise the
		// service starts with no action, and the intent is kept in MainApplication.intentservice.
		if (!XWDataCenter.isServConnect()) {
			loginServer.setAction("login");
		}
		startService(loginServer);
		MainApplication.intentservice = loginServer;
		// When the keep-screen setting is on, a second start delivers the "screen_on" action.
		if (PersistenceDataUtil.isKeepScreenOpen()) {
			Intent i = new Intent(MainApplication.getInstance(),
					XWServices.class);
			i.setAction("screen_on");
			startService(i);
		}
	}
}
