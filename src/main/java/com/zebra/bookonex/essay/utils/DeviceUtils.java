/*
 * Reads the display metrics once at construction and answers size questions from that snapshot, so
 * a later rotation is not reflected; bar heights come from the theme and the platform's own
 * dimension resources.
 */
package com.zebra.bookonex.essay.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen sizes of the activity's display, in pixels unless the name says dip.
 */
public class DeviceUtils {
	/**
	 * Static and overwritten by every construction, so it holds the density of the latest
	 * DeviceUtils built, and 1.0 before any.
	 */
	public static float DENSITY = 1.0f;

	private Activity activity;
	private DisplayMetrics metrics = new DisplayMetrics();

	public DeviceUtils(Activity activity) {
		this.activity = activity;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DENSITY = metrics.density;
	}

	public float getWidthDip() {
		// Example: 1080 px wide at density 3.0 gives 360 dip.
		return metrics.widthPixels / metrics.density;
	}

	public float getDensity() {
		return metrics.density;
	}

	public int getWidthPixels() {
		return metrics.widthPixels;
	}

	public int getHeightPixels() {
		return metrics.heightPixels;
	}

	public int getActionBarHeightPixels() {
		TypedValue tv = new TypedValue();
		// The appcompat attribute resolves against the activity's theme; if the theme lacks it the
		// height is 0.
		if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, metrics);
		}
		return 0;
	}

	public int getStatusBarHeightPixels() {
		return getAndroidDimension("status_bar_height");
	}

	public int getNavigationBarHeightPixels() {
		return getAndroidDimension("navigation_bar_height");
	}

	private int getAndroidDimension(String name) {
		// getIdentifier returns 0 for an unknown name, which maps to a height of 0.
		int id = activity.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void setFullScreen(Activity activity, boolean isFullScreen) {
		if (isFullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
