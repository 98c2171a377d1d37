/*
 * Binds FriendNodeInfo entries to friend_item rows, each showing a masked display name, an online
 * status text and a portrait that is dimmed when the friend is offline. A null list gives a zero
 * count, a null item, id -1 and a null view. Each row reuses its ViewHolder from the view tag, and
 * every bind resets the portrait's alpha or colour filter.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

public class FriendsListAdapter extends BaseAdapter {
	/**
	 * Holds a single default portrait; every row shows imgs[0].
	 */
	private int[] imgs = { R.drawable.icon_mine_portri };
	private List<FriendNodeInfo> friends = null;
	private LayoutInflater inflater;
	
	public FriendsListAdapter(List<FriendNodeInfo> friends, Context context) {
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
	
	public View getView(final int position, View convertView, ViewGroup pa) {
		if (friends == null) {
			return null;
		}
		FriendNodeInfo fni = friends.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.imageView_item);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name_item);
			holder.tv_Status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.imageView_item);
				holder.tv_name = (TextView) convertView.findViewById(R.id.name_item);
				holder.tv_Status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			}
		}
		
		if(fni != null){
			String name ;
			// Only a null sign name falls back to the login name, and phone-like names then have
			// characters 3 to 7 masked.
			if(fni.getSignName() == null){
				name = fni.getLogin_name();
			}else{
				name = fni.getSignName();
			}
			if(NumberUtil.isCellPhone(name)){
				name = name.substring(0,3)+"*****"+name.substring(8,name.length());
			}
			holder.tv_name.setText(name);
			String onLine;
			// A null status is shown as the translated "断开" text, so it counts as offline below.
			if(fni.getOnline_status() == null){
				onLine = XWCodeTrans.doTrans("断开");
			}else{
				onLine = fni.getOnline_status();
			}
			holder.tv_Status.setText(onLine);
			holder.icon.setImageResource(imgs[0]);
			// Offline rows are dimmed with setAlpha(0.5f) on Honeycomb and later, and with a gray
			// DARKEN colour filter on earlier versions. Any status text other than the translated
			// "断开" counts as online.
			if (XWCodeTrans.doTrans("断开").equals(onLine)) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						holder.icon.setAlpha(0.5f);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						holder.icon.setColorFilter(Color.GRAY, PorterDuff.Mode.DARKEN);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					holder.icon.setAlpha(1f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					holder.icon.clearColorFilter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}
	  
	/**
	 * Caches the status text, name text and portrait view of one row.
	 */
	static class ViewHolder {
		TextView tv_Status;
		TextView tv_name;
		ImageView icon;
	}

}
