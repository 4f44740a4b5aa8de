/*
 * Builds a two-page store pager, a featured page and an author page, and gives both the category
 * id as an int argument. A category change goes through setCatId followed by notifyDataSetChanged.
 * That makes getItemPosition call update(catId) on each attached IUpdateableFragment instead of
 * recreating it.
 */
package com.zebra.bookonex.essay.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.fragment.AuthorFragment;
import com.zebra.bookonex.essay.fragment.StoreFragment;
import com.zebra.bookonex.essay.model.IUpdateableFragment;

public class StorePagerAdapter extends FragmentPagerAdapter {
	private static final int NUM_PAGES = 2;
	private int catId = 0;

	public StorePagerAdapter(FragmentManager fm, int catId) {
		super(fm);
		this.catId = catId;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 and 1 yield null; NUM_PAGES limits the pager to two.
		Fragment f = null;
		switch (position) {
		case 0:
			Bundle bd0 = new Bundle();
			f = new StoreFragment();
			bd0.putInt(Values.CATEGORY_ID_KEY, catId);
			f.setArguments(bd0);
			break;
		case 1:
			Bundle bd1 = new Bundle();
			f = new AuthorFragment();
			bd1.putInt(Values.CATEGORY_ID_KEY, catId);
			f.setArguments(bd1);
			break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public int getItemPosition(Object object) {

		if (object instanceof IUpdateableFragment){
			((IUpdateableFragment) object).update(catId);
		}
		// super returns POSITION_UNCHANGED, so existing fragments stay in place and only receive
		// the new id.
		return super.getItemPosition(object);
	}

	public void setCatId(int catId){
		this.catId = catId;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond 1 get an empty title.
		return position == 0 ? "Featured" : position == 1 ? "Author" : "";
	}

}
