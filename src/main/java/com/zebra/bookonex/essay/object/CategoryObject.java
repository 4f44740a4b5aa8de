/*
 * Holds a category's id, name and book count, fixed at construction, plus a favourite flag that
 * starts false and is the only field that can change.
 */
package com.zebra.bookonex.essay.object;

/**
 * A shop category; categories sort by name.
 */
public class CategoryObject implements Comparable<CategoryObject> {

	private int catId;
	private String catName;
	private int bookCount;
	private boolean favorCat;

	public CategoryObject(int catId, String catName, int bookCount) {
		this.catId = catId;
		this.catName = catName;
		this.bookCount = bookCount;
	}

	public int getCatId() {
		return catId;
	}

	public String getCatName() {
		return catName;
	}

	public int getBookCount() {
		return bookCount;
	}

	public boolean isFavorCat() {
		return favorCat;
	}

	public void setFavorCat(boolean favorCat) {
		this.favorCat = favorCat;
	}

	/**
	 * Case-sensitive String order, so "Zoo" sorts before "apple"; a null name throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(CategoryObject another) {
		return catName.compareTo(another.getCatName());
	}
}
