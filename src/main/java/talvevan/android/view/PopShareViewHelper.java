/*
 * Shows a full-screen popup that dims the screen and slides up a bottom grid of fixed share
 * targets, passing item taps to a listener given by the caller. The constructor only stores the
 * context, anchor and listener. The first show() builds the grid, its white bottom-aligned
 * wrapper, the translucent container and the PopupWindow, and later calls reuse them. Tapping the
 * dimmed area around the grid dismisses the window, and release() dismisses it and clears the view
 * references.
 */
package talvevan.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevan.android.ui.BaseUI;

import ydx.android.R;

/**
 * 底部弹出的分享面板
 */
public class PopShareViewHelper {
	/**
	 * context
	 */
	private BaseUI mContext;
	/**
	 * 弹出窗口依附的view
	 */
	protected View mAnchorView;
	/**
	 * 分享内容的view
	 */
	protected RelativeLayout mContainerView;
	/**
	 * 分享窗口
	 */
	protected PopupWindow mShareWindow;
	/**
	 * 列表显示动画
	 */
	private Animation enterAnimation;
	/**
	 * 列表
	 */
	private GridView grid;
	/**
	 * 内容view
	 */
	private LinearLayout layoutGrid;
	/**
	 * listener
	 */
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param view
	 * @param onItemClickListener
	 */
	public PopShareViewHelper(BaseUI context, View view, AdapterView.OnItemClickListener onItemClickListener) {
		// No views are built here; they are created on the first show(), so the listener passed
		// now is the one every grid item click goes to.
		this.mContext = context;
		this.mAnchorView = view;
		this.onItemClickListener = onItemClickListener;
	}
	/**
	 * 分享目标列表
	 */
	private static ShareTarget[] shareTargets = new ShareTarget[] { new ShareTarget("e道好友", R.drawable.icon_share_wc),
			new ShareTarget("当前频道", R.drawable.icon_channel_group), new ShareTarget("微信", R.drawable.bili_socialize_wechat),
			new ShareTarget("朋友圈", R.drawable.bili_socialize_wxcircle), new ShareTarget("QQ", R.drawable.bili_socialize_qq_on) };
	/**
	 * 创建window
	 */
	private void createShareWindowIfNeed() {
		// 如果没有window，创建window
		if (null == mShareWindow) {
			grid = createShareGridView(mContext, onItemClickListener);
			layoutGrid = new LinearLayout(mContext);
			layoutGrid.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// These LinearLayout params are replaced a few lines below. Because the wrapper's
			// parent is a RelativeLayout, the bottom-aligned RelativeLayout params are the ones
			// that take effect.
			layoutGrid.setLayoutParams(llParams);
			layoutGrid.addView(grid);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutGrid.setLayoutParams(layoutParams);

			mContainerView = new RelativeLayout(mContext);
			mContainerView.setBackgroundColor(mContext.getResources().getColor(R.color.bili_socialize_black_trans));
			RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContainerView.setLayoutParams(containerLayoutParams);
			mContainerView.addView(layoutGrid);
			// Taps on the translucent area around the grid reach this listener and close the
			// window. Taps on grid items are handled by the grid's item click listener instead.
			mContainerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// MATCH_PARENT in both directions makes the window cover the whole screen so the
			// dimmed background shows. Passing true makes it focusable, so it takes touches and
			// key events while open.
			mShareWindow = new PopupWindow(mContainerView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mShareWindow.setOutsideTouchable(true);
			// -1 selects the platform's default window animation. The grid's slide-in comes
			// separately from showEnterAnimation().
			mShareWindow.setAnimationStyle(-1);
		}
	}
	/**
	 * 设置列表数据
	 * 
	 * @param context
	 * @return
	 */
	private GridView createShareGridView(Context context, AdapterView.OnItemClickListener onItemClickListener) {
		GridView grid = new GridView(context);
		// Resource id 0 is never inflated because getView is overridden. Each call inflates a
		// fresh item view and fills it from the ShareTarget at that position.
		ListAdapter listAdapter = new ArrayAdapter<ShareTarget>(context, 0, shareTargets) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_socialize_shareboard_item,
						parent, false);
				// Clearing the item background lets the grid's selector drawable, set below, show
				// as the press highlight.
				view.setBackgroundDrawable(null);
				ImageView imageView = (ImageView) view.findViewById(R.id.bili_socialize_shareboard_image);
				TextView textView = (TextView) view.findViewById(R.id.bili_socialize_shareboard_pltform_name);
				PopShareViewHelper.ShareTarget shareTarget = getItem(position);
				imageView.setImageResource(shareTarget.iconId);
				textView.setText(shareTarget.title);
				return view;
			}
		};
		// AUTO_FIT with a fixed column width fits as many columns as the width allows, and
		// STRETCH_COLUMN_WIDTH spreads the leftover space across them. For example, with 1080px of
		// width and a 200px column there are 5 columns, and the remaining 80px is shared among
		// them.
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		Resources resources = context.getResources();
		grid.setColumnWidth(resources.getDimensionPixelSize(R.dimen.bili_socialize_shareboard_size));
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		grid.setSelector(R.drawable.bili_socialize_selector_item_background);
		grid.setAdapter(listAdapter);
		grid.setOnItemClickListener(onItemClickListener);
		return grid;

	}
	/**
	 * 将列表显示
	 */
	public void show() {
		// The window is shown only if it is not already showing and an anchor exists. The enter
		// animation runs either way, so calling show() on an open panel replays the slide-in.
		createShareWindowIfNeed();
		if (!mShareWindow.isShowing() && mAnchorView != null) {
			// The anchor only supplies the window token and offsets are 0, because the
			// MATCH_PARENT window fills the screen.
			mShareWindow.showAtLocation(mAnchorView, Gravity.BOTTOM, 0, 0);
		}
		showEnterAnimation();
	}
	/**
	 * 加载动画
	 */
	private void showEnterAnimation() {
		// The animation is loaded once and cached for later shows.
		if (null == enterAnimation) {
			enterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.socialize_shareboard_animation_in);
		}
		// setAnimation attaches the animation without starting it. start() then makes it run from
		// the next drawn frame, beginning again from the start on each show.
		layoutGrid.setAnimation(enterAnimation);
		enterAnimation.start();
	}
	/**
	 * 将列表隐藏
	 */
	public void dismiss() {
		if (mShareWindow != null) {
			// Before the first show() the window is null, so this does nothing.
			mShareWindow.dismiss();
		}
	}
	/**
	 * 销毁help
	 */
	public void release() {
		// The window is dismissed before its reference is cleared. The item click listener is
		// kept.
		dismiss();
		mContext = null;
		mAnchorView = null;
		mShareWindow = null;
		grid = null;
		enterAnimation = null;
		layoutGrid = null;
	}
	/**
	 * ShareTarget实体，包括名称和图标
	 */
	public static class ShareTarget {
		public int iconId;
		public String title;

		/**
		 * Arguments come in the order title then icon resource id.
		 */
		public ShareTarget(String title, int iconId) {
			this.iconId = iconId;
			this.title = title;
		}
	}
}
