/*
 * Builds a home menu bar from the home_menuview layout and forwards clicks on its buttons to one
 * listener that the caller supplies. It keeps parts of the bar current: a new-message badge and a
 * portrait read from DBManager, a channel caption and a menu icon. It also runs a looping frame
 * animation combined with an up-and-down bob on one image. showAnim and stopAnim share the
 * animDrawable and anim_updown fields.
 */
package talvevan.android.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import talvevan.android.FriendNodeInfo;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.BaseUI;
import talvevan.android.util.Http;

import ydx.android.R;

public class HomeMenuView extends LinearLayout {

	
	/**
	 * Init runs during construction, so every view field that the other methods use is set once
	 * the constructor returns.
	 */
	public HomeMenuView(BaseUI context)
	{
		super(context);
		act = context;
		
		this.Init();
	}
	
	BaseUI act;
	private ImageView iv_search_tips;
	private ImageView iv_animview;
	private ImageView iv_search_protrait;
	private ImageView btn_menu;
	private RelativeLayout rl_voicetalk;
	public RelativeLayout rl_navi ;
    TextView tx_channel;
	OnClickListener listener;
	
	/**
	 * Every clickable child gets the same mOnClickListener, so the listener passed to
	 * setListClickListener tells the buttons apart by the id of the View it receives.
	 */
	public void Init()
	{
		addView(inflate(getContext(),	R.layout.home_menuview, null));

		this.iv_search_tips = (ImageView) this.findViewById(R.id.iv_search_tips);
		this.iv_animview = (ImageView) this.findViewById(R.id.iv_animview);
		this.tx_channel = (TextView) this.findViewById(R.id.tx_channel);
		this.rl_navi =  (RelativeLayout) this.findViewById(R.id.rl_navi);
		this.btn_menu =  (ImageView) this.findViewById(R.id.btn_menu);
		
		this.iv_search_protrait = (ImageView) this.findViewById(R.id.iv_search_protrait);
		this.iv_search_protrait.setOnClickListener(mOnClickListener);
		
		this.findViewById(R.id.iv_home_menu).setOnClickListener(mOnClickListener);
		this.iv_animview.setOnClickListener(mOnClickListener);
		this.findViewById(R.id.btn_txtalk).setOnClickListener(mOnClickListener);
		this.rl_voicetalk =  (RelativeLayout) this.findViewById(R.id.rl_voicetalk);
		rl_voicetalk.setOnClickListener(mOnClickListener);
		
		this.findViewById(R.id.etSearch).setOnClickListener(mOnClickListener);
		this.findViewById(R.id.rl_navi).setOnClickListener(mOnClickListener);
		this.findViewById(R.id.btn_menu).setOnClickListener(mOnClickListener);
		
		this.findViewById(R.id.iv_hide).setOnClickListener(mOnClickListener);
		
	}
	/**
	 * The badge is VISIBLE only while DBManager.hasNewMsg() is true, and GONE otherwise so it
	 * takes no layout space.
	 */
	public void showSearchTips()
	{
		if(DBManager.hasNewMsg())
		{
			iv_search_tips.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_search_tips.setVisibility(View.GONE);
		}

	}
	/**
	 * With no node, or an empty icon name, nothing is loaded and the previous portrait stays.
	 */
	public void updateSearchProtrait() {
		FriendNodeInfo node = DBManager.getMyNodeInfo();

		if (node != null && node.getIcon() != null && node.getIcon().length() > 0) {
			String pic = node.getIcon();
			// A name containing '+' is URL-encoded as GBK, so "a+b.jpg" becomes "a%2Bb.jpg" and
			// the plus is not read as a space. If encoding fails, the raw name is used.
			if (pic.contains("+")) {
				try {
					pic = URLEncoder.encode(pic, "gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			ImageLoader.getInstance().displayImage(Http.getBigHeadPicUrl() + pic, this.iv_search_protrait);
		}
	}
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			// Clicks that arrive before setListClickListener has been called are dropped.
			if(listener!=null)
			{
				listener.onClick(v);
			}
        }
    };

	public void setListClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	public void setMenuBtn(int backgroundResourceId) {
		// Resetting to 0 first makes the ImageView reload even when the new id equals the current
		// one.
		btn_menu.setImageResource(0);
		btn_menu.setImageResource(backgroundResourceId);
	}
	AnimationDrawable animDrawable;
	ObjectAnimator anim_updown;
	public void setChannelText(String text) {
		if(tx_channel!=null&&text!=null)
		{
			tx_channel.setText(text);
		}
		
	}
	/**
	 * Each animator is checked for null, so when nothing is running this only clears the image and
	 * background of iv_animview.
	 */
	public void stopAnim()
	{
		if(animDrawable!=null)
		{
			animDrawable.stop();    
			animDrawable = null;	 
			System.gc(); 
		}
		if(anim_updown!=null)
		{
			anim_updown.cancel();
			anim_updown.removeAllListeners();
			anim_updown = null;
		}
		iv_animview.setImageResource(0);
		iv_animview.setBackgroundResource(0);
	}
	public void showAnim() {
		// Stopping first keeps a repeated call from leaving an older infinite animator running on
		// the same view.
		stopAnim();
		
		iv_animview.setBackgroundResource(R.drawable.anim_home_menu_xe);    
		// This cast succeeds only if anim_home_menu_xe is an animation-list drawable.
		animDrawable = (AnimationDrawable) iv_animview.getBackground();    
		animDrawable.start();   
		//动画上下移动
		anim_updown = ObjectAnimator.ofFloat(iv_animview, "translationY", 
				0,-10);
		// The view moves 10 pixels up over one second, then back down, and repeats forever.
		anim_updown.setDuration(1000);
		anim_updown.setRepeatCount(ValueAnimator.INFINITE);
		anim_updown.setRepeatMode(ValueAnimator.REVERSE);
		anim_updown.start();
	}
	
	public void displayAnimView(boolean b)
	{
		if(iv_animview!=null)
		{
		if(b)
		{
		iv_animview.setVisibility(View.VISIBLE);
		
		}
		else
		{
			// INVISIBLE keeps the view's space in the layout, so the bar does not reflow.
			iv_animview.setVisibility(View.INVISIBLE);
		}
		}
	}

	public View getVoiceTalkView() {
		return rl_voicetalk;
	}
}
