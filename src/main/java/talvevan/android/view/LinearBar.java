/*
 * Lays out a horizontal bar of IconTextView items, built from arrays of icon ids and titles, and
 * makes it act like a tab bar. Clicking an item disables it, which its state colours draw as
 * selected, re-enables the previously clicked item and reports the position to an
 * AdapterView.OnItemClickListener. Background, text colours and spacing are applied only as items
 * are created, so set them before setAdapter. The icon of the last title-less item can run a frame
 * animation.
 */
package talvevan.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ydx.android.R;

public class LinearBar extends LinearLayout {
	/**
	 * A value of 0 means the items get no background.
	 */
	private int mBackgroundResourceId = 0;
	private int[] mTextColors = null;
	/**
	 * A null value means no item starts selected.
	 */
	private Integer mDefaultDisablePosition = null;
	private AdapterView.OnItemClickListener mItemClickListener;
	private Rect mMagin = null;
	/**
	 * This is the item currently disabled as selected; it is re-enabled on the next selection.
	 */
	public View mPreView;
	/**
	 * This is the icon of the most recently added item that has no title, and it is the target of
	 * the animation.
	 */
	public ImageView imgAnim;
	public int page = 0;
	public LinearBar(Context context) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public LinearBar(Context context,  AttributeSet attrs) {
		super(context,  attrs);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}


	public void setDefaultDisable(int position) {
		// Only the first call takes effect; later positions are ignored.
		if (mDefaultDisablePosition==null ){
			mDefaultDisablePosition = position;
		}
	}



	public void setHorizontalSpacing(int pixel) {
		// Half goes on each side, so adjacent items end up the full amount apart: 20 px gives 10
		// on each side and 20 between items.
		int margin = pixel / 2;
		mMagin = new Rect(margin,0,margin,0);
	}

	
	public void setAdapter( int backgroundResourceId,int[] imagesId) {
		setAdapter(backgroundResourceId, imagesId,null);
	}
	

	public void setAdapter(int backgroundResourceId,String[] titles) {
		setAdapter( backgroundResourceId,null, titles);
	}
	
	public void setAdapter(int backgroundResourceId,int[] imagesId,String[] titles){
		mBackgroundResourceId = backgroundResourceId;
		this.removeAllViews();
		if (imagesId!=null&&titles!=null){
			// The item count comes from imagesId, so titles must be at least that long. A null or
			// empty title gives an icon-only item.
			int sum = imagesId.length; 
			for (int i = 0; i < sum; i++) {
				if (titles[i]!=null&&titles[i].length()>0)
					addView(imagesId[i], titles[i]);
				else {
					addView(imagesId[i],null);
				}
			}
		}else {
			if (imagesId!=null){
				for(int item: imagesId){
					addView(item,null);
				}
			} else if (titles!=null){
				// With neither array set, the bar stays empty.
				for(String item: titles){
					addView(null,item);
				}
			}
		}
		
		if (isDefaultDisableSeted()){
			setClickedViewDisable(this.getChildAt(mDefaultDisablePosition));
		}
		// This gives every child a click listener that does the same work as the one addView
		// attached.
		initAction();
	}
	
	private void initAction() {
		int sum = getChildCount();
		for (int i = 0; i < sum; i++) {
			final int p = i;
			final View view = this.getChildAt(p);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setClickedViewDisable(view);
					if (mItemClickListener != null) {
						// The callback gets a null parent, the item, its position and its view id.
						mItemClickListener.onItemClick(null, view, p, view.getId());
					}
				}
			});

		}
	}
	
	/**
	 * This is public so single items can be appended, each styled from the fields as they are at
	 * that moment.
	 */
	public void addView(Integer imageResourceId,String title){
		

		IconTextView iconTextView = new IconTextView(this.getContext(),imageResourceId, title);
		if (mBackgroundResourceId > 0) {
			iconTextView.setBackgroundResource(mBackgroundResourceId);
		}
		if (mTextColors != null) {
			iconTextView.setTextColor(mTextColors);
		}
		
		if(mMagin!=null) 
		{
			iconTextView.setMagin(mMagin);
		}
		if(title == null)
			imgAnim = iconTextView.getIconView();
		
		this.addView(iconTextView);

		// The new item's index is the child count minus one, and it is also stored as its tag.
		final int p = this.getChildCount() - 1;
		final View view = this.getChildAt(p);
		view.setTag(Integer.valueOf(p));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClickedViewDisable(view);
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(null, view, p,view.getId());
				}
			}
		});

		if (mDefaultDisablePosition!=null && p == mDefaultDisablePosition) {
			setClickedViewDisable(view);
		}
	}

	
	private boolean isDefaultDisableSeted() {

		return mDefaultDisablePosition!=null;
	}
	public void setClickedViewDisable(View v) {
		if(mPreView!=null)
		{
			// Clicking the already selected item again keeps it disabled.
			if(v!=mPreView)
			mPreView.setEnabled(true);
		}
		v.setEnabled(false);
		mPreView = v;

	}

	/**
	 * Returns the third child, or null when there are fewer than three.
	 */
	public View getAnimView() {
		return this.getChildAt(2);
	}
	public void setClickedViewDisable(int position) {
		setClickedViewDisable(this.getChildAt(position));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	public void setTextColors(int state_Normal,int state_disable) {
		// The order is normal, then disabled, matching the state order in
		// IconTextView.setTextColor.
		int[] colors = { state_Normal, state_disable};
		mTextColors = colors;

	}
	
	public int[] getTextColors(){
		return mTextColors;
	}

	public void setChildBackgroundResource(Integer backgroundResourceId) {
		mBackgroundResourceId = backgroundResourceId;
	}


	/**
	 * The item is re-enabled, but mPreView still points to it.
	 */
	public void clearDisableView() {
		if(mPreView!=null)
		{
			mPreView.setEnabled(true);
		}
	}
	
	AnimationDrawable animDrawable;
	public void stopAnim() {
		if (animDrawable != null) {
			animDrawable.stop();
			animDrawable = null;
			System.gc();
		}
	}
	
	public void showAnim() {
		stopAnim();
		// imgAnim must be set, which requires some item without a title. The image is cleared so
		// the animated background shows through.
		imgAnim.setImageResource(0);
		imgAnim.setBackgroundResource(0);
		imgAnim.setBackgroundResource(R.drawable.anim_home_menu_xe);
		animDrawable = (AnimationDrawable) imgAnim.getBackground();
		animDrawable.start();

	}
	
	public void displayAnimView(boolean b) {
		if (imgAnim != null) {
			if (b) {
				imgAnim.setVisibility(View.VISIBLE);

			} else {
				// INVISIBLE keeps the icon's space, so the item does not resize.
				imgAnim.setVisibility(View.INVISIBLE);
			}
		}
	}
}
