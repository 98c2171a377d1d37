package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.MapTaps;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talvevan.android.act.MainApplication;
import talvevan.android.ui.GuideUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.util.PersistenceDataUtil;
import xim.XimClient;

import ydx.android.R;

/** The program's start from the launcher, as a phone runs it (AppHost), against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFirstRunShowsTheGuideAndGoesOnToTheMapAsATourist() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity guide = host.runUntil(GuideUI.class, 5000);
        assertTrue(String.valueOf(host.trail), guide instanceof GuideUI);

        guide.findViewById(R.id.btn_skip).performClick();
        assertTrue(String.valueOf(host.trail), host.runUntil(HomeMapUI.class, 10000) instanceof HomeMapUI);
        host.runUntilTrue(XWDataCenter::isServConnect, 10000);
        assertTrue(XWDataCenter.xwDC.isLogin);
        assertTrue(XWDataCenter.isServConnect());
        assertTrue(PersistenceDataUtil.isTourist());
        assertTrue(XWDataCenter.xwDC.loginName.startsWith("游客"));
        host.server.stop();
    }

    @Test
    public void theNextRunGoesStraightToTheMapLoggedInAndShowsANearbyUser() throws Exception {
        AppHost host = new AppHost();
        Context app = host.app;
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putInt("vercode", MainApplication.getVerCode(app)).commit();
        host.server.register("13800000001", "pw", "老王");
        app.getSharedPreferences(app.getPackageName(), 0).edit()   // the account saved by an earlier login
                .putString("LOGIN_USER", "13800000001").putString("LOGIN_PASSWORD", "pw").commit();
        // a driver nearby, online and reporting where he is
        final List<String> otherLogin = new java.util.concurrent.CopyOnWriteArrayList<>();
        XimClient other = AppHost.otherUser(host.server, "13800000002", "pw", otherLogin);
        host.server.register("13800000002", "pw", "老李");
        host.runUntilTrue(() -> otherLogin.contains("login:0"), 5000);
        assertEquals(0, other.reportPosition(0.001, 0.001, "路口"));

        host.launch();
        assertTrue(host.runUntil(HomeMapUI.class, 10000) instanceof HomeMapUI);
        assertEquals(String.valueOf(host.trail), "XWNetPhone", host.trail.get(0));
        host.runUntilTrue(XWDataCenter::isServConnect, 10000);
        assertEquals("13800000001", XWDataCenter.xwDC.loginName);
        host.runUntilTrue(() -> titles(host.top()).contains("老李"), 20000);
        assertTrue(host.trail + " " + titles(host.top()), titles(host.top()).contains("老李"));

        // his marker tapped: the menu for a driver near, whose 加好友 reaches him
        assertTrue(MapTaps.tap(MapTaps.marker(host.top().findViewById(R.id.bmapView), "老李")));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals("老李", ((TextView) menu.findViewById(R.id.dialog_title)).getText().toString());
        Button add = (Button) ((ViewGroup) menu.findViewById(R.id.input_wrapper)).getChildAt(1);
        assertEquals("加好友", add.getText().toString());
        add.performClick();
        assertTrue(String.valueOf(otherLogin), host.await(() -> otherLogin.contains("sys1:13800000001")));
        other.close();
        host.server.stop();
    }

    /** The titles of the markers on the map stand-in. */
    private static List<String> titles(Activity home) {
        List<String> titles = new ArrayList<>();
        for (Marker m : MapTaps.markers(home.findViewById(R.id.bmapView))) titles.add(m.getTitle());
        return titles;
    }
}
