package com.zenvinex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import com.baidu.navi.sdk.BNDemoMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import talvevan.android.AppHost;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.FloatWindowCallView;
import xim.XimClient;

/** Read-outs with voice replies: an incoming call, a missed call, the customer service's destination and order. */
@RunWith(RobolectricTestRunner.class)
public class CallReadOutTest {
    private static final String ME = "13800000001";
    private AppHost host;
    private TelephonyManager phone;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);   // HomeMapUI's endless animation must not run app time away
        MainApplication.phone_state = TelephonyManager.CALL_STATE_IDLE;
        DBManager.closeDB();
        host = new AppHost();
        host.app.getSharedPreferences(host.app.getPackageName(), 0).edit()
                .putInt("vercode", MainApplication.getVerCode(host.app)).commit();
        phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        host.server.register(ME, "pw", "老王");
        DBManager.initDB();   // as the launcher does before anyone logs in
        PersistenceDataUtil.saveLoginUser(ME.getBytes(), "pw".getBytes(), 0);
    }

    /** Logs in with the home screen in front (the launcher) or with no screen of the app in front (the service). */
    private void login(boolean front) throws Exception {
        if (front) {
            host.launch();
            host.runUntil(HomeMapUI.class, 10000);
            assertTrue(host.runUntilTrue(() -> XWDataCenter.isServConnect(), 10000));
        } else {
            host.login(ME, "pw");   // the phone-state listener is registered on the way (lazyInitXWDC)
        }
        ContactBean bean = new ContactBean();   // the phone book copy
        bean.setContactName("李明");
        bean.setContactPhone("13912345678");
        DBManager.getContactDB().saveBatch(Arrays.asList(bean));
    }

    /** The phone rings for the given app time (the app looks the caller up on a thread of its own). */
    private void ring(long millis) throws Exception {
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        host.run(millis);
    }

    /** Waits for what the app does on its own threads (in real time, app time passing alongside). */
    private boolean await(Callable<Boolean> done) throws Exception {
        return host.runUntilTrue(() -> {
            Thread.sleep(40);
            return done.call();
        }, 20000);
    }

    private void idle() throws Exception {
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        host.run(200);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void hear(String... phrases) throws Exception {
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        host.runUntilTrue(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null, 2000);   // it listens
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        host.run(500);
    }

    @Test
    public void anIncomingCallIsReadOutAndAnsweredByVoice() throws Exception {
        login(false);
        ring(12000);
        assertTrue(await(() -> host.top() instanceof RobotCallAct));
        assertEquals("来自李明号码：13912345678,是否【接听】", AppHost.said());
        // Robolectric hands the two queued ordered broadcasts below to one receiver object and finishes the second
        // twice; the app's headset receiver does nothing while the phone rings anyway
        for (BroadcastReceiver r : shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON))) {
            host.app.unregisterReceiver(r);
        }
        hear("接听");
        // the hidden ITelephony has no answer on this platform and there is no `input` command here: the code's
        // fallback broadcasts the headset button
        Intent press = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, press.getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, press.<KeyEvent>getParcelableExtra(Intent.EXTRA_KEY_EVENT).getKeyCode());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13912345678");
        host.run(1500);
        assertTrue(host.screens.get(host.screens.size() - 1).get().isFinishing());
    }

    @Test
    public void inFrontTheCallWindowAsksAndAHangUpIsNotOfferedBack() throws Exception {
        login(true);
        ring(12000);
        assertTrue(await(FloatWindowCallView::isWindowShow));
        assertEquals("来自李明号码：幺三九幺二三四五六七八,是否【接听】", AppHost.said());
        hear("挂断");
        assertFalse(FloatWindowCallView.isWindowShow());
        idle();
        Thread.sleep(5500);   // the missed-call check waits five seconds on a thread
        host.run(1000);
        assertEquals("来自李明号码：幺三九幺二三四五六七八,是否【接听】", AppHost.said());
    }

    @Test
    public void aMissedCallIsReadOutAndCalledBack() throws Exception {
        login(false);
        ring(1000);
        idle();
        assertTrue(await(() -> host.top() instanceof CallPlayAct));
        host.run(300);
        assertEquals("小易提示,您有来自“李明”的未接电话,您是否回拨？", AppHost.said());
        hear("好的");
        assertEquals("tel:13912345678", host.actions.get(host.actions.size() - 1).getDataString());
    }

    /** A file from another account's client, as the message server hands it to the app. */
    private void sendFile(String from, int terminal, String name, String content) throws Exception {
        host.server.register(from, "pw", "客服小张").terminal = terminal;
        XimClient desk = AppHost.otherUser(host.server, from, "pw", new ArrayList<String>());
        assertTrue(await(desk::isConnected));
        File f = new File(host.app.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes("GBK"));
        desk.sendFile("t-" + name, ME, f.getPath());
        assertTrue(await(() -> XWDataCenter.xwDC.getFNINfoFromLoginName(from) != null));
        host.run(500);
        desk.close();
    }

    @Test
    public void theCustomerServicesDestinationIsReadOutAndNavigatedTo() throws Exception {
        login(false);
        sendFile("13700000001", 0, "route.xwn", "destination=故宫博物院coordination=116.397,39.917");
        assertFalse(host.trail.toString(), host.trail.contains("ArtificialSelectAct"));   // only the desk sends routes
        sendFile("13700000021", 21, "route.xwn", "destination=故宫博物院coordination=116.397,39.917");
        assertTrue(await(() -> host.top() instanceof ArtificialSelectAct));
        assertEquals("远帆客服13700000021为您指路到,故宫博物院, 请您回答,是或否确认。", AppHost.said());
        hear("是");
        assertTrue(host.top() instanceof BNDemoMainActivity);
        Intent route = host.top().getIntent();
        assertEquals("故宫博物院", route.getStringExtra("ADDRESS"));
        assertEquals(39.917, route.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(116.397, route.getDoubleExtra("LON", 0), 1e-9);
    }

    @Test
    public void theCustomerServicesOrderIsReadOutAndCarriedOut() throws Exception {
        login(false);
        sendFile("13700000021", 21, "order.XWC", "command=打电话\r\nparams=13912345678");
        assertTrue(await(() -> host.top() instanceof CustomServiceOrder));
        assertEquals("驿道客服13700000021为您服务，您是否需要打电话，给13912345678", AppHost.said());
        hear("好的");
        assertEquals("tel:13912345678", host.actions.get(host.actions.size() - 1).getDataString());
    }
}
