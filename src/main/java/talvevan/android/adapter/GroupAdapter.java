/*
 * Lists group names in group_item rows and shows the img_label mark only on the row whose name
 * equals curGroup. A null list gives a zero count, a null item, id -1 and a null view.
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

public class GroupAdapter extends BaseAdapter {
	/**
	 * Starts empty, so before setCurGroup is called only a group whose name is the empty string is
	 * marked; passing null marks no row.
	 */
	private String curGroup = "";
	private List<String> friends = null;
	private LayoutInflater inflater;
	
	public GroupAdapter(List<String> friends, Context context) {
		this.friends = friends;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return friends != null?friends.size() : 0;
	}

	public Object getItem(int position) {
		return friends == null ? null : friends.get(position);
	}

	public long getItemId(int position) {
		return friends == null ? -1 : position;
	}
	/**
	 * Only stores the name; the marks change when the list redraws.
	 */
	public void setCurGroup(String group){
		curGroup = group;
	}
	public View getView(final int position, View convertView, ViewGroup pa) {
		if (friends == null) {
			return null;
		}
		String fni = friends.get(position);
		ViewHolder holder;
		if (convertView == null) {  
			convertView = inflater.inflate(R.layout.group_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView)convertView.findViewById(R.id.tx_name);
			holder.tv_Status = (ImageView)convertView.findViewById(R.id.img_label);
			convertView.setTag(holder);  
        }else{
        	holder = (ViewHolder) convertView.getTag();
        	if (holder == null) {
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tx_name);
				holder.tv_Status = (ImageView)convertView.findViewById(R.id.img_label);
				convertView.setTag(holder);  
			}
        }
        
		// Concatenating with "" turns a null entry into the text "null".
		holder.tv_name.setText(""+fni);
		// Both branches set visibility because recycled rows keep their previous state.
		if(curGroup != null && curGroup.equals(fni)){
			holder.tv_Status.setVisibility(View.VISIBLE);
		}else{
			holder.tv_Status.setVisibility(View.GONE);
		}
		return convertView;
	}
	  
	static class ViewHolder {
		ImageView tv_Status;
		TextView tv_name;
	}

}
