/*
 * Base activity holding banner and interstitial ad handling, plus no-op hooks that subclasses can
 * override. loadAds binds the banner view from the layout and either requests an ad or hides it.
 * tryLoadInterstitialAd checks counters kept in MarketingCommon before calling loadInterstitialAd,
 * which starts a timer that polls for the loaded ad and shows it. The lifecycle overrides set
 * MarketingCommon.isAppOnForeGround and pass pause, resume and destroy on to the banner, except in
 * ReadBook and ReadBookMode2.
 */
package com.zebra.bookonex.essay;

import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.ReadBookMode2;
import com.zebra.bookonex.essay.utils.DeviceUtils;

public class MainActionBarActivity extends ActionBarActivity {

	/**
	 * Assigned only in loadAds, so it stays null in activities that never call it; the lifecycle
	 * methods check for that.
	 */
	private AdView adView;
	private InterstitialAd interstitial;

	/* select a category */
	public void selectCategory(int tag) {
	}

	/* remove a category from favourites */
	public void removeFavorCat(int tag) {
	}

	/**
	 * These base hooks do nothing, so calling one on a subclass that does not override it has no
	 * effect.
	 */
	public void doRating(float rate) {
	}

	/* update settings in settings reading mode */
	public void updateSettingsMode1(int flag, int modeDayNight,
			String speed, String fontFamily, int fontSize,
			String lineSpacing, String textAlignment) {
	}

	/* update settings in settings reading mode */
	public void updateSettingsMode2(int modeDayNight,
			String fontFamily, int fontSize, String fontWeight,
			String lineSpacing, String textAlignment) {
	}

	/* update options in reading mode */
	public void updateChangingReadingMode() {

	}

	public void openBook() {
	}

