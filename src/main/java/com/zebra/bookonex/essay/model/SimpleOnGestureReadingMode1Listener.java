/*
 * Wraps a GestureDetector that the owner feeds through onTouchEvent and reports results to one
 * ReadingMode1Listener. Single taps are reported only once no second tap follows, so a double tap
 * never also counts as a single one; a fling counts as a swipe only when it is mostly horizontal
 * and passes both thresholds.
 */
package com.zebra.bookonex.essay.model;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the page-by-page reader's touches into taps and horizontal swipes: 3 is a swipe to the
 * left, 4 a swipe to the right.
 */
public class SimpleOnGestureReadingMode1Listener extends GestureDetector.SimpleOnGestureListener {

	public interface ReadingMode1Listener {
		void onSingleTap();

		void onDoubleTap();

		void onSwipe(int direction);
	}

	/**
	 * Both limits are raw pixels and pixels per second, not scaled by density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private GestureDetector detector;
	private ReadingMode1Listener listener;
	private MotionEvent curMotionEvent;

	public SimpleOnGestureReadingMode1Listener(Activity activity, ReadingMode1Listener listener) {
		this.listener = listener;
		detector = new GestureDetector(activity, this);
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	/** The touch of the last single tap. */
	public MotionEvent getCurMotionEvent() {
		return curMotionEvent;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A copy, since the framework may recycle e after this returns.
		curMotionEvent = MotionEvent.obtain(e);
		listener.onSingleTap();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// Example: moving 120 px left and 30 px down at 400 px/s passes all three tests and
		// reports 3; moving only 40 px fails the distance test and returns false.
		if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
			listener.onSwipe(dx < 0 ? 3 : 4);
			return true;
		}
		return false;
	}
}
