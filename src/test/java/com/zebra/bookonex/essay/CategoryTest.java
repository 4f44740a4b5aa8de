/*
 * Drives the bookshop screen's category drawer and the CategoryManager lookups against the test
 * data, checking favourites both as shown in list rows and as stored through BookObject. The first
 * test goes through the UI: a stored favourite must show a heart, and a click on its row must
 * refill the featured grid and the author list and shut the drawer. Removing it through the row's
 * popup must then clear both storage and the heart. The second test calls CategoryManager
 * directly, where getListCategory must run first to fill the static listCategory that the lookups
 * read.
 */
package com.zebra.bookonex.essay;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.object.AuthorObject;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.CategoryObject;
import com.zebra.bookonex.essay.screen.BookShop;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CategoryTest extends AppTestCase {

	/** Moves the drawer on as drawing would; true when it has come to rest open. */
	private static boolean settled(DrawerLayout drawer) {
		// One step per call, so waitFor(() -> settled(drawer)) goes on stepping until the open or
		// close finishes; the open state is read only after the step.
		drawer.computeScroll();
		return drawer.isDrawerOpen(GravityCompat.START);
	}

	@Test
	public void choosingACategorySwitchesBothTabsAndClosesTheDrawer() throws Exception {
		// The favourite is stored before the activity is built, so the drawer's first rendering
		// already shows category 1 with its heart.
		new BookObject().saveFavoriteCategories(Arrays.asList(1));
		BookShop shop = Robolectric.buildActivity(BookShop.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) shop.findViewById(R.id.drawer_layout_bookshop);
		drawer.openDrawer(GravityCompat.START);
		waitFor(() -> settled(drawer));
		final ListView categories = (ListView) shop.findViewById(R.id.lv_category);
		// getCatIndex turns a category id into its list position; rows are built straight from the
		// adapter, so the test never depends on which rows the ListView has laid out.
		int pos = CategoryManager.getCatIndex(1);
		View row = categories.getAdapter().getView(pos, null, categories);
		assertEquals("Adventure", ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_heart).getVisibility());

		row.findViewById(R.id.layout_category_item).performClick();
		final GridView featured = (GridView) shop.findViewById(R.id.gv_store);
		final ListView authors = (ListView) shop.findViewById(R.id.lv_author);
		// Both counts are checked together because the featured grid and the author list are
		// refilled separately after the click.
		waitFor(() -> featured.getAdapter().getCount() == 3 && authors.getAdapter().getCount() == 2);
		assertEquals(1, ((BookObject) featured.getAdapter().getItem(0)).getCatId());
		assertEquals("Owen Drake", ((AuthorObject) authors.getAdapter().getItem(0)).getName());
		waitFor(() -> !settled(drawer));

		row.findViewById(R.id.btn_remove_favorite_category).performClick();
		clickPopupItem(0);
		assertEquals(Arrays.asList(), new BookObject().getFavoriteCategories());
		// The row is built again from the adapter, because the earlier view still holds the heart
		// state from before the removal.
		row = categories.getAdapter().getView(pos, null, categories);
		assertEquals(View.GONE, row.findViewById(R.id.iv_heart).getVisibility());
	}

	@Test
	public void categoryListIsSortedWithFavouritesAndLookUps() {
		new BookObject().saveFavoriteCategories(Arrays.asList(32));
		CategoryManager.getListCategory();
		// There are 64 categories, and every neighbouring pair must compare in order, so a change
		// to compareTo or to the data fails here.
		assertEquals(64, CategoryManager.listCategory.size());
		for (int i = 1; i < CategoryManager.listCategory.size(); i++) {
			assertTrue(CategoryManager.listCategory.get(i - 1).compareTo(CategoryManager.listCategory.get(i)) <= 0);
		}
		CategoryObject essays = CategoryManager.getCategory(63);
		assertEquals("Essays", essays.getCatName());
		assertEquals(25, essays.getBookCount());
		assertEquals("Essays", CategoryManager.getCatName(63));
		// An id with no category gives an empty name, a null object and index -1, not an
		// exception.
		assertEquals("", CategoryManager.getCatName(16));
		assertNull(CategoryManager.getCategory(16));
		assertEquals(-1, CategoryManager.getCatIndex(16));
		assertTrue(CategoryManager.isFavorCat(32));
		assertTrue(CategoryManager.getCategory(32).isFavorCat());

		CategoryManager.addFavorite(63);
		CategoryManager.removeFavorite(32);
		// addFavorite and removeFavorite write through to storage: a fresh BookObject reads back
		// only 63.
		assertEquals(Arrays.asList(63), new BookObject().getFavoriteCategories());
		assertTrue(CategoryManager.getCategory(63).isFavorCat());
		assertFalse(CategoryManager.isFavorCat(32));

		CategoryManager.getListFKCategory();
		assertEquals(5, CategoryManager.listFKCategory.size());
		assertEquals("Comics", CategoryManager.listFKCategory.get(0).getCatName());
		// Filling listFKCategory must leave listCategory and its lookups as they were.
		assertEquals(64, CategoryManager.listCategory.size());
		assertEquals("Essays", CategoryManager.getCategory(63).getCatName());
	}
}
