/*
 * Binds each book in a list to a shelf tile that shows its title, author, reading position and a
 * cover from ImageLoader, with a popup menu for details or deletion and a tap that opens a reader.
 * getView inflates a row once, caches its child views in a Holder stored as the row's tag, and
 * rebinds data and listeners on every call, so listeners always refer to the position last bound.
 * The global Values.READING_MODE picks both which progress fields are shown and which reading
 * screen opens. Deletion calls BookObject.deleteBookById, drops the id from BookShelf.listIds and
 * removes the row, in that order.
 */
package com.zebra.bookonex.essay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.MyBookDetail;
import com.zebra.bookonex.essay.screen.ReadBook;
import com.zebra.bookonex.essay.screen.ReadBookMode2;
import com.zebra.bookonex.essay.utils.CommonUtils;
import com.zebra.bookonex.essay.utils.DeviceUtils;
import com.zebra.bookonex.essay.utils.ImageLoader;

import java.util.List;

public class BookShelfAdapter extends BaseAdapter{
	Context context;
	List<BookObject> listBook;
	ImageLoader imageLoader;
	
	/**
	 * The context must be an Activity, because getView and the click handlers cast it to Activity.
	 * listBook is kept by reference, so removeItem also changes the caller's list.
	 */
	public BookShelfAdapter(Context context , List<BookObject> listBook){
		this.context = context;
		this.listBook = listBook;
		imageLoader = new ImageLoader(context);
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
		// Uses the book's own id rather than its position, so an id stays with its book when rows
		// shift after a deletion.
		return  Long.valueOf(listBook.get(position).getId());
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final Holder holder;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			holder = new Holder();
			row = inflater.inflate(R.layout.bookshelf_item,parent, false);
			// Converts the column width from dp to pixels, rounded to the nearest pixel: a width
			// of 101 at density 1.5 gives 151.5 + 0.5 = 152.0, which casts to 152.
			row.getLayoutParams().width = (int)(Values.bookshelfColumnWidth*DeviceUtils.DENSITY+0.5f);
			holder.ivThumbnail = (ImageView) row.findViewById(R.id.iv_thumbnail);
			holder.tvTitle = (TextView) row.findViewById(R.id.tv_title);
			holder.tvAuthor = (TextView) row.findViewById(R.id.tv_author);
			holder.tvReadingPosition = (TextView) row.findViewById(R.id.tv_reading_position);
			holder.btnMoreAction = (ImageButton) row.findViewById(R.id.btn_more_action);
			holder.layout = (RelativeLayout) row.findViewById(R.id.layout_book);
			row.setTag(holder);
		}
		else
		{
			holder = (Holder) row.getTag();
		}
		//Setup data
		holder.tvTitle.setText(getTitleDisplay(listBook.get(pos).getTitle()));
		holder.tvAuthor.setText(listBook.get(pos).getAuthor());
		//Display current reading
		if(Values.READING_MODE == 0)
		{
			// A current chapter id of -1 marks a book never opened in mode 1. Otherwise the
			// chapter title is shown with its page progress.
			if(listBook.get(pos).getMode1CurrentChapterId() == -1)
				holder.tvReadingPosition.setText("Never read");
			else
				holder.tvReadingPosition.setText(getChapterDisplay(listBook.get(pos).getMode1CurrentChapterTitle(), listBook.get(pos).getMode1CurrentPage(), listBook.get(pos).getMode1CurrentPageCount()));
		}
		else
		{
			// Mode 2 keeps only a chapter title and uses the same -1 marker for never read.
			if(listBook.get(pos).getMode2CurrentChapterId() == -1)
				holder.tvReadingPosition.setText("Never read");
			else
				holder.tvReadingPosition.setText(listBook.get(pos).getMode2CurrentChapterTitle());
		}
		
		//Setup cover
		Drawable bitmapThumb = new BitmapDrawable(context.getResources(), imageLoader.getBitmap(CommonUtils.normalize(listBook.get(pos)
				.getThumbnail())));
		if (bitmapThumb != null)
			holder.ivThumbnail.setImageDrawable(bitmapThumb);
		// The listener is replaced on every bind, so a recycled row's button acts on the book it
		// now shows.
		holder.btnMoreAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(context, view);
				popup.getMenuInflater()
						.inflate(
								R.menu.popup_bookshelf_item_more_action,
								popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.item_details:
							Intent i = new Intent(context, MyBookDetail.class);
							i.putExtra(Values.SELECTED_BOOK_KEY, listBook.get(pos));
							i.putExtra(Values.SELECTED_BOOK_OPTION_KEY, 0);
							Values.FROM_ACTIVITY = BookShelf.class.getName();
							context.startActivity(i);
							return true;
						case R.id.item_delete:
							// A fresh BookObject is used only to call deleteBookById with the
							// selected book's id. The shared BookShelf.listIds is then updated
							// before the row is removed.
							BookObject book = new BookObject();
							book.deleteBookById(listBook.get(pos).getId());
							BookShelf.listIds.remove(listBook.get(pos).getId());
							removeItem(pos);
							return true;
	
						default:
							return false;
						}
					}

				});
				popup.show();
			}
		});
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shelf activity is finished before the reader starts, so going back from the
				// reader does not return to this shelf instance.
				if(Values.READING_MODE == 0)
				{
					((Activity)context).finish();
					Intent i = new Intent(context, ReadBook.class);
					i.putExtra(Values.SELECTED_BOOK_KEY, listBook.get(pos));
					context.startActivity(i);
				}
				else
				{
					((Activity)context).finish();
					Intent i = new Intent(context, ReadBookMode2.class);
					i.putExtra(Values.SELECTED_BOOK_KEY, listBook.get(pos));
					context.startActivity(i);
				}
				
			}
		});
		return row;
	}

	/**
	 * Removing by index shifts every later book down one position. notifyDataSetChanged makes the
	 * list rebind, so each row's listeners capture its new position.
	 */
	private void removeItem(int position) {
		listBook.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Shortens a title to the text before its first hyphen plus an ellipsis, so "Pride - Part 1"
	 * becomes "Pride ...". A title with no hyphen is returned unchanged. A null title makes
	 * indexOf throw, the catch absorbs it, and null is returned.
	 */
	private String getTitleDisplay(String title) {
		String rtn = title;
		try {
			if (title.indexOf("-") != -1) {
				String s = title.substring(0, title.indexOf("-"));
				rtn = s.trim() + " ...";
			}
		} catch (Exception e) {
		}
		return rtn;
	}
	
	/**
	 * Expects a non-null chapterName. Names over 12 characters are cut to 12 with no space before
	 * the progress: "Introduction" (12 chars) on page 3 of 10 gives "Introduction (3/10)", while
	 * "Introductions" gives "Introduction...(3/10)".
	 */
	private String getChapterDisplay(String chapterName, int curPage, int totalPages) {
		String rtn = "";
		if (chapterName.length() > 12) {
			rtn = (chapterName.substring(0, 12)) + "...(" + curPage + "/" + totalPages + ")";
		}
		else
		{
			rtn = chapterName + " (" + curPage + "/" + totalPages + ")";
		}
		return rtn;
	}
	
	/**
	 * Caches the row's child views, so rebinding a recycled row needs no findViewById lookups.
	 */
	private static class Holder {
		RelativeLayout layout;
		ImageView ivThumbnail;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvReadingPosition;
		ImageButton btnMoreAction;
	}

}
