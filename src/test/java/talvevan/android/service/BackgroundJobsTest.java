package talvevan.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.act.RobotMainUI;
import com.zenvinex.act.SmsPlayAct;
import com.zenvinex.receiver.MediaButtonReceiver;
import com.zenvinex.receiver.NotificationMonitor;
import com.zenvinex.receiver.SMS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import talvevan.android.AppHost;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.SMSOperateUtil;
import talvevan.android.view.FloatWindowSmallView;
import xim.XimClient;

import ydx.android.R;

/** The background jobs as Android starts them: the shake service, the SMS observer and the screen receiver, XWServices'
 *  check and notification, the battery, the headset button, the floating logo, the WeChat notification monitor. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.app.getSharedPreferences(host.app.getPackageName(), 0).edit()
                .putInt("vercode", MainApplication.getVerCode(host.app)).commit();
    }

    @After
    public void tearDown() {
        XWDataCenter.dLatitude = XWDataCenter.dLongitude = 0;   // the position lives on in the process
        XWDataCenter.sAdderss = "";
        MessageBoardAct.mItemfriendNodeInfo.clear();
        SMSOperateUtil.HAS_NEW = false;
        SMSOperateUtil.item = null;
        if (ShakeService.mShakeListener != null) ShakeService.mShakeListener.stop();
        ShakeService.mShakeListener = null;
        ShakeService.time = 0;   // no shake, and no listening, left over for the next test's clock
        com.zenvinex.util.SpeechRecogUtil.begin = 0;
        host.server.stop();
    }

    private void login(String number) throws Exception {
        MainApplication.getInstance().lazyInitXWDC();
        host.server.register(number, "pw", "老王");
        PersistenceDataUtil.saveLoginUser(number.getBytes(), "pw".getBytes(), 0);
        host.app.startService(new Intent(host.app, XWServices.class).setAction("login"));
        for (int i = 0; i < 100 && XWDataCenter.xwDC.XIMGetConnectStatusToXIM() != 1; i++) {
            Thread.sleep(30);   // the server answers in real time
            host.run(100);
        }
        assertEquals(1, XWDataCenter.xwDC.XIMGetConnectStatusToXIM());
    }

    /** Starts the app from the launcher with a saved login, as MerchantTest does; returns once it is connected. */
    private void launchLoggedIn(String number) throws Exception {
        host.server.register(number, "pw", "老王");
        host.launchLoggedIn(number, "pw");
    }

    private View floatingLogo() {
        WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatWindowSmallView) return v;
        }
        return null;
    }

    @Test
    public void theHeadsetButtonAndTheFloatingLogoOpenTheAssistant() throws Exception {
        launchLoggedIn("13800000041");
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(host.app, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(host.trail.toString(), host.runUntil(RobotMainUI.class, 3000) instanceof RobotMainUI);

        host.top().finish();
        host.run(500);
        host.home();   // the driver switches to another app: the floating logo comes up
        assertTrue(host.runUntilTrue(() -> floatingLogo() != null, 30000));
        host.run(100);   // the window is laid out
        View window = floatingLogo().getRootView();
        int[] at = new int[2];
        window.findViewById(R.id.iv_assist).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();   // a finger taps the logo: down, then up 0.1 s later
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        int before = host.trail.size();
        host.runUntil(RobotMainUI.class, 60000);   // HomeMapUI opens it from a worker thread a second later
        assertEquals("[TransferUI, HomeMapUI, RobotMainUI]", host.trail.subList(before, host.trail.size()).toString());
        assertEquals(null, floatingLogo());   // back in the app: the logo is gone
    }

    @Test
    public void shakingThePhoneOpensTheAssistant() throws Exception {
        MainApplication.getInstance().lazyInitXWDC();
        PersistenceDataUtil.setShake(host.app, true);
        SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        host.app.startService(new Intent(host.app, ShakeService.class).setAction("ACTION_SHAKE"));   // as SettingUI does
        host.run(100);

        for (int i = 0; i < 5; i++) {
            SensorEvent e = SensorEventBuilder.newBuilder(accelerometer, new float[]{15f, 15f, 9.8f}).build();
            shadow.sendSensorEventToListeners(e);
            Thread.sleep(320);
        }
        host.run(1000);
        assertTrue(host.trail.toString(), host.trail.contains(RobotMainUI.class.getSimpleName()));
    }

    @Test
    public void aNewSmsWhileTheScreenIsOffIsReadAloudOnceItIsOn() throws Exception {
        ShadowChoreographer.setPaused(true);   // HomeMapUI's endless animation must not run app time away
        // the phone's SMS store with one received message
        AppHost.store("sms", null, new Object[]{9, 1, "13900000000", "今晚七点老地方见", System.currentTimeMillis(), 3, 0, 0});
        login("13800000061");   // registers the SMS observer and the screen receiver
        DBManager.getContactDB().createTable();   // the phone book copy the app's start makes
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.app.getContentResolver().notifyChange(SMS.CONTENT_URI, null);   // the inbox got a message
        host.run(3000);
        assertEquals("[TransferUI]", host.trail.toString());   // the app is in the background: it waits for the screen
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // then HomeMapUI, which opens the SMS screen for HAS_NEW
        host.runUntil(SmsPlayAct.class, 20000);
        host.run(500);
        assertEquals("[TransferUI, HomeMapUI, SmsPlayAct]", host.trail.toString());
        assertTrue(AppHost.said(), AppHost.said().contains("今晚七点老地方见"));
    }

    @Test
    public void theCheckReportsThePositionAndBringsBackNearbyDrivers() throws Exception {
        login("13800000011");
        host.server.register("13800000012", "pw", "老李");
        XimClient other = AppHost.otherUser(host.server, "13800000012", "pw", new java.util.ArrayList<String>());
        for (int i = 0; i < 50 && !other.isConnected(); i++) Thread.sleep(50);
        other.reportPosition(39.9100, 116.4000, "北京市东城区");
        XWDataCenter.dLatitude = 39.9090;
        XWDataCenter.dLongitude = 116.3970;
        XWDataCenter.sAdderss = "北京市东城区东长安街";
        XWDataCenter.lLastFriendOperation = 0;
        MessageBoardAct.mItemfriendNodeInfo.clear();

        host.app.startService(new Intent(host.app, XWServices.class).setAction("DO_CHECK"));   // as the alarm does
        List<String> near = new ArrayList<>();
        for (int i = 0; i < 100 && near.isEmpty(); i++) {
            Thread.sleep(30);
            host.run(100);
            for (FriendNodeInfo f : new ArrayList<>(MessageBoardAct.mItemfriendNodeInfo)) near.add(f.getLogin_name());
        }
        assertEquals("[13800000012]", near.toString());
        assertEquals(39.9090, host.server.accounts.get("13800000011").node.lat, 1e-6);
        assertEquals("北京市东城区东长安街", host.server.accounts.get("13800000011").node.area);
        other.close();
    }

    @Test
    public void aDroppedConnectionShowsOfflineUntilTheCheckReconnects() throws Exception {
        launchLoggedIn("13800000031");
        assertTrue(host.runUntilTrue(() -> runningIcon() == R.drawable.icon, 10000));   // the service's notification: online
        host.server.drop("13800000031");
        assertTrue(host.runUntilTrue(() -> runningIcon() == R.drawable.icon_out_line, 10000));
        host.app.startService(new Intent(host.app, XWServices.class).setAction("DO_CHECK"));   // as the alarm does
        assertTrue(host.runUntilTrue(() -> XWDataCenter.xwDC.XIMGetConnectStatusToXIM() == 1, 20000));
        assertTrue(host.runUntilTrue(() -> runningIcon() == R.drawable.icon, 10000));
    }

    private int runningIcon() {
        Notification n = shadowOf(host.services.get(XWServices.class).get()).getLastForegroundNotification();
        return n == null ? 0 : n.getSmallIcon().getResId();
    }

    @Test
    public void aWeChatMessageIsReadAloudWhenTheDriverSaysYes() throws Exception {
        login("13800000051");   // driving
        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);   // enabled in the settings
        Intent weChat = new Intent(Intent.ACTION_MAIN).setPackage("com.tencent.mm");
        Notification n = new Notification.Builder(host.app).setSmallIcon(R.drawable.icon)
                .setContentTitle("老王").setContentText("今晚七点老地方见")
                .setContentIntent(PendingIntent.getActivity(host.app, 0, weChat, PendingIntent.FLAG_IMMUTABLE)).build();
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName("com.tencent.mm");
        e.getText().add("老王: 今晚七点老地方见");
        e.setParcelableData(n);
        monitor.onAccessibilityEvent(e);
        host.run(300);
        assertEquals("小易助手提示，您有来自“老王”用微信发的消息，是否需要播报?", AppHost.said());

        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("好的")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        host.run(300);
        assertTrue(AppHost.said(), AppHost.said().startsWith("老王: 今晚七点老地方见"));
        assertEquals("com.tencent.mm", host.actions.get(host.actions.size() - 1).getPackage());   // on to WeChat
    }

    @Test
    public void aLowBatteryWhileDrivingSpeaksTheWarning() throws Exception {
        login("13800000021");   // logging in registers the receivers
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 8).putExtra(BatteryManager.EXTRA_SCALE, 100);
        host.app.sendBroadcast(battery);
        host.run(100);
        String said = AppHost.said();
        assertEquals("驿道伴侣小易提示，您的电量不足，请充电，否则小易将在1分钟后退出", said);

        PersistenceDataUtil.setExitTime(host.app, 0);
        host.app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5));
        host.run(100);
        assertEquals(5, PersistenceDataUtil.getBatteryPct(host.app));
        assertEquals(0, PersistenceDataUtil.getExitTime(host.app));   // charging: no warning
    }
}
