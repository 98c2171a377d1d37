/*
 * Base activity for a friend-list screen. onCreate inflates the subclass layout, binds the views,
 * sets up the RecyclerView, has the subclass build the adapter, then attaches a swipe-back helper.
 * onPostCreate shows the refresh spinner after a short delay and starts the subclass load task.
 * refreshRecycleView then pushes listData into the adapter, resets the load-more counter and hides
 * the spinner. loadFriendData reads the current account's friends from the database and orders
 * them into letter groups, with unnamed entries last. Setting bHasNewData makes the next onResume
 * reload, and findViewById falls back to the swipe-back helper's views.
 */
package talvevan.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.adapter.EroadsContactAdapter;
import talvevan.android.animation.CustomAnimation;
import talvevan.android.common.PinyinIndexComparator;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeRefreshBaseUI;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;
import talvevan.android.view.XSwipeRefreshLayout;
import talvevan.android.view.swipeback.SwipeBackActivityBase;
import talvevan.android.view.swipeback.SwipeBackActivityHelper;
import talvevan.android.view.swipeback.SwipeBackLayout;
import talvevan.android.view.swipeback.Utils;

import ydx.android.R;

public abstract class ERoadsContactBaseUI extends SwipeRefreshBaseUI implements BaseQuickAdapter.RequestLoadMoreListener,SwipeBackActivityBase {

    private static final String TAG = ERoadsContactBaseUI.class.getSimpleName();
    protected RecyclerView mRecyclerView;
    protected EroadsContactAdapter mQuickAdapter;
    protected ImageView iv_right;
    protected LinearLayout ll_nomsg;
    protected TextView tx_title,tx_tips;
    /**
     * When true, the next onResume reloads the list. It is cleared before the reload starts, so
     * one set triggers one reload.
     */
    protected boolean bHasNewData = false;
    protected Handler mHandler = new Handler();
    protected List<FriendNodeInfo> listData = new ArrayList<>();
    protected AsyncTask<String, Integer, List<FriendNodeInfo>> loadDataTask = null;
    protected final int PAGE_SIZE = 20;
    /**
     * Number of items the adapter held after the last refresh or load-more. onLoadMoreRequested
     * compares it with listData.size() to decide whether anything is left to show.
     */
    protected int mCurrentCounter = 0;

    private SwipeBackActivityHelper mHelper;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initView and initRecyclerView look up views in this layout, and
        // initAdapter needs mRecyclerView to already be set.
        setContentView(provideContentViewId());
        initView();
        initRecyclerView();
        initAdapter();

        // The helper is created only after the views are bound. So during initView mHelper is
        // still null and findViewById searches only the activity's own hierarchy.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The spinner is turned on only after the delay, while the load task below starts at once.
        mHandler.postDelayed(new Runnable() {//延时刷新，为提高进入界面的体验
            @Override
            public void run() {
                setRequestDataRefresh(true);
            }
        }, 358);
        loadDataTask();//加载联系人列表
        mHelper.onPostCreate();

