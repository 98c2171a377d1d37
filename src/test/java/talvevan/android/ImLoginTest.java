package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.zenvinex.receiver.SMS;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.LoginResultEvent;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.GuideUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.ui.Register;
import talvevan.android.util.UriConfig;
import xim.XimServer;

import ydx.android.R;

/**
 * Registration and login through the app's own screens (Register, FriendLogin, XWServices, XWDataCenter) against
 * the stand-in servers (AppHost).
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private AppHost host;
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
        DBManager.closeDB();   // and the databases of this test's application
        host = new AppHost();
        server = host.server;
        BusProvider.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(listener);
        server.stop();
    }

    @Test
    public void aNewUserRegistersFromTheLoginScreenAndTheAccountTextedLogsIn() throws Exception {
        // the phone's SMS store: the text the sign-up sends, once it has come
        Object[] text = {1, 1, "10690000", null, System.currentTimeMillis(), 1, 0, 0};
        AppHost.store("sms", null, text);
        server.register("13800000002", "pw", "老李");
        host.launch();
        host.runUntil(GuideUI.class, 5000).findViewById(R.id.btn_skip).performClick();
        host.runUntil(HomeMapUI.class, 10000).findViewById(R.id.ll_mine).performClick();   // a tourist: log in first
        host.runUntil(FriendLogin.class, 2000).findViewById(R.id.tv_login_register).performClick();
        Activity reg = host.runUntil(Register.class, 2000);
        ((EditText) reg.findViewById(R.id.phone_number)).setText("13800000001");
        ((EditText) reg.findViewById(R.id.et_nick)).setText("老王");
        reg.findViewById(R.id.ll_register).performClick();
        assertTrue(host.await(() -> server.accounts.containsKey("13800000001")));
        server.befriend("13800000001", "13800000002");

        // the sign-up's text reaches the phone
        results.clear();
        text[3] = "账号13800000001,密码" + server.accounts.get("13800000001").password + ".";
        host.app.getContentResolver().notifyChange(SMS.CONTENT_URI, null);
        // Register's reader logs the account in from the login screen (the app's own SMS reader reads it aloud too)
        assertTrue(host.await(() -> results.contains(1)));
        assertEquals("13800000001", XWDataCenter.xwDC.loginName);
        assertTrue(XWDataCenter.isServConnect());
        assertTrue(host.await(() -> XWDataCenter.xwDC.isFriendLoadFinish));
        assertEquals("老王", DBManager.getFriendDB().getAFriend("13800000001", "13800000001").getSignName());
        assertEquals("老李", DBManager.getFriendDB().getAFriend("13800000001", "13800000002").getSignName());
        assertEquals(1, DBManager.getFriendDB().getAllFriends("13800000001", false).size());
    }

    @Test
    public void aWrongPasswordFailsOnTheLoginScreen() throws Exception {
        server.register("13800000001", "pw", "老王");
        UriConfig.url = "127.0.0.1";
        MainApplication.getInstance().lazyInitXWDC();
        XWDataCenter.xwDC.getSystemInfo();
        DBManager.initDB();
        FriendLogin screen = Robolectric.buildActivity(FriendLogin.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_user)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText("pw0");
        screen.findViewById(R.id.btn_login).performClick();
        Robolectric.buildService(XWServices.class, new Intent("login")).create().startCommand(0, 1);

        for (int i = 0; i < 100 && results.isEmpty(); i++) {   // the main looper only: no screen or service follows
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Integer.valueOf(-1), results.get(0));
        assertFalse(XWDataCenter.xwDC.isLogin);
        assertEquals(0, XWDataCenter.xwDC.iServerConnectStatus);
        assertEquals(screen.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
