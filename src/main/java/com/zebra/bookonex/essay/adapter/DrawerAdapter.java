/*
 * Renders navigation drawer rows from DrawerItem objects. An item with a non-null title is shown
 * as a section header, and any other item as an entry with an optional icon, text size, divider
 * and background. The layout resource passed to the constructor is inflated for each new row, and
 * its child views are cached in a DrawerItemHolder tag. isEnabled keeps header rows from being
 * selected.
 */
package com.zebra.bookonex.essay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.object.DrawerItem;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	Context context;
	int layoutResID;
	List<DrawerItem> listDrawerItem;

	/**
	 * The context must be an Activity, because getView casts it to get a LayoutInflater. The given
	 * layout must contain all six view ids that getView looks up.
	 */
	public DrawerAdapter(Context context, int layoutResourceID,
			List<DrawerItem> listDrawerItem) {
		super(context, layoutResourceID, listDrawerItem);
		this.context = context;
		this.listDrawerItem = listDrawerItem;
		this.layoutResID = layoutResourceID;

	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = convertView;
		DrawerItemHolder drawerHolder;

		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.tvItemName = (TextView) view
					.findViewById(R.id.tv_drawer_item_name);
			drawerHolder.ivItemIcon = (ImageView) view
					.findViewById(R.id.iv_drawer_item_icon);
			drawerHolder.tvHeader = (TextView) view
					.findViewById(R.id.tv_drawer_header);
			drawerHolder.layoutHeader = (RelativeLayout) view
					.findViewById(R.id.layout_drawer_header);
			drawerHolder.layoutItem = (LinearLayout) view
					.findViewById(R.id.layout_drawer_item);
			
			drawerHolder.vDrawerItemDevider = view.findViewById(R.id.v_drawer_item_devider);

			view.setTag(drawerHolder);
		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		DrawerItem dItem = this.listDrawerItem.get(pos);
		// A non-null title decides the row type: the header layout is shown and the item layout
		// hidden, or the reverse, so one inflated layout serves both kinds.
		if (dItem.getTitle() != null) {
			drawerHolder.layoutHeader.setVisibility(View.VISIBLE);
			drawerHolder.layoutItem.setVisibility(View.GONE);
			drawerHolder.tvHeader.setText(dItem.getTitle());
		} else {
			drawerHolder.layoutHeader.setVisibility(View.GONE);
			drawerHolder.layoutItem.setVisibility(View.VISIBLE);

			// An image resource id of 0 means no icon, so the ImageView is hidden instead of
			// loaded.
			if (dItem.getImgResID() != 0) {
				drawerHolder.ivItemIcon.setVisibility(View.VISIBLE);
				Drawable image = view.getResources().getDrawable(
						dItem.getImgResID());
				drawerHolder.ivItemIcon.setImageDrawable(image);
			} else {
				drawerHolder.ivItemIcon.setVisibility(View.GONE);
			}

			drawerHolder.tvItemName.setText(dItem.getItemName());

			// Only the three DrawerItem constants map to system text appearances. Any other value
			// leaves the TextView's appearance as it was, which on a recycled row is the previous
			// item's.
			if (dItem.getTextAppearance() == DrawerItem.textAppearanceLarge)
				drawerHolder.tvItemName.setTextAppearance(context,
						android.R.style.TextAppearance_Large);
			else if (dItem.getTextAppearance() == DrawerItem.textAppearanceMedium)
				drawerHolder.tvItemName.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
			else if (dItem.getTextAppearance() == DrawerItem.textAppearanceSmall)
				drawerHolder.tvItemName.setTextAppearance(context,
						android.R.style.TextAppearance_Small);

		}

		// Hides the divider under the item flagged as last and shows it on every other row.
		if (dItem.isLastItem())
			drawerHolder.vDrawerItemDevider.setVisibility(View.GONE);
		else
			drawerHolder.vDrawerItemDevider.setVisibility(View.VISIBLE);

		// The background likewise changes only for the two known constants. Any other value keeps
		// the recycled row's background.
		if (dItem.getBackground() == DrawerItem.backgroundNormal)
			view.setBackgroundResource(R.drawable.bg_drawer_item);
		else if (dItem.getBackground() == DrawerItem.backgroundWhite)
			view.setBackgroundResource(R.drawable.bg_drawer_item_white);

		return view;
	}

	/**
	 * Header rows report themselves as disabled, so the ListView does not treat them as clickable.
	 * Other rows defer to ArrayAdapter, which enables all positions.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Disabled for title
		return listDrawerItem.get(position).getTitle() == null && super.isEnabled(position);
	}

	private static class DrawerItemHolder {
		TextView tvItemName, tvHeader;
		ImageView ivItemIcon;
		RelativeLayout layoutHeader;
		LinearLayout layoutItem;
		View vDrawerItemDevider;
	}
}
