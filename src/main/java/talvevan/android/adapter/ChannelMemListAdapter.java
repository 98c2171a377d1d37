/*
 * List adapter for a group's members. Each row shows a display name and a fixed default portrait.
 * The portrait is dimmed when the member's status equals XWCodeTrans.doTrans("断开"). A delete
 * button appears only after setCreater(true), and it passes the member to
 * ChannelDetailUI.showDelDlg when the adapter's context is that screen.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.ui.ChannelDetailUI;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

/**
 * 群成员Adapter
 *
 */
public class ChannelMemListAdapter extends BaseAdapter {
	private int imgs[] = { R.drawable.icon_mine_portri };

	private List<FriendNodeInfo> friends = null;
	private Context context = null;
	private LayoutInflater inflater;
	
	static class ViewHolder{
		ImageView icon;
		TextView tv_name;
		ImageView img_opera;//删除按钮
	}
	
	public ChannelMemListAdapter(List<FriendNodeInfo> friends, Context context) {
		this.friends = friends;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Read on every getView, so rows already on screen change only after the adapter is notified
	 * that its data changed.
	 */
	private boolean isCreater = false;
	public void setCreater(boolean istrue){
		this.isCreater = istrue;
	}

	@Override
	public int getCount() {
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends == null ? null : friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return friends == null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(this.friends==null){
			return null;
		}
		final FriendNodeInfo fni = this.friends.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.channel_friend_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView_item);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name_item);
			holder.img_opera = (ImageView) convertView.findViewById(R.id.img_opera);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			if(holder==null){
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView_item);
				holder.tv_name = (TextView) convertView.findViewById(R.id.name_item);
				holder.img_opera = (ImageView) convertView.findViewById(R.id.img_opera);
				convertView.setTag(holder);
			}
		}
		
		if (fni != null) {
			String name = fni.getSignName();
			// The name falls back from the sign name to the login name, and to an empty string
			// when both are missing, so it is never null past this point.
			if (name == null || name.trim().length() < 1) {
				if(fni.getLogin_name()==null){
					name = "";
				}else{
					name = fni.getLogin_name();
				}
			}
			if (NumberUtil.isCellPhone(name)) {
				// Masks a phone-like name by keeping characters 0-2 and from 8 onward: 13812345678
				// becomes 138*****678.
				name = name.substring(0, 3) + "*****"
						+ name.substring(8, name.length());
			}

			holder.tv_name.setText(name);
			if(isCreater){
				holder.img_opera.setClickable(true);
				holder.img_opera.setVisibility(View.VISIBLE);
				// A new listener is set on each bind, so a recycled row deletes the member it
				// currently shows.
				holder.img_opera.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if(context!=null && context instanceof ChannelDetailUI){
							((ChannelDetailUI) context).showDelDlg(fni);
						}
					}
				});
			}else{
				holder.img_opera.setVisibility(View.GONE);
			}
			
			String status;
			// A null status is replaced by XWCodeTrans.doTrans("断开"), so such members get the
			// dimmed icon.
			if(fni.getOnline_status()==null){
				status = XWCodeTrans.doTrans("断开");
			}else{
				status = fni.getOnline_status();
			}

			holder.icon.setImageResource(imgs[0]);
			if (XWCodeTrans.doTrans("断开").equals(status)) {
				// Both branches set the icon's look explicitly, because a recycled row keeps its
				// old alpha or filter. API 11 and later use view alpha; older versions use a gray
				// darken filter instead.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					try{
						holder.icon.setAlpha(0.5f);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					try{
						holder.icon.setColorFilter(Color.GRAY,PorterDuff.Mode.DARKEN);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					try{
						holder.icon.setAlpha(1.0f);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					try{
						holder.icon.clearColorFilter();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
		return convertView;
	}

}
