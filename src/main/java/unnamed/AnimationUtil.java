package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Starts the simple view animations the shelf uses. Distances are in pixels, scales are factors
 * about the view's centre, and the listener may be null.
 */
public class AnimationUtil {

	public static void translate(View view, float fromX, float toX, float fromY, float toY,
			long duration, boolean fillAfter, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		start(view, animation, duration, fillAfter, listener);
	}

	public static void scale(View view, float fromX, float toX, float fromY, float toY,
			long duration, boolean fillAfter, Animation.AnimationListener listener) {
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		start(view, animation, duration, fillAfter, listener);
	}

	private static void start(View view, Animation animation, long duration, boolean fillAfter,
			Animation.AnimationListener listener) {
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
