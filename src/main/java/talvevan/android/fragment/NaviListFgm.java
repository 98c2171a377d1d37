/*
 * Shows a list of navigation entries in a RecyclerView, taken either from the current in-memory
 * session (position 0) or from stored history (any other position). newInstance stores the
 * position in the arguments and onCreate reads it back. loadData then refills listData in place,
 * and the adapter built over that same list is told to redraw. Tapping an item hides the keyboard
 * when the host is a NaviTargetUI, then passes the entry to openNaviPre on the host activity.
 */
package talvevan.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenvinex.session.NaviInfo;
import com.zenvinex.session.SessionNaviInfo;
import com.zenvinex.session.SessionNaviInfoStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talvevan.android.adapter.NaviListAdapter;
import talvevan.android.animation.CustomAnimation;
import talvevan.android.ui.NaviTargetUI;

import ydx.android.R;

@SuppressLint("NewApi")
public class NaviListFgm extends BaseFgm {

    private static final String ARG_POSITION = "position";
    private LinearLayout ll_nomsg;
    private TextView tx_tips;
    private int mPosition;
    /**
     * Handed to the adapter in initAdapter, so it must be changed in place with clear and addAll,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<NaviInfo> listData = new ArrayList<NaviInfo>();
    protected RecyclerView mRecyclerView;
    protected NaviListAdapter mQuickAdapter;
    protected Handler mHandler = new Handler();

    public static NaviListFgm newInstance(int position) {
        NaviListFgm f = new NaviListFgm();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the data source in updateListView: 0 is the current session, anything else is
        // the stored history. Requires the arguments Bundle that newInstance sets.
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    protected View onCreateViewAfter(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fgm_navi_list, container, false);

        // initRecyclerView must run first, because initAdapter attaches the adapter to
        // mRecyclerView, which would otherwise still be null.
        initRecyclerView(rootView);
        initAdapter();

        return rootView;
    }

    @Override
    protected void initView() {
        // Uses the inherited rootView field, not the local view from onCreateViewAfter, so it
        // depends on that field already holding the inflated layout.
        ll_nomsg = (LinearLayout) rootView.findViewById(R.id.ll_nomsg);
        tx_tips = (TextView) rootView.findViewById(R.id.tx_tips);
    }

    @Override
    protected void setViewListener() {

    }

    @Override
    protected void loadData() {
        updateListView(mPosition);
    }

    protected void initRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.lv_friends);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(baseAct));
    }

    protected void initAdapter() {
        mQuickAdapter = new NaviListAdapter(listData);
        mQuickAdapter.openLoadAnimation();
        // The second call replaces the default load animation with CustomAnimation, and
        // isFirstOnly(true) limits it to each item's first appearance.
        mQuickAdapter.openLoadAnimation(new CustomAnimation());
        mQuickAdapter.isFirstOnly(true);
        mQuickAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a click position that no longer fits the list, for example after
                // a reload has shrunk it.
                if (listData != null && position < listData.size()) {
                    NaviInfo bean = listData.get(position);
                    if (bean != null) {
                        if (baseAct instanceof NaviTargetUI) {
                            ((NaviTargetUI) baseAct).hideKeyBoard();
                        }
                        baseAct.openNaviPre(bean);
                    }

                }
            }
        });
        mRecyclerView.setAdapter(mQuickAdapter);
    }


    private void updateListView(int position) {
        // Shows the progress indicator; disPlg further down closes it once the list has been
        // refreshed.
        baseAct.showPlg("");
        ArrayList<NaviInfo> naviInfos;
        if (position == 0) {
            //当前会话
            SessionNaviInfo sessionInfo = null;
            // A failure while reading the session is swallowed, and a freshly created session
            // object is used in its place.
            try {
                sessionInfo = SessionNaviInfo.getSession();
            } catch (Exception e) {
            }
            if (sessionInfo == null) {
                sessionInfo = new SessionNaviInfo();
            }
            naviInfos = sessionInfo.navis;
        } else {
            //历史会话
            SessionNaviInfoStorage sessionInfo = null;
            try {
                sessionInfo = SessionNaviInfoStorage.getSession(baseAct);
            } catch (Exception e) {

            }
            if (sessionInfo == null) {
                sessionInfo = new SessionNaviInfoStorage();
            }
            naviInfos = sessionInfo.navis;
        }

        // The list, empty-state view and progress are only touched when the chosen session has a
        // non-null entry list.
        if (naviInfos != null) {
            listData.clear();
            listData.addAll(naviInfos);

            if (listData != null && listData.size() > 0) {
                // Reverses the copied entries so they show in the opposite of their stored order:
                // stored [a, b, c] is shown as c, b, a.
                Collections.reverse(listData);
                ll_nomsg.setVisibility(View.GONE);
            } else {
                // With no entries, the empty-state layout and its tips text are shown in place of
                // the list.
                ll_nomsg.setVisibility(View.VISIBLE);
                tx_tips.setText("没找到相关结果");
            }
            if (mQuickAdapter != null) {
                mQuickAdapter.notifyDataSetChanged();
            }
            baseAct.disPlg();
        }

    }

}
