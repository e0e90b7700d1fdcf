/*
 * Fades a view from opaque to transparent and lets the caller act when the fade ends, through
 * OnAnimationEnd.
 */
package com.prirazo.yuepark.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtility {
	public interface OnAnimationEnd {
		void onEnd();
	}

	/**
	 * Fades the view out over the given time, then calls back.
	 */
	public static void fadeOut(View view, int duration, final OnAnimationEnd onEnd) {
		// The fade changes only how the view is drawn, not its alpha, so the view shows again
		// after the end unless the callback hides or removes it.
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(duration);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A null callback just fades.
				if (onEnd != null) {
					onEnd.onEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(fade);
	}
}
