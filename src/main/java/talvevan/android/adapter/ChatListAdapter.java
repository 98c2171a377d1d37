/*
 * Quick-adapter binding for the recent-chat list. convert fills each row with the last message
 * time as HH:mm, an unread badge hidden at zero, and the contact's name with phone-like names
 * masked. It also shows a preview where voice, image, file, location and merchant messages become
 * bracketed labels and other text goes through the shared parser. showIcon loads the avatar from
 * Http.getHeadPicUrl() or uses a default portrait, then sets alpha or a color filter from the
 * status string it receives.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.util.Http;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.Util;

import ydx.android.R;

public class ChatListAdapter extends BaseQuickAdapter<FriendNodeInfo>{
	private Context mContext;
	
	public ChatListAdapter(Context context, int layoutResId, List<FriendNodeInfo> data) {
		super(layoutResId, data);
		mContext = context;
		
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, FriendNodeInfo fni) {
		if(fni!=null){
			String content = fni.getRecentChat();
			// getLastTime must be a numeric string; Long.parseLong throws NumberFormatException on
			// null or non-digits.
			String time = Util.toDayTime(Long.parseLong(fni.getLastTime()),"HH:mm");
			baseViewHolder.setText(R.id.tv_time, time);
			
			ImageView icon = baseViewHolder.getView(R.id.iv_friendhead);
			// The status here is the literal "在线"; showIcon compares it against
			// XWCodeTrans.doTrans("断开") to choose dimmed or normal styling.
			this.showIcon(fni, icon,"在线");
			
			int count = fni.getUnread();
			TextView tv_tipscount = baseViewHolder.getView(R.id.tips_count);
			if (count > 0) {
				tv_tipscount.setVisibility(View.VISIBLE);
				tv_tipscount.setText(count + "");
			} else {
				tv_tipscount.setVisibility(View.GONE);
			}
			
			String name;
			// Only a null sign name falls back to the login name; an empty one is shown as is.
			// Masking keeps characters 0-2 and from 8 onward, so 13812345678 shows as 138*****678.
			if(fni.getSignName()==null){
				name = fni.getLogin_name();
			}else{
				name = fni.getSignName();
			}
			if(NumberUtil.isCellPhone(name)){
				name = name.substring(0, 3)+"*****"+name.substring(8, name.length());
			}
			baseViewHolder.setText(R.id.tv_friend_name, name);
			
			if(content!=null){
				TextView tv_content = baseViewHolder.getView(R.id.tv_friend_content);
				// Checks run in order, so text holding several markers gets the first matching
				// label. Plain text is set only when XWDataCenter.xwDC exists; otherwise the text
				// is left unchanged.
				if(content.contains("(:voice)")){
					tv_content.setText("[语音]");
				}else if(content.contains("(:image)")){
					tv_content.setText("[图片]");
				}else if(content.contains("(:file)")){
					tv_content.setText("[文件]");
				}else if(content.contains("位置信息:")){
					tv_content.setText("[位置]");
				}else if(content.contains("商家信息:")){
					tv_content.setText("[商家]");
				}else{
					if(XWDataCenter.xwDC!=null){
						tv_content.setText(XWDataCenter.xwDC.parser.replace(content, mContext));
					}
				}
			}
		}
	}

	/**
	 * An icon name containing "+" is URL-encoded with GBK, which turns the plus into %2B. If that
	 * encoding throws, the raw name is kept. The result is appended to Http.getHeadPicUrl().
	 */
	private void showIcon(FriendNodeInfo fni, final ImageView icon, final String status){
		if (fni.getIcon() != null && fni.getIcon().length() > 0) {

			String pic = fni.getIcon();
			if (pic.contains("+")) {
				try {
					pic = URLEncoder.encode(pic, "gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			ImageLoader.getInstance().displayImage(
					Http.getHeadPicUrl() + pic,
					icon, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On failure the default portrait is shown, then dimmed or restored
							// the same way as after a successful load.
							icon.setImageResource(R.drawable.icon_mine_portri);
							if (XWCodeTrans.doTrans("断开").equals(status)) {
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
									try{
										icon.setAlpha(0.5f);
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}else{
									try{
										icon.setColorFilter(Color.GRAY,PorterDuff.Mode.DARKEN);
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}else{
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
									try{
										icon.setAlpha(1.0f);
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}else{
									try{
										icon.clearColorFilter();
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}
						}
						
						@Override
						public void onLoadingComplete(String arg0, View view,
								Bitmap arg2) {
						    // The look is set again on every completion because the view may be a
						    // recycled row carrying another contact's alpha or filter.
						    ImageView v = (ImageView) view;
							if (XWCodeTrans.doTrans("断开").equals(status)) {
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
									try{
										v.setAlpha(0.5f);
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}else{
									try{
										v.setColorFilter(Color.GRAY,PorterDuff.Mode.DARKEN);
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}else{
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
									try{
										v.setAlpha(1.0f);
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}else{
									try{
										v.clearColorFilter();
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}else{
			// With no icon name, the default portrait gets the same status styling at once,
			// without any loading.
			icon.setImageResource(R.drawable.icon_mine_portri);
			if (XWCodeTrans.doTrans("断开").equals(status)) {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					try{
						icon.setAlpha(0.5f);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					try{
						icon.setColorFilter(Color.GRAY,PorterDuff.Mode.DARKEN);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					try{
						icon.setAlpha(1.0f);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					try{
						icon.clearColorFilter();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
