package talvevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.InviteUI;
import xim.XimClient;

import ydx.android.R;

/** Inviting the phone's contacts (InviteUI from the friends' page): the app logged in as 13800000001. */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest {
    static final String ME = "13800000001", HIM = "13800000002", NEW = "13900000000";
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.register(ME, "pw", "老王");
        host.server.register(HIM, "pw2", "老李");
        // the phone's contacts: 张三, who has no account, and 老李, who has one
        AppHost.store("com.android.contacts", new String[]{Phone.NUMBER, Phone.DISPLAY_NAME},
                new Object[]{"139-0000-0000", "张三"}, new Object[]{HIM, "老李"});
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    @Test
    public void oneContactIsInvitedBySmsAndAnotherAskedToBeAFriend() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        XimClient other = AppHost.otherUser(host.server, HIM, "pw2", heard);
        assertTrue(host.await(() -> heard.contains("login:0")));
        DBManager.initDB();   // the databases as the first run's start left them (the table of users met)
        host.launchLoggedIn(ME, "pw").findViewById(R.id.ll_mine).performClick();
        host.run(300);
        host.top().findViewById(R.id.ll_contact).performClick();
        host.run(300);
        Activity friends = host.top();
        FriendsTest.layout((RecyclerView) friends.findViewById(R.id.lv_friends));
        friends.findViewById(R.id.layout_sms).performClick();
        host.run(300);
        Activity invite = host.top();
        assertTrue(invite instanceof InviteUI);
        RecyclerView contacts = (RecyclerView) invite.findViewById(R.id.lv_contacts);
        assertTrue(host.await(() -> contacts.getAdapter().getItemCount() == 2));

        FriendsTest.click(contacts, 0);   // 张三: a text with the invitation
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.run(100);
        Intent sms = host.actions.get(host.actions.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NEW, sms.getDataString());
        assertEquals(invite.getString(R.string.invite_sms_body), sms.getStringExtra("sms_body"));

        FriendsTest.click(contacts, 1);   // 老李: a friend request reaches him
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(host.await(() -> heard.contains("sys1:" + ME)));
        other.close();
    }
}
