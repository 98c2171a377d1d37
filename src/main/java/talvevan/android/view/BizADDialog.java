/*
 * Shows a timed advertisement popup for a nearby business. The bean constructor inflates the
 * layout and fills the name, description and star rating from the bean. It also reads a greeting
 * aloud through SpeekUtil and loads the business picture into the image view in the background. A
 * Handler countdown starts at once from init, updates a seconds label every 1.5 seconds and closes
 * the dialog when it runs out. Tapping the close icon closes the dialog; tapping the content area
 * opens the store page in WebUI and then closes it.
 */
package talvevan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinex.util.SpeekUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.ui.WebUI;

import ydx.android.R;

public class BizADDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener{
	
	private LayoutInflater inflater;
	private Context context;
	private OnCancel canelListener;
	private TextView tx_desc;
	private LinearLayout ll_comment_score;
	private TextView adTitle;
	private ImageView ad_view;
	private BizNearbyBean adBean;
	private TextView tx_count;
	/**
	 * Seconds left on the countdown label; mHandler decrements it from 10.
	 */
	private int count = 10;
	private DisplayImageOptions imageOp;
	
	// Counts down the seconds shown, closing the dialog when it runs out
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// init sends message 1 at once, so the labels 10 down to 0 appear 1.5 s apart.
				// When count is -1, the next message, about 16.5 s after the start, calls closeDlg
				// instead of rescheduling, which ends the loop.
				if(count > -1){
					tx_count.setText(count + "秒");
					count--;
					sendEmptyMessageDelayed(1, 1500);
				}else{
					closeDlg();
				}
			}
		};
	};
	
	public BizADDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	/**
	 * init runs during construction, so speech, image loading and the countdown all begin before
	 * show is called.
	 */
	public BizADDialog(Context context, BizNearbyBean adBean) {
		super(context, R.style.InputDialogTheme);
		this.context = context;
		this.adBean = adBean;
		init();
	}
	
	public BizADDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	private void init(){
		inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.biz_ad_layout, null);
		adTitle = (TextView)rootView.findViewById(R.id.tx_title);
		ad_view = (ImageView)rootView.findViewById(R.id.ad_view);
		tx_desc = (TextView)rootView.findViewById(R.id.tx_desc);
		ll_comment_score = (LinearLayout)rootView.findViewById(R.id.ll_comment_score);
		tx_count = (TextView)rootView.findViewById(R.id.tx_count);
		
		setViewData(adBean);
		setContentView(rootView);
		rootView.findViewById(R.id.input_wrapper).setOnClickListener(this);
		rootView.findViewById(R.id.img_close).setOnClickListener(this);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setBackgroundDrawableResource(R.color.transparent);
		setOnDismissListener(this);
		mHandler.sendEmptyMessage(1);
	}
	
	private void setViewData(BizNearbyBean bean){
		if(bean != null){
			
			// The spoken text joins the business name, a fixed greeting and the service intro.
			String text = bean.getBusinessname() + ",祝您平安!欢迎您的光临!" + bean.getServiceintro();
			SpeekUtil.getInstance(MainApplication.getInstance()).play(text, null);
			adTitle.setText(bean.getBusinessname());
			tx_desc.setText(bean.getServiceintro());
			// The average score becomes a string here and is parsed back to an int in initTopStar.
			String score = bean.getAverScore() + "";
			initTopStar(score);
			String idPic = bean.getPic_url();
			// With no picture name, the image view keeps what its layout supplies; otherwise the
			// name is appended to a fixed base address.
			if(!TextUtils.isEmpty(idPic)){
				initImageOP();
				ImageLoader.getInstance().loadImage("http://shop.example/" + idPic, imageOp, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Clears any resource image before showing the downloaded bitmap; the
						// other loading callbacks do nothing.
						ad_view.setImageResource(0);
						ad_view.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}});
			}
		}
	}
	
	private void initTopStar(String score){
		// The row is rebuilt from scratch, so repeated calls do not append extra stars.
		ll_comment_score.removeAllViews();
		int scor = 0; 
		if(score != null && score.trim().length() > 0){
			scor = Integer.parseInt(score);
			// Draws |score| filled stars, then 5 minus that many empty ones. A score of 3 gives 3
			// filled and 2 empty; a score above 5 gives only filled stars, because the second loop
			// bound is negative. A blank string leaves the row empty.
			scor = Math.abs(scor);
			for (int i = 0; i < scor; i++) {
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.rating_start_bg);
				ll_comment_score.addView(img);
			}
			scor = 5 - scor;
			for (int i = 0; i < scor; i++) {
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.rating_star_none);
				ll_comment_score.addView(img);
			}
		}
	}
	
	private void initImageOP() {
		// The options are built once and reused. A missing URI and a failed load map to the same
		// drawable, and images are cached both in memory and on disk.
		if (imageOp == null) {
			imageOp = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_mine_portri)
					.showImageOnFail(R.drawable.icon_mine_portri)
					.resetViewBeforeLoading(false).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			closeDlg();
			break;
		case R.id.input_wrapper:
			openDetail(adBean);
			break;
		// Cancel calls canelListener after dismissing, when one is set; confirm only dismisses.
		case R.id.dialog_cancel:
			dismiss();
			if(canelListener != null){
				canelListener.onCancel();
			}
			break;
		case R.id.dialog_confirm:
			dismiss();
			break;
		}
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	public void closeDlg(){
		// Acts only while the dialog is showing, and removes the pending countdown message so it
		// cannot fire after dismissal; when not showing, it leaves any pending message in place.
		if(isShowing()){
			mHandler.removeMessages(1);
			dismiss();
		}
	}
	
	private void openDetail(BizNearbyBean bean){
		if(bean != null){
			// The store page is addressed by the bean's id; the dialog still closes when bean is
			// null.
			String url = "http://shop.example//wap/index.php?ctl=store&data_id="+bean.getId();
			WebUI.openWeb(context, url, false, false);
		}
		closeDlg();
	}
	
	public interface OnCancel{
		public void onCancel();
	}
	
	public interface OnConfirmListener{
		public void onConfirm(String[] values);
	}
}
