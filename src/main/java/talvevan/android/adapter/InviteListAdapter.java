/*
 * Binds ContactBean entries to rows of a layout chosen by the caller. That layout must contain
 * phonename, select_list_number and type views, which show the contact name, the phone number and
 * an action label.
 */
package talvevan.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import talvevan.android.bean.ContactBean;

import ydx.android.R;

public class InviteListAdapter extends BaseQuickAdapter<ContactBean> {

    public InviteListAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ContactBean bean) {
        if (bean != null) {
            String name = bean.getContactName();
            TextView tv_name = baseViewHolder.getView(R.id.phonename);
            // A blank contact name hides the name view instead of showing empty text.
            if (name != null && name.trim().length() > 0) {
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(name);
            } else {
                tv_name.setVisibility(View.GONE);
            }
            String number = bean.getContactPhone();
            // A null or empty mobile number falls back to the home phone.
            if (number == null || "".equals(number)) {
                number = bean.getContactHomePhone();
            }
            baseViewHolder.setText(R.id.select_list_number, number);

            TextView tv_type = baseViewHolder.getView(R.id.type);
            // Type 0 shows "邀请" (invite), 1 shows "添加到好友" (add as friend) and 2 shows "对话" (chat);
            // other values set no text.
            if(bean.getType() == 0){
                tv_type.setText("邀请");
            }
            else if(bean.getType() == 1){
                tv_type.setText("添加到好友");
            }
            else if(bean.getType() == 2){
                tv_type.setText("对话");
            }
        }
    }

}
