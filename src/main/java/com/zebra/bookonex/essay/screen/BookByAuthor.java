/*
 * Shows a grid of store books by one author, whose name and category id come from the intent
 * extras. onCreate sets up the grid and action bar, then handleIntent starts a worker thread that
 * asks StoreManager to load the author's books. The thread reports back through the handler, which
 * runs on the UI thread and either fills the grid or just hides the progress bar. Tapping a cell
 * opens StoreBookDetail for the book at that position in the store's list.
 */
package com.zebra.bookonex.essay.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.StoreAdapter;
import com.zebra.bookonex.essay.model.StoreManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.utils.DeviceUtils;

public class BookByAuthor extends MainActionBarActivity{
	private GridView gvStore;
	private StoreAdapter adapter;
	private StoreManager store;
	private ProgressBar pbFirstLoad;
	private Bundle bundle;
	/**
	 * Created while the activity is built on the UI thread, so handleMessage runs there; what 0
	 * means the load worked and 1 means it failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The adapter is only made after a load that worked, so a failed load leaves the
				// grid empty.
				adapter = new StoreAdapter(BookByAuthor.this, store.getListBookByAuthor());
				gvStore.setAdapter(adapter);

				pbFirstLoad.setVisibility(View.GONE);
				break;
			case 1:
				pbFirstLoad.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_books_by_author);
		final DeviceUtils device = new DeviceUtils(this);
		// One column for each 125 dip of screen width; a 360 dip wide screen gives 2 columns.
		Values.numColumnsStore = (int) (device.getWidthDip()/125);
		store = new StoreManager();
		bundle = getIntent().getExtras();
		gvStore = (GridView)findViewById(R.id.gv_store);
		pbFirstLoad = (ProgressBar)findViewById(R.id.pb_firstload);
		gvStore.setNumColumns(Values.numColumnsStore);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The intent extras must hold the author name, because the title and the load both read
		// it.
		actionBar.setTitle(bundle.getString(Values.AUTHOR_NAME_KEY));
		onGridViewItemClickListener();
		handleIntent(getIntent());
		
		super.loadAds(true);
	}

	private void handleIntent(Intent intent) {
		pbFirstLoad.setVisibility(View.VISIBLE);
		// The load runs off the UI thread, and the views are only touched again in the handler.
		Thread threadLoadBook = new Thread() 
		{
			@Override
			public void run() 
			{
				store.setCategoryId(bundle.getInt(Values.CATEGORY_ID_KEY));
				store.loadBookByAuthor(bundle.getString(Values.AUTHOR_NAME_KEY));
				if(store.isLoadBookByAuthorOK()){
					handler.sendEmptyMessage(0);
				}
				else{
					handler.sendEmptyMessage(1);
				}
			}
		};
		threadLoadBook.start(); 
	}


	/**
	 * Book item click listener. On click, opens the store detail screen of the selected book.
	 */
	private void onGridViewItemClickListener(){
		gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// The position matches the store's list because the adapter was made from that
				// same list.
				BookObject book = store.getListBookByAuthor().get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Values.SELECTED_BOOK_KEY, book);
				Intent i = new Intent(BookByAuthor.this,StoreBookDetail.class);
				i.putExtras(bundle);
				startActivity(i);
			}
		});

	}

}
