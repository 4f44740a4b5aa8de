/*
 * Tests the paged reader, which renders a chapter as html pages in a WebView and turns them
 * through script calls. The page count comes from the markup. The current page comes from the
 * page's script calling setCurrentPage on the "accessor" object, which the test calls itself to
 * put the reader on a given page. Touches at the edges turn pages, running past the last or first
 * page moves to the next or previous chapter, and a tap in the middle shows or hides the action
 * bar. Settings changes rerender the chapter and keep the relative place; back stores chapter,
 * page, page count and day/night through BookObject and opens the shelf.
 */
package com.zebra.bookonex.essay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.MyBookDetail;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.Settings;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadBookTest extends AppTestCase {

	private ActivityController<ReadBook> controller;
	private ReadBook reader;

	private ReadBook open(BookObject book) throws Exception {
		// The controller is kept so that a test can recreate the activity with the same intent.
		controller = Robolectric.buildActivity(ReadBook.class, new Intent().putExtra("SELECTED_BOOK_KEY", book));
		reader = controller.setup().get();
		// The chapter's html is rendered after the activity starts, so html() is never read until
		// the WebView has received it.
		waitFor(() -> shadowOf(webView()).getLastLoadDataWithBaseURL() != null);
		return reader;
	}

	private WebView webView() {
		return (WebView) reader.findViewById(R.id.webView);
	}

	private String html() {
		return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
	}

	private int pages() {
		// Each page is a block styled "float: left;", so the number of markers is the page count.
		// The -1 limit keeps a trailing empty piece, so length minus one stays exact even when the
		// text ends with a marker: "a float: left; b float: left;" gives three pieces and two
		// pages.
		return html().split("float: left;", -1).length - 1;
	}

	/** What the page's script reports through its "accessor" object. */
	private void scriptSetsPage(int page) {
		// Calls the same method the page's script would, as if the WebView had reported this page
		// number.
		ReflectionHelpers.callInstanceMethod(shadowOf(webView()).getJavascriptInterface("accessor"),
				"setCurrentPage", ClassParameter.from(int.class, page));
	}

	/**
	 * Sends down, an optional move at the midpoint, and up, 20 ms apart, through the activity as a
	 * real finger would; toX equal to x makes a tap, anything else a swipe.
	 */
	static void touch(Activity activity, float x, float y, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (toX != x) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		// Idling for 400 ms runs the handlers the gesture posted, delayed ones included, before
		// the test checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private void waitForChapter(final String title) throws Exception {
		waitFor(() -> text(reader, R.id.tv_chapter_title).equals(title));
	}

	@Test
	public void paginatesTheChapterAndTurnsPagesAndChapters() throws Exception {
		open(owned(63, "6301"));
		waitForChapter("The First Quiet Hour");
		int pages = pages();
		assertTrue(pages > 1);
		assertEquals("1/" + pages, text(reader, R.id.tv_current_page));
		// The seek bar counts from 0, so its maximum is one less than the page count.
		assertEquals(pages - 1, ((SeekBar) reader.findViewById(R.id.sb_goto_page)).getMax());

		int width = reader.getResources().getDisplayMetrics().widthPixels;
		int middle = reader.getResources().getDisplayMetrics().heightPixels / 2;
		// A tap in the middle hides the action bar; the tap at the right edge only asks the page's
		// script to slide.
		touch(reader, width / 2, middle, width / 2);
		assertFalse(reader.getSupportActionBar().isShowing());
		touch(reader, width - 10, middle, width - 10);
		assertEquals("javascript:slide_right()", shadowOf(webView()).getLastLoadedUrl());

		// On the last page, a right-edge tap moves on to the next chapter, which opens at page 1.
		scriptSetsPage(pages);
		touch(reader, width - 10, middle, width - 10);
		waitForChapter("A Chair and a Lamp");
		assertEquals("1/" + pages(), text(reader, R.id.tv_current_page));

		scriptSetsPage(pages());
		// A swipe from right to left on the last page also moves on to the next chapter.
		touch(reader, width - 20, middle, 20);
		waitForChapter("What the Quiet Gives Back");

		scriptSetsPage(1);
		// On page 1, a left-edge tap goes back a chapter and opens it at its last page.
		touch(reader, 10, middle, 10);
		waitForChapter("A Chair and a Lamp");
		assertEquals(pages() + "/" + pages(), text(reader, R.id.tv_current_page));

		touch(reader, width / 2, middle, width / 2);
		assertTrue(reader.getSupportActionBar().isShowing());
	}

	private String pagesText() {
		// Cuts the markup from the first page div to the footer and strips div tags and line
		// breaks, leaving only the text spread over the pages.
		return html().substring(html().indexOf("<div style='height"), html().indexOf("</div></div><div id='footer'"))
				.replaceAll("<div[^>]*>|</div>|<br/>", "");
	}

	@Test
	public void pagesHoldTheWholeChapterUpToItsEnd() throws Exception {
		BookObject book = owned(63, "6301");
		open(book);
		waitForChapter("The First Quiet Hour");
		String chapter = new com.zebra.bookonex.essay.database.DatabaseManager(reader).getChapterContent(book, 1);
		// Joined back together, the pages must give the stored chapter with its line breaks
		// removed, so pagination neither loses nor repeats text; the check runs again after a
		// settings change rerenders the chapter.
		assertEquals(chapter.replaceAll("[\r\n]", ""), pagesText());
		changeSetting(reader, 1, 0);
		waitFor(() -> html().contains("},101);"));
		assertEquals(chapter.replaceAll("[\r\n]", ""), pagesText());
	}

	@Test
	public void chapterTitleOpensTheContentsAndThePickedChapterLoads() throws Exception {
		open(owned(63, "6301"));
		waitForChapter("The First Quiet Hour");
		reader.findViewById(R.id.tv_chapter_title).performClick();
		Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(MyBookDetail.class.getName(), toc.getComponent().getClassName());
		assertEquals(1, toc.getIntExtra("SELECTED_BOOK_OPTION_KEY", 0));
		assertEquals(ReadBook.class.getName(), Values.FROM_ACTIVITY);
		pickThirdChapter(reader, toc);
		waitForChapter("What the Quiet Gives Back");
		assertEquals("1/" + pages(), text(reader, R.id.tv_current_page));
	}

	@Test
	public void settingsRenderAgainAndALargerFontKeepsThePlace() throws Exception {
		open(owned(63, "6301"));
		waitForChapter("The First Quiet Hour");
		changeSetting(reader, 0, 2);
		waitFor(() -> html().contains("background-color:black;color:white;"));

		int before = pages();
		scriptSetsPage(2);
		changeSetting(reader, 3, 30);
		waitFor(() -> pages() > before);
		// The old page is scaled to the new count, rounded, and capped at the last page; going
		// from page 2 of 4 to 8 pages gives 0.5 + 16 / 4 = 4.5, which is page 4.
		int newPage = Math.min(pages(), (int) (0.5f + (float) (pages() * 2) / before));
		waitFor(() -> text(reader, R.id.tv_current_page).equals(newPage + "/" + pages()));
		assertTrue(html().contains("font-size:40.0"));
	}

	@Test
	public void theSettingsDialogStillChangesSettingsAfterTheScreenTurns() throws Exception {
		open(owned(63, "6301"));
		waitForChapter("The First Quiet Hour");
		shadowOf(reader).clickMenuItem(R.id.menu_item_settings);
		// The activity is recreated with the settings dialog open, and the dialog must still act
		// on the new reader.
		reader = controller.recreate().get();
		waitFor(() -> shadowOf(webView()).getLastLoadDataWithBaseURL() != null);
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		settings.getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog typeface = (AlertDialog) ShadowDialog.getLatestDialog();
		typeface.getListView().performItemClick(null, 3, 3);
		typeface.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> html().contains("font-family:monospace"));
	}

	@Test
	public void backSavesThePlaceAndSettingsAndGoesToTheShelf() throws Exception {
		open(owned(63, "6301"));
		waitForChapter("The First Quiet Hour");
		changeSetting(reader, 0, 1);
		waitFor(() -> html().contains("background-color:white;color:black;"));
		scriptSetsPage(2);
		int pages = pages();
		reader.onBackPressed();
		BookObject saved = new BookObject().getBookById("6301");
		assertEquals(1, saved.getMode1CurrentChapterId());
		assertEquals(2, saved.getMode1CurrentPage());
		// The stored page count is the one in effect when back was pressed, and the shelf uses it
		// in its position text.
		assertEquals(pages, saved.getMode1CurrentPageCount());
		assertEquals(1, saved.getMode1DayNight());
		assertEquals("6301", new BookObject().getLastReadBookID());
		BookShelf shelf = next(reader, BookShelf.class);
		android.widget.GridView grid = (android.widget.GridView) shelf.findViewById(R.id.gv_bookshelf);
		// The shelf row shows the chapter title cut short with "..." followed by the stored page
		// out of that count.
		assertEquals("The First Qu...(2/" + pages + ")", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.tv_reading_position)).getText().toString());
	}

	@Test
	public void menuSharesPromotesAndSendsFeedback() throws Exception {
		open(owned(63, "6301"));
		shadowOf(reader).clickMenuItem(R.id.menu_item_share);
		// Share and feedback start chooser intents that wrap the real intent under EXTRA_INTENT,
		// so the subject and the recipient are read from the wrapped intent.
		Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("The Quiet Hour of Reading - Margaret Hale", share.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(reader).clickMenuItem(R.id.menu_item_promotion);
		assertEquals(Settings.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		shadowOf(reader).clickMenuItem(R.id.menu_item_feedback);
		Intent mail = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
