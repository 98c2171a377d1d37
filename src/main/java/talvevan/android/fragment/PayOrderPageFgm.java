/*
 * Lists trade orders for the current account in a RecyclerView, with the order type taken from the
 * position passed to newInstance. loadData runs an AsyncTask that first tries a cached JSON
 * result; failing that, it fetches, decodes, parses and caches the result from the server. The
 * loaded orders then replace listData on the main thread, and updateListView reverses them and
 * toggles the empty-state view. Tapping an order opens a business detail screen for type 0 and a
 * friend detail screen for any other type.
 */
package talvevan.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.adapter.PayorderAdapter;
import talvevan.android.animation.CustomAnimation;
import talvevan.android.bean.TradeOrderBean;
import talvevan.android.bean.TradeOrderInfoResult;
import talvevan.android.ui.BizDetailUI;
import talvevan.android.ui.UIManager;
import talvevan.android.util.ACache;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

@SuppressLint("NewApi")
public class PayOrderPageFgm extends BaseFgm {

    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    /**
     * Order type. It is sent to the adapter, used as the type query parameter and as part of the
     * cache key, and decides what an item tap opens.
     */
    private int mPosition;
    private LinearLayout ll_nomsg;
    private TextView tx_tips;
    private PayorderAdapter listAdapter;
    /**
     * Shared with listAdapter, so it is only ever updated in place with clear and addAll.
     */
    private List<TradeOrderBean> listData = new ArrayList<TradeOrderBean>();

    /**
     * Returns a new instance of this fragment for the given position.
     */
    public static PayOrderPageFgm newInstance(int position) {
        PayOrderPageFgm f = new PayOrderPageFgm();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments Bundle set by newInstance.
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    protected View onCreateViewAfter(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fgm_payorder_list, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.lv_friends);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(baseAct));

        listAdapter = new PayorderAdapter(R.layout.payorder_item, listData);
        // The adapter is given the same order type that the request and cache key use.
        listAdapter.setType(mPosition);

        listAdapter.openLoadAnimation();
        listAdapter.openLoadAnimation(new CustomAnimation());
        listAdapter.isFirstOnly(true);
        listAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips a click position that no longer fits the list, for example after a reload
                // has shrunk it.
                if (listData != null && position < listData.size()) {
                    TradeOrderBean bean = listData.get(position);
                    if (bean != null) {
                        // Type 0 opens BizDetailUI with the order target wrapped in a Bundle,
                        // which is itself stored as the Intent's "data" extra; every other type
                        // opens the friend detail for the order source.
                        if (mPosition == 0) {
                            Bundle data = new Bundle();
                            data.putString("data", bean.getTarget());
                            Intent intent = new Intent(baseAct, BizDetailUI.class);
                            intent.putExtra("data", data);
                            baseAct.startActivity(intent);
                        } else {
                            UIManager.openFriendDetail(baseAct, bean.getSource());
                        }

                    }

                }
            }
        });

        mRecyclerView.setAdapter(listAdapter);
        return rootView;
    }

    @Override
    protected void initView() {
        ll_nomsg = (LinearLayout) rootView.findViewById(R.id.ll_nomsg);
        tx_tips = (TextView) rootView.findViewById(R.id.tx_tips);
    }

    @Override
    protected void setViewListener() {

    }

    @Override
    protected void loadData() {
        // Filled on the background thread and read in onPostExecute; AsyncTask makes the
        // background writes visible to onPostExecute on the main thread.
        final List<TradeOrderBean> loaded = new ArrayList<TradeOrderBean>();
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                try {
                    ACache cache = ACache.get(MainApplication.getInstance());
                    // 从缓存读取
                    String strResult = cache.getAsString("trade_order" + PersistenceDataUtil.getCurAccount() + "_" + mPosition);

                    // A cached entry is used only if it exists, contains no "Error", parses, and
                    // has a non-null result list; in that case the network request is skipped
                    // entirely.
                    if (strResult != null && !strResult.contains("Error")) {
                        TradeOrderInfoResult beanResult = GsonUtil.GsonToBean(strResult, TradeOrderInfoResult.class);

                        if (beanResult != null) {
                            if (beanResult.getResult() != null) {
                                loaded.addAll(beanResult.getResult());
                                return null;
                            }

                        }
                    }

                    //从网络获取

                    String url = Http.getBizOrderList() + "?type=" + mPosition + "&username=" + PersistenceDataUtil.getCurAccount()
                            + "&password=" + XWDataCenter.getWEBAccessPassword();
                    // Logs the request address only up to the password parameter, leaving the
                    // password out of the log.
                    Log.e("payorderpage", "url:" + url.substring(0, url.lastIndexOf("&password=")));
                    String result = NetTaskUtil.getDataTaskSync(url);
                    if (result != null && !result.contains("Error")) {

                        // The response is URL-decoded as GBK before parsing. The decoded text is
                        // what gets cached, so a later cache hit is parsed without decoding again.
                        result = URLDecoder.decode(result, "GBK");
                        TradeOrderInfoResult beanResult = GsonUtil.GsonToBean(result, TradeOrderInfoResult.class);

                        if (beanResult != null) {
                            if (beanResult.getResult() != null) {
                                // The cache is written, with a lifetime argument of 5, only when
                                // the response parsed into a non-null result list.
                                loaded.addAll(beanResult.getResult());

                                //缓存
                                cache.put("trade_order" + PersistenceDataUtil.getCurAccount() + "_" + mPosition,
                                        result, 5);

                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure is printed and swallowed; loaded keeps whatever was added before
                    // it, possibly nothing, and the list is still refreshed.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread: it closes the progress shown in onPreExecute, then
                // replaces listData with the loaded orders.
                baseAct.disPlg();
                listData.clear();
                listData.addAll(loaded);
                updateListView();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                baseAct.showPlg("");
            }
        }.execute("");

    }

    private void updateListView() {

        if (listData != null && listData.size() > 0) {
            // Reverses the loaded orders so they display opposite to the order received: [o1, o2,
            // o3] shows o3 first.
            Collections.reverse(listData);
            ll_nomsg.setVisibility(View.GONE);
        } else {
            // With no orders, the empty-state layout and its tips text are shown in place of the
            // list.
            ll_nomsg.setVisibility(View.VISIBLE);
            tx_tips.setText("没找到相关结果");
        }
        if (listAdapter != null) {
            // The adapter holds listData itself, so this redraw picks up both the new contents and
            // the reversal.
            listAdapter.notifyDataSetChanged();
        }
    }
}
