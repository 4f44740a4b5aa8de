/*
 * Tests the shelf screen with two owned books of category 63, where only 6301 has saved reading
 * positions: the position text in each reading mode, opening the reader that matches the saved
 * mode, the popup's details and delete actions, the Last read drawer item, and a library file that
 * fails to read.
 */
package com.zebra.bookonex.essay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.BookShop;
import com.zebra.bookonex.essay.screen.MyBookDetail;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.ReadBookMode2;
import com.zebra.bookonex.essay.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookShelfTest extends AppTestCase {

	@Before
	public void twoBooksOneRead() throws Exception {
		owned(63, "6301");
		owned(63, "6305");
		// Mode 1 position for 6301 on chapter 2, "A Chair and a Lamp", which the shelf later shows
		// as (3/5), with font and layout settings; 6305 gets none.
		new BookObject().updateMode1BookInfo("6301", 2, "A Chair and a Lamp", 3, 5, "401", 0,
				"serif", 20, "normal", "1.6", "left");
		// Mode 2 position for the same book, on chapter 3 with the same font settings.
		new BookObject().updateMode2BookInfo("6301", 3, "What the Quiet Gives Back", 250, 0,
				"serif", 20, "normal", "1.6", "left");
	}

	private static BookShelf openShelf() {
		return Robolectric.buildActivity(BookShelf.class).setup().get();
	}

	private static View row(BookShelf shelf, int pos) {
		GridView grid = (GridView) shelf.findViewById(R.id.gv_bookshelf);
		// Builds a fresh row from the adapter instead of reading the grid's children, so it works
		// whether or not the grid has laid them out.
		return grid.getAdapter().getView(pos, null, grid);
	}

	@Test
	public void shelfShowsBooksWithReadingPositionsAndOpensTheReader() {
		BookShelf shelf = openShelf();
		assertEquals(2, ((GridView) shelf.findViewById(R.id.gv_bookshelf)).getAdapter().getCount());
		View read = row(shelf, 0);
		assertEquals("The Quiet Hour of Reading", text(read, R.id.tv_title));
		assertEquals("Margaret Hale", text(read, R.id.tv_author));
		// In reading mode 0 the row shows the mode 1 chapter title cut short, then 3/5; a book
		// with no saved position reads "Never read".
		assertEquals("A Chair and ...(3/5)", text(read, R.id.tv_reading_position));
		assertEquals("Never read", text(row(shelf, 1), R.id.tv_reading_position));
		read.findViewById(R.id.layout_book).performClick();
		assertEquals("6301", ((BookObject) next(shelf, ReadBook.class).getIntent()
				.getSerializableExtra("SELECTED_BOOK_KEY")).getId());
	}

	@Test
	public void aLibraryFileThatFailsToReadIsNotSavedOver() throws Exception {
		File library = new File(Environment.getExternalStorageDirectory(),
				"zEssayBooks/files/ZEBRA_" + CommonUtils.getMD5("LIB_INFO") + ".BK");
		// Dropping the last byte makes the library file fail to read: the shelf then shows
		// nothing, addBook returns false, and the cut file stays byte for byte as it was.
		byte[] whole = Files.readAllBytes(library.toPath());
		byte[] cut = Arrays.copyOf(whole, whole.length - 1);
		Files.write(library.toPath(), cut);
		assertEquals(0, ((GridView) openShelf().findViewById(R.id.gv_bookshelf)).getAdapter().getCount());
		assertFalse(new BookObject().addBook(StoreBookDetailTest.book(63, "6302")));
		assertArrayEquals(cut, Files.readAllBytes(library.toPath()));
	}

	@Test
	public void readingModeIsSavedAndUsedToOpenBooks() {
		BookShelf shelf = openShelf();
		shadowOf(shelf).clickMenuItem(R.id.menu_item_settings);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking item 1 stores READING_MODE_KEY in the default preferences and sets
		// Values.READING_MODE, and rows switch to the mode 2 position, the chapter title alone.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(shelf).getInt("READING_MODE_KEY", 0));
		assertEquals(1, Values.READING_MODE);
		assertEquals("What the Quiet Gives Back", text(row(shelf, 0), R.id.tv_reading_position));
		assertEquals("Never read", text(row(shelf, 1), R.id.tv_reading_position));
		// With mode 1 set, even an unread book opens in ReadBookMode2 rather than ReadBook.
		row(shelf, 1).findViewById(R.id.layout_book).performClick();
		assertEquals("6305", ((BookObject) next(shelf, ReadBookMode2.class).getIntent()
				.getSerializableExtra("SELECTED_BOOK_KEY")).getId());
	}

	@Test
	public void popupOpensDetailsAndDeletesTheBook() {
		new BookObject().saveLastReadBookId("6301");
		BookShelf shelf = openShelf();
		row(shelf, 0).findViewById(R.id.btn_more_action).performClick();
		clickPopupItem(0);
		// Popup item 0 opens MyBookDetail with option key 0.
		Intent details = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MyBookDetail.class.getName(), details.getComponent().getClassName());
		assertEquals(0, details.getIntExtra("SELECTED_BOOK_OPTION_KEY", -1));

		row(shelf, 0).findViewById(R.id.btn_more_action).performClick();
		clickPopupItem(1);
		// Popup item 1 deletes 6301, shrinking the grid, the stored id list and BookShelf.listIds
		// to just 6305, and clears the last read id that pointed at it.
		GridView grid = (GridView) shelf.findViewById(R.id.gv_bookshelf);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("6305", ((BookObject) grid.getAdapter().getItem(0)).getId());
		assertEquals(Arrays.asList("6305"), new BookObject().getListIds());
		assertEquals(Arrays.asList("6305"), BookShelf.listIds);
		assertNull(new BookObject().getLastReadBookID());
	}

	private static void clickDrawerItem(android.app.Activity activity, int listId, int pos) {
		ListView drawer = (ListView) activity.findViewById(listId);
		// Clicks with a freshly built item view, then idles so the resulting dialog or started
		// activity is in place.
		drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lastReadOpensTheLastBookOrSaysThereIsNone() {
		BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
		// Before any last read id is saved here, drawer item 0 shows a notice starting "Your last
		// read book was deleted" instead of opening a book.
		clickDrawerItem(shop, R.id.lv_bookshop_left, 0);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
				.startsWith("Your last read book was deleted"));

		// Once 6305 is saved, the same item on both the shop and the shelf starts ReadBook with
		// that book.
		new BookObject().saveLastReadBookId("6305");
		clickDrawerItem(shop, R.id.lv_bookshop_left, 0);
		assertEquals("6305", ((BookObject) next(shop, ReadBook.class).getIntent()
				.getSerializableExtra("SELECTED_BOOK_KEY")).getId());

		BookShelf shelf = openShelf();
		clickDrawerItem(shelf, R.id.lv_bookshelf_left, 0);
		assertEquals("6305", ((BookObject) next(shelf, ReadBook.class).getIntent()
				.getSerializableExtra("SELECTED_BOOK_KEY")).getId());
	}
}
