/*
 * Holds the display data for one row of a list. A row is one of three kinds: an item with a name,
 * image resource id, text-size code and background code; a spinner row; or a section title.
 */
package com.zebra.bookonex.essay.object;

public class DrawerItem {

	/**
	 * These are the codes for textAppearance and background. They are static but not final, so any
	 * code can reassign them.
	 */
	public static int textAppearanceLarge = 0;
	public static int textAppearanceMedium = 1;
	public static int textAppearanceSmall = 2;

	public static int backgroundNormal = 0;
	public static int backgroundWhite = 1;

	private String itemName;
	private int imgResID;
	private String title;
	private boolean isSpinner;
	private int textAppearance;
	private boolean isLastItem;

	private int background;

	/**
	 * The constructors chain upward, so isLastItem stays false and background stays 0, equal to
	 * backgroundNormal, unless a longer form sets them.
	 */
	public DrawerItem(String itemName, int imgResID, int textAppearance) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.textAppearance = textAppearance;
	}

	public DrawerItem(String itemName, int imgResID, int textAppearance,
			boolean isLastItem) {
		this(itemName, imgResID, textAppearance);
		this.isLastItem = isLastItem;
	}

	public DrawerItem(String itemName, int imgResID, int textAppearance,
			boolean isLastItem, int background) {
		this(itemName, imgResID, textAppearance, isLastItem);
		this.background = background;
	}

	/**
	 * Spinner and title rows get itemName null, image 0 and textAppearance -1, a value outside the
	 * three text-appearance codes.
	 */
	public DrawerItem(boolean isSpinner) {
		this(null, 0, -1);
		this.isSpinner = isSpinner;
	}

	public DrawerItem(String title) {
		this(null, 0, -1);
		this.title = title;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * isSpinner has no setter, so whether a row is a spinner is fixed at construction.
	 */
	public boolean isSpinner() {
		return isSpinner;
	}

	public int getTextAppearance() {
		return textAppearance;
	}

	public void setTextAppearance(int textAppearance) {
		this.textAppearance = textAppearance;
	}

	public boolean isLastItem() {
		return isLastItem;
	}

	public void setLastItem(boolean isLastItem) {
		this.isLastItem = isLastItem;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

}
