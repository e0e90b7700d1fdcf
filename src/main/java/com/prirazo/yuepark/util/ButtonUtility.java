/*
 * Darkens a view's background with a gray multiply filter while the view is focused or pressed,
 * and restores it otherwise. setButtonFocusChanged attaches both shared listeners to a view.
 */
package com.prirazo.yuepark.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

public class ButtonUtility {

	public static final View.OnFocusChangeListener buttonOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean focused) {
			setStateColor(view, focused);
		}
	};
	
	/**
	 * Press-down tints the view, a move keeps the current tint, and every other action, such as up
	 * or cancel, clears it. Returning false lets the view still handle its click.
	 */
	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action==MotionEvent.ACTION_DOWN)
				setStateColor(v, true);
			else if(action == MotionEvent.ACTION_MOVE){
				// keep the current state while moving
			}else{
				setStateColor(v, false);
			}
			return false;
		}
	};
	/**
	 * DST mode keeps the drawable's own pixels, so the gray filter has no visible effect. The view
	 * must have a non-null background.
	 */
	public static void setStateColor(View view, boolean focused) {
		if (focused){
			view.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}else{
			view.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.DST);
		}
			
	}
	
	public static void setButtonFocusChanged(View inView)
	{
		inView.setOnTouchListener(buttonOnTouchListener);
		inView.setOnFocusChangeListener(buttonOnFocusChangeListener);
	}
}
