/*
 * Exercises the free-book reward and interstitial rules held in MarketingCommon's static counters,
 * and the date lock kept by AppProguard, through a running BookShop. A repeating alarm that the
 * shop schedules adds foreground seconds to countSeconds. Ad callbacks and that alarm add to
 * REMAIN_FREE_BOOKS, which a fresh MarketingCommon reads back from storage. tryLoadInterstitialAd
 * compares USE_APP_COUNT and countSeconds with thresholds and resets the seconds when it loads. A
 * break time saved through AppProguard blocks the store's loading until saveNull clears it.
 */
package com.zebra.bookonex.essay;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.screen.BookShop;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketingTest extends AppTestCase {

	private static BookShop openShop() {
		return Robolectric.buildActivity(BookShop.class).setup().get();
	}

	private static void fire(ShadowAlarmManager alarms) {
		// Fires only the next scheduled alarm, then runs whatever the firing posted to the main
		// looper, so the counters are updated before the next assertion.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void twentyForegroundMinutesOnTheAlarmGiveTwoBooksThatAreKept() {
		BookShop shop = openShop();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) shop.getSystemService(Context.ALARM_SERVICE));
		// The shop schedules its repeating alarm as soon as it starts, with an interval of 10000
		// ms.
		assertEquals(10000, alarms.peekNextScheduledAlarm().interval);
		// Each firing counts ten seconds, so 119 firings give 1190 and leave the reward one step
		// short; the 120th brings 1200 seconds, twenty minutes, and two more books, taking 15 to
		// 17.
		for (int i = 0; i < 119; i++) {
			fire(alarms);
		}
		assertEquals(1190, MarketingCommon.countSeconds);
		assertEquals(15, MarketingCommon.REMAIN_FREE_BOOKS);
		fire(alarms);
		assertEquals(17, MarketingCommon.REMAIN_FREE_BOOKS);
		// A new MarketingCommon also reads 17, so the reward was stored and not only kept in the
		// static field.
		assertEquals(17, new MarketingCommon().getRemainFreeBooks());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("2 books for 20 using minutes"));

		MarketingCommon.isAppOnForeGround = false;
		// With the app marked as in the background, a firing adds nothing and the count stays at
		// 1200.
		fire(alarms);
		assertEquals(1200, MarketingCommon.countSeconds);

		shop.onBackPressed();
		// The static use count is zeroed, so the 2 that follows can only come from getCommon
		// reading stored values.
		MarketingCommon.USE_APP_COUNT = 0;
		new MarketingCommon().getCommon();
		assertEquals(2, MarketingCommon.USE_APP_COUNT);
		assertEquals(17, MarketingCommon.REMAIN_FREE_BOOKS);
	}

	@Test
	public void closingTheBannersOverlayOrLeavingThroughTheInterstitialGivesThreeBooks() {
		BookShop shop = openShop();
		((AdView) shop.findViewById(R.id.adView)).getAdListener().onAdClosed();
		// Closing the banner's overlay adds three books, taking 15 to 18.
		assertEquals(18, MarketingCommon.REMAIN_FREE_BOOKS);

		MarketingCommon.USE_APP_COUNT = 3;
		MarketingCommon.countSeconds = 181;
		// 181 seconds is over the 180 passed in, so the interstitial is loaded and countSeconds
		// goes back to 0; leaving the app through it then adds three more books, taking 18 to 21.
		shop.tryLoadInterstitialAd(3, 180);
		assertEquals(0, MarketingCommon.countSeconds);
		InterstitialAd interstitial = ReflectionHelpers.getField(shop, "interstitial");
		interstitial.getAdListener().onAdLeftApplication();
		assertEquals(21, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(21, new MarketingCommon().getRemainFreeBooks());
	}

	@Test
	public void interstitialsWaitForTheirThresholds() {
		BookShop shop = openShop();
		MarketingCommon.USE_APP_COUNT = 2;
		// With the default thresholds, two uses are not enough even at 800 seconds; at three uses
		// 720 seconds still does nothing and 721 loads, so the bound is strictly greater than 720.
		MarketingCommon.countSeconds = 800;
		shop.tryLoadInterstitialAd();
		assertEquals(800, MarketingCommon.countSeconds);
		MarketingCommon.USE_APP_COUNT = 3;
		MarketingCommon.countSeconds = 720;
		shop.tryLoadInterstitialAd();
		assertEquals(720, MarketingCommon.countSeconds);
		assertNull(ReflectionHelpers.getField(shop, "interstitial"));
		MarketingCommon.countSeconds = 721;
		shop.tryLoadInterstitialAd();
		assertEquals(0, MarketingCommon.countSeconds);
		assertNotNull(ReflectionHelpers.getField(shop, "interstitial"));
	}

	@Test
	public void aBreakTimeSavedTodayLocksTheStoreAfterANewLaunchUntilSaveNull() throws Exception {
		assertTrue(new AppProguard().saveBreakTime(new Date()));
		// The static flag is cleared so that only the stored break time can lock this launch.
		AppProguard.isAppLocked = false;
		BookShop shop = openShop();
		// The sleep followed by idling the main looper lets background loading post its results;
		// the null adapter shows nothing was loaded, and the progress bar must still end up
		// hidden.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		GridView featured = (GridView) shop.findViewById(R.id.gv_store);
		assertNull(featured.getAdapter());
		assertEquals(View.GONE, shop.findViewById(R.id.pb_firstload).getVisibility());
		ListView categories = (ListView) shop.findViewById(R.id.lv_category);
		categories.getAdapter().getView(CategoryManager.getCatIndex(1), null, categories)
				.findViewById(R.id.layout_category_item).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(featured.getAdapter());

		new AppProguard().saveNull();
		final GridView open = (GridView) openShop().findViewById(R.id.gv_store);
		// Once saveNull has cleared the break time, a new shop loads all 20 featured books.
		waitFor(() -> open.getAdapter() != null && open.getAdapter().getCount() == 20);
	}

	@Test
	public void theLockHoldsForTheDayOfTheBreakAndTheNext() {
		AppProguard proguard = new AppProguard();
		assertFalse(proguard.isAppLocked());
		proguard.saveBreakTime(new Date());
		// A break time from today or from yesterday locks; one from two days back does not.
		assertTrue(proguard.isAppLocked());
		proguard.saveBreakTime(DateUtils.addDays(new Date(), -1));
		assertTrue(proguard.isAppLocked());
		proguard.saveBreakTime(DateUtils.addDays(new Date(), -2));
		assertFalse(proguard.isAppLocked());
		proguard.saveBreakTime(new Date());
		proguard.saveNull();
		assertNull(proguard.getBreakTime());
		assertFalse(proguard.isAppLocked());
	}
}
