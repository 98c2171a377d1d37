/*
 * List adapter for phone contacts: each row shows the contact's name and number. Rows reuse
 * convertView with a ViewHolder stored in its tag.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import talvevan.android.bean.ContactBean;

import ydx.android.R;

/**
 * 联系人列表Adapter
 *
 */
public class ContactListAdapter extends BaseAdapter {
	private List<ContactBean> peoples = null;
	private LayoutInflater inflater;
	
	static class ViewHolder {
		TextView tv_name;// 姓名
		TextView tv_number;// 电话
	}
	
	public ContactListAdapter(List<ContactBean> peoples, Context context) {
		this.peoples = peoples;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return peoples != null ? peoples.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return peoples == null ? null : peoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return peoples == null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null list getView returns null. getCount is then 0, so the list does not normally
		// ask for rows.
		if (peoples != null) {
			ContactBean bean = peoples.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.phonename);
				holder.tv_number = (TextView) convertView.findViewById(R.id.select_list_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(bean.getContactName());
			String number = bean.getContactPhone();
			// Only the main number is checked; the home number is used as is, and a TextView shows
			// null text as empty.
			if(number==null || "".equals(number)){
				number = bean.getContactHomePhone();
			}
			holder.tv_number.setText(number);
			return convertView;
		}
		return null;
	}

}
