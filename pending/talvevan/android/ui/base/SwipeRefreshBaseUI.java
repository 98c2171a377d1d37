package talvevan.android.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import talvevan.android.ui.BaseUI;
import talvevan.android.view.XSwipeRefreshLayout;

/**
 * 下拉刷新的列表界面基类：子类在onCreate中取得mSwipeRefreshLayout；
 * 下拉时回调requestDataRefresh()，setRequestDataRefresh()显示/收起刷新圈。
 */
public class SwipeRefreshBaseUI extends BaseUI {
    protected XSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        trySetupSwipeRefresh();
    }

    private void trySetupSwipeRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestDataRefresh();
                }
            });
        }
    }

    /** 下拉刷新时调用，子类重新加载数据 */
    public void requestDataRefresh() {
    }

    public void setRequestDataRefresh(boolean requestDataRefresh) {
        if (mSwipeRefreshLayout == null) {
            return;
        }
        if (!requestDataRefresh) {
            // 让刷新圈多转一会儿再收起
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }
}
