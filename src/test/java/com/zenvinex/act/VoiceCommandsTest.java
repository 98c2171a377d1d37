package com.zenvinex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.navi.sdk.BNDemoMainActivity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.WakeUtil;
import talvevan.android.AppHost;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.lbs.MLocation;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.service.ShakeService;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.AMapUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.ui.MoreCommandUI;
import talvevan.android.view.VoiceTalkDialog;
import talvevan.android.util.Http;
import talvevan.android.util.HttpGetUtil;
import talvevan.android.util.PersistenceDataUtil;

import xim.XimClient;
import xim.XimServer;
import ydx.android.R;

/** The rest of the assistant's commands: each phrase heard in RobotMainUI reaches what SemanticsUtil names. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // HomeMapUI's endless animation must not run app time away
        host = new AppHost();
        VoiceAssistantTest.phoneService(Context.LOCATION_SERVICE, "android.location.ILocationManager", "isProviderEnabledForUser");
        DBManager.initDB(); // as the launcher (XWNetPhone) does
        MLocation here = new MLocation(); // where the phone's location listener last saved us
        here.Latitude = 39.915;
        here.Longitude = 116.404;
        here.City = "北京市";
        here.Address = "北京市东城区东长安街";
        here.time = System.currentTimeMillis();
        PersistenceDataUtil.setLocation(here);
        BNDemoMainActivity.nativeNavi = true; // as at a start: no navigation left by an earlier test (HomeMapUI would offer sharing)
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Waits (in real time too, for the app's network threads) until the condition holds. */
    private boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            host.run(100);
        }
        return done.call();
    }

    /** Waits until the assistant says something starting so. */
    private void saying(String start) throws Exception {
        assertTrue(AppHost.said(), until(() -> AppHost.said() != null && AppHost.said().startsWith(start)));
    }

    private void hear(String phrase) throws Exception {
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        host.run(500);
    }

    /** Opens the assistant as BaseUI.openVoiceHelper does (over whatever is open); it greets and listens. */
    private RobotMainUI openAssistant() throws Exception {
        host.start(new Intent(host.app, RobotMainUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(300);
        assertEquals("主人我是小e,请问有何吩咐?", AppHost.said());
        return (RobotMainUI) host.top();
    }

    private void ask(String phrase) throws Exception {
        openAssistant();
        hear(phrase);
    }

    /** Another app on the phone, in the launcher under the given name. */
    private void installApp(String label, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /** Logs in from the launcher to the home map. */
    private HomeMapUI loggedInHome() throws Exception {
        host.server.register("13800000001", "pw1", "老王");
        return host.launchLoggedIn("13800000001", "pw1");
    }

    /** The i-th media key the app sent to the music player (each goes down and up). */
    private int mediaKey(int i) {
        return shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents().get(i).getKeyCode();
    }

    @Test
    public void statusByVoice_andTheHomeButtonOpensTheAssistantWhichFindsANearbyMerchant() throws Exception {
        host.server.register("13800000002", "pw2", "老李");
        assertEquals("ok", HttpGetUtil.get(null, Http.getBizQueryUrl().replace("QueryNearbyBusiness", "ApplyBusiness")
                + "?username=13800000002&password=pw2&businessname=" + URLEncoder.encode("老李汽修", "UTF-8")
                + "&servicekeywords=" + URLEncoder.encode("修车,补胎", "UTF-8") + "&serviceaddr="
                + URLEncoder.encode("东四北大街8号", "UTF-8") + "&service_lat=39.93&service_lon=116.417"));
        HomeMapUI home = loggedInHome();
        // the status the friends see (needs the login)
        ask("隐身");
        saying("已经隐身");
        assertTrue(until(() -> "脱机".equals(host.server.accounts.get("13800000001").node.status)));
        ask("在线");
        saying("已经在线");
        assertTrue(host.runUntil(HomeMapUI.class, 2000) == home);
        home.findViewById(R.id.rl_voicetalk).performClick();   // the home menu's voice talk: a note for the club
        host.run(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VoiceTalkDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        home.findViewById(R.id.iv_animview).performClick();
        host.run(300);
        assertTrue(host.top() instanceof RobotMainUI);
        assertEquals("主人我是小e,请问有何吩咐?", AppHost.said());
        hear("附近有没有修车的地方");
        saying("您是否要去，东四北大街8号（在东北方");
        hear("好的");
        assertTrue(until(() -> host.trail.contains("BNDemoMainActivity")));
        Activity route = host.screens.get(host.trail.indexOf("BNDemoMainActivity")).get();
        assertEquals("东四北大街8号", route.getIntent().getStringExtra("ADDRESS"));
    }

    @Test
    public void theWakeWordOnTheHomeMapOpensTheAssistant() throws Exception {
        // the app idle, as at a start: no assistant screen, recognition or wake listening left by an earlier test
        LightActivity.bIsLightShowing = false;
        SpeechRecogUtil.begin = 0;
        ReflectionHelpers.setField(WakeUtil.getInstance(), "recognizer", null);
        WakeUtil.getInstance().stopListener();
        PersistenceDataUtil.setWake(host.app, true);
        loggedInHome();
        host.run(2000);   // idle on the home map: the wake word is listened for
        hear("你好小e");
        assertTrue(host.runUntil(RobotMainUI.class, 10000) instanceof RobotMainUI);   // through TransferUI
        saying("主人我是小e,请问有何吩咐?");
    }

    @Test
    public void theWeatherIsAskedForTheCitySaidNotTheCityOfTheFix() throws Exception {
        XWDataCenter.xwDC = null;   // the app's start (XWNetPhone), which reads the city list (MainApplication.InitCity)
        MainApplication.getInstance().lazyInitXWDC();
        ask("明天杭州天气怎么样");   // the fix saved above is in Beijing
        saying("杭州的天气暂时查不到");
    }

    @Test
    public void aSpokenBoardMessageIsRecordedAndPostedToTheClub() throws Exception {
        loggedInHome();
        ask("我想留言");
        assertTrue(host.top() instanceof MessageBoardAct);
        XWDataCenter.XWAudioRecord mic = XWDataCenter.xwDC.xwAudioRecord;
        assertTrue(mic.isRecording);
        try (FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(mic, "path"))) {
            out.write("#!AMR\n".getBytes()); // what the microphone recorded (Robolectric's recorder writes nothing)
        }
        host.run(60000); // the recording's time limit
        assertTrue(until(() -> host.server.posts.get(XimServer.PUBLIC_GROUP) != null));
        String[] post = host.server.posts.get(XimServer.PUBLIC_GROUP).get(0); // type, group, login, sign, .., content
        assertEquals(Arrays.asList("1", "13800000001"), Arrays.asList(post[0], post[2]));
        assertTrue(post[7], post[7].endsWith(".amr"));
    }

    @Test
    public void screensOpenedByVoice() throws Exception {
        // logged in, with a driver near, online and reporting where he is
        host.server.register("13800000002", "pw2", "老李");
        List<String> heard = new CopyOnWriteArrayList<>();
        XimClient other = AppHost.otherUser(host.server, "13800000002", "pw2", heard);
        assertTrue(host.await(() -> heard.contains("login:0")));
        assertEquals(0, other.reportPosition(39.916, 116.405, "路口"));
        loggedInHome();
        assertTrue(host.await(() -> !MessageBoardAct.mItemfriendNodeInfo.isEmpty()));
        ask("附近有哪些车主");
        Activity near = host.top();
        assertTrue(near instanceof AMapUI);
        assertTrue(near.getIntent().getBooleanExtra("NearCar", false));
        // his marker tapped: the menu for a driver near
        assertTrue(host.await(() -> MapTaps.tap(MapTaps.marker(near.findViewById(R.id.bmapView), "老李"))));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals("老李", ((TextView) menu.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(3, ((ViewGroup) menu.findViewById(R.id.input_wrapper)).getChildCount());
        menu.cancel();
        // it reads out the owners near after up to 11 s of real time, then closes
        assertTrue(AppHost.said(), host.await(() -> AppHost.said().startsWith("1，”老李”")));
        other.close();
        ask("打开程序");
        assertTrue(host.top() instanceof MessageBoardAct);
        MainApplication.getInstance().sLastIncomeNumber = "10086"; // the last call that came in
        ask("我想回拨");
        assertTrue(host.top() instanceof CallAct);
        saying("您是否要拨打号码“10086”？");
        // the commands list: from the greeting's row in the assistant, and from a voice screen's "more" button
        ListView talk = openAssistant().findViewById(R.id.lv_friends);
        talk.getAdapter().getView(0, null, talk).findViewById(R.id.tv_more).performClick();
        host.run(100);
        assertTrue(host.top() instanceof MoreCommandUI);
        ListView commands = host.top().findViewById(R.id.lv_command);
        assertEquals("我想去某地方/我想找附近的某某", commands.getAdapter().getItem(1));
        host.top().finish();
        openAssistant().findViewById(R.id.iv_more).performClick();
        host.run(100);
        assertTrue(host.top() instanceof MoreCommandUI);
    }

    @Test
    public void newsMusicAndAppsByVoice() throws Exception {
        host.server.posts.computeIfAbsent(XimServer.PUBLIC_GROUP, g -> new ArrayList<>()).add(new String[]{
                "0", XimServer.PUBLIC_GROUP, "13800000009", "路况台", "116.4", "39.9", "2026-12-11 08:00:00", "长安街畅通"});
        ask("我想听新闻");
        saying("长安街畅通路况台");
        saying("您是否继续听新闻?");
        hear("不听了");
        assertEquals(null, host.top());
        installApp("音乐", "com.example.music");
        ask("我想听音乐");
        saying("正在为您打开应用音乐");
        host.run(2500);
        assertEquals("com.example.music", host.actions.get(0).getComponent().getPackageName());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, mediaKey(0));
        ask("停止音乐");
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, mediaKey(2));
        installApp("微博", "com.example.weibo");
        ask("打开微博");
        saying("正在为您打开应用微博");
        host.run(300);
        assertEquals("com.example.weibo", host.actions.get(1).getComponent().getPackageName());
    }

    @Test
    public void teachingModeReadsTheCommandGroupsInTurn() throws Exception {
        ask("命令帮助");
        saying("任何时候，说\"你好小e\",就能开始语音对话.");
        hear("下一组");
        saying("如果您想听新闻，请对小e说，我想听新闻。");
        hear("现在几点");
        saying("现在是");
    }

    @Test
    public void spokenAnswers() throws Exception {
        MyLocationListenner.City = "北京市";
        MainApplication.getInstance().lCurrentAltitude = 44;
        String[][] heardSaid = {
                {"我在哪", "您现在在北京市东城区东长安街"},
                {"我这里的海拔", "当前海拔高度为:44米"},
                {"修车", "正在为您预约附近的汽车维修店"},
                {"重新规划路线", "小e将重新为您搜索最优线路"},
                {"查短信", "抱歉，您没有未读短信"},
                {"查电话", "抱歉，您没有未接电话"},
                {"微信", "微信助手功能尚未配置"},
                {"北京的天气", "北京的天气暂时查不到"}};
        for (String[] row : heardSaid) {
            ask(row[0]);
            saying(row[1]);
        }
        assertTrue(host.top() instanceof RobotChatAct);
        ask("我想听笑话");
        saying("有人问司机");
        saying("交警拦下一辆车"); // and the next, until the assistant is closed
        host.top().findViewById(R.id.iv_close).performClick();
        host.run(300);
        assertEquals(null, host.top());
        ask("打开摇晃");
        assertTrue(PersistenceDataUtil.isShake(host.app));
        assertTrue(host.services.containsKey(ShakeService.class));
        ask("关闭摇晃");
        assertEquals(false, PersistenceDataUtil.isShake(host.app));
        ask("停止导航");
        assertEquals(null, host.top());
        ask("不用了");
        assertEquals(null, host.top());
    }
}
