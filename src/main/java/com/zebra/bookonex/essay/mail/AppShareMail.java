/*
 * Composes an HTML email recommending the app and hands it to the system chooser, so the user
 * picks a mail client and recipients. The body embeds MarketingCommon.DOWNLOAD_APP_LINK, so
 * MarketingCommon.getCommon should run first.
 */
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
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/html");
		// An empty recipient list leaves the To field for the user to fill in.
		String[] receivers = new String[] {};
		email.putExtra(Intent.EXTRA_EMAIL, receivers);

		String subject = "An awesome eBook app - "
				+ mycontext.getString(R.string.app_name);

		String content_text = "Check out this Android application with a lot of great books. <br/><br/>"
				+ MarketingCommon.DOWNLOAD_APP_LINK;

		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml("<html>" + content_text + "</html>"));

		mycontext.startActivity(Intent.createChooser(email, "Send mail..."));
	}
}
