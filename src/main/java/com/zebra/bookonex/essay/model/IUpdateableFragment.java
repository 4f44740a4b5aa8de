package com.zebra.bookonex.essay.model;

public interface IUpdateableFragment {
	public void update(int type);
	void doRating(float rating);
}