	public void loadAds(boolean isDisplayAds) {
		// Must run after the content view containing R.id.adView has been set; otherwise
		// findViewById returns null and the next call throws.
		adView = (AdView) findViewById(R.id.adView);
		if (isDisplayAds) {

			adView.setVisibility(View.VISIBLE);
			adView.setEnabled(true);
			// attach listener
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Debug.log("ad",
							"onAdLoaded: called when an ad is received.");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Debug.log("ad",
							"onAdFailedToLoad: called when an ad request failed.");
				}

				@Override
				public void onAdOpened() {
					Debug.log("ad",
							"onAdOpened: called when an ad opens an overlay "
									+ "that covers the screen.");
				}

				@Override
				public void onAdClosed() {
					Debug.log(
									"ad",
									"onAdClosed: called when the user is about "
											+ "to return to the application after clicking on an ad.");
					// The banner rewards on close, so every close adds another 3. The interstitial
					// below rewards in onAdLeftApplication instead.
					new MarketingCommon().addRemainFreeBooks(3);

					Toast.makeText(MainActionBarActivity.this,
							"Congratulation! We present you 3 books",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onAdLeftApplication() {
					Debug.log(
									"ad",
									"onAdLeftApplication: called when an ad leaves the application "
											+ "(e.g., to go to the browser).");
				}
			});
			// The emulator and the three listed devices receive test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("4F38E86C840A39D80A8F7DDD5DA7EA3C")
					.addTestDevice("911A46290481E481DAC728B0E2E9B3C8")
					.addTestDevice("916BC52623B7A359EE199F9E222E6134").build();
			adView.loadAd(adRequest);

		} else {
			// GONE rather than INVISIBLE, so the hidden banner takes up no layout space.
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}
	}

	public void loadInterstitialAd() {
		// Each call builds a new InterstitialAd, so each call makes its own request.
		interstitial = new InterstitialAd(MainActionBarActivity.this);
		// Set Ad Unit Id
		interstitial
				.setAdUnitId(getString(R.string.ad_unit_interstitial_id));
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Debug.log("interstitial", "onAdLoaded");
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Debug.log("interstitial", "onAdFailedToLoad: "
						+ errorCode);
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				Debug.log("interstitial", "onAdOpened");
				super.onAdOpened();
			}

			@Override
			public void onAdLeftApplication() {
				Debug.log("interstitial", "onAdLeftApplication");
				new MarketingCommon().addRemainFreeBooks(3);
				Toast.makeText(MainActionBarActivity.this,
						"Congratulation! We present you 3 books",
						Toast.LENGTH_LONG).show();
				super.onAdLeftApplication();
			}

			@Override
			public void onAdClosed() {
				Debug.log("interstitial", "onAdClosed");
				super.onAdClosed();
			}

		});
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("4F38E86C840A39D80A8F7DDD5DA7EA3C")
		.addTestDevice("911A46290481E481DAC728B0E2E9B3C8")
		.addTestDevice("916BC52623B7A359EE199F9E222E6134")
		.build();

		interstitial.loadAd(adRequest);

		// Polls about once a second for up to 10 seconds. The first tick that finds the ad loaded
		// shows it, resets countSeconds and cancels the timer. If no tick finds it loaded,
		// onFinish does nothing and the ad is not shown.
		new CountDownTimer(10000, 1000) {
			public void onTick(long millisUntilFinished) {
				if (interstitial.isLoaded()) {
					interstitial.show();
					MarketingCommon.countSeconds = 0;
					cancel();
				} else {
					Debug.log("interstitial", "Interstitial ad was not ready to be shown.");
				}
			}

			public void onFinish() {
			}
		}.start();
	}

	public void tryLoadInterstitialAd() {
		// Needs at least 3 app uses and more than 12 * 60 = 720 counted seconds: countSeconds at
		// 720 fails and at 721 passes. The counter is reset before loading, so a second call right
		// afterwards does nothing.
		if (MarketingCommon.USE_APP_COUNT >= 3) {
			if (MarketingCommon.countSeconds > 12 * 60) {
				MarketingCommon.countSeconds = 0;
				loadInterstitialAd();
			}
		}
	}
	
	/**
	 * Same check with thresholds chosen by the caller; tryLoadInterstitialAd(3, 720) behaves like
	 * the no-argument version.
	 */
	public void tryLoadInterstitialAd(int countApp, int seconds) {
		if (MarketingCommon.USE_APP_COUNT >= countApp) {
			if (MarketingCommon.countSeconds > seconds) {
				MarketingCommon.countSeconds = 0;
				loadInterstitialAd();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MarketingCommon.isAppOnForeGround = true;
		// ReadBook and ReadBookMode2 instances skip the banner resume here, just as they skip it
		// in onPause and onDestroy.
		if (this instanceof ReadBook) {
			Debug.log("onResume", "this instanceof ReadBook");
		} else if (this instanceof ReadBookMode2) {
			Debug.log("onResume", "this instanceof ReadBookMode2");
		} else {
			if (adView != null) {
				Debug.log("onResume", "adView.resume()");
				adView.resume();
			}
		}
	}

	@Override
	protected void onPause() {
		// The foreground flag is cleared before the banner pauses and before super.onPause(), so
		// it already reads false while the rest of the pause runs.
		MarketingCommon.isAppOnForeGround = false;
		if (this instanceof ReadBook) {
			Debug.log("onPause", "this instanceof ReadBook");
		} else if (this instanceof ReadBookMode2) {
			Debug.log("onPause", "this instanceof ReadBookMode2");
		} else {
			if (adView != null) {
				Debug.log("onPause", "adView.pause()");
				adView.pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (this instanceof ReadBook) {
			Debug.log("onDestroy", "this instanceof ReadBook");
		} else if (this instanceof ReadBookMode2) {
			Debug.log("onDestroy", "this instanceof ReadBookMode2");
		} else {
			if (adView != null) {
				Debug.log("onDestroy", "adView.destroy()");
				adView.destroy();
			}
		}
		super.onDestroy();
	}

	public void setDrawerWidth(View navigationDrawer) {
		DeviceUtils dUtils = new DeviceUtils(this);
		// Caps the drawer at three quarters of the screen width. On a 360 dip screen, 3/4 is 270,
		// which is below 300, so the width becomes 270 times getDensity(): 540 px at density 2. On
		// a 480 dip screen, 3/4 is 360, which is at least 300, so the drawer gets 300 times
		// density.
		if(Values.DRAWER_WIDTH <= (dUtils.getWidthDip() * 3/4)) {
			navigationDrawer.getLayoutParams().width = (int) (Values.DRAWER_WIDTH * dUtils.getDensity());
		} else {
			navigationDrawer.getLayoutParams().width = (int)(dUtils.getWidthDip() * 3/4 * dUtils.getDensity());
		}
	}
}
