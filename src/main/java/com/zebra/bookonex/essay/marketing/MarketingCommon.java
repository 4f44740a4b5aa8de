/*
 * Tracks the free-book allowance and app usage through static fields that other classes, such as
 * the mail helpers, read after getCommon fills them. The remaining-book count is stored as a
 * serialized Integer in a file on external storage, and the launch count is kept in default
 * SharedPreferences. setupMarketingAlarmManager starts a repeating 10-second broadcast that counts
 * foreground time and grants bonus books. destroyMarketingAlarmManager on the same instance stops
 * it.
 */
package com.zebra.bookonex.essay.marketing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MarketingCommon {
	// free book rewards:
	// - user takes 2 books for free after using this app for at least 20
	// minutes.
	// - user gets 3 books for free upon clicking at ad banners.
	// - user gets 15 books for free when no stored count exists or it is used up.
	public static final int AT_LEAST_20_MINUTE_FREE_BOOKS = 2;
	public static final int CLICK_BANNER_FREE_BOOKS = 3;
	public static final int FIRST_USE_FREE_BOOKS = 15;
	/**
	 * Foreground seconds counted by the alarm receiver, capped at 3600 and reset to 0 by
	 * setupMarketingAlarmManager.
	 */
	public static int countSeconds = 0;
	/**
	 * Must be set before setupMarketingAlarmManager, which uses it to register the receiver, build
	 * the PendingIntent and get the AlarmManager.
	 */
	public static MainActionBarActivity homeActivity;
	
	public static final String STORE_LINK = "http://play.google.com/store/apps/details?id=";
	
	public static final long INTERVAL_INTERSTITIAL_SECONDS = 720L;
	
	public static long TWENTY_MINUTE_MILLIS = 1200000L;
	public static int REMAIN_FREE_BOOKS = -1;
	public static int USE_APP_COUNT = 0;
	public static boolean isAppOnForeGround = true;
	public static boolean isBackFromReading = false;
	public static String PACKAGE_NAME = "";
	public static final String[] GOAL_MAIL_FEEDBACK = { "feedback@mailbox.example" };
	public static String DOWNLOAD_APP_LINK = "";
	/**
	 * File name for the stored count, built around a digest from CommonUtils.getMD5;
	 * getRemainFreeBooks and saveRemainFreeBooks both use it in the same directory.
	 */
	private String REMAIN_BOOKS = "ZEBRA_" + CommonUtils.getMD5("CNT") + ".BK";
	/**
	 * Captured once when the instance is constructed, so saveRemainFreeBooks checks the mount
	 * state from that moment, not the current one.
	 */
	private String SDCardState = Environment.getExternalStorageState();
	private String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	private final int intervalMillis = 10 * 1000;// 10 seconds
	private int countRepeating;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

    private BroadcastReceiver broadcastReceiver;

	public MarketingCommon() {
	}

	public void getCommon() {
		// The package name must be set first because the download link, the use-count preference
		// key and the alarm action are all built from it.
		MarketingCommon.PACKAGE_NAME = App.getContext().getPackageName();
		MarketingCommon.DOWNLOAD_APP_LINK = "<a href= \"http://play.google.com/store/apps/details?id=" + MarketingCommon.PACKAGE_NAME + "\">http://play.google.com/store/apps/details?id=" + MarketingCommon.PACKAGE_NAME + "</a>";
		// check state
		MarketingCommon.isBackFromReading = false;
		
		// how many times using app
		if (App.APP_LAUNCH == 0) {
			// Only the first call while App.APP_LAUNCH is 0 loads, increments and saves the use
			// count; setting the flag first makes later calls skip this block.
			App.APP_LAUNCH = 1;
			getUseAppCount();
			MarketingCommon.USE_APP_COUNT++;
			saveUseAppCount();
		}

		// A stored 4 is kept as is, while a stored 0 or an unreadable file yields 15; that reset
		// value stays only in memory until the next save.
		MarketingCommon.REMAIN_FREE_BOOKS = this.getRemainFreeBooks();
		
		if (MarketingCommon.REMAIN_FREE_BOOKS == -1) {
			MarketingCommon.REMAIN_FREE_BOOKS = MarketingCommon.FIRST_USE_FREE_BOOKS;
		}

		if (MarketingCommon.REMAIN_FREE_BOOKS == 0) {
			MarketingCommon.REMAIN_FREE_BOOKS = MarketingCommon.FIRST_USE_FREE_BOOKS;
		}

	}

	public void addRemainFreeBooks(int count) {
		MarketingCommon.REMAIN_FREE_BOOKS += count;
		saveRemainFreeBooks(MarketingCommon.REMAIN_FREE_BOOKS);
	}

	public void subRemainFreeBooks(int count) {
		MarketingCommon.REMAIN_FREE_BOOKS -= count;
		saveRemainFreeBooks(MarketingCommon.REMAIN_FREE_BOOKS);
	}

	/**
	 * Creates the directory if needed, then reads one serialized Integer; any failure, including a
	 * missing file, yields -1.
	 */
	public int getRemainFreeBooks() {

		File dir = new File(this.SDCardPath + "/" + "zEssayBooks"
				+ "/files");
		if (!dir.exists())
			dir.mkdirs();

		File suspend_f;
		suspend_f = new File(dir, this.REMAIN_BOOKS);
		int rtn = -1;

		FileInputStream fis = null;
		ObjectInputStream is = null;

		try {
			fis = new FileInputStream(suspend_f);
			is = new ObjectInputStream(fis);
			rtn = (int) (Integer) is.readObject();

		} catch (Exception ex) {
			rtn = -1;
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}

		return rtn;
	}

	public boolean saveRemainFreeBooks(int count) {

		File dir = new File(this.SDCardPath + "/" + "zEssayBooks"
				+ "/files");
		if (!dir.exists())
			dir.mkdirs();

		File suspend_f;
		suspend_f = new File(dir, this.REMAIN_BOOKS);
		// Stays true when storage is not mounted, because no write is attempted; only an exception
		// while writing returns false.
		boolean keep = true;

		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		if (this.SDCardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				fos = new FileOutputStream(suspend_f);
				os = new ObjectOutputStream(fos);
				os.writeObject(count);
			} catch (Exception ex) {
				keep = false;
			} finally {
				try {
					if (os != null)
						os.close();
					if (fos != null)
						fos.close();
				} catch (Exception ex) {
				}
			}
		}

		return keep;
	}

	public void saveUseAppCount() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		// The key is prefixed with PACKAGE_NAME, so getCommon must set that before the count is
		// read or written.
		editor.putInt(MarketingCommon.PACKAGE_NAME + ".useappcount",
				MarketingCommon.USE_APP_COUNT);
		editor.commit();
	}

	public void getUseAppCount() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(App.getContext());
		MarketingCommon.USE_APP_COUNT = prefs.getInt(MarketingCommon.PACKAGE_NAME
				+ ".useappcount", 0);
	}

	public void setupMarketingAlarmManager() {
		MarketingCommon.countSeconds = 0;
		this.countRepeating = 0;

		// Each 10-second tick counts only while isAppOnForeGround is true, so background ticks add
		// neither seconds nor progress toward the bonus.
		this.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (MarketingCommon.isAppOnForeGround) {
					MarketingCommon.countSeconds += (intervalMillis / 1000);

					if (MarketingCommon.countSeconds > 60 * 60) {
						MarketingCommon.countSeconds = 60 * 60;
					}

					Debug.log("countSeconds", MarketingCommon.countSeconds);

					countRepeating++;
					Debug.log("countRepeating", countRepeating);

					// With 10000 ms ticks the bonus fires on the 120th foreground tick (120 *
					// 10000 = 1200000), adds 2 books, saves the total and restarts the tick count.
					if (countRepeating * intervalMillis >= TWENTY_MINUTE_MILLIS) {
						MarketingCommon.REMAIN_FREE_BOOKS += MarketingCommon.AT_LEAST_20_MINUTE_FREE_BOOKS;
						MarketingCommon.this.saveRemainFreeBooks(MarketingCommon.REMAIN_FREE_BOOKS);

						// show toast: congratulation
						Toast.makeText(context,
								"Congratulation! You have got "
										+ MarketingCommon.AT_LEAST_20_MINUTE_FREE_BOOKS
										+ " books for 20 using minutes",
								Toast.LENGTH_LONG).show();
						countRepeating = 0;
					}
				}
			}
		};

		// The receiver filters on the same PACKAGE_NAME-based action that the PendingIntent
		// broadcasts, so both depend on getCommon having set the package name.
		MarketingCommon.this.homeActivity.registerReceiver(this.broadcastReceiver, new IntentFilter(
				MarketingCommon.PACKAGE_NAME + ".x_minute_intent"));

		this.pendingIntent = PendingIntent.getBroadcast(this.homeActivity, 0, new Intent(
				MarketingCommon.PACKAGE_NAME + ".x_minute_intent"), 0);

		this.alarmManager = (AlarmManager) this.homeActivity.getSystemService(Context.ALARM_SERVICE);
		this.alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				this.intervalMillis, this.pendingIntent);
	}

	public void destroyMarketingAlarmManager() {
		// Must follow setupMarketingAlarmManager on the same instance, since it cancels and
		// unregisters the objects that call stored.
		this.alarmManager.cancel(this.pendingIntent);
		MarketingCommon.this.homeActivity.unregisterReceiver(this.broadcastReceiver);

		this.pendingIntent = null;
		this.alarmManager = null;
		this.broadcastReceiver = null;
	}

}
