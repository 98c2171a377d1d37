/*
 * Builds, in code, a vertical centred item with an icon above a small caption. Either part is
 * hidden when its constructor argument is null. The enabled state is passed down to both children,
 * and the caption colour follows it through a two-state ColorStateList, so disabling the item
 * switches the text to the second colour.
 */
package talvevan.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconTextView extends LinearLayout
{

	public IconTextView(Context context)
	{
		super(context);
		initView();
	}

	public ImageView mImageView;
	public TextView mTextView;

	public IconTextView(Context context, Integer imageResourceId, String title)
	{
		super(context);
		initView();
		// A null image id or a null title hides that child with GONE, so a caption-only or
		// icon-only item centres the remaining child alone.
		if (imageResourceId != null)
		{
			mImageView.setImageResource(imageResourceId);
		}
		else
		{
			mImageView.setVisibility(GONE);
		}

		if (title != null)
		{
			mTextView.setText(title);
		}
		else
		{
			mTextView.setVisibility(GONE);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener mOnClickListener)
	{
		super.setOnClickListener(mOnClickListener);
		// Giving the image the same listener makes the icon itself clickable with the same handler
		// as the whole item.
		mImageView.setOnClickListener(mOnClickListener);
	}

	public void setMagin(Rect rect)
	{
		// Weight 1 with MATCH_PARENT makes items share the row's width equally. These params
		// replace the ones set in initView.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

		params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		setLayoutParams(params);
	}

	public void initView()
	{
		mImageView = new ImageView(getContext());
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mTextView = new TextView(getContext());
		// setTextSize with a plain number uses scaled pixels, so this is 10 sp.
		mTextView.setTextSize(10);
		mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		setLayoutParams(params);

		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		addView(mImageView);
		addView(mTextView);
		setSytle0();
	}

	public void setSytle0()
	{
		// These are the default pair: the first colour is for enabled text and the second for the
		// fallback state.
		int[] colors =
		{ 0xff9e9e9e, 0xff2c99ff };
		setTextColor(colors);
	}

	/**
	 * colors needs one entry per state set, in the same order. ColorStateList takes the first set
	 * that matches. An enabled item gets colors[0]. A disabled plain TextView is not checkable, so
	 * it falls through to colors[1].
	 */
	public void setTextColor(int[] colors)
	{
		int[][] states = new int[][]
		{ new int[]
		{ android.R.attr.state_enabled }, // enabled
		new int[]
		{ -android.R.attr.state_checkable } // not checkable
		};
		mTextView.setTextColor(new ColorStateList(states, colors));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Passing the state down lets the children's state-based colours and drawables change
		// along with the item.
		super.setEnabled(enabled);
		mImageView.setEnabled(enabled);
		mTextView.setEnabled(enabled);
	}

	public ImageView getIconView()
	{
		return mImageView;
	}

}
