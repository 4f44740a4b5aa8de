package com.zebra.bookonex.essay;

import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.bookonex.essay.screen.BookShop;
import com.zebra.bookonex.essay.utils.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ShopTest extends AppTestCase {

	private BookShop openShop() {
		return Robolectric.buildActivity(BookShop.class).setup().get();
	}

	@Test
	public void launcherOpensShopWithTabsAndDrawer() {
		BookShop shop = openShop();
		assertEquals("Shop", shop.getSupportActionBar().getTitle());
		ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) shop.findViewById(R.id.sliding_tabs)).getChildAt(0);
		assertEquals("Featured", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Author", ((TextView) tabs.getChildAt(1)).getText().toString());
		ListView drawer = (ListView) shop.findViewById(R.id.lv_bookshop_left);
		String[] entries = { "Last Read", "Bookshelf", "Settings", "Rate this App", "All our Apps" };
		assertEquals(entries.length, drawer.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			TextView name = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.tv_drawer_item_name);
			assertEquals(entries[i], name.getText().toString());
		}
	}
}
