/*
 * Contract for reading a book's chapters from its local database, with normalize to bring the file
 * into the expected layout first.
 */
package com.zebra.bookonex.essay.database;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;

import java.util.List;

public interface IDatabaseManager {
	
	public void normalize(BookObject book);
	
	public List<ChapterObject> getListChapter(BookObject book);
	
	public List<ChapterObject> getListChapterTitle(BookObject book);
	
	public String getChapterContent(BookObject book, int chapterId);
}
