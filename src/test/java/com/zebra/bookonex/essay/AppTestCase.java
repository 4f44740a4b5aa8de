/*
 * Shared base for Robolectric tests of the app: before each test the card is marked mounted and
 * static app state is set back. Static helpers drive the main looper, put a service book on the
 * shelf, click menu, dialog and popup items, read text views and open the activity another one
 * started.
 */
package com.zebra.bookonex.essay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.screen.BookShelf;

import com.zebra.bookonex.essay.database.DatabaseManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
		// Static fields outlive a single test in the shared JVM, so each one is reset here;
		// REMAIN_FREE_BOOKS goes to -1 rather than 0.
		App.APP_LAUNCH = 0;
		MarketingCommon.REMAIN_FREE_BOOKS = -1;
		MarketingCommon.USE_APP_COUNT = 0;
		MarketingCommon.countSeconds = 0;
		MarketingCommon.isBackFromReading = false;
		AppProguard.isAppLocked = false;
		Values.READING_MODE = 0;
		Values.FROM_ACTIVITY = "";
		BookShelf.listIds = new ArrayList<String>();
		BookObject.LAST_READ_BOOK_ID = null;
	}

	/** Runs the main looper and its clock until the condition holds, as worker threads finish. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, each advancing the main looper's clock by 50 ms and then sleeping 50
		// ms of real time for the workers, so the wait ends after about 10 real seconds.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** A book of the service, downloaded and put on the shelf as DownloadBook does. */
	public static BookObject owned(int catId, String id) throws Exception {
		BookObject book = StoreBookDetailTest.book(catId, id);
		// The database is copied from the book's DbPath URL into zEssayBooks/data as ZEBRA_ plus
		// the encoded id plus .db; Files.copy throws if that file already exists, so each id can
		// be owned once per test.
		File folder = new File(Environment.getExternalStorageDirectory(), "zEssayBooks/data");
		folder.mkdirs();
		try (InputStream in = new URL(book.getDbPath()).openStream()) {
			Files.copy(in, new File(folder, "ZEBRA_" + DatabaseManager.encodeId(id) + ".db").toPath());
		}
		// Records the book in the library and in the in-memory shelf ids, then lets
		// DatabaseManager.normalize work on the copied file.
		new BookObject().addBook(book);
		BookShelf.listIds.add(id);
		new DatabaseManager(App.getContext()).normalize(book);
		return book;
	}

	/** Clicks an item of the popup menu that shows last. */
	public static void clickPopupItem(int position) {
		// WindowManagerGlobal keeps window roots in mViews in the order they were added, so the
		// last root is the newest window, here the popup.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		ListView list = findList(roots.get(roots.size() - 1));
		// The item view is built fresh from the adapter, and idling the looper afterwards runs
		// whatever the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first ListView under view, or null if there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the settings dialog, picks a setting and saves the sub-dialog's choice. */
	public static void changeSetting(Activity reader, int setting, int choice) {
		// Each idle lets the dialog opened by the previous click appear before
		// ShadowDialog.getLatestDialog looks for it.
		shadowOf(reader).clickMenuItem(R.id.menu_item_settings);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, setting, setting);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog sub = (AlertDialog) ShadowDialog.getLatestDialog();
		// Setting 3 is edited with a seek bar whose progress is the choice; the others are
		// single-choice lists where the choice is the item position.
		if (setting == 3) {
			((SeekBar) sub.findViewById(R.id.seekbar)).setProgress(choice);
		} else {
			sub.getListView().performItemClick(null, choice, choice);
		}
		sub.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The contents screen hands the reader its third chapter. */
	public static void pickThirdChapter(Activity reader, Intent request) {
		ChapterObject third = new ChapterObject();
		third.setChapterId(3);
		third.setChapterTitle("What the Quiet Gives Back");
		shadowOf(reader).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SELECTED_CHAPTER_KEY", third));
	}

	/** Opens the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent's text is the failure message, so a wrong or missing start shows what was
		// started instead.
		assertTrue(String.valueOf(intent), intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
