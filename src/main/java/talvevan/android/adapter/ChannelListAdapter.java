/*
 * Quick-adapter binding for a group list: each row shows the group name. When the group count
 * parses to a positive integer, it shows that count followed by 人; otherwise the count text is
 * cleared. A null count leaves the count text untouched.
 */
package talvevan.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import talvevan.android.bean.ChannelBean;

import ydx.android.R;

public class ChannelListAdapter extends BaseQuickAdapter<ChannelBean>{
	public ChannelListAdapter(List<ChannelBean> listData) {
		super(R.layout.channel_item, listData);
	}
	@Override
	protected void convert(BaseViewHolder helper, ChannelBean fni) {
		if(fni!=null){
			helper.setText(R.id.name_item, fni.getGroup_name());
			if(fni.getGroup_count()!=null){
				int count = Integer.parseInt(fni.getGroup_count());
				if(count>0){
					helper.setText(R.id.tx_count, count+"人");
				}else{
					helper.setText(R.id.tx_count, "");
				}
			}
		}
	}
}
