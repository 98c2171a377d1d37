package talvevan.android.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * 列表项的载入动画：每项从右侧滑入并淡入
 */
public class CustomAnimation implements BaseAnimation {

	@Override
	public Animator[] getAnimators(View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f) };
	}
}
