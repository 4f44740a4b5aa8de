/*
 * Shows the authors of one category in a list and opens the books of an author when one is tapped.
 * The view is set up first, then a background thread asks StoreManager to load the authors. That
 * thread reports back through the handler, which fills the list or just hides the progress bar.
 * update repeats the load for another category on the same store, adapter and views.
 */
package com.zebra.bookonex.essay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.AuthorAdapter;
import com.zebra.bookonex.essay.model.IUpdateableFragment;
import com.zebra.bookonex.essay.model.StoreManager;
import com.zebra.bookonex.essay.screen.BookByAuthor;

public class AuthorFragment extends Fragment implements IUpdateableFragment {

	private ListView lvAuthor;
	private ProgressBar pbFirstLoad;
	private StoreManager store;
	private int catId;
	private AuthorAdapter adapter;
	
	/**
	 * This handler is created with the fragment, so its messages run on that thread. That is where
	 * the list view and progress bar can be touched. Message 0 means the load succeeded and builds
	 * the adapter from the store's list. Message 1 means it failed and only hides the progress
	 * bar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter = new AuthorAdapter(getActivity(), store.getListAuthorObject());
				lvAuthor.setAdapter(adapter);
				pbFirstLoad.setVisibility(View.GONE);
				break;
			case 1:
				pbFirstLoad.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Expects the arguments bundle set by the creator. A bundle without the key yields 0.
		catId = getArguments().getInt(Values.CATEGORY_ID_KEY);
		
		View view = inflater.inflate(R.layout.fragment_author, container, false);
		
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		lvAuthor = (ListView) view.findViewById(R.id.lv_author);
		pbFirstLoad = (ProgressBar) view.findViewById(R.id.pb_firstload);
		
		store = new StoreManager();
		
		store.setCategoryId(catId);
		// Resets the store's author list before loading, so the list reflects only the current
		// category.
		store.initListAuthorObject();
		
		pbFirstLoad.setVisibility(View.VISIBLE);
		Thread threadLoadBook = new Thread() {
			public void run() {
				store.loadAuthor();
				if (store.isLoadAuthorOK()) {
					handler.sendEmptyMessage(0);
				}
				else {
					handler.sendEmptyMessage(1);
				}
			}
		};
		threadLoadBook.start();
		
		lvAuthor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// open the books of the clicked author in the current category
				Bundle bundle = new Bundle();
				bundle.putInt(Values.CATEGORY_ID_KEY, catId);
				// The position indexes the store's list directly. This works because the adapter
				// was built from that same list.
				bundle.putString(Values.AUTHOR_NAME_KEY, store.getListAuthorObject().get(position).getName());
				Intent i = new Intent(getActivity(), BookByAuthor.class);
				i.putExtras(bundle);
				startActivity(i);
			}
			
		});
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	@Override
	public void update(int catId) {
		setCatId(catId);
		store.setCategoryId(catId);
		store.initListAuthorObject();
		adapter = new AuthorAdapter(getActivity(), store.getListAuthorObject());
		lvAuthor.setAdapter(adapter);
		
		pbFirstLoad.setVisibility(View.VISIBLE);
		Thread threadLoadBook = new Thread() {
			public void run() {
				store.loadAuthor();
				if (store.isLoadAuthorOK()) {
					handler.sendEmptyMessage(0);
				}
				else {
					handler.sendEmptyMessage(1);
				}
			}
		};
		threadLoadBook.start();
	}

	@Override
	public void doRating(float rating) {
		
	}
}
