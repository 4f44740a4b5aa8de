/*
 * Tests the chapter-at-a-time reader, which loads each chapter's html into a WebView, shows the
 * chapter's name, and moves between chapters with previous and next buttons. At the first and last
 * chapter these buttons are disabled and drawn at half opacity. The contents button and the
 * chapter name both open MyBookDetail on its chapters tab for a result. The picked chapter, the
 * day/night and typeface settings and the place in the book are all kept. Back stores them through
 * BookObject before going to the shelf.
 */
package com.zebra.bookonex.essay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.MyBookDetail;
import com.zebra.bookonex.essay.screen.ReadBookMode2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadBookMode2Test extends AppTestCase {

	private ReadBookMode2 reader;

	private String html() {
		// Reads the html last passed to loadDataWithBaseURL, which is how the reader renders a
		// chapter.
		return shadowOf((WebView) reader.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
	}

	private String chapterName() {
		return ((TextView) reader.findViewById(R.id.tv_chapter_name)).getText().toString();
	}

	/**
	 * A button's enabled flag and its icon's opacity must change together: opacity 1 when enabled,
	 * 0.5 when not.
	 */
	private void assertButton(int layout, int image, boolean enabled) {
		assertEquals(enabled, reader.findViewById(layout).isEnabled());
		assertEquals(enabled ? 1f : 0.5f, reader.findViewById(image).getAlpha(), 0.01f);
	}

	/** A finger on the centre of the view, after layout on a phone-sized screen. */
	private void touchCentreOf(int id) {
		// Finds the view's place in the window after layout and taps its middle; giving the same x
		// as start and end makes the gesture a tap rather than a swipe.
		View view = reader.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		ReadBookTest.touch(reader, x, at[1] + view.getHeight() / 2f, x);
	}

	/**
	 * The fixed phone-sized screen gives the views real sizes after layout, so the tap coordinates
	 * land on the button.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void movesBetweenChaptersWithButtonsDimmedAtTheEnds() throws Exception {
		reader = Robolectric.buildActivity(ReadBookMode2.class,
				new Intent().putExtra("SELECTED_BOOK_KEY", owned(63, "6301"))).setup().get();
		assertEquals("The First Quiet Hour", chapterName());
		assertTrue(html().contains("Every house has an hour when it falls quiet."));
		// The first chapter has no previous one, so only next is enabled.
		assertButton(R.id.layout_previous_chapter, R.id.iv_previous_chapter, false);
		assertButton(R.id.layout_next_chapter, R.id.iv_next_chapter, true);

		reader.findViewById(R.id.layout_next_chapter).performClick();
		waitFor(() -> chapterName().equals("A Chair and a Lamp"));
		assertButton(R.id.layout_previous_chapter, R.id.iv_previous_chapter, true);
		reader.findViewById(R.id.layout_next_chapter).performClick();
		waitFor(() -> chapterName().equals("What the Quiet Gives Back"));
		assertButton(R.id.layout_next_chapter, R.id.iv_next_chapter, false);
		// A real touch, not performClick, checks that the button reacts to events routed from the
		// window.
		touchCentreOf(R.id.layout_previous_chapter);
		waitFor(() -> chapterName().equals("A Chair and a Lamp"));
		assertTrue(reader.findViewById(R.id.tv_chapter_name).getWidth() > 0);
	}

	@Test
	public void contentsPickSettingsAndBackAreKept() throws Exception {
		ActivityController<ReadBookMode2> controller = Robolectric.buildActivity(ReadBookMode2.class,
				new Intent().putExtra("SELECTED_BOOK_KEY", owned(63, "6301")));
		reader = controller.setup().get();
		for (int id : new int[] { R.id.ib_choose_chapter, R.id.tv_chapter_name }) {
			reader.findViewById(id).performClick();
			// Each of the two views must start MyBookDetail for a result on tab 1 and record this
			// reader in FROM_ACTIVITY, which is how MyBookDetail knows to send the pick back.
			Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
			assertEquals(MyBookDetail.class.getName(), toc.getComponent().getClassName());
			assertEquals(1, toc.getIntExtra("SELECTED_BOOK_OPTION_KEY", 0));
			assertEquals(ReadBookMode2.class.getName(), Values.FROM_ACTIVITY);
		}
		pickThirdChapter(reader, new Intent(reader, MyBookDetail.class));
		assertEquals("What the Quiet Gives Back", chapterName());

		changeSetting(reader, 0, 2);
		waitFor(() -> html().contains("background-color:black;color:white;"));
		shadowOf(reader).clickMenuItem(R.id.menu_item_settings);
		// The settings dialog opened before recreating must still work on the new activity: the
		// choices made below have to reach the new reader's WebView.
		reader = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog typeface = (AlertDialog) ShadowDialog.getLatestDialog();
		typeface.getListView().performItemClick(null, 3, 3);
		typeface.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> html().contains("font-family:monospace"));

		reader.onBackPressed();
		BookObject saved = new BookObject().getBookById("6301");
		// Back stores chapter 3 with its title and day/night value 2, and marks 6301 as the last
		// book read.
		assertEquals(3, saved.getMode2CurrentChapterId());
		assertEquals("What the Quiet Gives Back", saved.getMode2CurrentChapterTitle());
		assertEquals(2, saved.getMode2DayNight());
		assertEquals("6301", new BookObject().getLastReadBookID());
		// Chapter 3 is the last chapter, so next stays disabled.
		assertFalse(reader.findViewById(R.id.layout_next_chapter).isEnabled());
		next(reader, BookShelf.class);
	}
}
