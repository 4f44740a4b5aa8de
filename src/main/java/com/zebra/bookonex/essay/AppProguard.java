/*
 * Stores one java.util.Date in a file under the external storage FILE_PATH folder and decides from
 * it whether the app counts as locked. saveBreakTime serializes the date, and saveNull writes a
 * null reference the same way; getBreakTime reads it back, and isAppLocked() compares it with
 * today. The static isAppLocked flag is shared by all instances and holds the result of the last
 * saveBreakTime call.
 */
package com.zebra.bookonex.essay;

import android.os.Environment;

import com.zebra.bookonex.essay.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class AppProguard {
	/**
	 * The name is "ZEBRA_", then the getMD5 result for "PROGRD", then ".BK". Reading and writing
	 * both use it, so changing it leaves an earlier stored date unread.
	 */
	private String PROGRD = "ZEBRA_" + CommonUtils.getMD5("PROGRD") + ".BK";
	private String SDCardState;
	private String SDCardPath;
	public static boolean isAppLocked = false;

	public AppProguard() {
		Debug.log("PROGRD", PROGRD);
		// Storage state and root path are read once here, so this instance does not see a later
		// mount or unmount.
		SDCardState = android.os.Environment.getExternalStorageState();
		SDCardPath = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath();
	}

	public boolean saveBreakTime(Date date){
		// Make sure there's a folder
		File dir = new File(SDCardPath+ Values.FILE_PATH);
		if (!dir.exists()){
			dir.mkdirs();
		}

		// Create file for save break point
		File suspend_f = new File(dir, PROGRD);

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		// Stays true when storage is not mounted, so the method then reports true without writing
		// anything.
		boolean returnValue = true;

		// Save if SDCard Exist.
		if (SDCardState.equals(Environment.MEDIA_MOUNTED)){
			try{
				fos = new FileOutputStream(suspend_f);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(date);
			}catch (Exception e){
				returnValue = false;
			}finally{
				try {
					if (oos != null)
						oos.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
				}
			}
		}
		isAppLocked = returnValue;
		return isAppLocked;
	}

	public Date getBreakTime(){
		// Make sure there's a folder
		File dir = new File(SDCardPath + Values.FILE_PATH);
		if (!dir.exists()){
			dir.mkdirs();
		}

		// Create file for save break point
		File suspend_f = new File(dir, PROGRD);

		FileInputStream fis = null;
		ObjectInputStream is = null;
		Date date = null;

		try {
			fis = new FileInputStream(suspend_f);
			is = new ObjectInputStream(fis) {
				// Only a stream whose class is java.util.Date resolves. Any other class throws
				// InvalidClassException, which the catch below turns into a null result, as it
				// does for a missing file.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!Date.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected serialized class");
					}
					return super.resolveClass(desc);
				}
			};
			date = (Date) is.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return date;
	}
	
	public boolean isAppLocked(){
		boolean returnValue = false;
		Date breakDate = getBreakTime();
		if(breakDate != null){
			// True on the stored day and on the next calendar day. A date saved on day D at 23:00
			// gives true all of D and D+1 and false from D+2. A null or unreadable date gives
			// false.
			Date breakDate2 = DateUtils.addDays(breakDate, 1);
			Date curDate = new Date();
			if(DateUtils.isSameDay(breakDate, curDate)){
				returnValue = true;
			}
			else if(DateUtils.isSameDay(breakDate2, curDate)){			
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	public void saveNull(){
		saveBreakTime(null);
	}
}
