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
		final Intent fbemail = new Intent(Intent.ACTION_SEND);
		fbemail.setType("text/html");
		String[] reciver = new String[] {};
		fbemail.putExtra(Intent.EXTRA_EMAIL, reciver);

		String subject = getTitleDisplay(bookName) + " - " + authorName;

		String content_text = getTitleDisplay(bookName) + " - " + authorName
				+ ", an awesome book." + "<br/>"
				+ "You should check out this book. I've been reading it on my Android phone using "
				+ mycontext.getString(R.string.app_name) + ". "
				+ MarketingCommon.DOWNLOAD_APP_LINK + "<br/>";

		fbemail.putExtra(Intent.EXTRA_SUBJECT, subject);
		fbemail.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml("<html>" + content_text + "</html>"));

		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}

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
