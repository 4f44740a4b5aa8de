/*
 * Wraps a GestureDetector fed by the owner's onTouchEvent and reports only confirmed single taps,
 * so the first tap of a double tap is not reported; every other gesture falls to the default
 * handlers.
 */
package com.zebra.bookonex.essay.model;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports the chapter reader's single taps.
 */
public class SimpleOnGestureReadingMode2Listener extends GestureDetector.SimpleOnGestureListener {

	public interface ReadingMode2Listener {
		void onSingleTap();
	}

	private GestureDetector detector;
	private ReadingMode2Listener listener;

	public SimpleOnGestureReadingMode2Listener(Activity activity, ReadingMode2Listener listener) {
		this.listener = listener;
		detector = new GestureDetector(activity, this);
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		listener.onSingleTap();
		return true;
	}
}
