package talvevan.android.util;

import android.view.animation.TranslateAnimation;

/**
 * View animations.
 */
public class AnimationUtil {

	/** A slide by the given offsets in pixels over duration milliseconds. */
	public static TranslateAnimation getTranslateAnimation(long duration, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		return animation;
	}
}
