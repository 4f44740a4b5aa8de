/*
 * Feeds a list view from the caller's AuthorObject list, keeping the reference rather than a copy,
 * so changes to that list show once the view is refreshed. Each row is one author_item layout,
 * inflated only when the list view has no old row to hand back for reuse.
 */
package com.zebra.bookonex.essay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.object.AuthorObject;

import java.util.List;

/**
 * Author rows: the name and the number of the author's books in the category.
 */
public class AuthorAdapter extends BaseAdapter {
	Context context;
	List<AuthorObject> listAuthor;

	public AuthorAdapter(Context context, List<AuthorObject> listAuthor) {
		this.context = context;
		this.listAuthor = listAuthor;
	}

	@Override
	public int getCount() {
		return listAuthor.size();
	}

	@Override
	public Object getItem(int position) {
		return listAuthor.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The cast means the adapter must be built with an Activity context; any other context
			// throws ClassCastException here.
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.author_item, parent, false);
		}
		((TextView) row.findViewById(R.id.tv_author_name)).setText(listAuthor.get(pos).getName());
		((TextView) row.findViewById(R.id.tv_book_count)).setText(listAuthor.get(pos).getBookNumber() + " books");
		return row;
	}
}
