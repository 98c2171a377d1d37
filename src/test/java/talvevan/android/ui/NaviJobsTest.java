package talvevan.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.navi.sdk.BNDemoGuideActivity;
import com.zenvinex.session.SessionNaviInfo;
import com.zenvinex.session.SessionNaviInfoStorage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import talvevan.android.AppHost;
import talvevan.android.act.MainApplication;
import talvevan.android.fragment.NaviListFgm;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.PersistenceDataUtil;
import ydx.android.R;

/** Navigation from HomeMapUI's search box: search, preview, favourites, route planning and the history. */
@RunWith(RobolectricTestRunner.class)
public class NaviJobsTest {
    private AppHost host;
    private HomeMapUI home;

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);   // frames wait for the host's clock: HomeMapUI's endless start animation
        host = new AppHost();
        host.app.getSharedPreferences(host.app.getPackageName(), 0).edit()
                .putInt("vercode", MainApplication.getVerCode(host.app)).commit();
        // the phone's last position, as the app saves it after a fix (near Tian'anmen, Beijing)
        MLocation here = new MLocation();
        here.Latitude = 39.9087;
        here.Longitude = 116.3975;
        here.Address = "北京市西城区西长安街";
        here.City = "北京市";
        PersistenceDataUtil.setLocation(here);
        host.launch();
        home = (HomeMapUI) host.runUntil(HomeMapUI.class, 20000);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /** HomeMapUI's search box → NaviTargetUI → typed place → NaviSearchUI; returns the search screen. */
    private NaviSearchUI search(String word) throws Exception {
        home.findViewById(R.id.etSearch).performClick();
        Activity target = host.runUntil(NaviTargetUI.class, 3000);
        assertTrue(target instanceof NaviTargetUI);
        ((EditText) target.findViewById(R.id.etSearch)).setText(word);
        target.findViewById(R.id.img_search).performClick();
        Activity search = host.runUntil(NaviSearchUI.class, 3000);
        assertTrue(search instanceof NaviSearchUI);
        host.run(1500);
        return (NaviSearchUI) search;
    }

    private static String itemName(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.name_item)).getText().toString();
    }

    /** Opens the first place found; returns its preview. */
    private NaviMapUI openFirst(NaviSearchUI search) throws Exception {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.lv_friends);
        assertEquals("天安门广场", itemName(list, 0));
        list.getChildAt(0).performClick();
        Activity map = host.runUntil(NaviMapUI.class, 3000);
        assertTrue(map instanceof NaviMapUI);
        host.run(1500);
        return (NaviMapUI) map;
    }

    private static RecyclerView tab(NaviTargetUI target, int position) {
        for (Fragment f : target.getSupportFragmentManager().getFragments()) {
            if (f instanceof NaviListFgm && f.getArguments().getInt("position") == position) {
                return (RecyclerView) f.getView().findViewById(R.id.lv_friends);
            }
        }
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void searchPreviewAndSaveToFavourites() throws Exception {
        NaviMapUI map = openFirst(search("天安门"));
        // the pin's place, reverse-geocoded
        assertEquals("北京市东城区东长安街", ShadowToast.getTextOfLatestToast());

        map.findViewById(R.id.ll_save).performClick();
        assertEquals("当前地址收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("北京市东城区东长安街", SessionNaviInfoStorage.getSession(map).navis.get(0).getEndAddress());

        // the search box again: the favourites tab holds the place
        // (HomeMapUI stays paused below: its endless animation would keep Robolectric's looper busy)
        home.findViewById(R.id.etSearch).performClick();
        NaviTargetUI target = (NaviTargetUI) host.runUntil(NaviTargetUI.class, 3000);
        host.run(500);
        assertEquals("北京市东城区东长安街", itemName(tab(target, 1), 0));
    }

    @Test
    public void navigatingRecordsTheHistory() throws Exception {
        NaviMapUI map = openFirst(search("天安门"));
        shadowOf(host.app).checkActivities(true);  // no Gaode or Baidu map app on this phone: the SDK plans the route
        map.findViewById(R.id.ll_navi).performClick();
        Activity guide = host.runUntil(BNDemoGuideActivity.class, 3000);
        assertTrue(guide instanceof BNDemoGuideActivity);
        shadowOf(host.app).checkActivities(false);
        assertEquals("北京市东城区东长安街", SessionNaviInfo.getSession().navis.get(0).getEndAddress());

        guide.findViewById(R.id.btn_stop).performClick();
        host.run(300);
        assertTrue(guide.isDestroyed());
        // HomeMapUI's popup "history" (HomeMapUI stays paused below: its endless animation would keep the looper busy)
        home.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_history).performClick();
        Activity history = host.runUntil(NaviHistoryUI.class, 3000);
        assertTrue(history instanceof NaviHistoryUI);
        host.run(1800);
        assertEquals("北京市东城区东长安街", itemName((RecyclerView) history.findViewById(R.id.lv_friends), 0));

        home.findViewById(R.id.etSearch).performClick();
        NaviTargetUI target = (NaviTargetUI) host.runUntil(NaviTargetUI.class, 3000);
        host.run(500);
        assertEquals("北京市东城区东长安街", itemName(tab(target, 0), 0));
    }

    @Test
    public void aSpokenPlaceIsSearchedByTheRecognisersBestCandidate() throws Exception {
        home.findViewById(R.id.etSearch).performClick();
        NaviTargetUI target = (NaviTargetUI) host.runUntil(NaviTargetUI.class, 3000);
        target.findViewById(R.id.img_search_voice).performClick();
        assertTrue(host.runUntil(VoiceInputUI.class, 3000) instanceof VoiceInputUI);
        host.run(300);   // "请说", then it listens
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("中关村", "北京南站")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        NaviSearchUI search = (NaviSearchUI) host.runUntil(NaviSearchUI.class, 3000);
        host.run(1500);
        assertEquals("中关村", ((EditText) target.findViewById(R.id.etSearch)).getText().toString());
        assertEquals("中关村", itemName((RecyclerView) search.findViewById(R.id.lv_friends), 0));
    }

    @Test
    public void searchWithoutMatchShowsNoResult() throws Exception {
        NaviSearchUI search = search("不存在的地方");
        host.run(1500);
        assertSame(search, host.top());
        RecyclerView list = (RecyclerView) search.findViewById(R.id.lv_friends);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_nomsg).getVisibility());
        assertEquals("没找到相关结果", ((TextView) search.findViewById(R.id.tx_tips)).getText().toString());
    }
}
