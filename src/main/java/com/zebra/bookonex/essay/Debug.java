/*
 * Writes debug-level log lines only when BuildConfig.DEBUG is true; the int overload turns its
 * number into text and goes through the same check.
 */
package com.zebra.bookonex.essay;

import android.util.Log;

/**
 * Logs through android.util.Log while BuildConfig.DEBUG is set.
 */
public class Debug {

	public static void log(String tag, String value) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(value));
		}
	}

	public static void log(String tag, int value) {
		log(tag, String.valueOf(value));
	}
}
