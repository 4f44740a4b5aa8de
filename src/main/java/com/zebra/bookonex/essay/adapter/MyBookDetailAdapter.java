/*
 * Supplies the two tabs of a book's detail pager, an overview and a table of contents, each built
 * with the same book in its arguments. A rating set through setRating is pushed to live
 * IUpdateableFragment pages when the pager refreshes.
 */
package com.zebra.bookonex.essay.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.fragment.MyBookChapterFragment;
import com.zebra.bookonex.essay.fragment.MyBookOverviewFragment;
import com.zebra.bookonex.essay.model.IUpdateableFragment;
import com.zebra.bookonex.essay.object.BookObject;

public class MyBookDetailAdapter extends FragmentPagerAdapter {

	private BookObject book;
	private float rating;
	
	public MyBookDetailAdapter(FragmentManager fm, BookObject book) {
		super(fm);
		this.book = book;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 and 1 return null; getCount limits the pager to 2.
		Fragment f = null;
		switch (position) {
		case 0:
			Bundle bd0 = new Bundle();
			bd0.putSerializable(Values.SELECTED_BOOK_KEY, book);
			f = new MyBookOverviewFragment();
			f.setArguments(bd0);
			break;
		case 1:
			Bundle bd1 = new Bundle();
			bd1.putSerializable(Values.SELECTED_BOOK_KEY, book);
			f = new MyBookChapterFragment();
			f.setArguments(bd1);
			break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	    switch (position) {
	        case 0:
	            return "OVERVIEW";
	        case 1:
	            return "TABLE OF CONTENTS";
	        default:
	            return super.getPageTitle(position);
	    }
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		// ViewPager calls this for each attached fragment after notifyDataSetChanged, so callers
		// must call setRating before refreshing. super returns POSITION_UNCHANGED, which keeps the
		// fragments. The rating is 0 until setRating is called.
		if (object instanceof IUpdateableFragment){
			((IUpdateableFragment) object).doRating(rating);
		}
		return super.getItemPosition(object);
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}

}
