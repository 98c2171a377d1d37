/*
 * Lists group names in group_item rows with single selection. The row whose position equals the
 * stored select index shows the img_chos mark, and every other row hides it. select starts at 0,
 * so the first row is marked until setSelect changes it. getItem and getItemId return fixed
 * values, so callers read names from their own list.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ydx.android.R;

public class FriendAddAdapter extends BaseAdapter {

	private List<String> groupNames;
	private LayoutInflater inflater;
	private int select = 0;
	/**
	 * Only stores the index; marks change once the list is redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelect(int position) {
        this.select = position;
    }
    public int getSelect() {
        return select;
    }
	public FriendAddAdapter(Context context,List<String> answr) {
		this.groupNames = answr;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return groupNames.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup pa) {
		View view = null;
		if (groupNames != null){
			String gName = groupNames.get(position);
			ViewHolder holder;
			// A fresh row is inflated and its name text and label image are looked up once, then
			// stored as the tag for reuse.
			if (convertView == null) {  
				convertView = inflater.inflate(R.layout.group_item, null);
				holder = new ViewHolder();
				holder.txName = (TextView)convertView.findViewById(R.id.tx_name);
				holder.imgStatus = (ImageView)convertView.findViewById(R.id.img_label);
				convertView.setTag(holder);  
	        }else{
	        	holder = (ViewHolder) convertView.getTag();
	        	// A recycled row without a holder tag gets one built here, so holder is never null
	        	// below.
	        	if (holder == null) {
					holder = new ViewHolder();
					holder.txName = (TextView)convertView.findViewById(R.id.tx_name);
					holder.imgStatus = (ImageView)convertView.findViewById(R.id.img_label);
					convertView.setTag(holder);  
				}
	        }
			holder.txName.setText((gName));
        	// Both branches set visibility because recycled rows keep their previous state;
        	// without the else branch a reused row could keep a stale mark.
        	if (select == position){   
           	 // mark the selected item
        		holder.imgStatus.setImageResource(R.drawable.img_chos);
           		holder.imgStatus.setVisibility(View.VISIBLE);
        	} else {
        		 holder.imgStatus.setVisibility(View.GONE);
        	}
			view = convertView;
		}
		return view;
	}
	
	public class ViewHolder {
		ImageView imgStatus;
		TextView txName;
	}
	
}
