/*
 * Serves both as the serializable record of one library book and as the store that keeps the
 * library on external storage. Each book carries its metadata and two separate sets of reading
 * state, prefixed mode1 and mode2. The whole book list is one Java-serialized ArrayList in a
 * single file, and every add, delete or update calls getListBook for fresh copies, changes them
 * and calls saveBook to overwrite the file. Favourite category ids and the last-read book id are
 * kept in two further files in the same directory. All reads go through openBookStream, and a
 * failed read of an existing library file sets libraryUnreadable, which makes later saves on the
 * same instance refuse to write.
 */
package com.zebra.bookonex.essay.object;

import android.content.Context;
import android.os.Environment;

import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookObject implements Comparable<BookObject>, Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares it. getLastReadBookID falls back to it only when the
	 * last-read file cannot be read, and the delete methods reset it to null when they remove that
	 * book.
	 */
	public static String LAST_READ_BOOK_ID = null;

	private String id;
	private int catId;
	private String title;
	private String author;
	private String description;
	private String thumbnail;
	private String ratingCount;
	private String ratingLevel;
	private String dbPath;
	private String basePrice;
	private String productIdentifier;
	
	/**
	 * These defaults hold for a newly built book. updateMode1BookInfo replaces all eleven mode1
	 * fields together for a stored book.
	 */
	private int mode1CurrentChapterId = -1;
	private String mode1CurrentChapterTitle = "";
	private String mode1FontFamily = "serif";
	private int mode1FontSize = 20;
	private String mode1FontWeight = "normal";
	private String mode1LineSpacing = "1.6";
	private String mode1TextAlignment = "left";
	private int mode1DayNight = 0;
	private int mode1CurrentPage = -1;
	private int mode1CurrentPageCount  = -1;
	private String mode1Speed = "401";
	
	/**
	 * Kept apart from the mode1 set, so each mode keeps its own chapter and text style.
	 * updateMode2BookInfo replaces all nine mode2 fields together.
	 */
	private int mode2CurrentChapterId = -1;
	private String mode2CurrentChapterTitle = "";
	private String mode2FontFamily = "serif";
	private int mode2FontSize = 20;
	private String mode2FontWeight = "normal";
	private String mode2LineSpacing = "1.6";
	private String mode2TextAlignment = "left";
	private int mode2DayNight = 0;
	private int mode2CurrentPositionPerMillion = 0;

	/**
	 * Each store file is named "ZEBRA_" plus CommonUtils.getMD5 of a fixed key plus ".BK", and all
	 * three files sit in SDCardPath + Values.FILE_PATH. These fields and the two storage fields
	 * below are not transient, so they are also written into every serialized book.
	 */
	private String BOOK_INFO_SAVED = "ZEBRA_" + CommonUtils.getMD5("LIB_INFO") + ".BK";
	private String LAST_READ_SAVED = "ZEBRA_" + CommonUtils.getMD5("LAST_READ") + ".BK";
	private String FAVOR_CAT = "ZEBRA_" + CommonUtils.getMD5("FAVOR_CAT") + ".BK";

	/**
	 * Read once when the object is constructed. A deserialized book keeps the values from its
	 * stream instead, because field initializers do not run on deserialization. The save methods
	 * test this snapshot, not the storage state at call time.
	 */
	private String SDCardState = Environment.getExternalStorageState();
	private String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Every read goes through this stream. resolveClass admits only ArrayList, BookObject and
	 * String, so any other class named in a file, including another List implementation, throws
	 * InvalidClassException. The callers' catch blocks turn that exception into their fallback
	 * value.
	 */
	private static ObjectInputStream openBookStream(FileInputStream fis) throws IOException {
		return new ObjectInputStream(fis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(ArrayList.class.getName())
						&& !name.equals(BookObject.class.getName())
						&& !name.equals(String.class.getName())) {
					throw new InvalidClassException(name, "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Set by getListBook when the library file exists but cannot be read, so that saveBook does not
	 * write a list over books that it could not see.
	 */
	private transient boolean libraryUnreadable;

	/**
	 * Overwrites the file with the whole list. Returns true without writing when storage is not
	 * mounted, and false without writing when getListBook could not read the existing file, or
	 * when opening, writing or closing throws. A write that fails part way leaves a file that later
	 * loads as an empty list.
	 */
	public boolean saveBook(List<BookObject> book) {
		if (libraryUnreadable) {
			return false;
		}
		// The directory is created before the mounted check, and a failed mkdirs is not reported
		// here. It shows up instead as a FileNotFoundException from FileOutputStream, which sets
		// keep to false.
		File path = new File(SDCardPath + Values.FILE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		File suspend_f = new File(path, BOOK_INFO_SAVED);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean keep = true;
		if (SDCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				// Opening the stream truncates the existing file, so the old list is gone from
				// here on even if writing then fails.
				fos = new FileOutputStream(suspend_f);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(book);
			} catch (Exception e) {
				keep = false;
			} finally {
				// Closing oos first flushes its buffer into fos. A failure while closing also
				// returns false, because the list may not have reached the file.
				try {
					if (oos != null) {
						oos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					keep = false;
				}
			}
		}
		return keep;
	}

	/**
	 * Stores the ids as one comma-joined String rather than as a list, and catIds must be
	 * non-null. For [3, 7] the loop builds ",3,7" and replaceFirst drops the leading comma, giving
	 * "3,7"; an empty list stores "". The mounted and failure rules match saveBook, but
	 * libraryUnreadable does not block this write.
	 */
	public boolean saveFavoriteCategories(List<Integer> catIds) {
		String catIdsStr = "";
		if (catIds.size() > 0) {
			for (int i=0; i<catIds.size(); i++) {
				catIdsStr += ("," + catIds.get(i));
			}
			catIdsStr = catIdsStr.replaceFirst(",", "");
		}

		File path = new File(SDCardPath + Values.FILE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}

		File suspend_f = new File(path, FAVOR_CAT);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean keep = true;
		if (SDCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				fos = new FileOutputStream(suspend_f);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(catIdsStr);
			} catch (Exception e) {
				keep = false;
			} finally {
				try {
					if (oos != null) {
						oos.close();
					}

					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					keep = false;
				}
			}
		}
		return keep;
	}

	/**
	 * Returns a new mutable list each time. It is empty when the file is missing or unreadable,
	 * holds something other than a String, or holds "" or null.
	 */
	public List<Integer> getFavoriteCategories() {
		List<Integer> catList = null;

		File path = new File(SDCardPath + Values.FILE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}

		File suspend_f = new File(path, FAVOR_CAT);
		String catString = "";
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = new FileInputStream(suspend_f);
			is = openBookStream(fis);
			// A stored ArrayList passes openBookStream but fails this cast, and the
			// ClassCastException is caught like any other read error.
			catString = (String) is.readObject();
		} catch (Exception e) {
			catString = "";
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}

		if (catString == null) catString = "";
		if (!"".equals(catString)) {
			// Parsing sits outside the try, so a part that is not an integer, such as the empty
			// part in "3,,7", throws NumberFormatException to the caller. For "3,7" the result is
			// [3, 7].
			String[] idsArr = catString.split("\\,");
			Integer[] ids = new Integer[idsArr.length];
			for (int i=0; i<idsArr.length; i++) {
				ids[i] = Integer.valueOf(idsArr[i]);
			}
			catList = new ArrayList<Integer>(Arrays.asList(ids));
		} else {
			catList = new ArrayList<Integer>();
		}

		return catList;
	}

	/**
	 * bookid may be null. The null reference is serialized, and getLastReadBookID later reads it
	 * back as null.
	 */
	public boolean saveLastReadBookId(String bookid) {
		File path = new File(SDCardPath + Values.FILE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		File suspend_f = new File(path, LAST_READ_SAVED);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean keep = true;
		if (SDCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				fos = new FileOutputStream(suspend_f);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(bookid);
			} catch (Exception e) {
				keep = false;
			} finally {
				try {
					if (oos != null) {
						oos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					keep = false;
				}
			}
		}
		return keep;
	}

	/**
	 * Starts from the static LAST_READ_BOOK_ID and returns it only when the file cannot be opened
	 * or read. A readable file wins even when it holds null, and the static field is not updated
	 * from the file.
	 */
	public String getLastReadBookID() {
		File path = new File(SDCardPath + Values.FILE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		File suspend_f = new File(path, LAST_READ_SAVED);
		String bookid = LAST_READ_BOOK_ID;
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = new FileInputStream(suspend_f);
			is = openBookStream(fis);
			bookid = (String) is.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return bookid;
	}

	/**
	 * Each call deserializes new copies, so edits to the returned books persist only through
	 * saveBook. Returns an empty list when the file is missing or unreadable, and null only if a
	 * null list was saved. An unreadable file is then not saved over by this object.
	 */
	@SuppressWarnings("unchecked")
	public List<BookObject> getListBook() {
		File path = new File(SDCardPath + Values.FILE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		File suspend_f = new File(path, BOOK_INFO_SAVED);
		List<BookObject> list1 = new ArrayList<BookObject>();
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = new FileInputStream(suspend_f);
			is = openBookStream(fis);
			// The cast is unchecked. openBookStream limits which classes may appear in the file,
			// but it does not check that every element is a BookObject.
			list1 = (List<BookObject>) is.readObject();
		} catch (Exception e) {
			// exists() tells a missing file, which leaves an empty list that can still be saved,
			// from an existing but unreadable one. A successful read never clears the flag; only a
			// later failed read with the file missing resets it to false.
			libraryUnreadable = suspend_f.exists();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return list1;
	}

	/**
	 * Returns one id per stored book, in file order with duplicates kept, or an empty list when
	 * the library is missing or unreadable.
	 */
	public List<String> getListIds() {
		List<String> ids = new ArrayList<String>();
		List<BookObject> list = getListBook();
		if (list != null) {
			for (BookObject boo : list) {
				ids.add(boo.getId());
			}
			return ids;
		} else {
			return ids;
		}
	}

	/**
	 * Returns the first stored book whose id equals id, or a new BookObject with a null id and
	 * default fields when none matches. Every stored book must have a non-null id.
	 */
	public BookObject getBookById(String id) {
		List<BookObject> list = getListBook();
		BookObject booRtn = new BookObject();
		if (list != null) {
			for (BookObject boo : list) {
				if (boo.getId().equals(id)) {
					booRtn = boo;
					break;
				}
			}
			return booRtn;
		} else {
			return booRtn;
		}
	}

	/**
	 * Appends without checking for an existing id, so the same id can be stored twice. Returns
	 * false when saveBook refuses or fails.
	 */
	public Boolean addBook(BookObject book) {
		List<BookObject> list = getListBook();
		if (list == null) {
			list = new ArrayList<BookObject>();
		}
		list.add(book);
		return saveBook(list);
	}

	/**
	 * List.remove matches by equals and removes at most one entry per given book. The remaining
	 * list is then written back whole.
	 */
	public Boolean deleteListBook(List<BookObject> listBook) {
		List<BookObject> list = getListBook();
		for (BookObject b : listBook) {
			list.remove(b);
		}
		return saveBook(list);
	}

	/**
	 * Matches are gathered first and removed with removeAll after the loop, because removing
	 * during the for-each would throw ConcurrentModificationException. Every book whose title is
	 * in titlesToDel is removed, duplicates included. removeAll finds them because they are the
	 * same instances taken from this list.
	 */
	public Boolean deleteBookByTitle(Context context, List<String> titlesToDel) {
		String lastReadBookID = getLastReadBookID();
		List<BookObject> list = getListBook();
		List<BookObject> newList = new ArrayList<BookObject>(list.size());
		for (BookObject boo : list) {
			if (titlesToDel.contains(boo.getTitle())) {
				newList.add(boo);
				// clean last read book id if necessary
				if (lastReadBookID != null && lastReadBookID.equals(boo.getId())) {
					BookObject.LAST_READ_BOOK_ID = null;
					saveLastReadBookId(null);
				}
			}
		}
		list.removeAll(newList);
		return saveBook(list);
	}

	/**
	 * Clears the last-read id before loading the list, so it stays cleared even if saveBook then
	 * returns false. Every book with this id is removed, gathered first for the same reason as in
	 * deleteBookByTitle.
	 */
	public Boolean deleteBookById(String id) {
		String lastReadBookID = getLastReadBookID();
		if (lastReadBookID != null && lastReadBookID.equals(id)) {
			BookObject.LAST_READ_BOOK_ID = null;
			saveLastReadBookId(null);
		}
		List<BookObject> list = getListBook();
		List<BookObject> newList = new ArrayList<BookObject>(list.size());
		for (BookObject boo : list) {
			if (boo.getId().equals(id)) {
				newList.add(boo);
			}
		}
		list.removeAll(newList);
		return saveBook(list);
	}
	
	/**
	 * Only the first book with bookId is updated, and the whole list is saved even when none
	 * matches. bookId must be non-null.
	 */
	public Boolean updateMode1BookInfo(String bookId, int currentChapterId, String currentChapterTitle, 
			int currentPage, int currentPageCount, String speed, int dayNight, 
			String fontFamily, int fontSize, String fontWeight, 
			String lineSpacing, String textAlignment) {
		List<BookObject> list = getListBook();
		for (BookObject boo : list) {
			if(bookId.equals(boo.getId())){
				boo.setMode1CurrentChapterId(currentChapterId);
				boo.setMode1CurrentChapterTitle(currentChapterTitle);
				boo.setMode1CurrentPage(currentPage);
				boo.setMode1CurrentPageCount(currentPageCount);
				boo.setMode1Speed(speed);
				boo.setMode1DayNight(dayNight);
				boo.setMode1FontFamily(fontFamily);
				boo.setMode1FontSize(fontSize);
				boo.setMode1FontWeight(fontWeight);
				boo.setMode1LineSpacing(lineSpacing);
				boo.setMode1TextAlignment(textAlignment);
				break;
			}
		}
		return saveBook(list);
	}
	
	/**
	 * The rules of updateMode1BookInfo apply here too. Only the first book with bookId changes,
	 * bookId must be non-null, and the list is saved even when no book matches.
	 */
	public Boolean updateMode2BookInfo(String bookId, int currentChapterId, String currentChapterTitle, 
			int currentPositionPerMillion, int dayNight, 
			String fontFamily, int fontSize, String fontWeight, 
			String lineSpacing, String textAlignment) {
		List<BookObject> list = getListBook();
		for (BookObject boo : list) {
			if(bookId.equals(boo.getId())){
				boo.setMode2CurrentChapterId(currentChapterId);
				boo.setMode2CurrentChapterTitle(currentChapterTitle);
				boo.setMode2CurrentPositionPerMillion(currentPositionPerMillion);
				boo.setMode2DayNight(dayNight);
				boo.setMode2FontFamily(fontFamily);
				boo.setMode2FontSize(fontSize);
				boo.setMode2FontWeight(fontWeight);
				boo.setMode2LineSpacing(lineSpacing);
				boo.setMode2TextAlignment(textAlignment);
				break;
			}
		}
		return saveBook(list);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(String ratingCount) {
		this.ratingCount = ratingCount;
	}

	public String getRatingLevel() {
		return ratingLevel;
	}

	public void setRatingLevel(String ratingLevel) {
		this.ratingLevel = ratingLevel;
	}

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public int getMode1CurrentChapterId() {
		return mode1CurrentChapterId;
	}

	public void setMode1CurrentChapterId(int mode1CurrentChapterId) {
		this.mode1CurrentChapterId = mode1CurrentChapterId;
	}

	public String getMode1CurrentChapterTitle() {
		return mode1CurrentChapterTitle;
	}

	public void setMode1CurrentChapterTitle(String mode1CurrentChapterTitle) {
		this.mode1CurrentChapterTitle = mode1CurrentChapterTitle;
	}

	public String getMode1FontFamily() {
		return mode1FontFamily;
	}

	public void setMode1FontFamily(String mode1FontFamily) {
		this.mode1FontFamily = mode1FontFamily;
	}

	public int getMode1FontSize() {
		return mode1FontSize;
	}

	public void setMode1FontSize(int mode1FontSize) {
		this.mode1FontSize = mode1FontSize;
	}

	public String getMode1FontWeight() {
		return mode1FontWeight;
	}

	public void setMode1FontWeight(String mode1FontWeight) {
		this.mode1FontWeight = mode1FontWeight;
	}

	public String getMode1LineSpacing() {
		return mode1LineSpacing;
	}

	public void setMode1LineSpacing(String mode1LineSpacing) {
		this.mode1LineSpacing = mode1LineSpacing;
	}

	public String getMode1TextAlignment() {
		return mode1TextAlignment;
	}

	public void setMode1TextAlignment(String mode1TextAlignment) {
		this.mode1TextAlignment = mode1TextAlignment;
	}

	public int getMode1DayNight() {
		return mode1DayNight;
	}

	public void setMode1DayNight(int mode1DayNight) {
		this.mode1DayNight = mode1DayNight;
	}

	public int getMode1CurrentPage() {
		return mode1CurrentPage;
	}

	public void setMode1CurrentPage(int mode1CurrentPage) {
		this.mode1CurrentPage = mode1CurrentPage;
	}

	public int getMode1CurrentPageCount() {
		return mode1CurrentPageCount;
	}

	public void setMode1CurrentPageCount(int mode1CurrentPageCount) {
		this.mode1CurrentPageCount = mode1CurrentPageCount;
	}

	public String getMode1Speed() {
		return mode1Speed;
	}

	public void setMode1Speed(String mode1Speed) {
		this.mode1Speed = mode1Speed;
	}

	public int getMode2CurrentChapterId() {
		return mode2CurrentChapterId;
	}

	public void setMode2CurrentChapterId(int mode2CurrentChapterId) {
		this.mode2CurrentChapterId = mode2CurrentChapterId;
	}

	public String getMode2CurrentChapterTitle() {
		return mode2CurrentChapterTitle;
	}

	public void setMode2CurrentChapterTitle(String mode2CurrentChapterTitle) {
		this.mode2CurrentChapterTitle = mode2CurrentChapterTitle;
	}

	public String getMode2FontFamily() {
		return mode2FontFamily;
	}

	public void setMode2FontFamily(String mode2FontFamily) {
		this.mode2FontFamily = mode2FontFamily;
	}

	public int getMode2FontSize() {
		return mode2FontSize;
	}

	public void setMode2FontSize(int mode2FontSize) {
		this.mode2FontSize = mode2FontSize;
	}

	public String getMode2FontWeight() {
		return mode2FontWeight;
	}

	public void setMode2FontWeight(String mode2FontWeight) {
		this.mode2FontWeight = mode2FontWeight;
	}

	public String getMode2LineSpacing() {
		return mode2LineSpacing;
	}

	public void setMode2LineSpacing(String mode2LineSpacing) {
		this.mode2LineSpacing = mode2LineSpacing;
	}

	public String getMode2TextAlignment() {
		return mode2TextAlignment;
	}

	public void setMode2TextAlignment(String mode2TextAlignment) {
		this.mode2TextAlignment = mode2TextAlignment;
	}

	public int getMode2DayNight() {
		return mode2DayNight;
	}

	public void setMode2DayNight(int mode2DayNight) {
		this.mode2DayNight = mode2DayNight;
	}

	public int getMode2CurrentPositionPerMillion() {
		return mode2CurrentPositionPerMillion;
	}

	public void setMode2CurrentPositionPerMillion(
			int mode2CurrentPositionPerMillion) {
		this.mode2CurrentPositionPerMillion = mode2CurrentPositionPerMillion;
	}

	/**
	 * Sorts by ratingLevel descending as strings, then by title ascending, and both fields must be
	 * non-null in both books. For ratings "4.5" and "3.0", "3.0".compareTo("4.5") is negative, so
	 * the 4.5 book comes first. Because this is a string comparison, "10" sorts after "9".
	 */
	@Override
	public int compareTo(BookObject another) {
		int rtn = another.getRatingLevel().compareTo(this.ratingLevel);
		if (rtn == 0) {
			rtn = this.title.compareTo(another.getTitle());
		}
		return rtn;
	}
}
