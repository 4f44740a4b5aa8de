/*
 * Runs a book search for the query carried by the launching intent and lists the results in a
 * grid, where a tap opens StoreBookDetail for that book. handleIntent runs StoreManager.search on
 * a worker thread and then posts 0 (success) or 1 to the handler, which runs on the UI thread.
 * Message 0 builds the adapter from store.getListBookSearch and puts the result count in the
 * title; both messages hide the spinner. The store's category comes from the shared
 * Values.searchCatId, and the column count from the screen width.
 */
package com.zebra.bookonex.essay.screen;

import android.app.SearchManager;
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

public class SearchResult extends MainActionBarActivity {

    private GridView gvStore;
    private ProgressBar pbFirstLoad;
    private StoreManager store;
    private StoreAdapter adapter;
    private ActionBar actionBar;

    /**
     * Created on the main thread during activity construction, so grid and title updates happen on
     * the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter = new StoreAdapter(SearchResult.this, store.getListBookSearch());
                    gvStore.setAdapter(adapter);
                    pbFirstLoad.setVisibility(View.GONE);
                    actionBar.setTitle("Search for books (" + store.getListBookSearch().size() + " results)");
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
        setContentView(R.layout.activity_search_results);

        DeviceUtils device = new DeviceUtils(this);
        // One column per 125 dip, truncated: 360 dip gives 2 columns, 412 gives 3.
        Values.numColumnsStore = (int) (device.getWidthDip()/125.0F);

        gvStore = (GridView) findViewById(R.id.gv_store);
        pbFirstLoad = (ProgressBar) findViewById(R.id.pb_firstload);

        gvStore.setNumColumns(Values.numColumnsStore);

        store = new StoreManager();
        store.setCategoryId(Values.searchCatId);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Search for books");
        onGridViewItemClickListener();
        // onNewIntent also passes new intents here, so a fresh query reruns the search in this
        // same activity.
        handleIntent(getIntent());
        
        super.loadAds(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Both branches search the same way; only ACTION_SEARCH shows the spinner first.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            pbFirstLoad.setVisibility(View.VISIBLE);
            Thread threadLoadBook = new Thread() {
                public void run() {
                    store.search(query);

                    if (store.isSearchOK()) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            threadLoadBook.start();

        } else {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            Thread threadLoadBook = new Thread() {
                public void run() {
                    store.search(query);

                    if (store.isSearchOK()) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            threadLoadBook.start();
        }
    }

    private void onGridViewItemClickListener() {

        gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position indexes the same list the adapter was built from in message 0.
                BookObject book = store.getListBookSearch().get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Values.SELECTED_BOOK_KEY, book);

                Intent i = new Intent(getApplicationContext(),
                        StoreBookDetail.class);
                i.putExtras(bundle);
                startActivity(i);
            }

        });
    }
}
