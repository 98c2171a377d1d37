/*
 * List adapter that renders merchant reviews: each row shows the reviewer's name, a five-star
 * rating row, the comment text and its time. getView reuses convertView through a ViewHolder kept
 * in the view's tag, then fills the row through initSocore and setBizName.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import talvevan.android.bean.BizCommentBean;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

/**
 * 商户的评论列表
 *
 */
public class BizCommentListAdapter extends BaseAdapter {
	private List<BizCommentBean> friends = null;
	private Context mContext;
	private LayoutInflater inflater;
	
	static class ViewHolder{
		TextView tx_time;
		ImageView img_portri;
		TextView tx_name;
		TextView tx_content;

		LinearLayout ll_star_top;//星星的LinearLayout
	}
	
	public BizCommentListAdapter(List<BizCommentBean> friends, Context context) {
		this.friends = friends;
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		BizCommentBean fni = this.friends.get(position);
		ViewHolder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.biz_comment_item, null);
			holder = new ViewHolder();
			holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
			holder.img_portri = (ImageView) convertView.findViewById(R.id.img_portri);
			holder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
			holder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);
			holder.ll_star_top = (LinearLayout) convertView.findViewById(R.id.ll_star_top);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled view with no holder tag has its children looked up again and a holder
			// attached, so the next reuse finds it.
			if(holder==null){
				holder = new ViewHolder();
				holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
				holder.img_portri = (ImageView) convertView.findViewById(R.id.img_portri);
				holder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
				holder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);
				holder.ll_star_top = (LinearLayout) convertView.findViewById(R.id.ll_star_top);
				
				convertView.setTag(holder);
			}
		}
		
		if (fni != null) {
			this.initSocore(holder.ll_star_top, fni);
			this.setBizName(fni, holder);
			// Prefixing an empty string turns a null value into the text "null" instead of passing
			// null to setText.
			holder.tx_content.setText(""+fni.getServicecomment());
			holder.tx_time.setText(""+fni.getCommenttime());
		}
		return convertView;
	}
	
	/**
	 * The star row is rebuilt each time, because a recycled row still holds the previous review's
	 * stars. A null or blank score shows five empty stars. Otherwise the score is parsed as an
	 * integer, so non-digits throw NumberFormatException, and its absolute value is used. A score
	 * of 3 adds three filled stars and 5 - 3 = 2 empty ones. A score of 7 adds seven filled stars
	 * and no empty ones, because the second loop's bound is negative.
	 */
	public void initSocore(LinearLayout ll_star_top,BizCommentBean bean){
		ll_star_top.removeAllViews();
		String score = bean.getScore();
		if(score==null || score.trim().length()<=0){
			for(int i=0;i<5;i++){
				ImageView img = new ImageView(this.mContext);
				img.setImageResource(R.drawable.rating_star_none);
				ll_star_top.addView(img);
			}
		}else{
			int scor = Integer.parseInt(score);
			scor = Math.abs(scor);
			for(int i=0;i<scor;i++){
				ImageView img = new ImageView(this.mContext);
				img.setImageResource(R.drawable.rating_start_bg);
				ll_star_top.addView(img);
			}
			scor = 5 - scor;
			for(int j=0;j<scor;j++){
				ImageView img = new ImageView(this.mContext);
				img.setImageResource(R.drawable.rating_star_none);
				ll_star_top.addView(img);
			}
		}
	}
	/**
	 * Falls back to the username when the real name is null or blank. A name NumberUtil accepts as
	 * a cell phone keeps characters 0-2 and from 8 onward, so 13812345678 shows as 138*****678.
	 */
	private void setBizName(BizCommentBean bean,ViewHolder holder){
		String truename = bean.getTruename();
		if(truename==null || truename.trim().length()<1){
			truename = bean.getUsername();
		}
		if(NumberUtil.isCellPhone(truename)){
			truename = truename.substring(0, 3)+"*****"+truename.substring(8, truename.length());
		}
		holder.tx_name.setText(truename);
	}
}
