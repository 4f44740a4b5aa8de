package com.zebra.bookonex.essay.mail;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.marketing.MarketingCommon;

public class AppShareMail {
	Context mycontext;

	public AppShareMail(Context mycontext) {
		this.mycontext = mycontext;
	}

	public void share() {
		final Intent fbemail = new Intent(Intent.ACTION_SEND);
		fbemail.setType("text/html");
		String[] reciver = new String[] {};
		fbemail.putExtra(Intent.EXTRA_EMAIL, reciver);

		String subject = "An awesome eBook app - "
				+ mycontext.getString(R.string.app_name);

		String content_text = "Check out this Android application with a lot of great books. <br/><br/>"
				+ MarketingCommon.DOWNLOAD_APP_LINK;

		fbemail.putExtra(Intent.EXTRA_SUBJECT, subject);
		fbemail.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml("<html>" + content_text + "</html>"));

		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}
}
