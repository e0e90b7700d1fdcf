package com.prirazo.yuepark.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Touch feedback: a pressed image, text or view is dimmed, and it comes back when the finger lifts
 * or the touch is cancelled.
 */
public class ImageUtility {
	private static final int PRESSED_ALPHA = 125;

	public static void setImageAlpha(ImageView view, int action) {
		view.setImageAlpha(isPressed(action) ? PRESSED_ALPHA : 255);
	}

	public static void setTextAlpha(TextView view, int action, Context context) {
		int color = view.getCurrentTextColor();
		view.setTextColor(((isPressed(action) ? PRESSED_ALPHA : 255) << 24) | (color & 0x00FFFFFF));
	}

	public static void setViewAlpha(View view, int action) {
		view.setAlpha(isPressed(action) ? PRESSED_ALPHA / 255f : 1f);
	}

	private static boolean isPressed(int action) {
		return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
	}
}
