/*
 * Builds a dialog around the fragment_dialog_rating layout and, only on OK, passes the star count
 * of its RatingBar on; Cancel closes it with no call.
 */
package com.zebra.bookonex.essay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RatingBar;

import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;

/**
 * Asks for a rating; OK hands it to the host activity's doRating.
 */
public class DialogRatingFragment extends DialogFragment {

	public static DialogRatingFragment newInstance() {
		return new DialogRatingFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_rating, null);
		// Final so the OK listener can read the bar's value at the moment the button is pressed.
		final RatingBar rbRating = (RatingBar) view.findViewById(R.id.rb_dialog_rating);
		return new AlertDialog.Builder(getActivity())
				.setTitle("Rate this book")
				.setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// The host must be a MainActionBarActivity, or the cast fails when OK is
					// pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActionBarActivity) getActivity()).doRating(rbRating.getRating());
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
