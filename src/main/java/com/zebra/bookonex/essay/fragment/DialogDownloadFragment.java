package com.zebra.bookonex.essay.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zebra.bookonex.essay.R;

/**
 * Dialog that shows download progress on a bar whose maximum is 100, so progress values are
 * percentages. The setters work only after onCreateView has created the bar.
 */
public class DialogDownloadFragment extends DialogFragment {

	ProgressBar pb;
	
	public static DialogDownloadFragment newInstance() {
		return new DialogDownloadFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog already exists when the view is inflated, so getDialog is not null here.
		setTitle("Downloading file");
		View v = inflater.inflate(R.layout.fragment_dialog_download, container,
				false);
		pb = (ProgressBar) v.findViewById(R.id.progress_bar_download);
		pb.setMax(100);
		return v;
	}
	
	public void setProgress(int progress) {
		pb.setProgress(progress);
	}
	
	public void setTitle(String title) {
		this.getDialog().setTitle(title);
	}
	
	public void setIndeterminateMode() {
		pb.setIndeterminate(true);
	}

}
