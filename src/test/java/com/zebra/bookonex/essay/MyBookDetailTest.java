/*
 * Opens MyBookDetail with a book and a starting tab, then checks the overview tab (rating,
 * last-read line, description toggle) and the chapters tab. Values.FROM_ACTIVITY decides what a
 * chapter click does. Coming from the shelf it starts ReadBook; coming from ReadBookMode2 it
 * returns the chapter as the activity result. In both cases the detail screen finishes. Reading
 * state is written with BookObject.updateMode1BookInfo and read back with getBookById before the
 * screen opens, so the screen sees the stored values.
 */
package com.zebra.bookonex.essay;

import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.MyBookDetail;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.ReadBookMode2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBookDetailTest extends AppTestCase {

	/**
	 * page picks the tab, as the tests use it: 0 is the overview and 1 is the chapters list.
	 */
	static MyBookDetail open(BookObject book, int page) {
		Intent i = new Intent().putExtra("SELECTED_BOOK_KEY", book).putExtra("SELECTED_BOOK_OPTION_KEY", page);
		return Robolectric.buildActivity(MyBookDetail.class, i).setup().get();
	}

	@Test
	public void overviewRatingGoesToServiceAndShows() throws Exception {
		MyBookDetail detail = open(owned(35, "3502"), 0);
		final RatingBar bar = (RatingBar) detail.findViewById(R.id.rb_rating);
		final float before = bar.getRating();
		StoreBookDetailTest.rate(detail, bar, 3);
		// The new rating shows only after the submission returns, so the test waits for it to
		// differ from the old value.
		waitFor(() -> bar.getRating() != before);
		// The shown rating must be the mean of the old rating and the new vote; from 4, a vote of
		// 3 gives 3.5.
		assertEquals((3 + before) / 2, bar.getRating(), 0.01f);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Any log line carrying a pass= value must show it masked as three asterisks.
			assertFalse(item.msg, item.msg.matches(".*pass=(?!\\*\\*\\*).*"));
		}
	}

	private static BookObject readBook() throws Exception {
		BookObject book = owned(63, "6305");
		// Puts book 6305 at chapter 2, page 3 of 5, so the overview has a last-read line to show;
		// the book is then read back so the passed object carries that state.
		new BookObject().updateMode1BookInfo("6305", 2, "On Giving Up", 3, 5, "401", 0,
				"serif", 20, "normal", "1.6", "left");
		return new BookObject().getBookById("6305");
	}

	@Test
	public void overviewShowsBookLastReadAndDescriptionToggle() throws Exception {
		BookObject book = readBook();
		MyBookDetail detail = open(book, 0);
		assertEquals("Letters to a Young Reader", detail.getSupportActionBar().getTitle());
		assertEquals("Letters to a Young Reader", text(detail, R.id.tv_title));
		assertEquals("Margaret Hale", text(detail, R.id.tv_author));
		assertEquals("Last read: On Giving Up (Page 3 of 5)", text(detail, R.id.tv_last_read));
		// A long description is cut to its first 180 characters with " ..." added, and a click on
		// the block shows the whole text.
		assertEquals(book.getDescription().substring(0, 180) + " ...", text(detail, R.id.tv_description));
		detail.findViewById(R.id.layout_description).performClick();
		assertEquals(book.getDescription(), text(detail, R.id.tv_description));
	}

	@Test
	public void chaptersTabMarksTheCurrentChapterAndOpensTheReaderThere() throws Exception {
		Values.FROM_ACTIVITY = BookShelf.class.getName();
		owned(63, "6301");
		new BookObject().updateMode1BookInfo("6301", 2, "A Chair and a Lamp", 5, 6, "401", 0,
				"serif", 20, "normal", "1.6", "left");
		MyBookDetail detail = open(new BookObject().getBookById("6301"), 1);
		ListView chapters = (ListView) detail.findViewById(R.id.lv_chapter);
		assertEquals(3, chapters.getAdapter().getCount());
		// Row 1 is chapter 2, the stored current chapter, and only that row shows the marker.
		View current = chapters.getAdapter().getView(1, null, chapters);
		assertEquals("A Chair and a Lamp", ((TextView) current.findViewById(R.id.tv_chapter_title)).getText().toString());
		assertEquals(View.VISIBLE, current.findViewById(R.id.iv_selected_chapter).getVisibility());
		assertEquals(View.GONE, chapters.getAdapter().getView(0, null, chapters)
				.findViewById(R.id.iv_selected_chapter).getVisibility());
		chapters.performItemClick(null, 0, 0);
		final ReadBook reader = next(detail, ReadBook.class);
		assertTrue(detail.isFinishing());
		waitFor(() -> text(reader, R.id.tv_chapter_title).equals("The First Quiet Hour"));
		// The reader opens the picked chapter at its first page.
		assertEquals("1/", text(reader, R.id.tv_current_page).substring(0, 2));
	}

	@Test
	public void chaptersTabHandsThePickBackToTheReader() throws Exception {
		Values.FROM_ACTIVITY = ReadBookMode2.class.getName();
		MyBookDetail detail = open(readBook(), 1);
		ListView chapters = (ListView) detail.findViewById(R.id.lv_chapter);
		chapters.performItemClick(null, 0, 0);
		// Coming from ReadBookMode2, no activity is started; the pick goes back in the result
		// intent under SELECTED_CHAPTER_KEY.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		ChapterObject chapter = (ChapterObject) shadowOf(detail).getResultIntent().getSerializableExtra("SELECTED_CHAPTER_KEY");
		assertEquals("On Choosing", chapter.getChapterTitle());
		assertTrue(detail.isFinishing());
	}
}
