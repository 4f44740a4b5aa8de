/*
 * Composes an HTML email recommending one book and opens the system chooser to send it. The title
 * is shortened before use in both subject and body, and the body embeds
 * MarketingCommon.DOWNLOAD_APP_LINK, which MarketingCommon.getCommon sets.
 */
package com.zebra.bookonex.essay.mail;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.marketing.MarketingCommon;

public class BookShareMail {
	Context mycontext;

	public BookShareMail(Context mycontext) {
		this.mycontext = mycontext;
	}

	public void share(String bookName, String authorName, String category) {
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/html");
		String[] receivers = new String[] {};
		email.putExtra(Intent.EXTRA_EMAIL, receivers);

		// For example, "Walden - Life in the Woods" by Thoreau gives the subject "Walden -
		// Thoreau".
		String subject = getTitleDisplay(bookName) + " - " + authorName;

		String content_text = getTitleDisplay(bookName) + " - " + authorName
				+ ", an awesome book." + "<br/>"
				+ "You should check out this book. I've been reading it on my Android phone using "
				+ mycontext.getString(R.string.app_name) + ". "
				+ MarketingCommon.DOWNLOAD_APP_LINK + "<br/>";

		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml("<html>" + content_text + "</html>"));

		mycontext.startActivity(Intent.createChooser(email, "Send mail..."));
	}

	/**
	 * Returns the text before the first hyphen, trimmed, or the title unchanged when it has no
	 * hyphen; a null title makes indexOf throw, the exception is swallowed and null is returned.
	 */
	private String getTitleDisplay(String bookTitle) {
		try {
			if (bookTitle.indexOf("-") != -1) {
				bookTitle = bookTitle.substring(0, bookTitle.indexOf("-"));
				bookTitle = bookTitle.trim();
			}
		} catch (Exception e) {
		}
		return bookTitle;
	}
}
