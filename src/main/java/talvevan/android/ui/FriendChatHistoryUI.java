/*
 * Shows the current account's recent chat sessions. On every onResume the list is re-read from the
 * history database, sorted with ComparatorHistory and given avatar paths from
 * XWDataCenter.headBeanMap. Tapping a row resets its unread count and saves it, then either opens
 * the chat or, when its introduction is ":)invite", shows a friend-request dialog. Confirming or
 * refusing in that dialog sends a manageFN call and rewrites the row as an agreed or refused
 * summary with a masked name, saved back to history. chatList is the list handed to the adapter
 * and is cleared and refilled in place rather than replaced.
 */
package talvevan.android.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.adapter.ChatListAdapter;
import talvevan.android.animation.CustomAnimation;
import talvevan.android.bean.HeadTimeBean;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.ComparatorHistory;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.PromptDialog;

import ydx.android.R;

/***
 * 主界面聊天记录消息列表页面
 *
 */
public class FriendChatHistoryUI extends SwipeBackBaseUI {

    private String TAG = FriendChatHistoryUI.class.getSimpleName();
    protected RecyclerView mRecyclerView;
    protected ChatListAdapter mQuickAdapter;
    private List<FriendNodeInfo> chatList = new ArrayList<>();
    private LinearLayout ll_nomsg = null;
    private TextView tx_tips;
    private PromptDialog inviteDialog;
    /**
     * Sent null-terminated as the fourth argument of the accept call; it starts out empty.
     */
    public String optionSelect = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate");

        setContentView(R.layout.ui_friendchat_history);

