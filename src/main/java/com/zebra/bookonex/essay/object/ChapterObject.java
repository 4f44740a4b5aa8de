/*
 * A chapter's id, title and text as plain get/set fields; being Serializable, a whole chapter can
 * travel as an Intent extra.
 */
package com.zebra.bookonex.essay.object;

import java.io.Serializable;

public class ChapterObject implements Serializable {

	/**
	 * Set explicitly so the serialized form stays readable after compatible changes to the class's
	 * members.
	 */
	private static final long serialVersionUID = 1L;

	private int chapterId;
	private String chapterTitle;
	private String chapterContent;

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getChapterContent() {
		return chapterContent;
	}

	public void setChapterContent(String chapterContent) {
		this.chapterContent = chapterContent;
	}
}
