/*
 * Binds TradeOrderBean rows in one of two modes chosen by setType. Mode 0 shows the business name
 * and service description; any other mode shows the source with phone digits masked, plus a
 * collected or pending status. Both modes show the total fee and the end time.
 */
package talvevan.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import talvevan.android.bean.TradeOrderBean;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

/**
 * 支付列表数据适配器
 */
public class PayorderAdapter extends BaseQuickAdapter<TradeOrderBean> {
    /**
     * Read on every convert, so call setType before the list is drawn, or refresh the list after
     * changing it.
     */
    private int type=0;//默认是支付订单
    public PayorderAdapter(int layoutResId, List<TradeOrderBean> data) {
        super(layoutResId, data);
    }
    // 设置消费类型或者收款类型
    public void setType(int type){
        this.type=type;
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, TradeOrderBean fni) {
        if(fni!=null){
            if(type==0){
              baseViewHolder.setText(R.id.tv_name,fni.getBusinessname());
              baseViewHolder.getView(R.id.tv_desc).setVisibility(View.VISIBLE);
              baseViewHolder.getView(R.id.tv_status).setVisibility(View.GONE);
              baseViewHolder.setText(R.id.tv_desc,fni.getServiceintro());
            }else {
                String name=fni.getSource();
                // Masks the middle of a phone number, e.g. 13812345678 becomes 138*****678.
                if(NumberUtil.isCellPhone(name))
                    name=name.substring(0,3)+"*****"+name.substring(8,name.length());
                baseViewHolder.setText(R.id.tv_name,name);
                baseViewHolder.getView(R.id.tv_desc).setVisibility(View.GONE);
                TextView tv= (TextView) baseViewHolder.getView(R.id.tv_status);
                tv.setVisibility(View.VISIBLE);
                // Trade state "2" shows as collected; any other value shows as pending.
                if(fni.getTrade_state().equals("2")){
                   tv.setText("已收取");
                }else {
                    tv.setText("待收取");
                }
            }
            baseViewHolder.setText(R.id.tv_fee,""+fni.getTotal_fee());
            baseViewHolder.setText(R.id.tv_time,fni.getTime_end());
        }
    }
}
