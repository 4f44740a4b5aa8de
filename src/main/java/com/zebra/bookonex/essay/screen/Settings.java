/*
 * Settings screen that connects two text rows to mail helpers, one for sharing the app and one for
 * sending feedback. It also shows a fixed promotion message and the current free-book allowance
 * from MarketingCommon, both set once when the screen is created.
 */
package com.zebra.bookonex.essay.screen;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.mail.AppShareMail;
import com.zebra.bookonex.essay.mail.FeedBackMail;
import com.zebra.bookonex.essay.marketing.MarketingCommon;

public class Settings extends ActionBarActivity implements View.OnClickListener{
	private TextView tvShare, tvFeedback, tvPromotion, tvRemainingBooks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		tvShare = (TextView) findViewById(R.id.tv_share);
		tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		tvPromotion = (TextView) findViewById(R.id.tv_promotion_text);
		tvRemainingBooks = (TextView) findViewById(R.id.tv_remaining_books);
		tvShare.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvPromotion.setText("You will get 2 free books for each 20 using minutes. The more you use this app, the more books you can unlock");
		// The count is read only here in onCreate, so a change to REMAIN_FREE_BOOKS while this
		// screen is open does not show until the screen is created again.
		tvRemainingBooks.setText("The remaining number of books that you can download is: "+MarketingCommon.REMAIN_FREE_BOOKS);
	}
	@Override
	public void onClick(View v) {
		// Only the share and feedback rows register this listener, so the view id decides which
		// mail helper to build; each click creates a new helper bound to this activity.
		switch (v.getId()) {
		case R.id.tv_share:
			AppShareMail appShareMail=new AppShareMail(this);
			appShareMail.share();
			break;
		case R.id.tv_feedback:
			FeedBackMail feedBackMail=new FeedBackMail(this);
			feedBackMail.feedbackfunction();

		default:
			break;
		}
	}
	
}
