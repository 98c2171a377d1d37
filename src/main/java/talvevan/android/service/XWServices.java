/*
 * Background service that takes action strings from start intents and passes them to login,
 * floating-window, voice and wake-lock handlers. It also runs a periodic doCheck that probes
 * connectivity, tracks screen state, reports position and prods GPS through numbered messages on
 * the shared data-center handler. Each start command takes an application wake lock that every
 * path releases, either at once or after a short delay. Login runs delayed on a main-thread
 * handler and is guarded by bRunningLogin until a bus LoginResultEvent of 1 or -1 arrives. doCheck
 * is synchronized and publishes bIsInCheck and lDoCheckStart, so DO_CHECK can skip overlapping
 * checks or end the process when one hangs.
 */
package talvevan.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import talvevan.android.FriendLogin;
import talvevan.android.FriendQuery;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.LoginResultEvent;
import talvevan.android.bus.event.RunLoginEvent;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.bus.event.StartUpPlayEvent;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.ui.BaseUI;
import talvevan.android.ui.DistanceShareDgUI;
import talvevan.android.util.AlarmManagerUtil;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.NaviUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.FloatWindowCallView;
import talvevan.android.view.MyWindowManager;

import ydx.android.R;

public class XWServices extends Service {
	private static final String TAG = "XWService";
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder instance, which hands back this service object.
		return xwBinder;
	}

	/**
	 * getService is package-private, so only code in this package can reach the service through
	 * the binder.
	 */
	public class XWBinder extends Binder {
		XWServices getService() {
			return XWServices.this;
		}
	}

	/**
	 * Last screen state doCheck saw; it starts true to match the setScreenOpen(1) in onCreate, so
	 * the data center is only told about transitions.
	 */
	static boolean bIsSceenOn = true;

	public static boolean bNeedBringToFront = false;
	static long lLastNetworkPosition = 0;

	/**
	 * Opens a plain TCP connection to a fixed host on port 80 with a 10 s timeout, so a call can
	 * block for up to about 10 seconds; doCheck limits it to one probe every 5 s. Any failure,
	 * including DNS or timeout, yields false.
	 */
	public static boolean isNetworkAvailable() {

		try {

			Socket socket = new Socket();
			SocketAddress address = new InetSocketAddress("www.navi-check.example",
					80);

			try {
				socket.connect(address, 10000);
				socket.close();
				Log.e(TAG, "isIPOK: ok！");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean bNeedResetComp = false;
	private XWBinder xwBinder = new XWBinder();
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	/**
	 * Cached result of the last real connectivity probe, reused between probes and compared
	 * against to detect a change.
	 */
	private boolean bIsLastNetworkOn = false;
	long lLastCheckNetWorkState = 0;
	long lLastConnected = 0;
	boolean bLastActive = false;
	boolean bLastConnectXIM = false;

	public static boolean bIsInCheck = false;
	public static long lDoCheckStart = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// The data center must exist before setScreenOpen below and before any doCheck, which
		// reads XWDataCenter.xwDC.
		MainApplication.getInstance().lazyInitXWDC();

		try {
			// A failed bus registration is only logged, so the service still starts but receives
			// no login or speech events.
			BusProvider.getInstance().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XWDataCenter.xwDC.setScreenOpen(1);

	}

	/**
	 * Synchronized, so checks started from several threads run one after another; bIsInCheck and
	 * lDoCheckStart are reset in the finally block even on the early return when not logged in.
	 */
	public synchronized void doCheck() {
		Log.e("XIM", "XWServices doCheck 1");
		bIsInCheck = true;
		lDoCheckStart = System.currentTimeMillis();
		try {
			if (XWDataCenter.xwDC == null || !XWDataCenter.xwDC.isLogin)
				return;
			// When the current screen is a BaseUI that is not in front, message 441 is re-queued
			// 1200 ms ahead, with any pending copy removed first so only one stays queued; when it
			// is in front, message 45 goes out at once.
			if (XWDataCenter.xwContext instanceof BaseUI
					&& !((BaseUI) XWDataCenter.xwContext).bIsFront) {
				XWDataCenter.XWMsghandle
						.removeMessages(441);
				XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(
						441, 1200);
				Log.e("XWServices", "show float window.");
			} else {
				if (XWDataCenter.xwContext instanceof BaseUI
						&& ((BaseUI) XWDataCenter.xwContext).bIsFront) {
					XWDataCenter.XWMsghandle
							.sendEmptyMessage(45);
					Log.e("XWServices", "hide float window.");
				}
			}

			if (XWDataCenter.xwDC != null) {
				// A status of 1 counts as connected: it records the connect time and clears the
				// data center's login-start timestamp; anything else marks the link down.
				if (XWDataCenter.xwDC.XIMGetConnectStatusToXIM() == 1) {
					bLastConnectXIM = true;
					XWDataCenter.lLastBeginLogin = 0;
					lLastConnected = System.currentTimeMillis();
				} else {
					bLastConnectXIM = false;

				}
			} else {
				bLastConnectXIM = false;
			}
			boolean bIsOn = false;
			try {
				// 屏幕状态与网络检测
				PowerManager pm = (PowerManager) MainApplication.getInstance()
						.getSystemService(Context.POWER_SERVICE);
				if (pm != null && pm.isScreenOn())
				{
					MainApplication.uLastOffScreen = 0;
					// setScreenOpen is called only when the state flips, e.g. on→off calls
					// setScreenOpen(0) once and later checks with the screen still off call
					// nothing.
					if (!bIsSceenOn) {
						bIsSceenOn = true;
						XWDataCenter.xwDC.setScreenOpen(1);
					}
				} else {
					if (bIsSceenOn) {
						bIsSceenOn = false;
						XWDataCenter.xwDC.setScreenOpen(0);
					}
				}
				boolean bNetworkChanged = false;
				// The network is really probed at most once every 5 s; between probes the cached
				// value is used and no change can be reported.
				if (System.currentTimeMillis() - lLastCheckNetWorkState >= 5000) {
					lLastCheckNetWorkState = System.currentTimeMillis();
					bIsOn = isNetworkAvailable();
					Log.e("XIM", "XWServices isNetworkAvailable " + bIsOn);
					if (bIsOn != bIsLastNetworkOn) {
						bIsLastNetworkOn = bIsOn;
						bNetworkChanged = true;
					}
				} else {
					bIsOn = bIsLastNetworkOn;
				}
				Log.e("XIM", "XWServices doCheck networdk:" + bIsOn
						+ " XIMConnected:" + bLastConnectXIM);
				boolean bActive = bIsOn;
				// reActive is sent every 10 s, or at once when the probe result changed, with 1
				// when the network is up and 0 otherwise.
				if (System.currentTimeMillis() - lLastReactive >= 10000
						|| bNetworkChanged) {

					lLastReactive = System.currentTimeMillis();
					if (bActive) {
						lLastDoActive = System.currentTimeMillis();
						XWDataCenter.xwDC.reActive(1);
						Log.e("XIM", "XWServices XWDataCenter.xwDC.reActive(1)");
					} else {
						XWDataCenter.xwDC.reActive(0);
						Log.e("XIM", "XWServices XWDataCenter.xwDC.reActive(0)");
					}
					bLastActive = bActive;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 上报位置并查询附近车主
			if (XWDataCenter.xwDC != null && bLastConnectXIM
					&& System.currentTimeMillis() - timeNearFriends > 20000) {
				timeNearFriends = System.currentTimeMillis();
				if (!(XWDataCenter.xwContext instanceof FriendQuery)) {
					Log.v("XIM", "\u83b7\u53d6\u9644\u8fd1\u8f66\u4e3b\u4fe1\u606f!!!!!");
					MessageBoardAct.bNeedClearNode = true;
					Log.v("XIM", "XWReportPosition:" + XWDataCenter.dLatitude
							+ "," + XWDataCenter.dLongitude + ","
							+ XWDataCenter.sAdderss);
					// The report has its own catch so an encoding or report failure still lets the
					// nearby query below run.
					try {
						XWDataCenter.xwDC.XWReportPosition(
								(String.valueOf(XWDataCenter.dLatitude) + "\0")
										.getBytes(),
								(String.valueOf(XWDataCenter.dLongitude) + "\0")
										.getBytes(),
								(XWDataCenter.sAdderss + "\0").getBytes("GBK"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					XWDataCenter.xwDC.XWRequetQueryNearFriends(
							(String.valueOf(XWDataCenter.dLatitude) + "\0")
									.getBytes(),
							(String.valueOf(XWDataCenter.dLongitude) + "\0")
									.getBytes());

				}
			}
			// 记录熄屏时间
			if (XWDataCenter.xwContext != null) {
				PowerManager pm = (PowerManager) MainApplication.getInstance()
						.getSystemService(Context.POWER_SERVICE);
				if (pm != null && pm.isScreenOn()) {
					MainApplication.uLastOffScreen = 0;
				} else {
					// Keeps the first moment the screen was seen off; later off checks leave it
					// alone until a screen-on check resets it to 0.
					if (MainApplication.uLastOffScreen == 0)
						MainApplication.uLastOffScreen = System
								.currentTimeMillis();
				}
			}

			// GPS handling runs only when the network looks up, which may be the cached probe
			// result.
			if (bIsOn) {
				if (MainApplication.getInstance().bIsGPSStarted) {
					if (!bIsSceenOn || System.currentTimeMillis()
							- MainApplication.getInstance().lLastStartGPS > 30000) {
						XWDataCenter.XWMsghandle
								.sendEmptyMessage(35);
						// Setting the timestamp 120 s into the future delays the next restart
						// while the screen is on: with the check at 30 s, a restart at time t
						// blocks further ones until t+150 s.
						MainApplication.getInstance().lLastStartGPS = System
								.currentTimeMillis() + 120000L;
					}
				} else {
					// With GPS stopped, message 34 is sent only while the screen is on and both
					// the last fix and the last start are over 20 s old.
					if (bIsSceenOn
							&& System.currentTimeMillis()
									- MainApplication.getInstance().lLastGPSGotTime > 20000
							&& System.currentTimeMillis()
									- MainApplication.getInstance().lLastStartGPS > 20000) {
						XWDataCenter.XWMsghandle
								.sendEmptyMessage(34);
					}
				}
				// Reads as (fix older than 60 s or no city) and last request over 60 s ago, or
				// last request over 600 s ago; e.g. a fresh fix with a known city still triggers
				// message 22 once every 10 minutes.
				if (((System.currentTimeMillis() - MainApplication
						.getInstance().lLastGPSGotTime > 60000)
						|| (MyLocationListenner.City == null || MyLocationListenner.City
								.length() == 0))
						&& (System.currentTimeMillis() - lLastNetworkPosition > 60000)
						|| (System.currentTimeMillis() - lLastNetworkPosition > 600000)) {
					lLastNetworkPosition = System.currentTimeMillis();
					XWDataCenter.XWMsghandle
							.sendEmptyMessage(22);
				}
			}
			// Sent at the end of each check that gets past the login test.
			XWDataCenter.XWMsghandle.sendEmptyMessage(14);
		} finally {
			bIsInCheck = false;
			lDoCheckStart = 0;
		}
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Time of the last position report, compared against the 20 s interval in doCheck.
	 */
	long timeNearFriends;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		String actionstr = null;
		if (intent != null)
			actionstr = intent.getAction();
		Log.e("XIM", "XWService onStartCommand " + actionstr);

		// The wake lock taken here is released on every branch below: at once for STOP and
		// BACKTOYDX, otherwise from the helper thread.
		MainApplication.getInstance().setupWakeLock();

		// STOP marks the service stopped, drops the screen lock and cancels the alarm;
		// START_NOT_STICKY keeps the system from restarting it.
		if (actionstr != null && "STOP".equals(actionstr)) {
			bIsStopped = true;
			disableKeepScreen();
			stopSelf();
			try {
				AlarmManagerUtil.cancelAlarm(MainApplication.getInstance());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			MainApplication.getInstance().releaseWakeLock();
			return START_NOT_STICKY;
		} else {
			bIsStopped = false;
			try {
				// Any other start re-registers the alarm first, so the service keeps being woken
				// while it runs.
				AlarmManagerUtil.registerAlarm(MainApplication.getInstance());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			doCommand(actionstr);
			if (actionstr != null && "BACKTOYDX".equals(actionstr)) {
				Intent nextPage = new Intent();
				nextPage.setClass(MainApplication.getInstance(),
						XWNetPhone.class);
				nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(nextPage);
				MainApplication.getInstance().releaseWakeLock();
			} else {
				try {
					MessageBoardAct.playMsg();
					MessageBoardAct.speak();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// With the screen off, the wake lock is held 3 s when already connected or before
				// the data center exists, and 10 s otherwise; with the screen on it is released at
				// once.
				new Thread() {
					public void run() {
						boolean bIsScreenOn = AlarmManagerUtil.getScreenOn();
						if (!bIsScreenOn) {
							try {
								if (XWDataCenter.xwDC == null
										|| XWDataCenter.xwDC
												.XIMGetConnectStatusToXIM() == 1) {
									sleep(3000);
								} else {
									sleep(10000);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						MainApplication.getInstance().releaseWakeLock();
					}
				}.start();
				return START_STICKY;
			}
			return START_NOT_STICKY;
		}
	}

	/**
	 * A null action does nothing, so a restart with a null intent only re-registers the alarm and
	 * schedules the wake-lock release.
	 */
	private void doCommand(String actionstr) {
		if (actionstr == null)
			return;
		if ("update_contactdb".equals(actionstr)) {
			int delayT = 1200;
			// Contact loading waits 2400 ms instead of 1200 ms while a login is pending.
			if (bRunningLogin)
				delayT = 2400;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ContactInfoService.getInstance(MainApplication.getInstance())
							.initDataTask();
				}
			}, delayT);
		} else if ("screen_on".equals(actionstr)) {
			enableKeepScreen();
		} else if ("screen_off".equals(actionstr)) {
			disableKeepScreen();
		} else if ("show_call_window".equals(actionstr)) {
			// Checking isWindowShow first keeps repeated commands from stacking call windows.
			if (!FloatWindowCallView.isWindowShow()) {
				FloatWindowCallView.createWindow(this);
			}
		} else if ("close_call_window".equals(actionstr)) {
			FloatWindowCallView.removeWindow(this);
		} else if ("navi_assist_show".equals(actionstr)) {
			MyWindowManager.stopAnim();
			MyWindowManager.removeFloatWindow(this);
			// Both assist variants stop the animation and remove any existing float window before
			// creating a new one, so only one stays on screen.
			MyWindowManager.createFloatWindonw(this);
			MyWindowManager.showAnim();
			Log.e("XWServices", "ConstantValue.CMD_FLOAT_ASSIST_SHOW");
		} else if ("navi_assist_show_force".equals(actionstr)) {
			MyWindowManager.stopAnim();
			MyWindowManager.removeFloatWindow(this);
			MyWindowManager.createFloatWindonw(this);
			MyWindowManager.showAnim();
			Log.e("XWServices", "ConstantValue.CMD_FLOAT_ASSIST_SHOW_FORCE");
		} else if ("navi_assist_CLOSE".equals(actionstr)) {
			MyWindowManager.stopAnim();
			MyWindowManager.removeFloatWindow(this);
			Log.e("XWServices", "ConstantValue.CMD_FLOAT_ASSIST_CLOSE");
		} else if ("startup_play".equals(actionstr)) {
			startUpVoicePlay();
		} else if ("open_sharedg".equals(actionstr)) {
			openShareDg();
		} else if ("login".equals(actionstr)) {
			// bRunningLogin blocks repeated login commands until onLoginResultEvent clears it on a
			// result of 1 or -1; other results leave it set.
			if (!bRunningLogin) {
				bRunningLogin = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runLogintask();
					}
				}, 1000);
			}
		} else if ("post_share".equals(actionstr)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NetTaskUtil.postShare();
				}
			}, 100);
		} else if ("showOnline".equals(actionstr)) {
			notificationOnline(true);
		} else if ("showOutline".equals(actionstr)) {
			notificationOnline(false);
			// Going offline updates the notification at once and runs an extra check 20 s later on
			// a separate thread.
			new Thread() {
				public void run() {
					try {
						sleep(20000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					doCheck();
				}
			}.start();
		} else if ("DO_CHECK".equals(actionstr)) {
			Log.v("XIM", "XWService onStartCommand  DO_CHECK");
			// A new check thread starts only when none is running; if one has run for more than
			// 180 s, the process is ended.
			if (!bIsInCheck) {
				new Thread() {
					public void run() {
						doCheck();
					}
				}.start();
			} else if (lDoCheckStart != 0
					&& System.currentTimeMillis() - lDoCheckStart > 180000) {
				// 检查卡住过久，回到桌面并结束进程
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				MobclickAgent.onKillProcess(this);
				System.exit(-1);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "start onDestroy~~~");
		BusProvider.getInstance().unregister(this);
		deleteNotification();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * The notification is built with the given icon, any earlier copy is cancelled, and the
	 * service is moved to the foreground with the same id; failures are only logged.
	 */
	public void initNotification(int icon) {
		Log.e("app", "initNotification");

		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = (CharSequence) (getResources()
				.getString(R.string.app_name));
		CharSequence contentText = (CharSequence) (XWCodeTrans
				.doTrans("正在运行"));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setContentText(contentText);
		builder.setContentTitle(contentTitle);
		builder.setSmallIcon(icon);
		builder.setWhen(System.currentTimeMillis());

		Intent intent = new Intent(this, XWNetPhone.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();

		try {
			deleteNotification();
			startForeground(427207629, notification);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void notificationOnline(boolean online) {
		if (online) {
			initNotification(R.drawable.icon);
			// Going online clears the DONOTAUTOLOGIN preference in the package-named preferences.
			SharedPreferences settings = getSharedPreferences(
					XWDataCenter.PackageName, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("DONOTAUTOLOGIN");
			editor.apply();
		} else {
			initNotification(R.drawable.icon_out_line);
		}
	}

	/**
	 * Cancels the id used by startForeground, so the notification disappears on destroy and before
	 * each rebuild.
	 */
	public void deleteNotification() {
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(427207629);
	}

	private boolean bRunningLogin = false;
	private Handler mHandler = new Handler();
	private long lLastDoActive = 0;
	private boolean bIsStopped = false;
	private long lLastReactive = 0;

	private void runLogintask() {
		final String account = PersistenceDataUtil.getCurAccount();
		// With no stored account the login falls back to tourist mode.
		if (account == null || account.length() < 1) {
			touristLogin();
			return;
		}
		PersistenceDataUtil.setTourist(false);
		Log.v("XIM", "do login.");
		MainApplication.getInstance().registerRecivers();
		// The stored number and password fill fixed 33-byte buffers; trim drops the trailing NUL
		// padding before the strings are used.
		byte nums[] = new byte[33];
		byte pass[] = new byte[33];
		PersistenceDataUtil.getLoginUser_new(nums, pass);
		String sPass = new String(pass).trim();
		String sNum = new String(nums).trim();
		String sStatus = getResources().getString(R.string.status_online);
		Log.e(TAG, "runLogintask");
		XWDataCenter.xwDC.getSystemInfo();
		try {
			XWDataCenter.xwDC.SetLoginStatus((XWCodeTrans.doTransInput(sStatus)
					+ "\0").getBytes("GBK"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The bus post reaches onLoginStartEvent, which only logs it.
		RunLoginEvent event = new RunLoginEvent();
		BusProvider.getInstance().post(event);

		// Friend nodes are cleared and marked not loaded before connecting, so stale data is not
		// shown while the new list arrives.
		XWDataCenter.xwDC.nodesInfo.clear();
		XWDataCenter.xwDC.isFriendLoadFinish = false;
		// Every argument is sent as a NUL-terminated byte string, with newlines removed from
		// number and password.
		XWDataCenter.xwDC.loginServer(
				(XWDataCenter.xwDC.sysInfo.getServer_addr() + "\0").getBytes(),
				(XWDataCenter.xwDC.sysInfo.getServer_port() + "\0").getBytes(),
				(sNum.replaceAll("\n", "") + "\0").getBytes(),
				(sPass.replaceAll("\n", "") + "\0").getBytes());
		XWDataCenter.xwDC.retainRecord(XWDataCenter.xwDC.sysInfo
				.getRecord_save_days());

		// isLogin is set as soon as loginServer returns, before any LoginResultEvent, so doCheck
		// starts working right away.
		XWDataCenter.xwDC.isLogin = true;
		XWDataCenter.xwDC.loginName = account;
	}

	@Subscribe
	public void onLoginStartEvent(RunLoginEvent event) {
		Log.e(TAG, "onLoginStartEvent");

	}

	@Subscribe
	public void onLoginResultEvent(LoginResultEvent event) {
		if (event != null) {
			Log.e(TAG, "onLoginResultEvent:" + event.type);
		}
		// Only results 1 and -1 end the pending login; on the login screen they become messages 16
		// and 17, and elsewhere a result of 1 loads the online channel.
		if (event != null && (event.type == 1 || event.type == -1)) {
			bRunningLogin = false;
			if (XWDataCenter.xwContext != null
					&& XWDataCenter.xwContext instanceof FriendLogin) {
				if (event.type == 1)
					((FriendLogin) XWDataCenter.xwContext).mHandler
							.sendEmptyMessage(16);
				else if (event.type == -1)
					((FriendLogin) XWDataCenter.xwContext).mHandler
							.sendEmptyMessage(17);
			} else if (event.type == 1) {
				NetTaskUtil.loadOnlineChannel();

			}
		}
	}

	/**
	 * Marks tourist mode, turns on AUTO_LOGIN and logs in with no account or password, then starts
	 * ShakeService; any failure is only logged.
	 */
	private void touristLogin() {
		try {
			PersistenceDataUtil.setTourist(true);
			MainApplication.getInstance().registerRecivers();

			MainApplication.getInstance().isLoginToNavigation = true;
			String sStatus = getResources().getString(R.string.status_online);

			SharedPreferences settings = getSharedPreferences(
					XWDataCenter.PackageName, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("AUTO_LOGIN", true);
			editor.apply();

			try {
				Log.v("XIM", "do login3 .");
				Log.v("XIM", "statusSpin text2" + sStatus + " "
						+ XWCodeTrans.doTransInput(sStatus));
				XWDataCenter.xwDC
						.SetLoginStatus((XWCodeTrans.doTransInput(sStatus) + "\0")
								.getBytes("GBK"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.v("XIM", "loginServer:"
					+ XWDataCenter.xwDC.sysInfo.getServer_addr() + " "
					+ XWDataCenter.xwDC.sysInfo.getServer_port());
			
			XWDataCenter.xwDC.loginServer(
					(XWDataCenter.xwDC.sysInfo.getServer_addr() + "\0")
							.getBytes(),
					(XWDataCenter.xwDC.sysInfo.getServer_port() + "\0")
							.getBytes(),
					("".replaceAll("\n", "") + "\0").getBytes(),
					("".replaceAll("\n", "") + "\0").getBytes());

			XWDataCenter.xwDC.retainRecord(XWDataCenter.xwDC.sysInfo
					.getRecord_save_days());

			XWDataCenter.xwDC.isLogin = true;
			XWDataCenter.xwDC.loginName = "";
			try {
				Intent intentShake = new Intent(this, ShakeService.class);
				intentShake.setAction("ACTION_STARTSMSLISTEN");
				startService(intentShake);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openShareDg() {
		Intent intent = new Intent(this, DistanceShareDgUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startUpVoicePlay() {
		try {
			String text = "主人好！只要听到您说“你好小e”,我就会为您服务！";
			SpeekUtil speekUtil = SpeekUtil.getInstance(MainApplication
					.getInstance());
			// When playback stops, even after an error, a StartUpPlayEvent is posted on the bus.
			speekUtil.play(text, new SpeekStateListener() {
				@Override
				public void stop(boolean isError) {
					BusProvider.getInstance().post(new StartUpPlayEvent());
				}

				@Override
				public void start() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes a full wake lock only when none is held, so repeated screen_on commands keep a single
	 * lock until disableKeepScreen releases it.
	 */
	public void enableKeepScreen() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"MyTag");
			mWakeLock.acquire();
		}
	}

	public void disableKeepScreen() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	// 返回true,小e显示;返回false小e隐藏;
	public boolean enbleFloatShow() {
		// True only when NaviUtil returns a non-empty string.
		boolean isShow = false;
		String proc = NaviUtil.getRunningServicesInfo(MainApplication
				.getInstance());
		if (!TextUtils.isEmpty(proc)) {
			isShow = true;
			Log.e("xw", "cur act:" + proc);
		}
		return isShow;
	}

	@Subscribe
	public void onSpeakEvent(SpeekPlayEvent event) {
		// Refresh happens only while the call window is shown and the event carries a bean.
		if (FloatWindowCallView.isWindowShow() && event != null
				&& event.bean != null) {
			// 命令 -1、1、2、3 不刷新通话窗口
			int cmd = event.bean.getCmd();
			if (cmd != -1 && cmd != 2
					&& cmd != 1
					&& cmd != 3) {
				FloatWindowCallView.getCallView().refreshData(event.bean);
			}

		}
	}
}
