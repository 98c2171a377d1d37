package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.FriendChatHistoryUI;
import talvevan.android.ui.FriendContactUI;
import talvevan.android.ui.FriendListChoiceUI;
import talvevan.android.ui.FriendListUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.ui.FriendOperateUI;
import talvevan.android.ui.RemarkUI;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import xim.XimClient;

import ydx.android.R;

/** Friends and 1:1 chat: the app logged in as 13800000001 against the stand-in server, a second XimClient as the friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    static final String ME = "13800000001", HIM = "13800000002";
    AppHost host;
    XimClient other;
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DBManager.closeDB();   // and the databases of this test's application
        FriendContactUI.friendList.clear();
        host = new AppHost();
        ShadowAlarmManager.setAutoSchedule(false);   // the service's checks run where a test starts them
        UriConfig.url = "127.0.0.1";
        host.server.register(ME, "pw", "老王");
        host.server.register(HIM, "pw2", "老李");
    }

    @After
    public void tearDown() {
        if (other != null) other.close();
        host.server.stop();
        XWDataCenter.xwDC = null;   // nothing of this application left to the next test
        MainApplication.xwDC = null;
        DBManager.closeDB();
    }

    /** Logs the app in as XWServices does on its "login" action; then the friend's client. */
    void login() throws Exception {
        PersistenceDataUtil.saveLoginUser(ME.getBytes(), "pw".getBytes(), 0);
        host.app.startService(new Intent(host.app, XWServices.class).setAction("login"));
        assertTrue(host.await(() -> XWDataCenter.xwDC != null && XWDataCenter.xwDC.isFriendLoadFinish));
        other = AppHost.otherUser(host.server, HIM, "pw2", heard);
        assertTrue(host.await(other::isConnected));
    }

    public static void click(RecyclerView rv, int position) {
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aRequestAcceptedOnTheOtherClientPutsEachInTheOthersList() throws Exception {
        login();
        assertEquals(0, FriendControl.queryFriendByNum(HIM, "", ""));
        assertTrue(host.await(() -> heard.contains("sys1:" + ME)));

        assertEquals(0, other.manageFriend("2", ME));
        assertTrue(host.await(() -> heard.contains("presence:" + ME)));
        assertTrue(host.await(() -> DBManager.getFriendDB().getAllFriends(ME, false).size() == 1));
        host.start(new Intent(host.app, FriendContactUI.class));
        assertTrue(host.await(() -> FriendContactUI.friendList.size() == 1));
        assertEquals(HIM, FriendContactUI.friendList.get(0).getLogin_name());
        assertEquals("老李", FriendContactUI.friendList.get(0).getSignName());
    }

    @Test
    public void aTextFromAFriendIsUnreadUntilItsChatIsOpened() throws Exception {
        host.server.befriend(ME, HIM);
        login();
        assertEquals(0, other.sendText(ME, "到了吗"));
        assertTrue(host.await(() -> DBManager.getHistoryDB().getAFriend(ME, HIM).getUnread() == 1));

        Activity history = host.start(new Intent(host.app, FriendChatHistoryUI.class));
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.lv_friends);
        layout(rv);
        assertEquals("到了吗", text(rv.getChildAt(0), R.id.tv_friend_content));
        assertEquals("1", text(rv.getChildAt(0), R.id.tips_count));
        click(rv, 0);
        host.run(300);

        Activity chat = host.top();
        assertTrue(chat instanceof FriendChatRecord);
        ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
        assertEquals(1, lv.getAdapter().getCount());
        View item = lv.getAdapter().getView(0, null, lv);
        assertEquals("到了吗", text(item, R.id.content));
        assertEquals(0, DBManager.getHistoryDB().getAFriend(ME, HIM).getUnread());

        // typed in the open chat, it reaches the friend
        ((EditText) chat.findViewById(R.id.et_msg)).setText("快到了");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(host.await(() -> heard.contains(ME + ":快到了")));
        host.run(300);
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void aNetCallRingsIsAnsweredAndEndsWhenEitherSideHangsUp() throws Exception {
        host.launchLoggedIn(ME, "pw");
        other = AppHost.otherUser(host.server, HIM, "pw2", heard);
        assertTrue(host.await(other::isConnected));
        assertEquals(0, other.netPhone("RING", ME));
        FriendCall call = (FriendCall) host.runUntil(FriendCall.class, 5000);
        assertEquals(HIM, call.numCall.getText().toString());
        call.findViewById(R.id.btn_answer).performClick();
        assertTrue(host.await(() -> heard.contains("ANSWER:" + ME)));
        assertEquals(0, other.netPhone("HANGUP", ME));
        assertTrue(host.await(call::isFinishing));

        assertEquals(0, other.netPhone("RING", ME));   // hung up on the app's side
        FriendCall again = (FriendCall) host.runUntil(FriendCall.class, 5000);
        again.findViewById(R.id.btn_hangup).performClick();
        assertTrue(host.await(() -> heard.contains("HANGUP:" + ME)));
        assertTrue(again.isFinishing());

        host.top().finish();   // the driver has left the app: no screen of it is open
        assertNull(XWDataCenter.xwContext);
        assertEquals(0, other.netPhone("RING", ME));
        assertEquals(HIM, ((FriendCall) host.runUntil(FriendCall.class, 5000)).numCall.getText().toString());
    }

    @Test
    public void picturesAndAVoiceNoteSentWhileOfflineEachArriveAsSent() throws Exception {
        host.server.befriend(ME, HIM);
        XimClient sender = AppHost.otherUser(host.server, HIM, "pw2", heard);
        assertTrue(host.await(sender::isConnected));
        String[][] files = {{"a.jpg", "AAAA"}, {"b.jpg", "BBBBBB"}, {"1700000000000.amr", "#!AMR"}};   // the recorder's name
        for (String[] f : files) {
            File file = new File(host.app.getCacheDir(), f[0]);
            Files.write(file.toPath(), f[1].getBytes());
            sender.sendFile(f[0], ME, file.getPath());
            assertTrue(host.await(() -> sender.sendStatus(f[0]) == XimClient.SEND_DONE));
        }
        sender.close();
        login();
        assertTrue(host.await(() -> DBManager.getMessageDB().getMsgs(ME, HIM, 10).size() == 3));
        List<ChatMsgBean> got = DBManager.getMessageDB().getMsgs(ME, HIM, 10);
        for (int i = 0; i < 2; i++) {
            assertTrue(got.get(i).getMessage().startsWith("(:image)"));
            assertEquals(files[i][1], new String(Files.readAllBytes(new File(got.get(i).getFilePath()).toPath())));
        }
        assertTrue(got.get(2).getMessage(), got.get(2).getMessage().startsWith("(:voice)"));
        RecyclerView rv = (RecyclerView) host.start(new Intent(host.app, FriendChatHistoryUI.class)).findViewById(R.id.lv_friends);
        layout(rv);
        assertEquals("[语音]", text(rv.getChildAt(0), R.id.tv_friend_content));
    }

    @Test
    public void refusingAnInvitationAddsNoFriend() throws Exception {
        login();
        Activity history = host.start(new Intent(host.app, FriendChatHistoryUI.class));
        assertEquals(0, other.manageFriend("1", ME));
        assertTrue(host.await(() -> !XWDataCenter.xwDC.msgParamList.isEmpty()));
        XWDataCenter.XWMsghandle.sendEmptyMessage(14);   // XWServices' poll of system messages
        host.run(200);
        history.finish();
        history = host.start(new Intent(host.app, FriendChatHistoryUI.class));

        click((RecyclerView) history.findViewById(R.id.lv_friends), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(host.await(() -> heard.contains("sys3:" + ME)));
        assertTrue(host.server.accounts.get(ME).friends.isEmpty());
        assertNull(DBManager.getANodeInfo(HIM));
    }

    @Test
    public void aRemarkChangesTheNameShown() throws Exception {
        host.server.befriend(ME, HIM);
        login();
        host.start(new Intent(host.app, FriendContactUI.class));
        assertTrue(host.await(() -> FriendContactUI.friendList.size() == 1));
        Activity list = host.start(new Intent(host.app, FriendListUI.class));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.lv_friends);
        assertTrue(host.await(() -> rv.getAdapter().getItemCount() > 0));
        click(rv, 0);
        host.run(300);
        Activity operate = host.top();
        assertTrue(operate instanceof FriendOperateUI);
        operate.findViewById(R.id.ll_remark).performClick();
        host.run(300);
        Activity remark = host.top();
        assertTrue(remark instanceof RemarkUI);
        ((EditText) remark.findViewById(R.id.et_name)).setText("李师傅");
        remark.findViewById(R.id.tx_right).performClick();
        host.run(300);
        assertTrue(remark.isFinishing());
        assertEquals("李师傅", text(operate.getWindow().getDecorView(), R.id.tx_name));
        assertEquals("李师傅", DBManager.getANodeInfo(HIM).getSignName());

        // the friend's next presence keeps the name given: the server holds the remark
        assertEquals(0, other.setStatus("忙碌"));
        assertTrue(host.await(() -> "忙碌".equals(XWDataCenter.xwDC.getFNINfoFromLoginName(HIM).getOnline_status())));
        host.run(200);
        assertEquals("李师傅", DBManager.getANodeInfo(HIM).getSignName());
    }

    @Test
    public void theHomeMapsShareSendsThePositionToAFriend() throws Exception {
        host.server.befriend(ME, HIM);
        MLocation here = new MLocation();
        here.Latitude = 39.915;
        here.Longitude = 116.404;
        here.Address = "北京";
        PersistenceDataUtil.setLocation(here);
        HomeMapUI home = host.launchLoggedIn(ME, "pw");
        other = AppHost.otherUser(host.server, HIM, "pw2", heard);
        assertTrue(host.await(other::isConnected));
        home.findViewById(R.id.btn_menu).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.input_wrapper)).getChildAt(0).performClick();   // 好友
        Activity friends = host.runUntil(FriendListChoiceUI.class, 1000);
        host.run(500);
        click((RecyclerView) friends.findViewById(R.id.lv_friends), 0);
        assertTrue(String.valueOf(heard), host.await(() -> heard.contains(ME + ":位置信息:北京,39.915,116.404")));
    }
}
