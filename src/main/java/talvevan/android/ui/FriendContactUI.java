/*
 * Shows the user's friends as an indexed contact list, with a header of invite and share shortcuts
 * and a letter bar for jumping to sections. A background task fills both the adapter's listData
 * and the public static friendList, which the friend management and friend choice screens read
 * instead of loading again. Tapping a row opens the chat record for that friend's login name, and
 * the top-right button opens the friend management list. The class registers with the event bus in
 * onCreate and unregisters in onDestroy. A friend update event only raises bHasNewData.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.FriendQuery;
import talvevan.android.XWDataCenter;
import talvevan.android.adapter.IndexEroadsContactAdapter;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.FriendNodeUpdateEvent;
import talvevan.android.view.LetterBar;

import ydx.android.R;

public class FriendContactUI extends ERoadsContactBaseUI implements View.OnClickListener {

    private static final String TAG = FriendContactUI.class.getSimpleName();
    private TextView tv_tips;

    private LetterBar mLetterBar;

    private View layout_head;

    /**
     * Process-wide copy of the last loaded friends. It is replaced wholesale each time
     * loadDataTask finishes here, and FriendListUI and FriendListChoiceUI read it or rewrite it.
     */
    public static List<FriendNodeInfo> friendList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        // Registered after setupView so the subscriber starts once the views exist. It is paired
        // with unregister in onDestroy; without that, the bus would keep a reference to the
        // destroyed activity.
        BusProvider.getInstance().register(this);

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ui_indexcontact;
    }

    @Override
    protected void setQuickAdapter() {
        mQuickAdapter = new IndexEroadsContactAdapter();
    }

    @Override
    protected void loadDataTask() {
        // A task that is still running is cancelled and dropped. A cancelled AsyncTask does not
        // reach onPostExecute, so only the newest load can deliver rows.
        if(loadDataTask!=null) {
            loadDataTask.cancel(true);
            loadDataTask = null;
        }

        loadDataTask = new AsyncTask<String, Integer, List<FriendNodeInfo>>() {

            @Override
            protected List<FriendNodeInfo> doInBackground(String... arg0) {
                return loadFriendData();
            }

            protected void onPostExecute(List<FriendNodeInfo> result) {
                // The handle is cleared first so the next loadDataTask call has nothing to cancel.
                // Results that arrive after destruction are discarded.
                loadDataTask = null;
                if (!bIsDestroy) {
                    // Both lists are cleared even when result is null, so a failed load leaves an
                    // empty list rather than stale rows.
                    listData.clear();
                    friendList.clear();
                    if (result != null) {
                        listData.addAll(result);
                        friendList.addAll(result);
                    }
                    refreshRecycleView();

                }
            }
        }.execute("");

    }

    private void setupView() {
        tx_title.setText("联系人");
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(0);
        iv_right.setImageResource(R.drawable.btn_mana_select);
        iv_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent_3 = new Intent();
                intent_3.setClass(baseAct, FriendListUI.class);
                startActivity(intent_3);
            }
        });

        tv_tips = (TextView) findViewById(R.id.tip_text);

        setOnItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check is against the static friendList, not listData. A negative or
                // out-of-range position is ignored.
                if (position >= 0 && friendList != null && position < friendList.size()) {
                    FriendNodeInfo fni = friendList.get(position);
                    if (fni != null) {
                        UIManager.openChatRecord(baseAct, fni.getLogin_name());
                    }
                }
            }
        });

        setupHeadView();

    }

    private void setupHeadView(){
        mLetterBar = (LetterBar) findViewById(R.id.letter_bar);

        // Inflated without a parent and then added as the adapter header. setOnListener must run
        // after this line because it looks up the children of layout_head.
        layout_head = getLayoutInflater().inflate(R.layout.layout_head_friend, null);

        setOnListener();

        mQuickAdapter.addHeaderView(layout_head);

        mLetterBar.setOnLetterSelectListener(new LetterBar.OnLetterSelectListener() {
            @Override
            public void onLetterSelect(int position, String letter, boolean confirmed) {
                // While the letter is still being dragged (confirmed is false), the large tip
                // shows it. On release the tip is hidden.
                if (confirmed) {
                    tv_tips.setVisibility(View.GONE);
                } else {
                    tv_tips.setVisibility(View.VISIBLE);
                    tv_tips.setText(letter);
                }

                //1.position在单个adapter中可以直接用
                //2.需要获取letter在adapter中的index
                Integer sectionPosition = ((IndexEroadsContactAdapter) mQuickAdapter).getSectionPosition(position);
                // getSectionPosition maps the letter bar index to an adapter row. Null means there
                // is no section for that letter, so nothing scrolls.
                if (sectionPosition != null) {
                    mRecyclerView.scrollToPosition(sectionPosition);
                }
            }
        });
    }


    public void queryOnlineFriend(){
        // The timestamp is written before the query screen starts and before the data center
        // request is sent.
        XWDataCenter.lLastFriendOperation = System.currentTimeMillis();
        Intent nextPage = new Intent();
        nextPage.setClass(baseAct, FriendQuery.class);
        startActivity(nextPage);
        xwDC.queryOnlineFriend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }


    private void setOnListener(){
        layout_head.findViewById(R.id.layout_sms).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_qq).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_wc).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_online).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_sms:
                Intent intent = new Intent();
                intent.setClass(baseAct, InviteUI.class);
                startActivity(intent);
                break;
            case R.id.layout_wc:
                String url = "http://www.carcompanion.example/che/a/chanpinjieshao/";

                // Both share cases send the same title, link and description, with the app icon
                // decoded from resources at click time. Only the share method differs.
                getShareUtil().sendWCReq("e道伴侣晒里程就有奖！本月我已平安行驶",
                        url,
                        "e道伴侣,聪明语音副驾驶，开车安全又轻松!导航，对讲，救援等贴身服务,车行天下无忧!",
                        BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                break;
            case R.id.layout_qq:
                String url2 = "http://www.carcompanion.example/che/a/chanpinjieshao/";

                getShareUtil().sendQQReq("e道伴侣晒里程就有奖！本月我已平安行驶",
                        url2,
                        "e道伴侣,聪明语音副驾驶，开车安全又轻松!导航，对讲，救援等贴身服务,车行天下无忧!",
                        BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                break;
            case R.id.layout_online:
                queryOnlineFriend();
                break;
        }

    }

    @Subscribe
    public void onFriendNodeUpdateEvent(FriendNodeUpdateEvent event) {
        Log.e(TAG, "onFriendNodeUpdateEvent");
        // Only marks that new data exists. This handler does not reload the list itself.
        bHasNewData = true;
    }
}
