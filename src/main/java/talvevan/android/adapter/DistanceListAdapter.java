/*
 * Binds a list of DistanceBean entries to distance_item rows, each showing a 1-based rank, the
 * distance in kilometres, an avatar and a display name. getCount, getItem and getItemId treat a
 * null list as empty, and getView returns null in that case. getView reuses recycled rows through
 * the ViewHolder kept in the view tag and then fills every field from the bean. The avatar is
 * fetched asynchronously by ImageLoader, and its listener writes into the captured ImageView once
 * loading ends.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

import talvevan.android.bean.DistanceBean;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

public class DistanceListAdapter extends BaseAdapter {
	private List<DistanceBean> friends = null;
	private LayoutInflater inflater;
	
	public DistanceListAdapter(List<DistanceBean> friends, Context context) {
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
		DistanceBean fni = friends.get(position);
		ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once. The holder is stored as
		// the tag so that later recycles of this row skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.distance_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.name_item);
			
			holder.icon = (ImageView)convertView.findViewById(R.id.img_portri);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tx_count);
			holder.tv_index = (TextView) convertView.findViewById(R.id.tx_index);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled view that carries no holder tag gets one built here, so the code below
			// can always dereference holder.
			if (holder == null) {
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.name_item);
				
				holder.icon = (ImageView)convertView.findViewById(R.id.img_portri);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tx_count);
				holder.tv_index = (TextView) convertView.findViewById(R.id.tx_index);
				convertView.setTag(holder);
			}
		}
		
		if(fni != null){
			// The rank is position plus one, so the first row reads 1.
			holder.tv_index.setText(""+(position+1));
			String distanceStr = "0.0km";
			// The raw distance must parse with Double.parseDouble. It is scaled by 0.001 and
			// formatted to one decimal, so "1234" becomes 1.234 and is shown as "1.2km". A null or
			// blank value keeps the "0.0km" default.
			if(fni.getDistance() != null && fni.getDistance().trim().length()>0){
				double distance = Double.parseDouble(fni.getDistance())*0.001;
				DecimalFormat df = new DecimalFormat("0.0");
				distanceStr = df.format(distance)+"km";
			}
			holder.tv_distance.setText(distanceStr);
			String iconPath = fni.getIconname();
			final ImageView iconView = holder.icon;
			// The icon name is appended to Http.getHeadPicUrl() to form the full image address.
			// Without a name, the default portrait is set directly and no request is made.
			if(iconPath != null && iconPath.trim().length()>0){
                iconPath = Http.getHeadPicUrl()+iconPath;
				Log.e("", "pic path" + iconPath);
				ImageLoader.getInstance().displayImage(iconPath, iconView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// On failure the default portrait replaces whatever the recycled view was
						// still showing.
						iconView.setImageResource(R.drawable.icon_mine_portri);
						Log.e("dis","distance onLoadingFailed");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Log.e("dis","distance onLoadingComplete");
						// A loaded bitmap is passed through ImageUtils.getRoundedCornerBitmap
						// before it is set on the captured view.
						if (loadedImage != null) {
							iconView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(loadedImage));
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {Log.e("dis","distance onLoadingCancelled");}
				});
			}else{
				holder.icon.setImageResource(R.drawable.icon_mine_portri);
			}

			String name = fni.getNickname();
			// A missing or blank nickname falls back to the user number.
			if(name == null || name.trim().length() < 1){
				name = fni.getUsernumber();
			}
			// When NumberUtil.isCellPhone accepts the name, characters 3 to 7 are replaced by five
			// asterisks; for an 11-character number the first three and last three characters stay
			// visible.
			if(NumberUtil.isCellPhone(name)){
				name = name.substring(0,3)+"*****"+name.substring(8,name.length());
			}
			holder.tv_name.setText(name);
		}
		return convertView;
	}
	  
	/**
	 * Caches the four child views of one row so recycling avoids repeated lookups.
	 */
	static class ViewHolder {
		TextView tv_index;
		TextView tv_distance;
		TextView tv_name;
		ImageView icon;
	}

}
