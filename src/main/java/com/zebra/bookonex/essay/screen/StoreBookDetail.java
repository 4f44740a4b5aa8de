/*
 * Shows one store book's details and lets the user download or open it, rate it, share it and
 * browse other books by the same author. The book comes from the launching intent's extras.
 * onCreate binds the views, then showBookInfor fills them and starts a background thread that
 * loads the author's books into the store field. That thread signals the handler, which fills the
 * grid on the main thread. Tapping a grid item swaps the book field and redraws the same screen in
 * place, and rating submissions run on another thread that reports back through the same handler.
 */
package com.zebra.bookonex.essay.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.adapter.StoreAdapter;
import com.zebra.bookonex.essay.fragment.DialogNoticeFragment;
import com.zebra.bookonex.essay.fragment.DialogRatingFragment;
import com.zebra.bookonex.essay.mail.BookShareMail;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.model.DownloadBook;
import com.zebra.bookonex.essay.model.StoreManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.parser.RatingParser;
import com.zebra.bookonex.essay.utils.CommonUtils;
import com.zebra.bookonex.essay.utils.DeviceUtils;
import com.zebra.bookonex.essay.utils.ImageLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class StoreBookDetail extends MainActionBarActivity implements
		View.OnClickListener {

	private TextView tvTitle, tvAuthor, tvDescription, tvMoreBy, tvDownload;
	private RelativeLayout layoutSeeMore;
	private LinearLayout layoutDescription;
	private ImageLoader imageLoader;
	private BookObject book;
	private ImageView ivThumbnail,ivDescriptionIndicator;
	private RatingBar rbRating;
	private GridView gvStore;
	private StoreAdapter adapter;
	private StoreManager store;
	private List<BookObject> listRandomSampleBooks = new ArrayList<BookObject>();
	/**
	 * Static flag shared with other code; while it is true, onKeyDown skips the normal back-key
	 * handling. Nothing in this class changes it.
	 */
	public static boolean isOnDownloadingProgress = false;

	/**
	 * Created on the thread that builds the activity, so messages from the loader and rating
	 * threads run on the UI thread. A what of 0 means the author's books loaded and 2 means the
	 * rating was stored; 1 and 3 fall to default and change nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listRandomSampleBooks = getRandomSampleBooks();
				adapter = new StoreAdapter(StoreBookDetail.this,
						listRandomSampleBooks);
				gvStore.setAdapter(adapter);
				break;
			case 2:
				if (rbRating.getRating() == 0) {
					rbRating.setRating(rating);
				} else {
					// A stored rating is averaged with the bar's current value, so a bar at 4.0
					// and a new rating of 3.0 give 3.5; an empty bar takes the new rating as it
					// is.
					rbRating.setRating((rating + rbRating.getRating()) / 2);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Last non-zero rating passed to doRating, read by the handler when message 2 arrives.
	 */
	private float rating = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_book_detail);
		DeviceUtils device = new DeviceUtils(this);
		// The column count is the screen width in dp divided by 125 and truncated, so 360 dp gives
		// 2. It goes into a shared static that getRandomSampleBooks also uses as its sample size.
		Values.numColumnsStore = (int) (device.getWidthDip() / 125);

		imageLoader = new ImageLoader(this);
		// Requires the launching intent to carry a BookObject under SELECTED_BOOK_KEY; if the
		// intent has no extras, this line throws.
		book = (BookObject) getIntent().getExtras().get(Values.SELECTED_BOOK_KEY);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setSelected(true);
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		ivDescriptionIndicator=(ImageView)findViewById(R.id.iv_description_indicator);
		layoutDescription=(LinearLayout)findViewById(R.id.layout_description);
		tvMoreBy = (TextView) findViewById(R.id.tv_moreby);
		ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
		tvDownload = (TextView) findViewById(R.id.tv_download);
		layoutSeeMore = (RelativeLayout) findViewById(R.id.layout_see_more);
		rbRating = (RatingBar) findViewById(R.id.rb_rating);
		gvStore = (GridView) findViewById(R.id.gv_store);
		gvStore.setNumColumns(Values.numColumnsStore);

		tvDownload.setOnClickListener(this);
		layoutSeeMore.setOnClickListener(this);
		layoutDescription.setOnClickListener(this);
		// Returning false lets the touch carry on. showGeneralInfor makes the bar an indicator, so
		// a touch opens the rating dialog instead of changing the bar.
		rbRating.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Debug.log("rating dialog", "showed");
				DialogRatingFragment dialog = DialogRatingFragment
						.newInstance();
				dialog.show(getSupportFragmentManager(), "");
				return false;
			}
		});
		onGridViewItemClickListener();
		showBookInfor();
		
		super.loadAds(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download:
			CommonUtils utils = new CommonUtils(this);
			if (!utils.isOnline()) {
				Toast.makeText(this, "No Connection", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A book already on the shelf opens directly; otherwise a download starts only
				// while free books remain.
				if(BookShelf.listIds.contains(book.getId())){
					openBook();
				} else{
					if(MarketingCommon.REMAIN_FREE_BOOKS <=0){
						DialogNoticeFragment dialog=DialogNoticeFragment.newInstance("You have 0 free book. You can't download more.");
						dialog.show(getSupportFragmentManager(), "");
					} else{
						DownloadBook download = new DownloadBook(this, book);
						download.execute("");
					}
				}
			}
			break;
		case R.id.layout_description:
			// The layout tag holds the collapse state: "1001" means collapsed to a short preview
			// and "1002" means the full text is shown. showGeneralInfor resets it to "1001" for
			// every book it shows.
			if(layoutDescription.getTag().equals("1001")){
				tvDescription.setText(book.getDescription());
				ivDescriptionIndicator.setBackgroundResource(R.drawable.ic_action_collapse);
				layoutDescription.setTag("1002");
			} else if(layoutDescription.getTag().equals("1002")){
				if(book.getDescription().length()>183){
					tvDescription.setText(book.getDescription().substring(0, 180)+" ...");
				} else {
					tvDescription.setText(book.getDescription());
				}
				ivDescriptionIndicator.setBackgroundResource(R.drawable.ic_action_expand);
				layoutDescription.setTag("1001");
			}
			break;
		case R.id.layout_see_more:
			Bundle bundle=new Bundle();
			bundle.putInt(Values.CATEGORY_ID_KEY, book.getCatId());
			bundle.putString(Values.AUTHOR_NAME_KEY, book.getAuthor());
			Intent i=new Intent(this, BookByAuthor.class);
			i.putExtras(bundle);
			startActivity(i);
			break;		
		default:
			break;
		}
	}

	private void showGeneralInfor() {
		if(BookShelf.listIds.contains(book.getId())){
			tvDownload.setText("OPEN BOOK");
		} else{
			tvDownload.setText("DOWNLOAD");
		}
		rbRating.setIsIndicator(true);
		layoutDescription.setTag("1001");
		tvTitle.setText(book.getTitle());
		tvAuthor.setText(book.getAuthor());
		// Text over 183 characters is cut to its first 180 plus " ...", so a 200-character
		// description shows 184 characters; text of 183 or fewer is shown whole.
		if(book.getDescription().length()>183){
			tvDescription.setText(book.getDescription().substring(0, 180)+" ...");
		} else {
			tvDescription.setText(book.getDescription());
		}
		ivDescriptionIndicator.setBackgroundResource(R.drawable.ic_action_expand);
		ivThumbnail.setTag(book.getThumbnail());
		imageLoader.DisplayImage(book.getThumbnail(), this, ivThumbnail);
		// The rating level is stored as a string, and Float.parseFloat throws if it is not a
		// number.
		rbRating.setRating(Float.parseFloat(book.getRatingLevel()));
		tvMoreBy.setText("More by " + book.getAuthor());
	}

	private void showBookInfor() {
		showGeneralInfor();

		// store is assigned inside this thread and read later by getRandomSampleBooks on the UI
		// thread, which happens only after message 0 is sent.
		Thread threadGetSampleBook = new Thread() {
			public void run() {
				store = new StoreManager();
				store.setCategoryId(book.getCatId());
				store.loadSampleBookByAuthor(book.getAuthor());
				if (store.isLoadSampleBookByAuthorOK()) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		};
		threadGetSampleBook.start();

	}

	private void showOtherBookInfor() {

		showGeneralInfor();

		// Reuses the store and adapter from the first load; the grid has items to click only after
		// message 0 has built the adapter. The new book comes from the same author's list, so a
		// fresh random run is picked from that list.
		listRandomSampleBooks = getRandomSampleBooks();
		adapter.setListBook(listRandomSampleBooks);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns up to numColumnsStore books by the same author and never includes the book on
	 * display.
	 */
	private List<BookObject> getRandomSampleBooks() {
		List<BookObject> list = new ArrayList<BookObject>();

		// No books by this author
		if (store.getListSampleBookByAuthor().size() == 0) {

		}

		// The author has numColumnsStore books or fewer: take them all
		else if (store.getListSampleBookByAuthor().size() <= Values.numColumnsStore) {
			list.addAll(store.getListSampleBookByAuthor());

			// Removes the displayed book by id, so a list of 3 that contains it ends with 2.
			int j = -1;
			for (int i = 0; i < list.size(); i++) {
				if (book.getId().equals(list.get(i).getId())) {
					j = i;
					break;
				}
			}
			if (j >= 0) {
				list.remove(j);
			}
		}

		// The author has more than numColumnsStore books:
		// pick a random run of them
		else if (store.getListSampleBookByAuthor().size() > Values.numColumnsStore) {
			// start ranges from 0 to size - numColumnsStore - 1, so the run of numColumnsStore + 1
			// books ends at most at size. With 10 books and 3 columns, start is 0 to 6 and 4 books
			// are taken.
			int start = new Random().nextInt(store
					.getListSampleBookByAuthor().size()
					- Values.numColumnsStore);

			list.addAll(store.getListSampleBookByAuthor()
					.subList(start, start+Values.numColumnsStore+1));

			int j = -1;
			for (int i = 0; i < list.size(); i++) {
				if (book.getId().equals(list.get(i).getId())) {
					j = i;
					break;
				}
			}
			if (j >= 0) {
				list.remove(j);
			}
			
			// If the displayed book was not among them, the extra last book is dropped; either way
			// the result holds numColumnsStore books, for example 4 taken become 3.
			if(list.size()==Values.numColumnsStore+1){
				list.remove(Values.numColumnsStore);
			}
			
		}

		return list;

	}

	private void onGridViewItemClickListener() {
		gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// position indexes the list the adapter was given, so listRandomSampleBooks must
				// be replaced together with the adapter's list, as showOtherBookInfor does.
				book = listRandomSampleBooks.get(position);
				showOtherBookInfor();
			}
		});
	}

	@Override
	public void doRating(float rating) {
		// A zero rating is ignored. The value sent is rounded half up to an int, so 3.5 sends 4
		// and 3.4 sends 3.
		if (rating != 0) {
			this.rating = rating;
			final int r = (int) (rating + 0.5F);
			final String s = "http://api.example/Service.asmx/InsertComment?idBook="
					+ book.getId()
					+ "&Rate="
					+ r
					+ "&Content=&username=anonymous&user=YOUR_USER&pass=YOUR_PASSWORD";
			Debug.log("rating dialog", rating + "");

			Thread threadUpdateRating = new Thread() {
				
				public void run() {

					CommonUtils utils = new CommonUtils(App.getContext());
					// When offline, nothing is sent and no message is posted, so the bar keeps its
					// value.
					if (utils.isOnline()) {
						try {
							URL url = new URL(s);
							InputStream inputStream = url.openStream();
							Reader reader = new InputStreamReader(inputStream,
									"UTF-8");
							InputSource is = new InputSource(reader);
							is.setEncoding("UTF-8");

							// get a factory
							SAXParserFactory spf = SAXParserFactory
									.newInstance();
							spf.setNamespaceAware(true);
							// get a new instance of parser
							SAXParser sp = spf.newSAXParser();
							// parse the response with the rating parser
							RatingParser parser = new RatingParser();

							sp.parse(is, parser);
							// Success depends only on the parser's message matching this exact
							// text; any other reply or any exception posts 3, which the handler
							// ignores.
							if ("Insert successfully".equals(parser.message)) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(3);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(3);
						}
					}
				}
			};
			threadUpdateRating.start();
		}
	}

	@Override
	public void openBook() {
		// A READING_MODE of 0 opens ReadBook and any other value opens ReadBookMode2; both receive
		// the current book.
		if (Values.READING_MODE == 0) {
			Intent i = new Intent(this, ReadBook.class);
			i.putExtra(Values.SELECTED_BOOK_KEY, book);
			startActivity(i);
		} else {
			Intent i = new Intent(this, ReadBookMode2.class);
			i.putExtra(Values.SELECTED_BOOK_KEY, book);
			startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bookdetail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			BookShareMail bookShareMail=new BookShareMail(this);
			bookShareMail.share(book.getTitle(), book.getAuthor(), CategoryManager.getCatName(book.getCatId()));
			break;
		default:
			break;
		}
		// Always returns false, even after handling share.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a download is in progress, the superclass handling is skipped and the key is
			// reported as unhandled.
			if (isOnDownloadingProgress) {
				return false;
			} else {
				return super.onKeyDown(keyCode,event);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	};
}
