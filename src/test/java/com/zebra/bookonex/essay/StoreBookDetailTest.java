/*
 * Tests the store's book-detail screen. Each test loads a real book from a category with
 * StoreManager and hands it to StoreBookDetail in its intent. The tests cover the description
 * toggle, the rating, the author's other books, downloading in several cases (normal, no length,
 * already owned, no free books left, offline, failing), rating through the dialog, and sharing.
 * Tests that depend on loads wait for an adapter, a toast or the shelf, and each new screen is
 * taken from the recorded start intent.
 */
package com.zebra.bookonex.essay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.database.DatabaseManager;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.model.StoreManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;
import com.zebra.bookonex.essay.screen.BookByAuthor;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.StoreBookDetail;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreBookDetailTest extends AppTestCase {

	/**
	 * Runs before every test, so a test that changes MarketingCommon.REMAIN_FREE_BOOKS does so
	 * after this setup.
	 */
	@Before
	public void startApp() {
		new MarketingCommon().getCommon();
	}

	/**
	 * Loads all books of category catId and returns the first whose id matches. A wrong id fails
	 * with an AssertionError that names the id, instead of passing null along.
	 */
	static BookObject book(int catId, String id) {
		StoreManager store = new StoreManager();
		store.init(catId);
		for (BookObject b : store.loadBook()) {
			if (b.getId().equals(id)) {
				return b;
			}
		}
		throw new AssertionError("no book " + id);
	}

	static StoreBookDetail open(BookObject book) {
		// The book goes in under "SELECTED_BOOK_KEY"; the detail screen reads the book from that
		// extra.
		Intent i = new Intent().putExtra("SELECTED_BOOK_KEY", book);
		return Robolectric.buildActivity(StoreBookDetail.class, i).setup().get();
	}

	@Test
	public void showsDetailWithToggleAndOtherBooksOfTheAuthor() throws Exception {
		BookObject book = book(63, "6305");
		StoreBookDetail detail = open(book);
		assertEquals("Letters to a Young Reader", text(detail, R.id.tv_title));
		assertEquals("Margaret Hale", text(detail, R.id.tv_author));
		assertEquals("More by Margaret Hale", text(detail, R.id.tv_moreby));
		// A long description shows as its first 180 characters followed by " ...". A click on the
		// layout shows the full text, and a second click shortens it again. The book's description
		// must be longer than 180 characters, or substring throws.
		assertEquals(book.getDescription().substring(0, 180) + " ...", text(detail, R.id.tv_description));
		detail.findViewById(R.id.layout_description).performClick();
		assertEquals(book.getDescription(), text(detail, R.id.tv_description));
		detail.findViewById(R.id.layout_description).performClick();
		assertEquals(book.getDescription().substring(0, 180) + " ...", text(detail, R.id.tv_description));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rb_rating)).getRating(), 0.01f);

		final GridView others = (GridView) detail.findViewById(R.id.gv_store);
		waitFor(() -> others.getAdapter() != null);
		// One grid row of the author's other books: as many as Values.numColumnsStore, never
		// including the book being shown.
		assertEquals(Values.numColumnsStore, others.getAdapter().getCount());
		for (int i = 0; i < others.getAdapter().getCount(); i++) {
			BookObject other = (BookObject) others.getAdapter().getItem(i);
			assertEquals("Margaret Hale", other.getAuthor());
			assertFalse(other.getId().equals("6305"));
		}
		BookObject picked = (BookObject) others.getAdapter().getItem(0);
		others.performItemClick(null, 0, 0);
		// Picking another book reloads the same detail screen with that book, so the same
		// activity's title changes.
		assertEquals(picked.getTitle(), text(detail, R.id.tv_title));

		detail.findViewById(R.id.layout_see_more).performClick();
		BookByAuthor byAuthor = next(detail, BookByAuthor.class);
		assertEquals("Margaret Hale", byAuthor.getSupportActionBar().getTitle());
	}

	@Test
	public void anAuthorsOnlyBookShowsNoOtherBooks() throws Exception {
		// This book is its author's only one, so the grid gets an adapter that holds nothing, not
		// a null adapter.
		StoreBookDetail detail = open(book(63, "6317"));
		final GridView others = (GridView) detail.findViewById(R.id.gv_store);
		waitFor(() -> others.getAdapter() != null);
		assertEquals(0, others.getAdapter().getCount());
	}

	@Test
	public void downloadAddsBookAndOpensReader() throws Exception {
		BookObject book = book(63, "6302");
		StoreBookDetail detail = open(book);
		assertEquals("DOWNLOAD", text(detail, R.id.tv_download));
		detail.findViewById(R.id.tv_download).performClick();
		// The wait also ends on a toast, so a failing download ends the wait early and the
		// assertions below report it.
		waitFor(() -> BookShelf.listIds.contains("6302") || ShadowToast.getLatestToast() != null);
		// One free download has been used, so 14 remain.
		assertEquals(14, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(1, new BookObject().getListBook().size());
		List<ChapterObject> chapters = new DatabaseManager(detail).getListChapter(book);
		// The downloaded book's database gives two chapters.
		assertEquals(2, chapters.size());
		assertNotNull(next(detail, ReadBook.class));
	}

	@Test
	public void aDownloadSentWithoutALengthIsAddedToo() throws Exception {
		BookObject book = book(63, "6302");
		final URL db = new URL(book.getDbPath());
		// Port 0 lets the system pick a free port, read back from the server's address below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// A response length of 0 makes HttpServer send the body chunked, with no
			// Content-Length, so the app has to read the stream to its end without knowing the
			// size.
			exchange.sendResponseHeaders(200, 0);
			try (InputStream in = db.openStream(); OutputStream out = exchange.getResponseBody()) {
				// Sends the bytes of the book's real database, so only the missing length differs
				// from the normal download.
				in.transferTo(out);
			}
		});
		server.start();
		try {
			book.setDbPath("http://localhost:" + server.getAddress().getPort() + "/6302.db");
			open(book).findViewById(R.id.tv_download).performClick();
			waitFor(() -> BookShelf.listIds.contains("6302") || ShadowToast.getLatestToast() != null);
			assertEquals(1, new BookObject().getListBook().size());
		} finally {
			// Stops the server in finally, so its port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void ownedBookOpensAtOnce() throws Exception {
		StoreBookDetail detail = open(owned(63, "6302"));
		// A book already owned shows OPEN BOOK, and a click starts the reader without downloading.
		assertEquals("OPEN BOOK", text(detail, R.id.tv_download));
		detail.findViewById(R.id.tv_download).performClick();
		assertNotNull(next(detail, ReadBook.class));
	}

	@Test
	public void noFreeBooksLeftShowsNotice() {
		// Set after the @Before setup, so the download click meets no free books left.
		MarketingCommon.REMAIN_FREE_BOOKS = 0;
		StoreBookDetail detail = open(book(63, "6302"));
		detail.findViewById(R.id.tv_download).performClick();
		// The notice dialog is posted to the main looper; it only exists after the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()) != null);
		assertEquals("You have 0 free book. You can't download more.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void offlineSaysNoConnection() {
		StoreBookDetail detail = open(book(63, "6302"));
		// A null active network makes the device look offline. The toast then appears at once,
		// without a wait.
		shadowOf(detail.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		detail.findViewById(R.id.tv_download).performClick();
		assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadSaysServerConnectionErrorAndKeepsOtherBooks() throws Exception {
		BookObject owned = owned(63, "6301");
		BookObject book = book(63, "6302");
		// The database path points to a file that can't be downloaded, so the download fails.
		book.setDbPath("http://bookservice.example/books/63/missing.db");
		StoreBookDetail detail = open(book);
		detail.findViewById(R.id.tv_download).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Server Connection Error", ShadowToast.getTextOfLatestToast());
		assertFalse(BookShelf.listIds.contains("6302"));
		// The owned book still has its 3 chapters, so a failed download leaves earlier books' data
		// in place.
		assertEquals(3, new DatabaseManager(detail).getListChapter(owned).size());
	}

	/** Touches the rating bar, picks a rating in the dialog and presses OK. */
	static void rate(android.app.Activity activity, RatingBar bar, float rating) {
		long now = SystemClock.uptimeMillis();
		// A touch on the rating bar opens the rating dialog, which shows only once the looper has
		// run.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.rb_dialog_rating)).setRating(rating);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void ratingGoesToServiceAndShows() throws Exception {
		BookObject book = book(32, "3202");
		StoreBookDetail detail = open(book);
		final RatingBar bar = (RatingBar) detail.findViewById(R.id.rb_rating);
		float before = bar.getRating();
		rate(detail, bar, 2);
		waitFor(() -> bar.getRating() != before);
		// The bar then shows the mean of the old and the new rating; with 4 before and a rating of
		// 2 it reads 3.
		assertEquals((2 + before) / 2, bar.getRating(), 0.01f);
	}

	@Test
	public void unknownBookRatingLeavesBar() throws Exception {
		BookObject book = book(32, "3202");
		// An id the rating service doesn't know, so its answer must not move the bar.
		book.setId("999999");
		StoreBookDetail detail = open(book);
		RatingBar bar = (RatingBar) detail.findViewById(R.id.rb_rating);
		float before = bar.getRating();
		rate(detail, bar, 2);
		// Gives a late answer time to arrive and then runs the looper, so an update would have
		// shown before the check.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, bar.getRating(), 0.01f);
	}

	@Test
	public void shareOpensMailChooser() {
		StoreBookDetail detail = open(book(63, "6309"));
		shadowOf(detail).clickMenuItem(R.id.menu_item_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is title and author joined by " - ", and the text carries the app's Play
		// Store link.
		assertEquals("Lamplight - Margaret Hale", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("play.google.com/store/apps/details?id=com.zebra.bookonex.essay"));
	}
}
