/*
 * Drives the shop's launcher activity under Robolectric and checks what a user sees there: the
 * title, the two tabs, the drawer, the first page of featured books, paging on scroll, the author
 * list and the search flow. Each test builds a fresh activity through openShop. Books load off the
 * main thread, so every check that needs data first waits on an adapter, a title or a progress
 * bar. Robolectric records started activities instead of running them, so each test builds the
 * next screen itself from the recorded intent.
 */
package com.zebra.bookonex.essay;

import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.bookonex.essay.screen.BookShop;
import com.zebra.bookonex.essay.utils.SlidingTabLayout;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.BookByAuthor;
import com.zebra.bookonex.essay.screen.SearchResult;
import com.zebra.bookonex.essay.screen.StoreBookDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTestCase {

	private BookShop openShop() {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views and options menu exist before any test reads them.
		return Robolectric.buildActivity(BookShop.class).setup().get();
	}

	@Test
	public void launcherOpensShopWithTabsAndDrawer() {
		BookShop shop = openShop();
		assertEquals("Shop", shop.getSupportActionBar().getTitle());
		// The title strip is the layout's first child, and each tab inside it is a TextView, taken
		// by position.
		ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) shop.findViewById(R.id.sliding_tabs)).getChildAt(0);
		assertEquals("Featured", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Author", ((TextView) tabs.getChildAt(1)).getText().toString());
		ListView drawer = (ListView) shop.findViewById(R.id.lv_bookshop_left);
		String[] entries = { "Last Read", "Bookshelf", "Settings", "Rate this App", "All our Apps" };
		// The count must match exactly, so an extra or missing drawer entry fails here before the
		// names are compared.
		assertEquals(entries.length, drawer.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			// A null convertView makes the adapter inflate a new row, which is read without being
			// attached to the list.
			TextView name = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.tv_drawer_item_name);
			assertEquals(entries[i], name.getText().toString());
		}
	}

	private static GridView featured(BookShop shop) throws Exception {
		final GridView grid = (GridView) shop.findViewById(R.id.gv_store);
		// The grid gets its adapter only after the first featured load has finished, so reading it
		// earlier would see null.
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	private static String cellText(GridView grid, int pos, int id) {
		// Inflates a new cell for position pos and returns the text of its view with the given id.
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(id)).getText().toString();
	}

	@Test
	public void featuredShowsFirstTwentyBooksAndFirstLaunchGivesFreeBooks() throws Exception {
		BookShop shop = openShop();
		GridView grid = featured(shop);
		assertEquals(20, grid.getAdapter().getCount());
		final View cell = grid.getAdapter().getView(0, null, grid);
		BookObject first = (BookObject) grid.getAdapter().getItem(0);
		assertEquals(first.getTitle(), ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(first.getAuthor(), ((TextView) cell.findViewById(R.id.tv_author)).getText().toString());
		assertEquals(63, first.getCatId());
		// Thumbnails load after the cell is built, so the test waits for the drawable instead of
		// checking it at once.
		waitFor(() -> ((ImageView) cell.findViewById(R.id.iv_thumbnail)).getDrawable() != null);
		// A first launch counts one use, both in MarketingCommon and in default shared
		// preferences, and leaves 15 free books.
		assertEquals(1, MarketingCommon.USE_APP_COUNT);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(shop)
				.getInt("com.zebra.bookonex.essay.useappcount", 0));
		assertEquals(15, MarketingCommon.REMAIN_FREE_BOOKS);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() throws Exception {
		BookShop shop = openShop();
		final GridView grid = featured(shop);
		grid.setSelection(19);
		// The grid's scroll listener is read from its private mOnScrollListener field and called
		// directly, because no real scrolling happens in this test.
		AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(grid, "mOnScrollListener");
		// First visible 15 plus 5 visible reaches the total of 20, the end of the first page. The
		// second identical call checks that a load already running does not start another one.
		scrolling.onScroll(grid, 15, 5, 20);
		scrolling.onScroll(grid, 15, 5, 20);
		// The next page adds 5 books, giving 25.
		waitFor(() -> grid.getAdapter().getCount() == 25);
		// Gives a duplicate page request time to show up in the log before requests are counted.
		Thread.sleep(500);
		int loads = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
			// Counts only featured requests that do not start at from=0, so the first page is left
			// out and exactly one later page must have been requested.
			loads += item.msg.contains("GetFeatured") && !item.msg.contains("from=0&") ? 1 : 0;
		}
		assertEquals(1, loads);
		// Moves to the last of the 25 books. No page is left, so the load-more bar must end up
		// hidden and the count must stay at 25.
		grid.setSelection(24);
		Thread.sleep(500);
		waitFor(() -> shop.findViewById(R.id.pb_loadmore).getVisibility() == View.GONE);
		assertEquals(25, grid.getAdapter().getCount());
	}

	@Test
	public void authorTabListsAuthorsMostBooksFirstAndOpensTheirBooks() throws Exception {
		BookShop shop = openShop();
		final ListView authors = (ListView) shop.findViewById(R.id.lv_author);
		waitFor(() -> authors.getAdapter() != null);
		View row = authors.getAdapter().getView(0, null, authors);
		// Authors come sorted by number of books, largest first, so these two names fix the order.
		assertEquals("Margaret Hale", ((TextView) row.findViewById(R.id.tv_author_name)).getText().toString());
		assertEquals("Thomas Reed", ((TextView) authors.getAdapter().getView(1, null, authors)
				.findViewById(R.id.tv_author_name)).getText().toString());
		authors.performItemClick(row, 0, 0);
		BookByAuthor byAuthor = next(shop, BookByAuthor.class);
		final GridView books = (GridView) byAuthor.findViewById(R.id.gv_store);
		waitFor(() -> books.getAdapter() != null);
		// Opening the first author shows that author's five books, and the last cell, position 4,
		// still shows the same author.
		assertEquals(5, books.getAdapter().getCount());
		assertEquals("Margaret Hale", cellText(books, 4, R.id.tv_author));
		// Clicks position 2 with no view; the detail screen must show that book's title.
		books.performItemClick(null, 2, 2);
		StoreBookDetail detail = next(byAuthor, StoreBookDetail.class);
		assertEquals(((BookObject) books.getAdapter().getItem(2)).getTitle(),
				((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
	}

	/** What the system's search service answers for the shop: SearchResult's searchable info. */
	private static SearchableInfo searchableInfo(BookShop shop) throws Exception {
		PackageManager pm = shop.getPackageManager();
		// The shop's manifest meta-data names its searchable activity.
		String name = pm.getActivityInfo(shop.getComponentName(), PackageManager.GET_META_DATA)
				.metaData.getString("android.app.default_searchable");
		// The meta-data value is appended directly to the package name, so it has to be a relative
		// class name that begins with a dot.
		ActivityInfo searchable = pm.getActivityInfo(new ComponentName(shop, shop.getPackageName() + name),
				PackageManager.GET_META_DATA);
		// Calls the hidden static SearchableInfo.getActivityMetaData through reflection to parse
		// the searchable activity's configuration. The last argument is the user id, here 0.
		return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
				ClassParameter.from(Context.class, shop), ClassParameter.from(ActivityInfo.class, searchable),
				ClassParameter.from(int.class, 0));
	}

	private static SearchResult search(BookShop shop, String query) throws Exception {
		// The search view is the action view of the search item in the options menu that setup
		// built.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(
				shadowOf(shop).getOptionsMenu().findItem(R.id.action_search));
		// The SearchView needs searchable info to build a search intent on submit.
		searchView.setSearchableInfo(searchableInfo(shop));
		// Passing true submits the query, so the SearchView fires its search intent at once.
		searchView.setQuery(query, true);
		// Robolectric only records the intent. The test checks its action, target and query, then
		// builds SearchResult from that same intent.
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertEquals(SearchResult.class.getName(), intent.getComponent().getClassName());
		assertEquals(query, intent.getStringExtra(SearchManager.QUERY));
		return Robolectric.buildActivity(SearchResult.class, intent).setup().get();
	}

	@Test
	public void searchFillsGridWithTheCategorysMatches() throws Exception {
		final SearchResult result = search(openShop(), "margaret hale");
		// The title gains a result count only after the search load has finished, so the test
		// waits for that change.
		waitFor(() -> result.getSupportActionBar().getTitle().toString().contains("results"));
		assertEquals("Search for books (5 results)", result.getSupportActionBar().getTitle());
		GridView grid = (GridView) result.findViewById(R.id.gv_store);
		assertEquals(5, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertNotNull(next(result, StoreBookDetail.class));
	}

	@Test
	public void searchWithoutMatchLeavesGridEmpty() throws Exception {
		final SearchResult result = search(openShop(), "no such book");
		final ProgressBar progress = (ProgressBar) result.findViewById(R.id.pb_firstload);
		// With no match the test waits until the first-load progress bar is hidden. After that the
		// grid must still have no adapter, and the title must have no count.
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(null, ((GridView) result.findViewById(R.id.gv_store)).getAdapter());
		assertEquals("Search for books", result.getSupportActionBar().getTitle());
	}
}
