package talvevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import talvevan.android.AppHost;
import talvevan.android.FriendNodeInfo;
import talvevan.android.adapter.ChannelListAdapter;
import talvevan.android.bean.ChannelBean;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/** Car clubs: the channel screens against the stand-in club pages, logged in as the app logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    static final String ME = "13800000001", OTHER = "13800000002";
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register(ME, "pw1", "老王");
        host.server.register(OTHER, "pw2", "老李");
        host.login(ME, "pw1");
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Lets app time pass without starting the screens the app asks for (HomeMapUI is not part of these jobs). */
    static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets app time pass until the condition holds (40 s at most: the network threads need real time). */
    public static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) idle(100);
    }

    static String page(String name, String user, String pass, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://www.carclub.example/a2buser/grouptalk/" + name + "?user_id=" + user + "&pwd=" + pass);
        for (int i = 0; i < kv.length; i += 2) url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "GBK"));
        try (InputStream in = new URL(url.toString()).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return out.toString("GBK");
        }
    }

    Activity start(Class<? extends Activity> cls, Intent extras) throws Exception {
        Intent i = extras == null ? new Intent() : extras;
        return host.start(i.setClass(host.app, cls));
    }

    static List<String> names(Activity list) {
        ChannelListAdapter a = (ChannelListAdapter) ((RecyclerView) list.findViewById(R.id.lv_friends)).getAdapter();
        List<String> l = new ArrayList<>();
        for (ChannelBean b : a.getData()) l.add(b.getGroup_name());
        return l;
    }

    static void confirm(Dialog d, String text) {
        if (text != null) {
            EditText et = findEdit(d.getWindow().getDecorView());
            et.setText(text);
        }
        d.findViewById(R.id.dialog_confirm).performClick();
    }

    static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void aCreatedClubIsMineAndFoundByPartOfItsName() throws Exception {
        Activity channel = start(ChannelUI.class, null);
        channel.findViewById(R.id.btn_right).performClick();
        Activity create = start(ChannelCreateUI.class, org.robolectric.Shadows.shadowOf(channel).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.et_name)).setText("北京越野车友会");
        ((EditText) create.findViewById(R.id.et_desc)).setText("周末去山里");
        ((EditText) create.findViewById(R.id.et_question)).setText("车是什么牌子");
        ((EditText) create.findViewById(R.id.et_answer)).setText("吉普");
        create.findViewById(R.id.tx_right).performClick();
        until(create::isFinishing);
        Intent detail = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(ChannelDetailUI.class.getName(), detail.getComponent().getClassName());
        assertTrue(create.isFinishing());

        Activity mine = start(ChannelMineUI.class, null);
        until(() -> !names(mine).isEmpty());
        assertEquals(Arrays.asList("北京越野车友会"), names(mine));

        ((EditText) channel.findViewById(R.id.etSearch)).setText("越野");
        channel.findViewById(R.id.img_search).performClick();
        Activity search = start(ChannelSearchUI.class, org.robolectric.Shadows.shadowOf(channel).getNextStartedActivity());
        until(() -> !names(search).isEmpty());
        assertEquals(Arrays.asList("北京越野车友会"), names(search));
    }

    @Test
    public void joiningAsksTheQuestionRefusesAWrongAnswerAndListsTheMember() throws Exception {
        assertTrue(page("AddGroup.php", OTHER, "pw2", "groupname", "钓鱼会", "groupdesc", "钓鱼",
                "joinquestion", "鱼饵", "joinanswer", "蚯蚓").contains("ok"));
        Activity channel = start(ChannelUI.class, null);
        ChannelBean bean = new ChannelBean();   // as the search lists it
        bean.setGroup_name("钓鱼会");
        bean.setGroup_desc("钓鱼");
        bean.setGroup_creator(OTHER);
        bean.setGroup_join_question("鱼饵");
        bean.setGroup_join_answer("");
        ((BaseUI) channel).openChannelDetail(bean);
        Activity detail = start(ChannelDetailUI.class, org.robolectric.Shadows.shadowOf(channel).getNextStartedActivity());
        TextView submit = (TextView) detail.findViewById(R.id.btn_submmit);
        until(() -> submit.getText().length() > 0);
        assertEquals("进入车友会", submit.getText().toString());

        submit.performClick();
        confirm(ShadowDialog.getLatestDialog(), "鱼竿");
        idle(1500);
        assertEquals("公共车友会", PersistenceDataUtil.getCurChannel());

        submit.performClick();
        confirm(ShadowDialog.getLatestDialog(), "蚯蚓");
        until(() -> "钓鱼会".equals(PersistenceDataUtil.getCurChannel()));
        assertEquals("钓鱼会", PersistenceDataUtil.getCurChannel());

        Activity again = start(ChannelDetailUI.class, null);   // as the board's title opens it
        ListView members = (ListView) again.findViewById(R.id.lv_friends);
        until(() -> members.getAdapter().getCount() > 0);
        List<String> logins = new ArrayList<>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) logins.add(((FriendNodeInfo) members.getAdapter().getItem(i)).getLogin_name());
        assertEquals(Arrays.asList(OTHER, ME), logins);
        assertEquals("退出车友会", ((TextView) again.findViewById(R.id.btn_submmit)).getText().toString());
    }

    @Test
    public void aClubTheAppNamesOpensFromTheHomeMapAndIsJoined() throws Exception {
        host.launchLoggedIn(ME, "pw1").findViewById(R.id.ll_channel).performClick();
        host.runUntil(ChannelUI.class, 3000).findViewById(R.id.ll_sos).performClick();
        Activity detail = host.runUntil(ChannelDetailUI.class, 3000);
        TextView submit = (TextView) detail.findViewById(R.id.btn_submmit);
        assertTrue(host.await(() -> submit.getText().length() > 0));   // the server knows the club
        assertEquals("进入车友会", submit.getText().toString());
        submit.performClick();
        assertTrue(host.await(() -> "e道救援".equals(PersistenceDataUtil.getCurChannel())));
        assertEquals("e道救援", host.server.accounts.get(ME).node.group);
    }

    @Test
    public void theCreatorRenamesTheCurrentClubAndDismissesIt() throws Exception {
        assertTrue(page("AddGroup.php", ME, "pw1", "groupname", "老车会", "groupdesc", "老车",
                "joinquestion", "", "joinanswer", "").contains("ok"));
        assertTrue(page("JoinGroup.php", ME, "pw1", "groupname", "老车会", "joinanswer", "").contains("ok"));
        PersistenceDataUtil.setCurChannel("老车会");

        Activity detail = start(ChannelDetailUI.class, null);
        until(() -> "解散".contentEquals(((TextView) detail.findViewById(R.id.tx_right)).getText()));
        detail.findViewById(R.id.rl_1).performClick();
        confirm(ShadowDialog.getLatestDialog(), "新车会");
        until(() -> "新车会".equals(PersistenceDataUtil.getCurChannel()));
        assertEquals("新车会", PersistenceDataUtil.getCurChannel());

        detail.findViewById(R.id.tx_right).performClick();
        confirm(ShadowDialog.getLatestDialog(), null);
        until(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals("公共车友会", PersistenceDataUtil.getCurChannel());
        Activity mine = start(ChannelMineUI.class, null);
        idle(1500);
        assertTrue(names(mine).isEmpty());
    }

    @Test
    public void aClubImNotInIsRenamedAndEditedWhileMyCurrentClubStays() throws Exception {
        for (String club : new String[]{"老车会", "二车会"}) {
            assertTrue(page("AddGroup.php", ME, "pw1", "groupname", club, "groupdesc", club,
                    "joinquestion", "", "joinanswer", "").contains("ok"));
        }
        assertTrue(page("JoinGroup.php", ME, "pw1", "groupname", "老车会", "joinanswer", "").contains("ok"));
        PersistenceDataUtil.setCurChannel("老车会");

        Activity detail = start(ChannelDetailUI.class, new Intent().putExtra("groupName", "二车会"));
        until(() -> "解散".contentEquals(((TextView) detail.findViewById(R.id.tx_right)).getText()));
        detail.findViewById(R.id.rl_1).performClick();
        confirm(ShadowDialog.getLatestDialog(), "老车会");   // a name taken: refused
        until(() -> "修改车友会失败".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.rl_3).performClick();
        confirm(ShadowDialog.getLatestDialog(), "新简介");
        until(() -> "成功修改车友会".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(URLDecoder.decode(page("QueryGroupByName2.php", ME, "pw1", "groupname", "二车会"), "GBK").contains("新简介"));
        assertTrue(URLDecoder.decode(page("QueryGroupByName2.php", ME, "pw1", "groupname", "老车会"), "GBK").contains("老车会"));

        detail.findViewById(R.id.rl_1).performClick();
        confirm(ShadowDialog.getLatestDialog(), "三车会");
        until(() -> "成功修改车友会 ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("老车会", PersistenceDataUtil.getCurChannel());

        start(ChannelDetailUI.class, new Intent().putExtra("groupName", "二车会"));   // gone (renamed) since the list was read
        idle(1500);
        assertEquals("老车会", PersistenceDataUtil.getCurChannel());
    }
}
