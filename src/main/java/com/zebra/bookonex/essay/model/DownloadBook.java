/*
 * Downloads one book's database file to external storage in a background task while a
 * non-cancelable dialog shows percent complete, then registers and opens the book on success. The
 * constructor fixes the target path, and onPreExecute raises
 * StoreBookDetail.isOnDownloadingProgress. doInBackground runs download, which sets
 * isDownloadSuccessfully, and onPostExecute reads that flag on the UI thread to either finish
 * adding the book or delete the partial file. Both branches clear the progress flag.
 */
package com.zebra.bookonex.essay.model;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.widget.Toast;

import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.database.DatabaseManager;
import com.zebra.bookonex.essay.fragment.DialogDownloadFragment;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.BookShelf;
import com.zebra.bookonex.essay.screen.StoreBookDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadBook extends AsyncTask<String, Integer, String> {

	BookObject book;
	DialogDownloadFragment dialog;
	MainActionBarActivity activity;
	String folderName;
	String fileName;
	/**
	 * Written by the background thread and read in onPostExecute; it stays false when storage is
	 * not mounted or any step fails.
	 */
	boolean isDownloadSuccessfully = false;

	public DownloadBook(MainActionBarActivity activity, BookObject book) {
		this.activity = activity;
		this.book = book;
		folderName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + Values.DATA_PATH;
					
		// createFolder first deletes whatever exists at the path, then creates the directories.
		createFolder(folderName);
		
		// The name depends only on the encoded book id, so a repeat download of the same book
		// writes to the same file.
		fileName = folderName + "/" + "ZEBRA_"
				+ DatabaseManager.encodeId(book.getId())
				+ ".db";
	}

	@Override
	protected void onPreExecute() {
		StoreBookDetail.isOnDownloadingProgress = true;
		dialog = DialogDownloadFragment.newInstance();
		dialog.setCancelable(false);
		dialog.show(activity.getSupportFragmentManager(), "");
	}

	@Override
	protected String doInBackground(String... aurl) {
		try {
			download();
		} catch (IOException e) {
			isDownloadSuccessfully = false;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}

	private URL getUrl(String url) {
		URL temp = null;
		try {
			temp = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	private void download() throws IOException {
		URL url = getUrl(book.getDbPath());

		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.connect();
		File f = new File(fileName);
		FileOutputStream fos = new FileOutputStream(f);
		InputStream is = httpURLConnection.getInputStream();
		long totalSize = httpURLConnection.getContentLength();
		long sizeRead = 0;
		int bufferLength;
		byte[] buffer = new byte[1024];
		boolean isSdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		try {
			if (isSdPresent) {
				while ((bufferLength = is.read(buffer)) > 0) {
					fos.write(buffer, 0, bufferLength);
					sizeRead += bufferLength;
					// The percent is computed in long before the cast: 512000 bytes read of
					// 1024000 gives 50.
					publishProgress((int) ((sizeRead * 100) / totalSize));
				}
				// A length of -1 means the server did not send one, so reading to the end is the
				// whole file.
				if (totalSize < 0 || (sizeRead / totalSize) == 1) {
					// Otherwise integer division gives 1 only once sizeRead reaches totalSize:
					// 4999/5000 is 0, while 5000/5000 is 1.
					isDownloadSuccessfully = true;
				} else
					isDownloadSuccessfully = false;
			}
		} catch (Exception e) {
			isDownloadSuccessfully = false;
		} finally {
			// Runs on every path through the read loop, closing the file and dropping the
			// connection.
			fos.close();
			httpURLConnection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (isDownloadSuccessfully) {
			dialog.setTitle("Adding to bookshelf");
			dialog.setIndeterminateMode();

			new BookObject().addBook(book);

			// Holds the dialog in indeterminate mode for one second before it is dismissed and the
			// book opens; onTick does nothing.
			new CountDownTimer(1000,
					1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					dialog.dismiss();
					StoreBookDetail.isOnDownloadingProgress = false;
					BookShelf.listIds.add(book.getId());
					new MarketingCommon().subRemainFreeBooks(1);
					new DatabaseManager(activity).normalize(book);
					activity.openBook();
				}
			}.start();

		} else {
			dialog.dismiss();
			Toast.makeText(activity, "Server Connection Error",
					Toast.LENGTH_SHORT).show();
			// The target is a plain file, so deleteFolder just deletes it, since it only recurses
			// into directories.
			deleteFolder(fileName);
			StoreBookDetail.isOnDownloadingProgress = false;
		}
	}

	private void createFolder(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		f.mkdirs();
	}

	private void deleteFolder(String path) {
		File f = new File(path);
		deleteFolder(f);
	}

	private void deleteFolder(File f) {
		if (f.isDirectory()) {
			for (File k : f.listFiles())
				deleteFolder(k);
		}
		f.delete();
	}
}
