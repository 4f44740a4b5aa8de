/*
 * setViewPager builds one equal-width bold text tab per adapter page inside an inner TabStrip, and
 * each tab's click moves the pager. A private page listener on the pager keeps
 * TabStrip.selectedPosition in step, scrolls the row to the new tab and forwards every event to
 * the optional outside listener. TabStrip paints dividers and the underline itself and paints
 * nothing until a colorizer is set.
 */
package com.zebra.bookonex.essay.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. Tapping a tab selects its page, and the
 * selected tab is underlined in the colorizer's indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private TabStrip tabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to at least the scroll view's width, so a few weighted
		// tabs share the whole row instead of shrinking.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.colorizer = tabColorizer;
		tabStrip.invalidate();
	}

	/** Changes of the pager's page are passed on to this listener. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clears tabs from any earlier pager; the pager must already have its adapter, since the
		// page count and titles are read now.
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new InternalViewPagerListener());
		PagerAdapter adapter = viewPager.getAdapter();
		// 16 dp in pixels: at density 2.0 each side gets 32 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the strip.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		tabStrip.selectedPosition = viewPager.getCurrentItem();
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.selectedPosition = position;
			tabStrip.invalidate();
			// getChildAt gives null for a position with no tab, and then the scroll is skipped.
			View selectedTab = tabStrip.getChildAt(position);
			if (selectedTab != null) {
				smoothScrollTo(selectedTab.getLeft(), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private static class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private final float density;
		TabColorizer colorizer;
		int selectedPosition;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout skips onDraw by default; clearing this flag lets the dividers and
			// underline paint.
			setWillNotDraw(false);
			density = getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (colorizer == null) {
				return;
			}
			int height = getHeight();
			for (int i = 0; i < getChildCount(); i++) {
				View tab = getChildAt(i);
				if (i > 0) {
					paint.setColor(colorizer.getDividerColor(i));
					// Each divider is 1 dp wide at the left edge of every tab but the first, from
					// a quarter to three quarters of the height: at height 48 px, from 12 to 36.
					canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + density, height * 3 / 4, paint);
				}
				if (i == selectedPosition) {
					paint.setColor(colorizer.getIndicatorColor(i));
					// The underline spans the selected tab's width along the bottom 3 dp; at
					// density 2.0 that is the last 6 px.
					canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
				}
			}
		}
	}
}