        initView();
    }

    protected void initView(){
        Log.e(TAG, "initView");
        ll_nomsg =(LinearLayout)findViewById(R.id.ll_nomsg);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseAct.finish();
            }
        });
        TextView tx = (TextView)findViewById(R.id.title);
        tx.setText("聊天信息");

        initRecyclerView();
        initAdapter();

    }

    protected void initRecyclerView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.lv_friends);
        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(baseAct));
    }

    protected void initAdapter(){
        // The adapter is given chatList itself, so updateListView refreshes it by changing that
        // list and then notifying.
        mQuickAdapter = new ChatListAdapter(baseAct, R.layout.chat_history_item, chatList);
        mQuickAdapter.openLoadAnimation();
        mQuickAdapter.openLoadAnimation(new CustomAnimation());
        mQuickAdapter.isFirstOnly(true);
        mQuickAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale position after chatList has been refilled.
                if (chatList != null && !chatList.isEmpty() && chatList.size() > position) {
                    FriendNodeInfo chatNode = chatList.get(position);
                    if (chatNode != null) {
                        // The unread count is zeroed so the redraw shows the row as read. It is
                        // set to -1 before saving in both branches.
                        chatNode.setUnread(0);
                        mQuickAdapter.notifyDataSetChanged();
                        String str = chatNode.getIntroduction();
                        // Only rows whose introduction is exactly ":)invite" open the request
                        // dialog; every other row opens the chat record.
                        if (str != null && str.equals(":)invite")) {
                            showinviteDialog(chatNode);
                            chatNode.setUnread(-1);
                            DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), chatNode);
                        } else {
                            chatNode.setUnread(-1);
                            DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), chatNode);
                            UIManager.openChatRecord(baseAct, chatNode);
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mQuickAdapter);
    }

    @Override
    protected void onResume() {
        // The list is rebuilt before super.onResume each time the screen comes back, so changes
        // made in a chat appear on return.
        updateListView();
        super.onResume();
    }

    private void updateListView() {
        List<FriendNodeInfo> friends = getChatHistoryData();
        // When the query yields null or nothing, chatList keeps its previous contents and only the
        // placeholder is shown.
        if (friends != null && !friends.isEmpty()) {
            chatList.clear();
            chatList.addAll(friends);
            ComparatorHistory comparator = new ComparatorHistory();
            Collections.sort(chatList, comparator);
            updateFriendIcon(chatList);
            showNoMsgText(false);
        }else {
            showNoMsgText(true);
        }

        mQuickAdapter.notifyDataSetChanged();
    }

    //获取会话历史列表
    private List<FriendNodeInfo> getChatHistoryData() {

        List<FriendNodeInfo> friends = DBManager.getHistoryDB().getAllFriends(PersistenceDataUtil.getCurAccount());
        return friends;
    }

    //处理无最近会话记录时文本展现
    private void showNoMsgText(boolean bshow) {
        if (ll_nomsg != null ) {
            if (bshow)
                ll_nomsg.setVisibility(View.VISIBLE);
            else
                ll_nomsg.setVisibility(View.GONE);
        }
    }

    //设置好友列表头像
    public void updateFriendIcon(List<FriendNodeInfo> friendList) {

        // Nothing to do when there are no rows or no cached head images.
        if (friendList == null || friendList.isEmpty()
                || XWDataCenter.headBeanMap == null
                || XWDataCenter.headBeanMap.isEmpty()) {
            return;
        }
        for (FriendNodeInfo node : friendList) {
            if (node == null || node.getLogin_name() == null) {
                continue;
            }
            HeadTimeBean headbean = XWDataCenter.headBeanMap.get(node.getLogin_name());
            if (headbean == null) {
                continue;
            }
            // A blank cached path leaves the row's existing icon unchanged.
            if (headbean.getPicPath() != null && headbean.getPicPath().trim().length() > 0)
                node.setIcon(headbean.getPicPath());
        }
    }

    //显示好友请求对话框
    private void showinviteDialog(FriendNodeInfo fni) {
        // One dialog is created and reused. Title, content and both listeners are set again on
        // each call, so they refer to the row that was tapped.
        if (inviteDialog == null) {
            inviteDialog = new PromptDialog(baseAct, new String[]{"", ""});
        }

        String title = getResources().getString(R.string.alert_from) + fni.getLogin_name() + getResources().getString(R.string.alert_friend_request);
        inviteDialog.setTitle(title);

        StringBuffer sb = new StringBuffer();
        sb.append(getResources().getString(R.string.alert_remarks));
        sb.append(fni.getSignName());
        sb.append("\n");
        sb.append(getResources().getString(R.string.alert_sex));
        // A sex value of 1 shows the "man" label, and any other value shows "woman".
        sb.append(fni.getSex() == 1 ? getResources().getString(R.string.alert_man) : getResources().getString(R.string.alert_woman));
        sb.append("\n");
        sb.append(getResources().getString(R.string.alert_message));
        sb.append(fni.getOnline_status());
        inviteDialog.setContent(sb.toString());
        inviteDialog.getContentView().setTextSize(16f);
        inviteDialog.getContentView().setTextColor(getResources().getColor(R.color.black));

        inviteDialog.setCancelVisiable(View.VISIBLE);
        inviteDialog.setConfirmListener(new PromptDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String[] content) {
                try {
                    // Each string is sent GBK-encoded; the name and option carry a trailing "\0",
                    // and the last argument is empty. The agreement is saved to history only when
                    // the call returns 0. Any exception, such as an encoding failure, is printed
                    // and skipped.
                    int ret = XWDataCenter.xwDC.manageFN("2".getBytes("GBK"), fni.getId(), (fni.getLogin_name() + "\0").getBytes("GBK"),
                            (optionSelect +"\0").getBytes("GBK"), ("").getBytes("GBK"));
                    if (ret == 0)
                        saveinviteAgree(fni);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        inviteDialog.setCancelListen(new PromptDialog.OnCancel() {
            @Override
            public void onCancel() {
                try {
                    // On refusal the summary is saved whatever manageFN returns, unless the call
                    // throws.
                    XWDataCenter.xwDC.manageFN("3".getBytes("GBK"), fni.getId(), (fni.getLogin_name() + "\0").getBytes("GBK"),
                            ("\0").getBytes("GBK"), ("").getBytes("GBK"));
                    saveinviteRefuse(fni);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        inviteDialog.show();
    }

    //拒绝好友邀请操作
    @Override
    public void saveinviteRefuse(FriendNodeInfo fni){
        if (fni != null && XWDataCenter.xwDC != null) {

            String login_name;
            // The sign name is preferred, and the login name is used only when the sign name is
            // null.
            if(null == fni.getSignName()){
                login_name = fni.getLogin_name();
            }else{
                login_name = fni.getSignName();
            }
            // A cell-phone name is masked by keeping characters 0–2 and from index 8 on, with five
            // asterisks in between. For example, an 11-character "abcdefghijk" becomes
            // "abc*****ijk".
            fni.setRecentChat("拒绝添加好友:" + (NumberUtil.isCellPhone(login_name) ?
                    (login_name.substring(0, 3) + "*****" + login_name.substring(8, login_name.length())) : (login_name)));
            // The last time is stored as a string of epoch milliseconds.
            fni.setLastTime("" + System.currentTimeMillis());
            // Replacing ":)invite" with ":)" means a later tap on this row opens the chat instead
            // of the dialog again.
            fni.setIntroduction(":)");
            DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), fni);
        }
    }

    //同意好友邀请操作
    @Override
    public void saveinviteAgree(FriendNodeInfo fni) {
        if (fni != null && XWDataCenter.xwDC != null) {
            String login_name;
            if(null == fni.getSignName()){
                login_name = fni.getLogin_name();
            }else{
                login_name = fni.getSignName();
            }
            // Uses the same sign-name fallback and cell-phone masking as the refusal summary, with
            // the agreement prefix.
            fni.setRecentChat("同意添加好友:" +
                    (NumberUtil.isCellPhone(login_name) ? (login_name.substring(0, 3) + "*****" + login_name.substring(8, login_name.length()))
                            : ( login_name)));
            fni.setLastTime("" + System.currentTimeMillis());
            fni.setIntroduction(":)");
            DBManager.saveHistoryMsg(PersistenceDataUtil.getCurAccount(), fni);
        }
    }

}
