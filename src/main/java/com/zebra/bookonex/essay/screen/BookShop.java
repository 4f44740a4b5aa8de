/*
 * Hosts the book shop screen: a navigation drawer of shortcuts, a category list, and a tabbed
 * pager of store pages for the current category, with a search box in the action bar. Creation
 * loads shared state first (store column count, reading mode, category list, shelf ids), then
 * builds the views, drawer and pager, and finally starts marketing alarms and ads. The current
 * category id lives in catId; selectCategory changes it and pushes it to the pager adapter, and a
 * search submit copies it into Values.searchCatId. The back button resets the launch counter and
 * tears down the marketing alarms.
 */
package com.zebra.bookonex.essay.screen;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.DrawerAdapter;
import com.zebra.bookonex.essay.adapter.HomeCategoryAdapter;
import com.zebra.bookonex.essay.adapter.StorePagerAdapter;
import com.zebra.bookonex.essay.fragment.DialogNoticeFragment;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.DrawerItem;
import com.zebra.bookonex.essay.utils.DeviceUtils;
import com.zebra.bookonex.essay.utils.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class BookShop extends MainActionBarActivity{

	// Indicator and divider colours of one sliding tab
	static class SamplePagerItem {
		private final int mIndicatorColor;
		private final int mDividerColor;

		SamplePagerItem(int indicatorColor, int dividerColor) {
			mIndicatorColor = indicatorColor;
			mDividerColor = dividerColor;
		}

		int getIndicatorColor() {
			return mIndicatorColor;
		}

		int getDividerColor() {
			return mDividerColor;
		}
	}

	private ActionBar actionBar;

	private SearchView searchView;
	MarketingCommon marketingCommon;
	
	private DrawerLayout drawerLayout;
	private ListView lvAction;
	private List<DrawerItem> listDrawerItem;
	private DrawerAdapter drawerAdapter;
	private ActionBarDrawerToggle mDrawerToggle;

	private ViewPager viewPager;

	// colours of the tabs
	private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();

	private String catName;
	private int catId;
	private SlidingTabLayout mSlidingTabLayout;
	private StorePagerAdapter adapterStorePager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DeviceUtils device = new DeviceUtils(this);
		// Fits one store column per 125 dip of screen width, truncated: a 360 dip wide screen
		// gives 360 / 125 = 2.88, so 2 columns.
		Values.numColumnsStore = (int) (device.getWidthDip()/125.0F);
		// Read once here from preferences; selectDrawerItem later picks the reader screen from
		// this value.
		Values.READING_MODE = getReadingMode();
		
		CategoryManager.getListCategory();
		BookShelf.listIds = new BookObject().getListIds();
		// Tab colours
		mTabs.add(new SamplePagerItem(getResources().getColor(R.color.action_bar_background), Color.GRAY));
		mTabs.add(new SamplePagerItem(getResources().getColor(R.color.action_bar_background), Color.GRAY));

		// Set layout and variables to views
		setContentView(R.layout.activity_bookshop);
		// The shop opens on the fixed category id 63 until selectCategory replaces it.
		catId = 63;
		catName = CategoryManager.getCatName(catId);

		// set drawer width
		super.setDrawerWidth(findViewById(R.id.layout_listview_left));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_bookshop);
		viewPager = (ViewPager) findViewById(R.id.bookshop_pager);
		lvAction = (ListView) findViewById(R.id.lv_bookshop_left);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,GravityCompat.START);

		setupDrawer();
		((ListView) findViewById(R.id.lv_category)).setAdapter(new HomeCategoryAdapter(this));

		adapterStorePager = new StorePagerAdapter(getSupportFragmentManager(), catId);
		viewPager.setAdapter(adapterStorePager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setViewPager(viewPager);
		// Each tab's indicator and divider colours come from the matching mTabs entry.
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return mTabs.get(position).getIndicatorColor();
			}

			@Override
			public int getDividerColor(int position) {
				return mTabs.get(position).getDividerColor();
			}
		});

		setOnPageChangeListener();

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true); 
		actionBar.setTitle("Shop");
		setLogo();

		// While the drawer is open the bar shows the app icon and app name; closing it restores
		// the "Shop" title. Both callbacks rebuild the options menu, which calls
		// onCreateOptionsMenu again.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				setLogo();
				actionBar.setTitle("Shop");
				supportInvalidateOptionsMenu(); 
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				actionBar.setLogo(R.drawable.icon);
				actionBar.setTitle(getString(R.string.app_name));
				supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(mDrawerToggle);


		super.loadAds(true);
		// marketing support
		MarketingCommon.homeActivity = this;
		marketingCommon = new MarketingCommon(); 
		marketingCommon.getCommon();
		marketingCommon.setupMarketingAlarmManager();
		Debug.log("USE_APP_COUNT",MarketingCommon.USE_APP_COUNT);
		// ad setup
		if (App.APP_LAUNCH == 1) {
			App.APP_LAUNCH = 2;
			if (MarketingCommon.USE_APP_COUNT >= 4 ) {
				super.loadInterstitialAd();
			}
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer state once the activity, and any
		// restored state, is in place.
		mDrawerToggle.syncState();
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {
			// Only rows whose getTitle() returns null lead to selectDrawerItem; clicks on other
			// rows do nothing.
			if (listDrawerItem.get(position).getTitle() == null) {
				selectDrawerItem(position);
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The drawer toggle consumes the home button, so taps on it open or close the drawer and
		// go no further.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {

		case R.id.menu_item_settings:
			final Intent intentSettings = new Intent(this, Settings.class);
			startActivity(intentSettings);
			break;

		default:
			break;
		}

		// Returns false even after starting the settings screen.
		return false;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bookshop, menu);

		// Set up the SearchView
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Binds the search box to this activity's searchable configuration, so a submitted query
		// is sent as a search intent.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		final int searchTextHintColor = getResources().getColor(R.color.searchview_hint_text_color);
		searchAutoComplete.setHintTextColor(searchTextHintColor);
		searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {

				Debug.log("onQueryTextSubmit",query);

				// Saves the current category for the search to use, then returns false so the
				// SearchView still carries out its default submit.
				Values.searchCatId = catId;
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String s) {
				Debug.log("onQueryTextChange",s);
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	private void setOnPageChangeListener() {
		// Every callback is empty, so page changes cause no side effects here.
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});
	}

	/**
	 * The list order fixes the positions that selectDrawerItem switches on: 0 last read, 1
	 * bookshelf, 2 settings, 3 rate, 4 other apps.
	 */
	private void setupDrawer() {
		// setup drawer in Home screen
		listDrawerItem = new ArrayList<DrawerItem>();
		listDrawerItem.add(new DrawerItem("Last Read", 0, DrawerItem.textAppearanceMedium, true, DrawerItem.backgroundWhite));
		listDrawerItem.add(new DrawerItem("Bookshelf", 0, DrawerItem.textAppearanceMedium, true, DrawerItem.backgroundWhite));
		listDrawerItem.add(new DrawerItem("Settings", R.drawable.ic_action_settings, DrawerItem.textAppearanceSmall));
		listDrawerItem.add(new DrawerItem("Rate this App", R.drawable.ic_action_rating, DrawerItem.textAppearanceSmall));
		listDrawerItem.add(new DrawerItem("All our Apps", R.drawable.ic_google_play_store2, DrawerItem.textAppearanceSmall));

		drawerAdapter = new DrawerAdapter(this, R.layout.custom_drawer_item, listDrawerItem);

		// Set the adapter for the list view
		lvAction.setAdapter(drawerAdapter);
		// Set the list's click listener
		lvAction.setOnItemClickListener(new DrawerItemClickListener());

	}

	// Switch the shop pages to the chosen category
	@Override
	public void selectCategory(final int catId) {
		// Keeping catId current matters because a later search submit copies it into
		// Values.searchCatId.
		this.catId = catId;
		catName = CategoryManager.getCatName(catId);
		adapterStorePager.setCatId(catId);
		// Makes the pager rebuild its pages for the new category.
		adapterStorePager.notifyDataSetChanged();
		drawerLayout.closeDrawers();
	}

	@Override
	public void removeFavorCat(final int catId) {
		CategoryManager.removeFavorite(catId);
	}

	private void setLogo(){
		actionBar.setLogo(R.drawable.icon);
	}

	/**
	 * Every branch closes the drawer before acting; positions outside 0 to 4 do nothing.
	 */
	private void selectDrawerItem(final int position) {

		Intent intent;
		switch (position) {
		case 0:
			drawerLayout.closeDrawers();
			// If there is no last read book id, a notice dialog is shown in place of opening the
			// reader.
			if (new BookObject().getLastReadBookID() == null) {
				final DialogNoticeFragment alertDialog = DialogNoticeFragment.newInstance("Your last read book was deleted or there is no book downloaded.");
				alertDialog.show(getSupportFragmentManager(), "");
			}
			else {
				final BookObject bookDTO = new BookObject().getBookById(new BookObject().getLastReadBookID());
				// Reading mode 0, also the preference default, opens ReadBook; any other value
				// opens ReadBookMode2. Both receive the book under the same key.
				if(Values.READING_MODE == 0){
					intent = new Intent(this, ReadBook.class);
					intent.putExtra(Values.SELECTED_BOOK_KEY, bookDTO);
				}else{
					intent = new Intent(this, ReadBookMode2.class);
					intent.putExtra(Values.SELECTED_BOOK_KEY, bookDTO);
				}
				startActivity(intent);
			}
			break;
		case 1:
			drawerLayout.closeDrawers();
			intent = new Intent(this,BookShelf.class);
			startActivity(intent);

			break;
		case 2:// setting
			drawerLayout.closeDrawers();
			intent = new Intent(this,Settings.class);
			startActivity(intent);

			break;
		case 3:// rating app
			drawerLayout.closeDrawers();
			try {
				// The market: link throws ActivityNotFoundException when no app on the device
				// handles it, and the catch then opens the same listing as a web page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MarketingCommon.PACKAGE_NAME)));
			} catch (final ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MarketingCommon.PACKAGE_NAME)));
			}
			break;
		case 4://otherApps check all related Applications by the publisher
			drawerLayout.closeDrawers();
			String PUBLISHER = "Example Publisher";
			try {
				// Uses the same fallback as rating: a store app search by publisher first, then
				// the web search.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+PUBLISHER)));
			} catch (final ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:"+PUBLISHER)));
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.tryLoadInterstitialAd(3, 180);
	}

	/**
	 * Returns 0 when the preference has never been saved.
	 */
	private int getReadingMode(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		return pref.getInt(Values.READING_MODE_KEY, 0);
	}

	@Override
	public void onBackPressed() {
		Debug.log("","onDestroyReading20Minutes");
		// Resets the launch state so the next onCreate does not take the interstitial branch, and
		// stops the marketing alarms before the activity finishes.
		App.APP_LAUNCH = 0;
		marketingCommon.destroyMarketingAlarmManager();
		super.onBackPressed();
	}
}
