/*
 * Opens one SQLite file per book on external storage and reads its chapters, identifying the file
 * by a hashed form of the book id. Each public method rebuilds the same path, "ZEBRA_" plus
 * encodeId of the book id plus ".db" under Values.DATA_PATH, then opens it directly with
 * openOrCreateDatabase and closes it before returning. The SQLiteOpenHelper base is not used to
 * reach these files. normalize reshapes a file into the layout the readers expect: a Book table
 * with ID, Title, Content and Bookmark columns. It must run on a file before getListChapter,
 * getListChapterTitle or getChapterContent.
 */
package com.zebra.bookonex.essay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;
import com.zebra.bookonex.essay.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DatabaseManager extends SQLiteOpenHelper implements IDatabaseManager {
	
	public static final String KEY_BOOK_ID = "ID";
	public static final String KEY_BOOK_TITLE = "Title";
	public static final String KEY_BOOK_CONTENT = "Content";
	public static final String KEY_BOOK_CATEGORY = "Category";
	public static final String KEY_BOOK_BOOKMARK = "Bookmark";

	public static final String TABLE_DATA = "Data";
	public static final String TABLE_BOOK = "Book";
	public static final String TABLE_MAINS = "mains";
	public static final String TABLE_COLOR = "Color";

	/**
	 * The inherited onCreate and onUpgrade below are empty, so this helper builds and migrates no
	 * schema of its own.
	 */
	public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public DatabaseManager(Context context) {
		super(context, "", null, 1);
	}
	
	/**
	 * These statements are built once from the table and column constants. Changing a constant
	 * changes both the migration and the queries that use it.
	 */
	private static final String ALTER_RENAME_TABLE_DATA = String.format("alter table %1$s rename to %2$s", TABLE_DATA, TABLE_BOOK);
	private static final String TABLE_BOOK_ADD_BOOKMARK = String.format("alter table %1$s add column %2$s text", TABLE_BOOK, KEY_BOOK_BOOKMARK);
	private static final String TABLE_BOOK_UPDATE = String.format("update %1$s set %2$s='zebra'", TABLE_BOOK, KEY_BOOK_CATEGORY);
	private static final String DROP_TABLE_MAINS = String.format("drop table %1$s", TABLE_MAINS);
	private static final String DROP_TABLE_COLOR = String.format("drop table %1$s", TABLE_COLOR);
	
	@Override
	public void normalize(BookObject book) {
		String folder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + Values.DATA_PATH;
		
		File database = new File(folder, "ZEBRA_" + encodeId(book.getId()) + ".db");
		
		// first normalize
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
		try {
			// The rename must come first, because the Bookmark column and the Category update both
			// target Book. If the rename throws, the add-column statement in the same try is
			// skipped.
			db.execSQL(ALTER_RENAME_TABLE_DATA);
			db.execSQL(TABLE_BOOK_ADD_BOOKMARK);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// second normalize
		db = SQLiteDatabase.openOrCreateDatabase(database, null);
		try {
			// Sets Category to 'zebra' on every row of Book, with no where clause.
			db.execSQL(TABLE_BOOK_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// third normalize
		db = SQLiteDatabase.openOrCreateDatabase(database, null);
		try {
			db.execSQL(DROP_TABLE_MAINS);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// fourth normalize
		db = SQLiteDatabase.openOrCreateDatabase(database, null);
		try {
			db.execSQL(DROP_TABLE_COLOR);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * The result is passed to CommonUtils.getMD5 after reversing and wrapping. For example, "123"
	 * becomes "321", then "ze321bra", and the hash of that is returned. The same id always gives
	 * the same file name, and every reader depends on that.
	 */
	public static String encodeId(String id) {
		Debug.log("id", id);
		id = StringUtils.reverse(id);
		Debug.log("id", id);
		id = "ze" + id + "bra";
		Debug.log("id", id);
		id = CommonUtils.getMD5(id);
		Debug.log("id", id);

		return id;
	}

	/**
	 * Runs the query, closing the database when it throws.
	 */
	private static Cursor query(SQLiteDatabase db, String sql) {
		try {
			return db.rawQuery(sql, null);
		} catch (RuntimeException e) {
			db.close();
			throw e;
		}
	}

	@Override
	public List<ChapterObject> getListChapter(BookObject book) {
		List<ChapterObject> rtn = new ArrayList<ChapterObject>();
		
		String folder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + Values.DATA_PATH;
		
		
		File database = new File(folder, "ZEBRA_" + encodeId(book.getId()) + ".db");
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
		// Reads the Book table, so the file must already have gone through normalize(). A failing
		// query closes the database and throws here, before the try.
		Cursor c = query(db, String.format("select * from %1$s", TABLE_BOOK));
		
		try {
			if (c.moveToFirst()) {
				do {
					ChapterObject chapter = new ChapterObject();
					chapter.setChapterId(c.getInt(c.getColumnIndex(KEY_BOOK_ID)));
					chapter.setChapterTitle(c.getString(c.getColumnIndex(KEY_BOOK_TITLE)));
					chapter.setChapterContent(c.getString(c.getColumnIndex(KEY_BOOK_CONTENT)));
					rtn.add(chapter);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database that owns it.
			c.close();
			db.close();
		}
		
		return rtn;
	}

	@Override
	public List<ChapterObject> getListChapterTitle(BookObject book) {
		List<ChapterObject> rtn = new ArrayList<ChapterObject>();
		
		Debug.log("file name", "ZEBRA_" + book.getId());
		String folder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + Values.DATA_PATH;
		
		File database = new File(folder, "ZEBRA_" + encodeId(book.getId()) + ".db");
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
		Cursor c = query(db, String.format("select * from %1$s", TABLE_BOOK));
		
		try {
			if (c.moveToFirst()) {
				do {
					ChapterObject chapter = new ChapterObject();
					chapter.setChapterId(c.getInt(c.getColumnIndex(KEY_BOOK_ID)));
					chapter.setChapterTitle(c.getString(c.getColumnIndex(KEY_BOOK_TITLE)));
					chapter.setChapterContent("");
					rtn.add(chapter);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}
		
		return rtn;
	}

	@Override
	public String getChapterContent(BookObject book, int chapterId) {
		String rtn = "";
		
		String folder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + Values.DATA_PATH;
		
		File database = new File(folder, "ZEBRA_" + encodeId(book.getId()) + ".db");
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
		Cursor c = query(db,
				String.format("select %1$s from %2$s where %3$s = " + chapterId, KEY_BOOK_CONTENT, TABLE_BOOK, KEY_BOOK_ID));
		
		try {
			if (c.moveToFirst()) {
				rtn = c.getString(c.getColumnIndex(KEY_BOOK_CONTENT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}
		
		return rtn;
	}

}
