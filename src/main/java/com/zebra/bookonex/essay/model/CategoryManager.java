/*
 * Parses category entries from string resources into sorted, cached lists, keeps the favorite
 * category ids saved through BookObject, and answers lookups by id. getListCategory must run
 * before any lookup or favorite call, because it fills listCategory and assigns listFavorCatIds.
 * addFavorite and removeFavorite then update that id list, save it, and set the flag on the cached
 * category.
 */
package com.zebra.bookonex.essay.model;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.CategoryObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryManager {
	public static List<CategoryObject> listCategory = new ArrayList<CategoryObject>();
	public static List<CategoryObject> listFKCategory = new ArrayList<CategoryObject>();
	public static List<Integer> listFavorCatIds;
	public static final int MAX_FAVOR_CATS = 3;
	
	public static void getListCategory() {
		listCategory = new ArrayList<CategoryObject>();
		String cats = App.getContext().getString(R.string.list_category);
		String[] cat = cats.split("\\|");
		for (int i = 0; i < cat.length; i++) {
			// Each entry has the form id-count-name. An entry such as 7-25-Essays gives id 7, book
			// count 25 and name Essays, and any further hyphens stay in the name because only the
			// first two are split off.
			int catId = Integer.valueOf(cat[i].substring(0, cat[i].indexOf("-")));
			cat[i] = cat[i].substring(cat[i].indexOf("-") + 1);
			int bookCount = Integer.valueOf(cat[i].substring(0, cat[i].indexOf("-")));
			cat[i] = cat[i].substring(cat[i].indexOf("-") + 1);
			String catName = cat[i];
			CategoryObject item = new CategoryObject(catId, catName, bookCount);
			listCategory.add(item);
		}		
		// The list is sorted by CategoryObject's natural ordering, and the positions returned by
		// getCatIndex refer to this sorted order.
		Collections.sort(listCategory);
		
		listFavorCatIds = new BookObject().getFavoriteCategories();		
		// Marks every cached category whose id appears in the saved favorites; a saved id with no
		// matching category is ignored.
		for (int i = 0; i < listFavorCatIds.size(); i ++)
			for (int j = 0; j < listCategory.size(); j++)
				if (listCategory.get(j).getCatId() == listFavorCatIds.get(i))
					listCategory.get(j).setFavorCat(true);
	}
	public static void getListFKCategory() {
		// Uses the same id-count-name parsing as getListCategory but reads a second resource, and
		// marks no favorites.
		listFKCategory = new ArrayList<CategoryObject>();
		String cats = App.getContext().getString(R.string.list_category_fk);
		String[] cat = cats.split("\\|");
		for (int i = 0; i < cat.length; i++) {
			int catId = Integer.valueOf(cat[i].substring(0, cat[i].indexOf("-")));
			cat[i] = cat[i].substring(cat[i].indexOf("-") + 1);
			int bookCount = Integer.valueOf(cat[i].substring(0, cat[i].indexOf("-")));
			cat[i] = cat[i].substring(cat[i].indexOf("-") + 1);
			String catName = cat[i];
			CategoryObject item = new CategoryObject(catId, catName, bookCount);
			listFKCategory.add(item);
		}		
		Collections.sort(listFKCategory);
	}
	
	public static CategoryObject getCategory(int catId) {
		for (int i = 0 ; i < listCategory.size(); i++) {
			CategoryObject itemCat = listCategory.get(i);
			if (itemCat.getCatId() == catId)
				return itemCat;
		}
		return null;
	}

	
	public static String getCatName(int catId) {
		for (int i = 0 ; i < listCategory.size(); i++) {
			CategoryObject itemCat = listCategory.get(i);
			if (itemCat.getCatId() == catId)
				return itemCat.getCatName();
		}
		return "";
	}
	public static int getCatIndex(int catId) {
		for (int i = 0 ; i < listCategory.size(); i++) {
			CategoryObject itemCat = listCategory.get(i);
			if (itemCat.getCatId() == catId)
				return i;
		}
		return -1;
	}

	public static boolean isFavorCat(int catId) {
		return listFavorCatIds.contains(catId);
	}
	
	public static void addFavorite(int catId) {
		// catId must exist in listCategory, since getCatIndex returns -1 otherwise; an id that is
		// already a favorite is added again.
		listFavorCatIds.add(catId);
		new BookObject().saveFavoriteCategories(listFavorCatIds);
		listCategory.get(getCatIndex(catId)).setFavorCat(true);
	}
	
	public static void removeFavorite(int catId) {
		// Integer.valueOf makes this call remove(Object), so it deletes the value catId and not
		// the element at index catId.
		listFavorCatIds.remove(Integer.valueOf(catId));
		new BookObject().saveFavoriteCategories(listFavorCatIds);
		listCategory.get(getCatIndex(catId)).setFavorCat(false);
	}
}
