/*
 * Checks the Settings screen's promotion and remaining-books texts and its share and feedback
 * intents, and the bookshop drawer entries that open store links. Share and feedback are started
 * as choosers, so the test reads the wrapped intent under EXTRA_INTENT. The store test registers
 * handlers with Robolectric's package manager to decide which link the drawer entry can open.
 */
package com.zebra.bookonex.essay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.screen.BookShop;
import com.zebra.bookonex.essay.screen.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

	@Test
	public void settingsShowFreeBooksAndOpenMailChoosers() {
		// getCommon fills the static MarketingCommon values that the Settings texts read; here
		// they give 15 remaining books.
		new MarketingCommon().getCommon();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((TextView) settings.findViewById(R.id.tv_promotion_text)).getText().toString()
				.startsWith("You will get 2 free books for each 20 using minutes"));
		assertEquals("The remaining number of books that you can download is: 15",
				((TextView) settings.findViewById(R.id.tv_remaining_books)).getText().toString());
		settings.findViewById(R.id.tv_share).performClick();
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("An awesome eBook app - Essay Books", share.getStringExtra(Intent.EXTRA_SUBJECT));
		settings.findViewById(R.id.tv_feedback).performClick();
		Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[Google Play:Essay Books] - Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private static Uri clickDrawerItem(BookShop shop, int pos) {
		ListView drawer = (ListView) shop.findViewById(R.id.lv_bookshop_left);
		// The row view is passed with the click so the listener gets the same view a real tap
		// would give; the data of the started intent is the link that was opened.
		drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
		return shadowOf(shop).getNextStartedActivity().getData();
	}

	@Test
	public void rateAndAllAppsOpenMarketLinksOrTheWebStore() {
		BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "store.example";
		market.activityInfo.name = "Store";
		Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zebra.bookonex.essay"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(rate, market);
		// With checkActivities on, Robolectric throws for an intent that no registered activity
		// handles, so the market link can start only because a handler was added for it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(rate.getData(), clickDrawerItem(shop, 3));

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser.example";
		browser.activityInfo.name = "Browser";
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		// Only a browser is registered for the web store page, so drawer item 4 must end up
		// opening that web link.
		assertEquals(web.getData(), clickDrawerItem(shop, 4));
	}
}
