/*
 * Lets a caller pass a category id or a rating to an implementing fragment.
 */
package com.zebra.bookonex.essay.model;

public interface IUpdateableFragment {
	public void update(int catId);
	void doRating(float rating);
}
