/*
 * Shows the downloaded books as a grid, with a side drawer of actions and a toolbar menu item for
 * picking the reading mode. onCreate works out the column count and column width from the screen
 * width, then sets up the drawer, its toggle and the grid, which is filled from BookObject's
 * stored book list. The drawer toggle needs onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected to pass events to it so its icon and state stay in sync. Drawer clicks go
 * through selectDrawerItem, which matches each position to the order of the items added in
 * setupDrawer.
 */
package com.zebra.bookonex.essay.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.BookShelfAdapter;
import com.zebra.bookonex.essay.adapter.DrawerAdapter;
import com.zebra.bookonex.essay.fragment.DialogNoticeFragment;
import com.zebra.bookonex.essay.fragment.DialogReadingModeFragment;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.DrawerItem;
import com.zebra.bookonex.essay.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class BookShelf extends MainActionBarActivity{

	private ActionBar actionBar;
	private GridView gvBookShelf;
	private BookShelfAdapter adapter;
	private List<BookObject> listBookObject = new ArrayList<BookObject>();
	public static List<String> listIds = new ArrayList<String>();
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView lvAction;
	private DrawerAdapter drawerAdapter;
	private List<DrawerItem> listDrawerItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
		DeviceUtils device = new DeviceUtils(this);
		// One column for each 235 dip of width, and screens under 470 dip get 0 or 1 column.
		Values.numColumnsBookshelf = (int) (device.getWidthDip()/235);
		switch (Values.numColumnsBookshelf)
		{
		case 0:
			// With 0 or 1 columns, a single column fills the width minus 20 dip.
			Values.bookshelfColumnWidth = device.getWidthDip() - 20;
			break;
		case 1:
			Values.bookshelfColumnWidth = device.getWidthDip() - 20;
			break;
		default:
			// Leaves a 10 dip gap on each side of every column; at 600 dip wide, 2 columns each
			// get (600 - 3*10)/2 = 285 dip.
			Values.bookshelfColumnWidth = (device.getWidthDip()-(Values.numColumnsBookshelf+1)*10)/Values.numColumnsBookshelf;
			break;
		}
		Debug.log("numColumnsBookshelf", Values.numColumnsBookshelf);
		Debug.log("bookshelfColumnWidth", Values.bookshelfColumnWidth+"");
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_bookshelf);
		gvBookShelf = (GridView)findViewById(R.id.gv_bookshelf);
		gvBookShelf.setNumColumns(Values.numColumnsBookshelf);

		lvAction = (ListView)findViewById(R.id.lv_bookshelf_left);
		super.setDrawerWidth(lvAction);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START); 

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Bookshelf");
		// Switches the action bar title between the screen name and the app name as the drawer
		// closes or opens, and rebuilds the options menu each time.
		drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,R.string.drawer_close)
		{
			@Override
			public void onDrawerClosed(View drawerView) {
				actionBar.setTitle("Bookshelf");
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				actionBar.setTitle(getString(R.string.app_name));
				supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);

		//setup drawer
		setupDrawer();

		listBookObject = new BookObject().getListBook();
		adapter = new BookShelfAdapter(this, listBookObject);
		gvBookShelf.setAdapter(adapter);
		super.loadAds(true);
		// The flag is cleared first, so the interstitial is only tried once for each return from
		// reading.
		if(MarketingCommon.isBackFromReading)
		{
			MarketingCommon.isBackFromReading = false;
			super.tryLoadInterstitialAd(3, 60);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Lets the toggle update its drawer icon when the configuration changes.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state is restored, so the toggle icon shows whether the drawer is open or
		// closed.
		drawerToggle.syncState();
	}

	private void setupDrawer() 
	{
		// The order of these items sets the positions that selectDrawerItem handles: 0 Last Read,
		// 1 Shop, 2 Settings, 3 Rate, 4 All our Apps.
		listDrawerItem = new ArrayList<DrawerItem>();
		listDrawerItem.add(new DrawerItem("Last Read", 0, DrawerItem.textAppearanceMedium,true,DrawerItem.backgroundWhite));
		listDrawerItem.add(new DrawerItem("Shop",0,DrawerItem.textAppearanceMedium,true,DrawerItem.backgroundWhite));
		listDrawerItem.add(new DrawerItem("Settings",R.drawable.ic_action_settings,DrawerItem.textAppearanceSmall));
		listDrawerItem.add(new DrawerItem("Rate this App",R.drawable.ic_action_rating,DrawerItem.textAppearanceSmall));
		listDrawerItem.add(new DrawerItem("All our Apps",R.drawable.ic_google_play_store2,DrawerItem.textAppearanceSmall));
		drawerAdapter = new DrawerAdapter(this,R.layout.custom_drawer_item,listDrawerItem);
		lvAction.setAdapter(drawerAdapter);
		lvAction.setOnItemClickListener(new DrawerItemClickListener());
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// selectDrawerItem is only called when the clicked item's getTitle() returns null.
			if(listDrawerItem.get(position).getTitle()==null)
				selectDrawerItem(position);
		}
	}

	private void selectDrawerItem(int position) 
	{
		switch (position) 
		{
		case 0 :
		{
			// Without a saved last-read id, the drawer closes and a notice dialog is shown instead
			// of opening a reader.
			if(new BookObject().getLastReadBookID()==null)
			{
				drawerLayout.closeDrawers();
				DialogNoticeFragment dialog = DialogNoticeFragment.newInstance("Your last read book was deleted or there is no book downloaded.");
				dialog.show(getSupportFragmentManager(), "");
			}						
			else
			{
				BookObject book = new BookObject().getBookById(new BookObject().getLastReadBookID());
				// READING_MODE 0 opens ReadBook, and any other value opens ReadBookMode2; in both
				// cases the bookshelf then finishes.
				if(Values.READING_MODE==0)
				{
					Intent i = new Intent(this,ReadBook.class);
					i.putExtra(Values.SELECTED_BOOK_KEY, book);
					startActivity(i);
				}
				else
				{
					Intent i = new Intent(this,ReadBookMode2.class);
					i.putExtra(Values.SELECTED_BOOK_KEY, book);
					startActivity(i);
				}
				finish();
			}
		}
		break;
		case 1:
			// Shop just finishes this activity and goes back to the screen below it.
			finish();
			break;
		case 2:
		{
			drawerLayout.closeDrawers();
			Intent in = new Intent (this,Settings.class);
			startActivity(in);
		}
		break;
		case 3: 
			drawerLayout.closeDrawers();
			try {
				// Opens the app's page through the market scheme; if no activity handles that URI,
				// the web page on Google Play is opened instead.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + MarketingCommon.PACKAGE_NAME)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=" + MarketingCommon.PACKAGE_NAME)));
			}
			break;
		case 4:
			drawerLayout.closeDrawers();
			try {
				// Searches the publisher through the market scheme, and falls back to the same
				// search on the Google Play website.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:Sample Studio")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio")));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bookshelf, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result= false;
		// The toggle gets the item first so the home button opens and closes the drawer; the
		// result is true only when the toggle used the item.
		if (drawerToggle.onOptionsItemSelected(item)) {
			result = true;
		}
		else
		{
			switch (item.getItemId())
			{
			case R.id.menu_item_settings:
			{
				Debug.log("reading mode dialog","showed");
				DialogReadingModeFragment dialog = DialogReadingModeFragment.newInstance();
				dialog.show(getSupportFragmentManager(), "");
			}
			break;
			}
		}
		return result;
	}
	@Override
	public void updateChangingReadingMode()
	{
		// Makes the grid rebuild its cells, so they reflect the reading mode now set.
		adapter.notifyDataSetChanged();
	}
}
