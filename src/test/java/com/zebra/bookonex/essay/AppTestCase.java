package com.zebra.bookonex.essay;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.screen.BookShelf;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the device has a card, app-wide state starts as at a new launch, and the
 * book-service stand-in answers (the build starts it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void newLaunch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.APP_LAUNCH = 0;
		MarketingCommon.REMAIN_FREE_BOOKS = -1;
		MarketingCommon.USE_APP_COUNT = 0;
		MarketingCommon.countSeconds = 0;
		MarketingCommon.isBackFromReading = false;
		AppProguard.isAppLocked = false;
		Values.READING_MODE = 0;
		Values.FROM_ACTIVITY = "";
		BookShelf.listIds = new ArrayList<String>();
	}

	/** Runs the main looper until the condition holds, as worker threads finish. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Opens the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
