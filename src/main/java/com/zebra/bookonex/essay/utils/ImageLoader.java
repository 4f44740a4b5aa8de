/*
 * DisplayImage serves a memory hit at once on the calling thread; otherwise a worker calls
 * getBitmap, which tries the memory map, then a file named by the URL's MD5, then downloads into
 * that file and decodes it, and the result is posted back to the main thread. The memory map and
 * the three-thread pool are static, so every ImageLoader shares them.
 */
package com.zebra.bookonex.essay.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.zebra.bookonex.essay.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads book covers from memory, then from the file cache under external storage, then from the
 * network, which also fills both caches.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private File cacheDir;

	public ImageLoader(Context context) {
		// The cache folder sits at Values.CACHE_PATH under the external storage root and is
		// created when first missing.
		cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Values.CACHE_PATH);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Loads off the main thread; the image is set only if the view's tag is still url, since a
	 * recycled view may show another book by then.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// loaded is null when every source failed, and then the view keeps
						// whatever it shows.
						if (loaded != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// Hashing gives each URL a fixed, file-safe name, so the same cover is found on disk
		// across launches.
		File f = new File(cacheDir, CommonUtils.getMD5(url));
		// decodeFile returns null for a missing or undecodable file, which sends control to the
		// download.
		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bitmap == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int n;
				while ((n = is.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			} catch (Exception e) {
				// Any network or file error returns null and leaves the memory map untouched.
				return null;
			}
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
