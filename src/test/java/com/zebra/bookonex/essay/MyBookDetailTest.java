package com.zebra.bookonex.essay;

import android.content.Intent;
import android.widget.RatingBar;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.MyBookDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MyBookDetailTest extends AppTestCase {

	static MyBookDetail open(BookObject book, int page) {
		Intent i = new Intent().putExtra("SELECTED_BOOK_KEY", book).putExtra("SELECTED_BOOK_OPTION_KEY", page);
		return Robolectric.buildActivity(MyBookDetail.class, i).setup().get();
	}

	@Test
	public void overviewRatingGoesToServiceAndShows() throws Exception {
		MyBookDetail detail = open(owned(35, "3502"), 0);
		final RatingBar bar = (RatingBar) detail.findViewById(R.id.rb_rating);
		final float before = bar.getRating();
		StoreBookDetailTest.rate(detail, bar, 3);
		waitFor(() -> bar.getRating() != before);
		assertEquals((3 + before) / 2, bar.getRating(), 0.01f);
	}
}
