/*
 * Opens the system chooser with a plain-text feedback email, prefilled with the recipient list
 * from MarketingCommon.GOAL_MAIL_FEEDBACK, a tagged subject and a body taken from string
 * resources.
 */
package com.zebra.bookonex.essay.mail;

import android.content.Context;
import android.content.Intent;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.marketing.MarketingCommon;

public class FeedBackMail {
	Context mycontext;

	public FeedBackMail(Context mycontext) {
		this.mycontext = mycontext;
	}

	public void feedbackfunction() {
		String appName = mycontext.getString(R.string.app_name);
		final Intent fbemail = new Intent(Intent.ACTION_SEND);
		fbemail.setType("text/html");

		fbemail.putExtra(Intent.EXTRA_EMAIL, MarketingCommon.GOAL_MAIL_FEEDBACK);

		// For example, store "S" and app "Reader" give the subject "[S:Reader] - Feedback".
		String subject_text = "[" + Values.STORE_NAME + ":" + appName
				+ "] - Feedback";

		String content_text = mycontext.getString(R.string.feedback_email_content);

		fbemail.putExtra(Intent.EXTRA_SUBJECT, subject_text);
		// Unlike the share mails, the body goes in as a plain string without Html.fromHtml.
		fbemail.putExtra(Intent.EXTRA_TEXT, content_text);

		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}
}
