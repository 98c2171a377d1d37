package com.zenvinex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.navi.sdk.BNDemoMainActivity;
import com.zenvinex.receiver.MessageItem;
import com.zenvinex.util.PoiSearchUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import talvevan.android.AppHost;
import talvevan.android.XWDataCenter;
import talvevan.android.bean.ContactBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.SMSOperateUtil;

import ydx.android.R;

/** The voice assistant: what is heard in RobotMainUI runs to the screen or action SemanticsUtil names. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // GPS on (Settings.Secure.isLocationProviderEnabled asks the location service) and SMS service present
        phoneService(Context.LOCATION_SERVICE, "android.location.ILocationManager", "isProviderEnabledForUser");
        phoneService("isms", "com.android.internal.telephony.ISms", "");
        DBManager.initDB(); // as the launcher (XWNetPhone) does
    }

    /** A system service of the phone (by its binder name) that answers {@code true} to the named queries. */
    @SuppressWarnings("unchecked")
    static void phoneService(String name, String iface, final String trueFor) throws Exception {
        Class<? extends IInterface> cls = (Class<? extends IInterface>) Class.forName(iface);
        final Binder binder = new Binder();
        Object service = Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, (proxy, m, args) -> {
            if (m.getName().equals("asBinder")) return binder;
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return m.getName().equals(trueFor);
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            return null;
        });
        ShadowServiceManager.addBinderService(name, cls, (IInterface) service);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Waits (in real time, for the app's network tasks) until the assistant says something starting so. */
    private void saying(String start) throws Exception {
        for (int i = 0; i < 200 && (AppHost.said() == null || !AppHost.said().startsWith(start)); i++) {
            Thread.sleep(50);
            host.run(100);
        }
        assertTrue(AppHost.said(), AppHost.said().startsWith(start));
    }

    private void hear(String... phrases) throws Exception {
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        host.run(500);
    }

    private void contact(String name, String phone) {
        ContactBean bean = new ContactBean();
        bean.setContactName(name);
        bean.setContactPhone(phone);
        DBManager.getContactDB().saveBatch(Arrays.asList(bean));
    }

    /** Opens the assistant as BaseUI.openVoiceHelper does; it greets and listens. */
    private void openAssistant() throws Exception {
        Intent intent = new Intent(host.app, RobotMainUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.start(intent);
        host.run(300);
        assertEquals("主人我是小e,请问有何吩咐?", AppHost.said());
    }

    @Test
    public void callingAContactDialsTheChosenMatch() throws Exception {
        contact("李明", "13912345678");
        openAssistant();
        hear("打电话给李敏");
        assertTrue(host.top() instanceof CallAct);
        assertEquals("请说出您需要拨打的联系人选项的数字,0,,李明,”13912345678”,1,重新输入", AppHost.said());
        hear("零");
        assertEquals(1, host.actions.size());
        assertEquals(Intent.ACTION_CALL, host.actions.get(0).getAction());
        assertEquals("tel:13912345678", host.actions.get(0).getDataString());
        // an answer that names no option dials nobody
        openAssistant();
        hear("打电话给李敏");
        hear("哪个");
        assertEquals(1, host.actions.size());
    }

    @Test
    public void callingANumberWaitsForTheSpokenYes() throws Exception {
        openAssistant();
        hear("打电话给10086");
        assertEquals("您是否要拨打号码“10086”？", AppHost.said());
        hear("是的");
        assertEquals("tel:10086", host.actions.get(0).getDataString());
    }

    @Test
    public void dictatedSmsIsSentToTheContact() throws Exception {
        contact("李明", "13912345678");
        openAssistant();
        hear("发短信给李明");
        assertTrue(host.top() instanceof SmsAct);
        assertEquals("请说出短信内容", AppHost.said());
        hear("我晚点到");
        assertEquals("您的短信内容为：“我晚点到”？【发送】还是【修改】", AppHost.said());
        hear("发送");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13912345678", sent.getDestinationAddress());
        assertEquals("我晚点到", sent.getText());
        assertEquals("正在发送", AppHost.said());
    }

    @Test
    public void anUnknownPhraseGetsTheChatAnswer() throws Exception {
        openAssistant();
        hear("月亮上有没有加油站");
        saying("这个问题我还不会回答，换个说法试试？");
        assertTrue(host.top() instanceof RobotChatAct);
    }

    @Test
    public void theAssistantIsBusyForAMinuteAfterTheServiceDeskMessageStarts() throws Exception {
        XWDataCenter.timeStartXWHelper = System.currentTimeMillis();
        host.start(new Intent(host.app, RobotMainUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(300);
        XWDataCenter.timeStartXWHelper = 0;
        assertEquals("系统繁忙，请稍后重试", AppHost.said());
    }

    @Test
    public void silenceEndsTheDialog() throws Exception {
        openAssistant();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        host.run(300);
        assertTrue(host.screens.get(0).get().isFinishing());
        assertEquals(null, host.top());
    }

    @Test
    public void anIncomingSmsIsReadOutAndAReplyDictated() throws Exception {
        contact("李明", "13912345678");
        MessageItem sms = new MessageItem();
        sms.setPhone("13912345678");
        sms.setBody("到哪了");
        SMSOperateUtil.handlerSMS(sms); // MainApplication's SMS handler, the app in front
        host.run(300);
        assertTrue(host.top() instanceof SmsPlayAct);
        assertEquals("收到“李明”的短信：到哪了。是否回复？", AppHost.said());
        hear("好的");
        assertEquals("请说出短信内容", AppHost.said());
        hear("马上到");
        hear("发送");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13912345678", sent.getDestinationAddress());
        assertEquals("马上到", sent.getText());
    }

    @Test
    public void navigatingToAPlaceEndsInRoutePlanningThere() throws Exception {
        MLocation here = new MLocation(); // where the phone's location listener last saved us
        here.Latitude = 39.9075;
        here.Longitude = 116.3972;
        here.City = "北京市";
        here.Address = "北京市东城区东长安街";
        here.time = System.currentTimeMillis();
        PersistenceDataUtil.setLocation(here);
        openAssistant();
        hear("导航到故宫博物院");
        saying("您是否要去北京市，故宫博物院（在东北方");
        hear("好的");
        saying("正在为您导航到，北京市，故宫博物院");
        host.run(300);
        assertTrue(host.top() instanceof BNDemoMainActivity);
        Intent route = host.top().getIntent();
        assertEquals("故宫博物院", route.getStringExtra("ADDRESS"));
        assertEquals(39.924042, route.getDoubleExtra("LAT", 0), 1e-6);
    }

    @Test
    public void aTappedPlaceIsNavigatedTo() throws Exception {
        PoiSearchUtil.results.clear();   // as the place search leaves them
        for (String name : new String[]{"故宫博物院", "天安门"}) {
            MLocation place = new MLocation();
            place.Address = name;
            place.Latitude = 39.9;
            place.Longitude = 116.4;
            PoiSearchUtil.results.add(place);
        }
        Activity select = host.start(new Intent(host.app, PlaceSelectAct.class));
        ViewGroup items = (ViewGroup) select.findViewById(R.id.item00).getParent();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof Button && "天安门".equals(((Button) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
        host.run(300);
        Activity navigation = host.screens.get(host.trail.indexOf("BaiduNavigation")).get();
        assertEquals("天安门", navigation.getIntent().getStringExtra("ADDRESS"));
    }

    @Test
    public void theVoiceQuestionScreensCloseByTheirCloseButton() throws Exception {
        for (Class<?> cls : new Class<?>[]{DrivingModeAct.class, PlaceSelectAct.class, RestartNavigationAct.class,
                ArtificialServiceAct.class, CustomServiceAct.class, NavigationAct.class}) {
            Activity screen = host.start(new Intent(host.app, cls));
            screen.findViewById(R.id.iv_close).performClick();
            assertTrue(cls.getSimpleName(), screen.isFinishing());
        }
    }
}
