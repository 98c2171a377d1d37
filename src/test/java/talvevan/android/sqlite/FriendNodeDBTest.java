package talvevan.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import talvevan.android.FriendNodeInfo;

/** The friend list of an account as the login saves it and the contact screens, portraits and chat read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendNodeDBTest {
    private static final String ME = "+8613800000001";
    private FriendNodeDB db;

    private static FriendNodeInfo node(int id, String login, String sign, String status, int type) {
        FriendNodeInfo n = new FriendNodeInfo();
        n.setId(id);
        n.setLogin_name(login);
        n.setSignName(sign);
        n.setOnline_status(status);
        n.setOnline_type(type);
        return n;
    }

    @Before
    public void setUp() {
        db = new FriendNodeDB(RuntimeEnvironment.getApplication(), "ydx_friendDB.db");
        db.createTable(ME);
        db.createTable("tempfriend");
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void aSavedFriendIsFoundAndAMissingOneIsNull() {
        db.saveFriendNode(node(1001, "13800000002", "老王", "联机", 1), ME);

        FriendNodeInfo f = db.getAFriend(ME, "13800000002");
        assertEquals(1001, f.getId());
        assertEquals("老王", f.getSignName());
        assertEquals("联机", f.getOnline_status());
        assertTrue(db.isExistFriend(f, ME));

        assertNull(db.getAFriend(ME, "13900000000"));
        assertNull(db.getAFriend("tempfriend", "13800000002"));
        assertFalse(db.isExistFriend(node(0, "13900000000", null, null, 0), ME));
    }

    @Test
    public void anUpdateChangesOnlyWhatItSetsAndMinusOneClearsUnread() {
        FriendNodeInfo f = node(1001, "13800000002", "老王", "联机", 1);
        f.setUnread(3);
        f.setIcon("a.jpg");
        db.saveFriendNode(f, ME);

        // a portrait update as NetTaskUtil makes it: only login, icon and the "do not touch" online_type
        FriendNodeInfo icon = new FriendNodeInfo();
        icon.setLogin_name("13800000002");
        icon.setIcon("b.jpg");
        icon.setOnline_type(-1);
        assertTrue(db.updateFriendNode(icon, ME));
        FriendNodeInfo r = db.getAFriend(ME, "13800000002");
        assertEquals("b.jpg", r.getIcon());
        assertEquals("老王", r.getSignName());
        assertEquals(1, r.getOnline_type());
        assertEquals(3, r.getUnread());

        FriendNodeInfo read = node(0, "13800000002", null, null, -1);
        read.setUnread(-1);
        db.updateFriendNode(read, ME);
        assertEquals(0, db.getAFriend(ME, "13800000002").getUnread());

        assertFalse(db.updateFriendNode(node(0, "13900000000", "x", null, -1), ME));
    }

    @Test
    public void theFriendListLeavesOutTheOwnNodeUnlessAskedAndDeletesByLogin() {
        db.saveFriendNode(node(1000, ME, "我", "联机", 1), ME);
        db.saveFriendNode(node(1001, "13800000002", "老王", "联机", 1), ME);
        db.saveFriendNode(node(1002, "13800000003", "小李", "断开", 0), ME);

        List<FriendNodeInfo> friends = db.getAllFriends(ME, false);
        assertEquals(2, friends.size());
        assertEquals("13800000002", friends.get(0).getLogin_name());
        assertEquals(3, db.getAllFriends(ME, true).size());

        assertTrue(db.deleteFriendNode(friends.get(0), ME));
        assertNull(db.getAFriend(ME, "13800000002"));
        assertEquals(1, db.getAllFriends(ME, false).size());
    }
}
