package com.zebra.bookonex.essay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.Values;

/**
 * Lets the user choose between page-by-page and whole-chapter reading. The item index is the mode
 * value itself: 0 or 1.
 */
public class DialogReadingModeFragment extends DialogFragment {

	public static DialogReadingModeFragment newInstance() {
		return new DialogReadingModeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final CharSequence[] items = { "Page by page", "Whole chapter" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose reading mode");
		builder.setCancelable(true);
		// Values.READING_MODE preselects the current mode. This only works while its value matches
		// an item index.
		builder.setSingleChoiceItems(items, Values.READING_MODE,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The choice is written to preferences and to the shared static value
							// before the host refreshes. The host then reads the new mode. The
							// host activity must be a MainActionBarActivity, or the cast throws.
							saveReadingMode(0);
							Values.READING_MODE = 0;
							dialog.cancel();
							((MainActionBarActivity) getActivity()).updateChangingReadingMode();
							break;
						case 1:
							saveReadingMode(1);
							Values.READING_MODE = 1;
							dialog.cancel();
							((MainActionBarActivity) getActivity()).updateChangingReadingMode();
							break;
						default:
							break;
						}
					}
				});

		return builder.create();
	}

	private void saveReadingMode(int readingMode) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(Values.READING_MODE_KEY, readingMode);
		// commit writes synchronously, so the saved mode is on disk before the dialog closes.
		edit.commit();
	}

}
