package talvevan.android.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import talvevan.android.FriendNodeInfo;

import ydx.android.R;

/** The friends lists (FriendContactUI, FriendListUI, FriendListChoiceUI) show names and letter headers this way. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactListAdapterTest {

    private static FriendNodeInfo friend(String login, String sign, String letter) {
        FriendNodeInfo fni = new FriendNodeInfo();
        fni.setLogin_name(login);
        fni.setSignName(sign);
        fni.setGroupName(letter);
        return fni;
    }

    private static RecyclerView show(EroadsContactAdapter adapter, List<FriendNodeInfo> friends) {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(act);
        list.setLayoutManager(new LinearLayoutManager(act));
        list.setAdapter(adapter);
        adapter.setNewData(friends);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static TextView row(RecyclerView list, int position, int id) {
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    @Test
    public void aFriendShowsBySignNameElseByLoginWithTheMobileNumberMasked() {
        List<FriendNodeInfo> friends = new ArrayList<>();
        friends.add(friend("13812345678", null, "A"));
        friends.add(friend("13812345678", "老王", "L"));
        friends.add(friend("zhangsan", null, "Z"));
        RecyclerView list = show(new EroadsContactAdapter(new ArrayList<FriendNodeInfo>()), friends);

        assertEquals("138*****678", row(list, 0, R.id.contactitem_nick).getText().toString());
        assertEquals("老王", row(list, 1, R.id.contactitem_nick).getText().toString());
        assertEquals("zhangsan", row(list, 2, R.id.contactitem_nick).getText().toString());
    }

    @Test
    public void theLetterHeaderShowsOnlyOnTheFirstFriendOfEachLetter() {
        List<FriendNodeInfo> friends = new ArrayList<>();
        friends.add(friend("a1", "安", "A"));
        friends.add(friend("a2", "艾", "A"));
        friends.add(friend("b1", "白", "B"));
        IndexEroadsContactAdapter adapter = new IndexEroadsContactAdapter();
        RecyclerView list = show(adapter, friends);

        assertEquals(View.VISIBLE, row(list, 0, R.id.contactitem_catalog).getVisibility());
        assertEquals("A", row(list, 0, R.id.contactitem_catalog).getText().toString());
        assertEquals(View.GONE, row(list, 1, R.id.contactitem_catalog).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2, R.id.contactitem_catalog).getVisibility());
        assertEquals("B", row(list, 2, R.id.contactitem_catalog).getText().toString());
        // the letter bar's "A" (index 1) scrolls to the first friend
        assertEquals(Integer.valueOf(0), adapter.getSectionPosition(1));
    }
}
