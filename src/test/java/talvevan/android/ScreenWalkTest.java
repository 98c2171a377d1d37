package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import talvevan.android.ui.GuideUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.ui.Register;

import ydx.android.R;

/** A new user's first touches on a 360 x 740 dp phone: each control the screen's code uses has a size, lies on the
 *  screen, and is the view a finger on its middle reaches; the walk goes on by such touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void fromTheGuideToRegistrationEveryControlIsOnScreenAndTakesATouch() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity guide = host.runUntil(GuideUI.class, 5000);
        tap(host, root(guide), R.id.btn_skip);
        HomeMapUI home = (HomeMapUI) host.runUntil(HomeMapUI.class, 10000);
        host.runUntilTrue(XWDataCenter::isServConnect, 10000);
        host.run(1000);
        for (int id : new int[] {R.id.iv_home_menu, R.id.etSearch, R.id.iv_search_protrait, R.id.btn_menu,
                R.id.btn_txtalk, R.id.iv_animview, R.id.rl_voicetalk, R.id.iv_hide}) {
            reachable(root(home), id);
        }

        tap(host, root(home), R.id.btn_menu);   // the map's menu
        PopupWindow menu = ReflectionHelpers.getField(home, "menuWindow");
        assertTrue(menu.isShowing());
        for (int id : new int[] {R.id.btn_save, R.id.btn_history, R.id.btn_share, R.id.btn_navimode, R.id.btn_sos}) {
            reachable(menu.getContentView().getRootView(), id);
        }
        menu.dismiss();

        tap(host, root(home), R.id.iv_home_menu);   // the side drawer
        frames(host, root(home), 1000);   // the drawer slides in as the screen redraws
        assertTrue(((DrawerLayout) home.findViewById(R.id.home_drawer)).isDrawerOpen(Gravity.LEFT));
        for (int id : new int[] {R.id.ll_protrait, R.id.rl_msg, R.id.ll_hotline, R.id.ll_home, R.id.ll_channel,
                R.id.ll_share, R.id.ll_mine, R.id.ll_exit, R.id.ll_bizmana, R.id.ll_paymana, R.id.ll_help,
                R.id.ll_local, R.id.ll_parter}) {
            reachable(root(home), id);
        }

        tap(host, root(home), R.id.ll_mine);   // a tourist is asked to log in
        Activity login = host.runUntil(FriendLogin.class, 5000);
        for (int id : new int[] {R.id.et_login_user, R.id.et_login_pwd, R.id.btn_login}) reachable(root(login), id);
        tap(host, root(login), R.id.tv_login_register);
        Activity register = host.runUntil(Register.class, 5000);
        for (int id : new int[] {R.id.back, R.id.phone_number, R.id.et_nick, R.id.et_referee, R.id.ll_register}) {
            reachable(root(register), id);
        }
        tap(host, root(register), R.id.back);   // back to the map (the login screen made way for it)
        assertEquals(HomeMapUI.class, host.runUntil(HomeMapUI.class, 5000).getClass());
        host.server.stop();
    }

    /** App time passes with the screen redrawn every 50 ms, as a phone's display does (a drawer slides on draws). */
    private static void frames(AppHost host, View root, long millis) throws Exception {
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 50) {
            host.run(50);
            root.draw(new Canvas(screen));
        }
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The control has a size, lies inside its window, and a finger on its middle reaches it first. */
    private static View reachable(View root, int id) {
        View v = shown(root, id);
        if (v == null) v = root.findViewById(id);
        String name = root.getResources().getResourceEntryName(id);
        assertTrue(name + " is not shown", v != null && v.isShown());
        Rect r = new Rect();
        assertTrue(name + " is 0 px or off the screen", v.getGlobalVisibleRect(r) && r.width() > 0 && r.height() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(name + " is off the screen: " + r, at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        assertEquals(name + " is covered at its middle", v, touched(root, x, y));
        return v;
    }

    /** The view of that id that is on the screen (a pager holds each page's copy). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The view that takes a touch at (x, y) of the window: the topmost clickable one under the finger. */
    private static View touched(View v, int x, int y) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View hit = touched(g.getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    /** A finger down and up on the middle of the control, through the window's own touch dispatch. */
    private static void tap(AppHost host, View root, int id) throws Exception {
        View v = reachable(root, id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(500);
    }
}
