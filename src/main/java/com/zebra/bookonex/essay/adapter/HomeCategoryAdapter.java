/*
 * Shows the categories held in the static CategoryManager.listCategory, marks favourites with a
 * heart and a remove button, and forwards taps to the hosting MainActionBarActivity. The adapter
 * keeps no list of its own: count, items and binding all read the shared list at call time.
 * Whoever changes that list must therefore call notifyDataSetChanged. Removing a favourite goes
 * through a popup menu that calls removeFavorCat on the activity and then refreshes this list.
 */
package com.zebra.bookonex.essay.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.model.CategoryManager;

public class HomeCategoryAdapter extends BaseAdapter{
	
	MainActionBarActivity context;
	
	/**
	 * Takes the concrete activity type, because getView calls its removeFavorCat, selectCategory
	 * and getLayoutInflater.
	 */
	public HomeCategoryAdapter(MainActionBarActivity context){
		this.context = context;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final CategoryItemHolder holder;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			holder = new CategoryItemHolder();
			row = inflater.inflate(R.layout.custom_category_item,parent, false);
			holder.tvCatName = (TextView) row.findViewById(R.id.tv_category_name);
			holder.btnRemoveFavorite = (ImageView) row.findViewById(R.id.btn_remove_favorite_category);
			holder.layout = (LinearLayout) row.findViewById(R.id.layout_category_item);
			holder.ivHeart = (ImageView) row.findViewById(R.id.iv_heart);
			row.setTag(holder);
		}
		else
			holder = (CategoryItemHolder) row.getTag();
		
		// Both visibility branches run on each bind, so a recycled row does not keep the heart
		// from a favourite it showed before.
		if(CategoryManager.listCategory.get(pos).isFavorCat())
		{
			holder.ivHeart.setVisibility(View.VISIBLE);
			holder.btnRemoveFavorite.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.ivHeart.setVisibility(View.GONE);
			holder.btnRemoveFavorite.setVisibility(View.GONE);
		}
		holder.tvCatName.setText(CategoryManager.listCategory.get(pos).getCatName());
		// The remove button is visible only on favourite rows, so this popup opens only for
		// favourites.
		holder.btnRemoveFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                popup.getMenuInflater().inflate(R.menu.popup_category_item_remove_favorite, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_add_favorite_category:
                            		Debug.log("pos", pos);
                            		// The popup item with id item_add_favorite_category triggers
                            		// the removal. The list is refreshed right after, so the
                            		// favourite marks are redrawn from listCategory.
                            		context.removeFavorCat(CategoryManager.listCategory.get(pos).getCatId());
                            		notifyDataSetChanged();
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
				// Tells the activity which category was picked by its category id, not by its row
				// position.
				context.selectCategory(CategoryManager.listCategory.get(pos).getCatId());
			}
		});
		return row;
	}

	@Override
	public int getCount() {
		return CategoryManager.listCategory.size();
	}

	@Override
	public Object getItem(int position) {
		return CategoryManager.listCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class CategoryItemHolder{
		LinearLayout layout;
		TextView tvCatName;
		ImageView btnRemoveFavorite;
		ImageView ivHeart;
	}

}
