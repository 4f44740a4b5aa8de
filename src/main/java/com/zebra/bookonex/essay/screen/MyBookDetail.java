/*
 * Shows one book in a pager of detail pages, with the book and its starting page index both read
 * from the launching intent. The action bar shows the book title and offers a share action that
 * sends the title, author and category name. A rating passed to doRating is handed to the pager
 * adapter, and the pages are refreshed so they show it.
 */
package com.zebra.bookonex.essay.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.MyBookDetailAdapter;
import com.zebra.bookonex.essay.mail.BookShareMail;
import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.object.BookObject;

public class MyBookDetail extends MainActionBarActivity {

	private ViewPager viewPager;
	private MyBookDetailAdapter adapterPager;
	private PagerTabStrip pagerTabStrip;

	private int viewOption;
	private BookObject book;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_book_detail);
		// get view
		viewPager = (ViewPager) findViewById(R.id.my_book_detail_pager);
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.pts_my_book_detail);
		pagerTabStrip.setDrawFullUnderline(false);
		pagerTabStrip.setTabIndicatorColor(Color.parseColor(getString(R.color.action_bar_background)));

		pagerTabStrip.setTextSpacing(1);
		// get runtime variable
		book = (BookObject) getIntent().getSerializableExtra(Values.SELECTED_BOOK_KEY);
		// Chooses which detail page opens first; without the extra, the first page (index 0) is
		// shown.
		viewOption = getIntent().getIntExtra(Values.SELECTED_BOOK_OPTION_KEY, 0);

		getSupportActionBar().setTitle(book.getTitle());
		// adapter
		adapterPager = new MyBookDetailAdapter(getSupportFragmentManager(), book);
		viewPager.setAdapter(adapterPager);
		// Passing true scrolls to the chosen page with an animation.
		viewPager.setCurrentItem(viewOption, true);
		// event
		setOnPageChangeListener();

		super.loadAds(true);

	}

	private void setOnPageChangeListener() {

		// Every callback is empty; the listener has no effect.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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

	@Override
	public void doRating(final float rating) {
		adapterPager.setRating(rating);
		// Refreshes the pages so the new rating can be shown.
		adapterPager.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bookdetail, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			BookShareMail bookShareMail = new BookShareMail(this);
			// The category is sent by name, looked up from the book's category id.
			bookShareMail.share(book.getTitle(), book.getAuthor(), CategoryManager.getCatName(book.getCatId()));
			break;
		}
		return false;
	}

}
