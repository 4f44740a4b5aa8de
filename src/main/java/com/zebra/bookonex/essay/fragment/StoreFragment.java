/*
 * Shows a grid of store books for one category. It loads the first page on a background thread,
 * loads more as the user scrolls to the end, and opens StoreBookDetail for a tapped book.
 * StoreManager holds the book list and the load state. Worker threads call its load methods and
 * report through handlerFirstLoad and handlerLoadMore, which touch the views on the UI thread.
 * update switches category by re-initialising the store and reloading; when AppProguard reports
 * the app locked, no store is created and the grid stays empty.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zebra.bookonex.essay.AppProguard;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.StoreAdapter;
import com.zebra.bookonex.essay.model.IUpdateableFragment;
import com.zebra.bookonex.essay.model.StoreManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.screen.StoreBookDetail;

public class StoreFragment extends Fragment implements IUpdateableFragment {
	private int catId;
	private StoreManager store;
	private GridView gvStore;
	private StoreAdapter adapter;
	private ProgressBar pbFirstLoad;
	private ProgressBar pbLoadMore;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The category id must be in the arguments; update may replace it later.
		catId = getArguments().getInt(Values.CATEGORY_ID_KEY);
		return inflater.inflate(R.layout.fragment_store, container, false);
	}
	
	  public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);		
	        gvStore = (GridView)view.findViewById(R.id.gv_store);
	        
	        gvStore.setNumColumns(Values.numColumnsStore);
	        
	        pbLoadMore = (ProgressBar)view.findViewById(R.id.pb_loadmore);
	        pbFirstLoad = (ProgressBar)view.findViewById(R.id.pb_firstload);
	        pbLoadMore.setVisibility(View.GONE);
	        
	        // Returning here skips both listeners and leaves store null, which update checks for.
	        if(new AppProguard().isAppLocked()) {
	        	pbFirstLoad.setVisibility(View.GONE);
	        	return;
	        }
	        
	        store = new StoreManager();
	        
	        onGridViewScrollListener();
	        onGridViewItemClickListener();
	        
	        // init must come before the first load so that loadBook fetches for this category.
	        store.init(catId);
	        pbFirstLoad.setVisibility(View.VISIBLE);
	        Thread threadLoadBook = new Thread() {
				
				@Override
				public void run() {
					store.loadBook();
					if(store.isLoadBookOK())
						handlerFirstLoad.sendEmptyMessage(0);
					else
						handlerFirstLoad.sendEmptyMessage(1);
				}
			};
			
			threadLoadBook.start();
	        
	    }
	  
	  // 0 = books loaded, 1 = loading failed
	  Handler handlerFirstLoad = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0:
						// Each time a first load ends, a new adapter is built over the store's
						// list.
						adapter = new StoreAdapter(getActivity(), store.getListBookObject());
						gvStore.setAdapter(adapter);
						pbFirstLoad.setVisibility(View.GONE);
						break;
					case 1:
						pbFirstLoad.setVisibility(View.GONE);
						break;
				}
			}
		};
		
		Handler handlerLoadMore = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0:
						// The existing adapter is only told to redraw, so the extra books appear
						// only if loadMore adds them to the list this adapter was built on.
						adapter.notifyDataSetChanged();
						pbLoadMore.setVisibility(View.GONE);
						break;
					case 1:
						// Hiding the bar on failure lets the scroll listener try again, provided
						// isLoadBookOK allows it.
						pbLoadMore.setVisibility(View.GONE);
						break;
				}
			}
		};
	  
	  private void onGridViewScrollListener() {
		  gvStore.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires once the last row is visible: for example, a first visible item of 18
					// plus 6 visible items reaches a total of 24. An empty grid never triggers a
					// load.
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount > 0) {
						// The bar shows while a load runs, so the scroll events that follow start
						// no second one.
						if(store.isLoadBookOK() && pbLoadMore.getVisibility() != View.VISIBLE) {
							pbLoadMore.setVisibility(View.VISIBLE);
							loadMore();
						}
					}
				}
			});
	  }
	
	  private void onGridViewItemClickListener() {
		  gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// The position indexes the store's current list directly, the same list the
					// adapter was built on.
					BookObject book = store.getListBookObject().get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Values.SELECTED_BOOK_KEY, book);
					Intent i = new Intent(getActivity(), StoreBookDetail.class);
					i.putExtras(bundle);
					startActivity(i);
				}
			});
	  }
	  
	private void loadMore() {
		Thread threadLoadBook = new Thread() {
			
			@Override
			public void run() {
				store.loadMore();
				if(store.isLoadBookOK())
					handlerLoadMore.sendEmptyMessage(0);
				else
					handlerLoadMore.sendEmptyMessage(1);
			}
		};
		
		threadLoadBook.start();
	}
	
	public void setCatId(int catId) {
		this.catId = catId;
	}
	  
	@Override
	public void update(int catId) {
		
        setCatId(catId);
        // Locked in onViewCreated: no store, and the Featured tab stays empty.
        if(store == null)
        	return;
        
        store.init(this.catId);
        // Swaps in an adapter on the re-initialised store list before the reload starts;
        // handlerFirstLoad replaces it again when the load ends.
        adapter = new StoreAdapter(getActivity(), store.getListBookObject());
        gvStore.setAdapter(adapter);
        
        pbFirstLoad.setVisibility(View.VISIBLE);
        
        Thread threadLoadBook = new Thread() {
			
			@Override
			public void run() {
				store.loadBook();
				if(store.isLoadBookOK())
					handlerFirstLoad.sendEmptyMessage(0);
				else
					handlerFirstLoad.sendEmptyMessage(1);
			}
		};
		
		threadLoadBook.start();
        
	}
	
	/**
	 * Ratings are not used in the store grid; the method is empty to satisfy IUpdateableFragment.
	 */
	@Override
	public void doRating(float rating) {
		
	}
}
