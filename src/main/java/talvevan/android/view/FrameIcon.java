/*
 * Shows a frame-by-frame animation drawable as an ImageView icon. Both constructors load the
 * drawable, and startRotate reloads it before restarting it, so the animation always begins from
 * its first frame.
 */
package talvevan.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ydx.android.R;

public class FrameIcon extends ImageView {

	public FrameIcon(Context context) {
		super(context);

		initView();
		initData();
	}

	public FrameIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
		initData();
	}

	/**
	 * Stopping before starting makes a running animation restart rather than continue; the cast
	 * needs the amp drawable to be an AnimationDrawable.
	 */
	public void startRotate() {
		initView();
		final AnimationDrawable anim = (AnimationDrawable) getDrawable();
		anim.stop();
		anim.start();
	}

	public void stopRotate() {
		final AnimationDrawable anim = (AnimationDrawable) getDrawable();
		anim.stop();
	}

	public void initView() {
		setImageResource(R.drawable.amp);
	}

	public void initData() {
	}
}
