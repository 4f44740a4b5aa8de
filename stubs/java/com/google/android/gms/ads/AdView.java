/*
 * Stand-in for the ad service's banner view, so that the app's code runs without the ad service.
 * It shows nothing and never loads an ad by itself; only the members the app calls are here, and
 * getAdListener, through which a test plays the ad service's events.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/**
	 * Drops the request, unlike the real view, which fetches an ad with it.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
