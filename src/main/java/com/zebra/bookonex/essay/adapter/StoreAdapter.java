/*
 * Feeds the store grid from a list of BookObject and reuses cells through a Holder kept in each
 * row's tag, so findViewById runs only when a row is first inflated. Covers come from one
 * ImageLoader per adapter, which may fill the image view later from a worker thread.
 */
package com.zebra.bookonex.essay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.utils.ImageLoader;

import java.util.List;

/**
 * Store grid cells: cover, title, author and rating of each book in the caller's list.
 */
public class StoreAdapter extends BaseAdapter {
	Context context;
	List<BookObject> listBook;
	ImageLoader imageLoader;

	public StoreAdapter(Context context, List<BookObject> listBook) {
		this.context = context;
		this.listBook = listBook;
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Only swaps the list reference; the grid keeps showing the old rows until
	 * notifyDataSetChanged is called.
	 */
	public void setListBook(List<BookObject> listBook) {
		this.listBook = listBook;
	}

	@Override
	public int getCount() {
		return listBook.size();
	}

	@Override
	public Object getItem(int position) {
		return listBook.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder holder;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.store_item, parent, false);
			holder = new Holder();
			holder.ivThumbnail = (ImageView) row.findViewById(R.id.iv_thumbnail);
			holder.tvTitle = (TextView) row.findViewById(R.id.tv_title);
			holder.tvAuthor = (TextView) row.findViewById(R.id.tv_author);
			holder.rbRating = (RatingBar) row.findViewById(R.id.rb_rating);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}
		BookObject book = listBook.get(pos);
		holder.tvTitle.setText(book.getTitle());
		holder.tvAuthor.setText(book.getAuthor());
		// The rating is held as text, so "3.5" gives three and a half stars; text that is not a
		// number makes parseFloat throw NumberFormatException.
		holder.rbRating.setRating(Float.parseFloat(book.getRatingLevel()));
		// Clearing the old cover and tagging the view with this book's URL must come before the
		// load, because ImageLoader sets its bitmap only if the tag still equals that URL when
		// loading ends.
		holder.ivThumbnail.setImageDrawable(null);
		holder.ivThumbnail.setTag(book.getThumbnail());
		imageLoader.DisplayImage(book.getThumbnail(), (Activity) context, holder.ivThumbnail);
		return row;
	}

	private static class Holder {
		ImageView ivThumbnail;
		TextView tvTitle;
		TextView tvAuthor;
		RatingBar rbRating;
	}
}
