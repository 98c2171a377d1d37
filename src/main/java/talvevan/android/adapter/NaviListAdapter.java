/*
 * Binds each NaviInfo to a navi_item row, showing its end address and, when its time is non-zero,
 * that time as month-day hour:minute.
 */
package talvevan.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenvinex.session.NaviInfo;

import java.util.List;

import talvevan.android.util.Util;

import ydx.android.R;

/**
 * 导航列表数据适配器
 */
public class NaviListAdapter extends BaseQuickAdapter<NaviInfo> {
    public NaviListAdapter(List<NaviInfo> listData) {
        super(R.layout.navi_item,listData);
    }

    @Override
    protected void convert(BaseViewHolder helper, NaviInfo fni) {
        if(fni!=null){
           helper.setText(R.id.name_item,fni.getEndAddress());
            // A zero time leaves tx_count blank instead of being formatted.
            if(fni.getTime()==0) {
                helper.setText(R.id.tx_count, "");
            }else {
                helper.setText(R.id.tx_count, Util.timeToString(fni.getTime(), "MM-dd HH:mm"));
            }
        }
    }
}