        setEdgeTracking(11);
    }

    protected abstract void setQuickAdapter();
   protected abstract void loadDataTask();
   protected abstract int provideContentViewId();

   protected void refreshRecycleView() {
       Log.e(TAG, "refreshRecycleView");
       // An empty or null list shows the placeholder with a no-friends tip instead of the list.
       if((listData !=null) && (listData.size()>0)){
           ll_nomsg.setVisibility(View.GONE);
       }else{
           ll_nomsg.setVisibility(View.VISIBLE);
           tx_tips.setText("还没有好友!");
       }
       mQuickAdapter.setNewData(listData);
       // After setNewData, the counter equals the full list size, because every item is handed to
       // the adapter at once.
       mCurrentCounter = mQuickAdapter.getData().size();
       // Load-more is re-armed with the 20-item page size after every refresh.
       mQuickAdapter.openLoadMore(PAGE_SIZE, true);
       setRequestDataRefresh(false);
   }

    protected void initView(){
        tx_title = (TextView)findViewById(R.id.title);
        ll_nomsg =(LinearLayout)findViewById(R.id.ll_nomsg);
        tx_tips = (TextView)findViewById(R.id.tx_tips);
        iv_right=(ImageView)findViewById(R.id.type_select);
        iv_right.setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipeLayout);
    }

    protected void initRecyclerView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.lv_friends);
        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    protected void initAdapter(){
        // The adapter is configured only once. setQuickAdapter must assign mQuickAdapter, or the
        // next call fails with a NullPointerException.
        if(null == mQuickAdapter){
            setQuickAdapter();
            mQuickAdapter.openLoadAnimation();
            mQuickAdapter.openLoadAnimation(new CustomAnimation());
            mQuickAdapter.isFirstOnly(true);
            mQuickAdapter.setOnLoadMoreListener(this);
            mQuickAdapter.openLoadMore(PAGE_SIZE, true);
            mRecyclerView.setAdapter(mQuickAdapter);
        }
    }

    /**
     * Does nothing until initAdapter has built the adapter, so subclasses should call it after
     * super.onCreate.
     */
    protected void setOnItemClickListener(BaseQuickAdapter.OnRecyclerViewItemClickListener listener){
        if(null != mQuickAdapter){
            mQuickAdapter.setOnRecyclerViewItemClickListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(bHasNewData){//设置延时加载，为提高进入界面的体验
            bHasNewData = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestDataRefresh(true);
                }
            }, 358);
            loadDataTask();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The check runs on the RecyclerView's queue after 10 ms, not inside the adapter callback.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Everything is already shown, so load-more is closed. The "not loading" footer is
                // added only when the list has at least one item, which keeps an empty list free
                // of the footer.
                if (mCurrentCounter >= listData.size()) {
                    mQuickAdapter.notifyDataChangedAfterLoadMore(false);
                    if(mCurrentCounter>0){
                        View view = getLayoutInflater().inflate(R.layout.not_loading, (ViewGroup) mRecyclerView.getParent(), false);
                        mQuickAdapter.addFooterView(view);
                    }
                } else {
                    // Load-more is closed here as well, and the counter is synced to whatever the
                    // adapter now holds.
                    mQuickAdapter.notifyDataChangedAfterLoadMore(false);
                    mCurrentCounter = mQuickAdapter.getData().size();
                }
            }
        }, 10);
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // After the base class handles the pull gesture, the spinner is hidden straight away.
        setRequestDataRefresh(false);
    }


    protected List<FriendNodeInfo> getFriendsData() {
        // Returns null when the friend database is not available, and loadFriendData then returns
        // null too.
        return DBManager.getFriendDB() == null ? null :DBManager.getFriendDB().getAllFriends(PersistenceDataUtil.getCurAccount(),false);
    }

    /***
     * 从数据库中加载好友
     */
    protected List<FriendNodeInfo> loadFriendData(){
        List<FriendNodeInfo> friends = getFriendsData();
        // A null or empty result is returned unchanged, without grouping.
        if (friends != null && !friends.isEmpty()) {
            List<FriendNodeInfo> hasnameList = new ArrayList<>();
            List<FriendNodeInfo> nonameList = new ArrayList<>();
            for (FriendNodeInfo node : friends) {
                String name = node.getSignName();
                // A friend gets a letter group only when both the sign name and its first letter
                // are non-blank; anyone else is grouped under "#". For example, first letters "z"
                // and "a" give groups "Z" and "A", while a blank name gives "#".
                if(name!=null && name.trim().length()>0){
                    String pinyin = PinYinUtil.getFirstLetter(name);
                    if(pinyin!=null && pinyin.trim().length()>0){
                        node.setGroupName(pinyin.toUpperCase());
                        hasnameList.add(node);
                    }else{
                        node.setGroupName("#");
                        nonameList.add(node);
                    }
                }else{
                    node.setGroupName("#");
                    nonameList.add(node);
                }
            }
            // Only the lettered entries are sorted. The "#" entries keep their database order and
            // are appended after them.
            Collections.sort(hasnameList, new PinyinIndexComparator());
            // The list from the database is cleared and refilled in place, so the returned object
            // is the same list that getFriendsData produced.
            friends.clear();
            friends.addAll(hasnameList);
            friends.addAll(nonameList);
        }
        return friends;
    }

    @Override
    public View findViewById(int id) {
        // Views that are not found in the activity's own hierarchy are looked up through the
        // swipe-back helper once it exists.
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            v = mHelper.findViewById(id);
        return v;
    }

    protected void setEdgeTracking(int size) {
        mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(size);
    }
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent before the swipe-back layout starts its slide-out finish.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

}
