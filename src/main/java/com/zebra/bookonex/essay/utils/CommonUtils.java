/*
 * Small helpers: a connectivity check that needs the instance's context, and static string helpers
 * for hashing and URL encoding.
 */
package com.zebra.bookonex.essay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
	Context context;

	public CommonUtils(Context context) {
		this.context = context;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; file names are built from it.
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255, printed as "ff", so each
				// byte is exactly two characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Either failure yields an empty string rather than an exception.
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * URL-encodes a query value or a path segment: a space becomes %20, never '+'.
	 */
	public static String encode(String s) {
		try {
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so only spaces change: "a
			// b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * A cover URL as ImageLoader keys it: trimmed, with spaces encoded.
	 */
	public static String normalize(String url) {
		return url == null ? null : url.trim().replace(" ", "%20");
	}
}
