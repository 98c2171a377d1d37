package talvevan.android.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * Load animation of the list items: each item slides in from the right while it fades in.
 */
public class CustomAnimation implements BaseAnimation {

	@Override
	public Animator[] getAnimators(View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f) };
	}
}
