package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.LoginResultEvent;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.HttpGetUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import xim.XimClient;
import xim.XimServer;

import ydx.android.R;

/**
 * Login and 1:1 texts through the app's own classes (FriendLogin, XWServices, XWDataCenter) against the stand-in
 * message server started here.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private XimServer server;
    private final List<Integer> results = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onLoginResultEvent(LoginResultEvent e) {
            results.add(e.type);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = XimTestServer.start(RuntimeEnvironment.getApplication());
        UriConfig.url = "127.0.0.1";
        XWDataCenter.xwDC = MainApplication.xwDC = null;   // one data centre per Application, as at a start
        MainApplication.getInstance().lazyInitXWDC();
        XWDataCenter.xwDC.getSystemInfo();
        DBManager.initDB();
        BusProvider.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(listener);
        server.stop();
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    private static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Registers through the sign-up page as Register does; returns {account, password} from the reply. */
    private String[] register(String number) {
        String reply = HttpGetUtil.get(RuntimeEnvironment.getApplication(), UriConfig.getServerUrl()
                + "/a2badmin/signup/signup_mobile.php?ydx=1&usernumber=" + number + "&nickname=老王&recommend_number=");
        assertTrue(reply, reply.contains("注册成功"));
        int p = reply.indexOf("账号"), c = reply.indexOf(",", p), q = reply.indexOf("密码", c), d = reply.indexOf(".", q);
        return new String[] { reply.substring(p + 2, c), reply.substring(q + 2, d) };
    }

    private void login(String user, String pass) throws Exception {
        PersistenceDataUtil.saveLoginUser(user.getBytes(), pass.getBytes(), 0);
        Robolectric.buildService(XWServices.class, new Intent("login")).create().startCommand(0, 1);
        assertTrue(await(() -> !results.isEmpty()));
    }

    @Test
    public void aRegisteredAccountLogsInAndItsFriendListIsSaved() throws Exception {
        String[] acc = register("13800000001");
        server.register("13800000002", "pw", "老李");
        server.befriend("13800000001", "13800000002");

        login(acc[0], acc[1]);

        assertEquals(Integer.valueOf(1), results.get(0));
        assertEquals(1, XWDataCenter.xwDC.iServerConnectStatus);
        assertTrue(XWDataCenter.isServConnect());
        assertFalse(XWDataCenter.getWEBAccessPassword().isEmpty());
        assertEquals("老王", DBManager.getFriendDB().getAFriend(acc[0], acc[0]).getSignName());
        assertEquals("老李", DBManager.getFriendDB().getAFriend(acc[0], "13800000002").getSignName());
        assertEquals(1, DBManager.getFriendDB().getAllFriends(acc[0], false).size());
        assertTrue(XWDataCenter.xwDC.isFriendLoadFinish);
    }

    @Test
    public void aWrongPasswordFailsOnTheLoginScreen() throws Exception {
        String[] acc = register("13800000001");
        FriendLogin screen = Robolectric.buildActivity(FriendLogin.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_user)).setText(acc[0]);
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(acc[1] + "0");
        screen.findViewById(R.id.btn_login).performClick();
        Robolectric.buildService(XWServices.class, new Intent("login")).create().startCommand(0, 1);

        assertTrue(await(() -> !results.isEmpty()));
        assertEquals(Integer.valueOf(-1), results.get(0));
        assertFalse(XWDataCenter.xwDC.isLogin);
        assertEquals(0, XWDataCenter.xwDC.iServerConnectStatus);
        assertEquals(screen.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void textsGoBothWaysAndAReceivedOneIsUnread() throws Exception {
        String[] acc = register("13800000001");
        server.register("13800000002", "pw", "老李");
        server.befriend("13800000001", "13800000002");
        login(acc[0], acc[1]);

        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        XimClient other = AppHost.otherUser(server, "13800000002", "pw", heard);
        assertTrue(await(() -> heard.contains("login:0")));

        assertEquals(0, other.sendText(acc[0], "你好\r\n到了吗"));
        assertTrue(await(() -> DBManager.getHistoryDB().getAFriend(acc[0], "13800000002").getUnread() == 1));
        List<ChatMsgBean> chat = DBManager.getMessageDB().getMsgs(acc[0], "13800000002", 10);
        assertEquals("你好\n到了吗", chat.get(0).getMessage());
        assertTrue(chat.get(0).isComMeg());

        FriendNodeInfo fni = XWDataCenter.xwDC.getFNINfoFromLoginName("13800000002");
        assertNotNull(fni);
        assertEquals(0, XWDataCenter.xwDC.sendMessage(XWDataCenter.xwDC.cid, fni.getId(),
                "收到\0".getBytes("GBK"), "2026-12-10 10:00:00\0".getBytes(), new byte[33]));
        assertTrue(await(() -> heard.contains(acc[0] + ":收到")));
        other.close();
    }
}
