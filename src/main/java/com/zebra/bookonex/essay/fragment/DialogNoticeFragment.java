/*
 * Shows a message in a plain alert whose single OK button only closes it.
 */
package com.zebra.bookonex.essay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogNoticeFragment extends DialogFragment {

	public static DialogNoticeFragment newInstance(String message) {
		DialogNoticeFragment f = new DialogNoticeFragment();
		Bundle args = new Bundle();
		// Keeping the text in the arguments bundle lets the fragment build the same dialog again
		// after the system recreates it.
		args.putString("message", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton("OK", null)
				.create();
	}
}
