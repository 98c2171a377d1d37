package talvevan.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import talvevan.android.bean.ChatMsgBean;

/** The 1:1 chat messages of an account with one friend: saved on send and receipt, updated as a file goes out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDBTest {
    private static final String ME = "+8613800000001";
    private MessageDB db;

    @Before
    public void setUp() {
        db = new MessageDB(RuntimeEnvironment.getApplication(), "ydx_MessageDB.db");
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static ChatMsgBean msg(long no, String text, boolean received) {
        ChatMsgBean m = new ChatMsgBean();
        m.setNo(no);
        m.setFriendAccount("13800000002");
        m.setName(received ? "13800000002" : ME);
        m.setDate("2026-12-10 10:00:0" + no % 10);
        m.setMessage(text);
        m.setComMeg(received);
        m.setSendFlag(received ? 10 : 1);
        return m;
    }

    @Test
    public void messagesComeBackPerFriendInOrderAndOnlyTheLastOnes() {
        db.saveMsg(ME, "13800000002", msg(1, "你好", false));
        db.saveMsg(ME, "13800000002", msg(2, "在吗\n我到了", true));
        db.saveMsg(ME, "13800000003", msg(3, "别人", true));

        List<ChatMsgBean> chat = db.getMsgs(ME, "13800000002", 20);
        assertEquals(2, chat.size());
        assertEquals("你好", chat.get(0).getMessage());
        assertFalse(chat.get(0).isComMeg());
        assertEquals("在吗\n我到了", chat.get(1).getMessage());
        assertTrue(chat.get(1).isComMeg());

        List<ChatMsgBean> last = db.getMsgs(ME, "13800000002", 1);
        assertEquals(1, last.size());
        assertEquals(2, last.get(0).getNo());
        assertEquals(0, db.getMsgs("13900000000", "13800000002", 20).size());
    }

    @Test
    public void aFileMessageIsUpdatedByItsNumberAndAnUnknownOneIsNot() {
        ChatMsgBean file = msg(5, "(:image)", false);
        file.setFilePath("/sdcard/a.jpg");
        file.setMsgType(4);
        db.saveMsg(ME, "13800000002", file);

        file.setSendFlag(10);
        file.setProgress(100);
        assertTrue(db.isExist(ME, "13800000002", file));
        assertTrue(db.updateMsg(ME, "13800000002", file));
        ChatMsgBean r = db.getMsgs(ME, "13800000002", 5).get(0);
        assertEquals(10, r.getSendFlag());
        assertEquals(100, r.getProgress());
        assertEquals(4, r.getMsgType());
        assertEquals("/sdcard/a.jpg", r.getFilePath());

        ChatMsgBean other = msg(6, "x", false);
        assertFalse(db.isExist(ME, "13800000002", other));
        assertFalse(db.updateMsg(ME, "13800000002", other));
    }
}
