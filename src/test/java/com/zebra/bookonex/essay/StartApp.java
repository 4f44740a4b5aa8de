/*
 * Builds the shop as a device launch would, waits until the featured grid has an adapter, then
 * prints the title, every tab and every book cell's texts to standard output.
 */
package com.zebra.bookonex.essay;

import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zebra.bookonex.essay.screen.BookShop;
import com.zebra.bookonex.essay.utils.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (not one of the tests): `mvn -q test -Dtest=StartApp` opens the
 * launcher activity with the card mounted, lets the first load finish and prints what the screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Set before the activity is built, so the shop sees mounted storage from its first
		// create.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActionBarActivity shop = Robolectric.buildActivity(BookShop.class).setup().get();
		GridView grid = null;
		// Waits at most 100 rounds of 100 ms, about ten seconds. Each round runs the main looper's
		// pending tasks, where background loads hand back their results, then looks the grid up
		// again.
		for (int i = 0; i < 100 && (grid == null || grid.getAdapter() == null); i++) {
			Thread.sleep(100);
			shadowOf(shop.getMainLooper()).idle();
			grid = (GridView) shop.findViewById(R.id.gv_store);
		}
		System.out.println("Title: " + shop.getSupportActionBar().getTitle());
		ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) shop.findViewById(R.id.sliding_tabs)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("Tab: " + ((TextView) tabs.getChildAt(i)).getText());
		}
		// If the grid or its adapter never appeared, no book lines are printed, but the title and
		// tabs still are.
		ListAdapter adapter = grid == null ? null : grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder cell = new StringBuilder();
			collectTexts(adapter.getView(i, null, grid), cell);
			System.out.println("Book " + (i + 1) + ":" + cell);
		}
	}

	/**
	 * Walks the view tree depth-first and appends " | " and the text for each TextView in order; a
	 * cell holding a title and an author gives " | title | author". Views that are neither
	 * TextView nor ViewGroup add nothing.
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
