/*
 * Base screen that lists NaviInfo entries in a RecyclerView, with pull-to-refresh, paging done in
 * memory and a swipe-back gesture. onCreate sets the layout and builds the views, the list and the
 * adapter before it creates the swipe-back helper. onPostCreate and every requestDataRefresh call
 * the subclass's loadDataTask. listData is the whole result set; the adapter gets it one page at a
 * time, and mCurrentCounter marks how far it has got. refreshRecycleView starts over from the
 * first page, and onLoadMoreRequested adds one more page per request until listData is used up.
 */
package talvevan.android.ui.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvinex.session.NaviInfo;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.adapter.NaviListAdapter;
import talvevan.android.animation.CustomAnimation;
import talvevan.android.data.DataServer;
import talvevan.android.view.XSwipeRefreshLayout;
import talvevan.android.view.swipeback.SwipeBackActivityBase;
import talvevan.android.view.swipeback.SwipeBackActivityHelper;
import talvevan.android.view.swipeback.SwipeBackLayout;
import talvevan.android.view.swipeback.Utils;

import ydx.android.R;

public abstract class NaviListBaseUI extends SwipeRefreshBaseUI implements BaseQuickAdapter.RequestLoadMoreListener,SwipeBackActivityBase{
    private static final String TAG = NaviListBaseUI.class.getSimpleName();

    protected NaviListAdapter mQuickAdapter;
    protected RecyclerView mRecyclerView;
    protected List<NaviInfo> listData=new ArrayList<>();

    protected Handler mHandler = new Handler();

    protected TextView tx_title,tx_tips;
    protected LinearLayout ll_nomsg;
    protected ImageView iv_right;

    /**
     * Page size for the adapter's initial load-more threshold and for each slice of listData.
     */
    protected final int PAGE_SIZE = 20;
    /**
     * Entries of listData already handed to the adapter, used as the offset of the next page.
     */
    protected int mCurrentCounter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by id in the init steps below, so the layout must come first;
        // mHelper is null here, so lookups do not fall back to the helper.
        setContentView(provideContentViewId());
        initView();
        initRecyclerView();
        initAdapter();
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestDataRefresh(true);
            }
        },358);
        loadDataTask();
        mHelper.onPostCreate();
        setEdgeTracking(11);
    }


    protected AsyncTask<String, Integer, List<NaviInfo>> loadDataTask=null;

    /**
     * Puts the adapter back to the first page of listData and shows the empty panel when there is
     * nothing to list. With 45 entries and a 20-entry first page, the counter becomes 20 and
     * load-more reopens with 20; with none, the counter is 0 and load-more is left as it was. The
     * refresh indicator is always stopped, and nothing in this class calls this method.
     */
    protected void refreshRecycleView(){
        if (listData!=null&&listData.size()>0){
            ll_nomsg.setVisibility(View.GONE);
        }else{
            ll_nomsg.setVisibility(View.VISIBLE);
            tx_tips.setText("没找到相关结果");
        }
        List<NaviInfo> list=(List)DataServer.getPageData(listData,PAGE_SIZE,0);
        mQuickAdapter.setNewData(list);
        // Taken from the adapter so the counter equals what is actually shown.
        mCurrentCounter=mQuickAdapter.getData().size();
        if (mCurrentCounter>0){
            mQuickAdapter.openLoadMore(mCurrentCounter,true);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }
    protected void initView(){
        tx_title=(TextView)findViewById(R.id.title);
        ll_nomsg=(LinearLayout)findViewById(R.id.ll_nomsg);
        tx_tips=(TextView)findViewById(R.id.tx_tips);

        iv_right=(ImageView)findViewById(R.id.type_select);
        iv_right.setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /*初始化recycler*/
    protected void initRecyclerView(){
        mRecyclerView= (RecyclerView)findViewById(R.id.lv_friends);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /*初始化adapter*/
    protected void initAdapter(){
        // The adapter starts out with listData itself; refreshRecycleView later replaces its
        // contents with a page.
        mQuickAdapter = new NaviListAdapter(listData);
        mQuickAdapter.openLoadAnimation();
        mQuickAdapter.openLoadAnimation(new CustomAnimation());//自定义
        mQuickAdapter.isFirstOnly(true);
        mQuickAdapter.setOnLoadMoreListener(this);
        mQuickAdapter.openLoadMore(PAGE_SIZE, true);
        mQuickAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the position as an index into listData, which lines up with the adapter
                // only while it shows listData's entries in order from the start; positions past
                // listData's end do nothing.
                if(listData!=null&&position<listData.size())openNaviPre(listData.get(position));
            }
        });
        mRecyclerView.setAdapter(mQuickAdapter);
        // Needed by refreshRecycleView, so that method depends on initAdapter having run.
        mSwipeRefreshLayout=(XSwipeRefreshLayout)findViewById(R.id.swipeLayout);
    }
    /**
     * No new fetch happens: pages come from listData, and the work is posted 10 ms later on the
     * RecyclerView. When the counter has reached listData's size, load-more ends, and a
     * not_loading footer is added if any row is shown. Otherwise the page at the counter is
     * appended; for 45 entries, requests at 20 and 40 add pages, and the one at 45 finishes.
     */
    @Override
    public void onLoadMoreRequested() {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentCounter >= listData.size()) {
                    mQuickAdapter.notifyDataChangedAfterLoadMore(false);
                    if (mCurrentCounter>0) {
                        View view = getLayoutInflater().inflate(R.layout.not_loading, (ViewGroup) mRecyclerView.getParent(), false);
                        mQuickAdapter.addFooterView(view);
                    }
                } else {
                    List<NaviInfo> list=(List)DataServer.getPageData(listData,PAGE_SIZE,mCurrentCounter);
                    mQuickAdapter.notifyDataChangedAfterLoadMore(list, true);
                    mCurrentCounter = mQuickAdapter.getData().size();
                }
            }

        }, 10);
    }
    /*初始化recycler view数据*/
    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        loadDataTask();
    }

    /**
     * Layout resource; it needs every id that initView, initRecyclerView and initAdapter look up.
     */
    protected abstract int provideContentViewId();

    /**
     * Loads the entries; called from onPostCreate and from requestDataRefresh. Only
     * refreshRecycleView puts listData on screen.
     */
    protected abstract void loadDataTask();

    /** 滑动返回***/
    private SwipeBackActivityHelper mHelper;

    /**
     * Searches the content view first, and the swipe-back helper's views only when there is no
     * match there and the helper exists.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }
    protected void setEdgeTracking(int edgeFlag) {
        mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(
                edgeFlag);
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
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

}
