/*
 * Shows one chapter of a book as styled HTML in a WebView, with next/previous buttons, a chapter
 * picker, a settings dialog and a tap that toggles full screen. onCreate picks full screen or not
 * from a bottom bar height kept in preferences, then initData loads the chapter titles and the
 * current chapter's text through DatabaseManager. Every chapter change follows the same order: set
 * the chapter id and title on book, call getChapterContent to fill chapterContent, then render
 * with showContent, either directly or through hShowContent message 0 (message 1 opens an error
 * dialog instead). Touches outside the bar areas go to the gesture listener, whose single tap
 * shows or hides the bars. On back, the scroll position and reading settings are saved through
 * BookObject and the shelf screen opens.
 */
package com.zebra.bookonex.essay.screen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.database.DatabaseManager;
import com.zebra.bookonex.essay.fragment.DialogTypeface2Fragment;
import com.zebra.bookonex.essay.mail.BookShareMail;
import com.zebra.bookonex.essay.mail.FeedBackMail;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.model.SimpleOnGestureReadingMode2Listener;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;
import com.zebra.bookonex.essay.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadBookMode2 extends MainActionBarActivity implements
		View.OnClickListener, SimpleOnGestureReadingMode2Listener.ReadingMode2Listener {

	private WebView wvContent;
	private BookObject book;
	private List<ChapterObject> listChapterTitles = new ArrayList<ChapterObject>();
	private RelativeLayout layoutPrevious, layoutNext;
	private ImageView ivNext, ivPrevious;
	private SimpleOnGestureReadingMode2Listener detector;
	private ProgressDialog pd;
	/**
	 * Set true in initWebView and cleared on the first new picture, so dismissing the progress
	 * dialog and restoring the saved scroll position happen once per activity, not on every later
	 * chapter change.
	 */
	private boolean isStartReading = false;

	private ImageButton ibChooseChapter;
	private TextView tvChapterName;
	private String chapterContent;

	// DEVICE
	private int statusBarHeight;
	private int actionBarHeight;
	// ADS
	private RelativeLayout layoutBottom;
	/**
	 * Replaced in onCreate by 50 times the screen density, e.g. density 2.0 gives 100 pixels;
	 * dispatchTouchEvent treats this bottom strip as off limits to gestures while the bars are
	 * hidden.
	 */
	private int ADS_BANNER_HEIGHT = 100;
	/**
	 * Stays 0 until the bottom bar has been measured once and saved; a non-zero value makes later
	 * launches start in full screen.
	 */
	private int bottomBarHeightPixels = 0;
	private boolean isFullScreen = false;
	private int DEVICE_HEIGHT;
	private ActionBar actionBar;

	/**
	 * Built during activity construction on the main thread, so worker threads post here and all
	 * rendering and dialogs run on the UI thread.
	 */
	Handler hShowContent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showContent();
				break;
			case 1:
				showFailure();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar = getSupportActionBar();
		// GET HEIGHT OF BOTTOM BAR
		bottomBarHeightPixels = getBottomBarHeightPixels();
		if (bottomBarHeightPixels == 0) {
			isFullScreen = false;
			DeviceUtils.setFullScreen(this, isFullScreen);
			actionBar.show();
		} else {
			isFullScreen = true;
			DeviceUtils.setFullScreen(this, isFullScreen);
			actionBar.hide();
		}
		
		DeviceUtils device = new DeviceUtils(this);
		actionBarHeight = device.getActionBarHeightPixels();
		statusBarHeight = device.getStatusBarHeightPixels();
		ADS_BANNER_HEIGHT = (int) (device.getDensity() * 50);
		DEVICE_HEIGHT = device.getHeightPixels();

		Debug.log("statusBarHeight/actionBarHeight/deviceHeight",
				statusBarHeight + "/" + actionBarHeight + "/" + DEVICE_HEIGHT);
		Debug.log("ADS_BANNER_HEIGHT", ADS_BANNER_HEIGHT);

		setContentView(R.layout.reading_by_webview);

		// The book extra must be present, since its title is read on the next line.
		book = (BookObject) getIntent().getSerializableExtra(Values.SELECTED_BOOK_KEY);
		actionBar.setTitle(book.getTitle());
		layoutNext = (RelativeLayout) findViewById(R.id.layout_next_chapter);
		layoutPrevious = (RelativeLayout) findViewById(R.id.layout_previous_chapter);
		ibChooseChapter = (ImageButton) findViewById(R.id.ib_choose_chapter);
		ivNext = (ImageView) findViewById(R.id.iv_next_chapter);
		ivPrevious = (ImageView) findViewById(R.id.iv_previous_chapter);
		tvChapterName = (TextView) findViewById(R.id.tv_chapter_name);
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_btn_next_previous);
		
		// Bar visibility and the flag passed to loadAds are paired the same way here as in
		// onSingleTap.
		if (bottomBarHeightPixels == 0) {
			super.loadAds(false);
			layoutBottom.setVisibility(View.VISIBLE);
		} else {
			layoutBottom.setVisibility(View.GONE);
			super.loadAds(true);
		}
		layoutNext.setOnClickListener(this);
		layoutPrevious.setOnClickListener(this);
		ibChooseChapter.setOnClickListener(this);
		tvChapterName.setOnClickListener(this);
		
		initWebView();
		initData();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {	
			// A GONE layout reports height 0, so the height is saved only while the bottom bar is
			// showing; full-screen mode is re-applied whenever the window regains focus.
			if (layoutBottom.getHeight() > 0) {
				bottomBarHeightPixels = layoutBottom.getHeight();
				saveBottomBarHeightPixels(bottomBarHeightPixels);
				Debug.log("bottomBarHeightPixels", bottomBarHeightPixels);
			}
			DeviceUtils.setFullScreen(ReadBookMode2.this, isFullScreen);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onClick(View v) {
		// Index of the current chapter in listChapterTitles, or -1 when its id is not in the list.
		int index = getChapterIndex();
		switch (v.getId()) {
		case R.id.layout_next_chapter:
			// Guards the end of the list: with 5 chapters, index 4 does nothing.
			if (index < listChapterTitles.size() - 1) {

				book.setMode2CurrentChapterId(listChapterTitles.get(index + 1)
						.getChapterId());
				book.setMode2CurrentChapterTitle(listChapterTitles
						.get(index + 1).getChapterTitle());
				// The text is read on the UI thread here; the thread below only picks message 0
				// or, for empty text, message 1 for the error dialog.
				getChapterContent();

				Thread thread = new Thread() {
					public void run() {
						if (!"".equals(chapterContent)) {
							hShowContent.sendEmptyMessage(0);
						} else {
							hShowContent.sendEmptyMessage(1);
						}
					};
				};
				thread.start();

				super.tryLoadInterstitialAd(3, 60);
			}
			break;
		case R.id.layout_previous_chapter:
			if (index > 0) {
				book.setMode2CurrentChapterId(listChapterTitles.get(index - 1)
						.getChapterId());
				book.setMode2CurrentChapterTitle(listChapterTitles
						.get(index - 1).getChapterTitle());
				getChapterContent();
				
				Thread thread = new Thread() {
					public void run() {
						if (!"".equals(chapterContent)) {
							hShowContent.sendEmptyMessage(0);
						} else {
							hShowContent.sendEmptyMessage(1);
						}
					};
				};
				thread.start();

				super.tryLoadInterstitialAd(3, 60);
			}
			break;

		// Opens the chapter picker with option 1 and this class name stored in
		// Values.FROM_ACTIVITY; the chosen chapter comes back in onActivityResult.
		case R.id.ib_choose_chapter:
			Intent i = new Intent(this, MyBookDetail.class);
			i.putExtra(Values.SELECTED_BOOK_KEY, book);
			i.putExtra(Values.SELECTED_BOOK_OPTION_KEY, 1);
			Values.FROM_ACTIVITY = ReadBookMode2.class.getName();
			startActivityForResult(i, Values.PICK_CHAPTER_REQUEST_CODE);

			super.tryLoadInterstitialAd(3, 60);
			break;

		// The chapter title does the same as the chapter button.
		case R.id.tv_chapter_name:
			Intent in = new Intent(this, MyBookDetail.class);
			in.putExtra(Values.SELECTED_BOOK_KEY, book);
			in.putExtra(Values.SELECTED_BOOK_OPTION_KEY, 1);
			Values.FROM_ACTIVITY = ReadBookMode2.class.getName();
			startActivityForResult(in, Values.PICK_CHAPTER_REQUEST_CODE);

			super.tryLoadInterstitialAd(3, 60);
			break;
		}

	}
	
	private void initWebView() {
		wvContent = (WebView) this.findViewById(R.id.wv_content);
		wvContent.getSettings().setJavaScriptEnabled(false);
		wvContent.setBackgroundColor(Color.TRANSPARENT);

		isStartReading = true;
		// Returning true consumes the long click, so the WebView does not handle it further.
		wvContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return true;
			}
		});
		
		detector = new SimpleOnGestureReadingMode2Listener(this, this);
	}

	private void initData() {
		// Dismissed by the picture listener in showContent once the first page is drawn.
		pd = ProgressDialog.show(this, "", "Please wait ...", true);
		listChapterTitles = new DatabaseManager(this).getListChapterTitle(book);
		// -1 means no chapter has been opened yet, so reading starts at the first title in the
		// list.
		if (book.getMode2CurrentChapterId() == -1) {
			book.setMode2CurrentChapterId(listChapterTitles.get(0).getChapterId());
			book.setMode2CurrentChapterTitle(listChapterTitles.get(0).getChapterTitle());
		}
		getChapterContent();
		showContent();
	}

	private void getChapterContent() {
		chapterContent = "";
		// The replace below merges each run of line breaks or repeated <br/> tags into a single
		// <br/>, e.g. "a\n\n\nb<br/><br/>c" becomes "a<br/>b<br/>c".
		chapterContent = new DatabaseManager(this).getChapterContent(book, book.getMode2CurrentChapterId());
		// Convert \r\n \r \n <br/><br/> to <br/>
		chapterContent = chapterContent.replaceAll("((\\r\\n)+|(\\n\\r)+|\\r+|\\n+|<br/>(<br/>)+)", "<br/>");
	}

	private void showContent() {

		tvChapterName.setText(book.getMode2CurrentChapterTitle());

		showButton();
		
		String textColor = "";
		String styleBackgroundColor = "";
		int backgroundColor;

		// read book day / night mode
		switch (book.getMode2DayNight()) {
		// 0 and any value other than 1 or 2 give sepia, 1 gives black on white, 2 gives white on
		// black; the CSS colours and the layout background are set together so the area around the
		// page matches it.
		case 0:
			textColor = Values.SEPIA_TEXT_COLOR;
			styleBackgroundColor = Values.SEPIA_BACKGROUND_COLOR;
			backgroundColor = getResources().getColor(
					R.color.readbook_background);
			break;
		case 1:
			textColor = "black";
			styleBackgroundColor = "white";
			backgroundColor = getResources().getColor(
					android.R.color.white);
			break;
		case 2:
			textColor = "white";
			styleBackgroundColor = "black";
			backgroundColor = getResources().getColor(
					android.R.color.black);
			break;
		default:
			// day
			textColor = Values.SEPIA_TEXT_COLOR;
			styleBackgroundColor = Values.SEPIA_BACKGROUND_COLOR;
			backgroundColor = getResources().getColor(
					R.color.readbook_background);
			break;
		}

		View view = findViewById(R.id.reading_layout);
		view.setBackgroundColor(backgroundColor);

		// read book custom mode
		String style = "style='text-align:" + book.getMode2TextAlignment() + ";"
				+ "font-family:" + book.getMode2FontFamily() + ";" + "font-size:"
				+ book.getMode2FontSize() + ";" + "font-weight:"
				+ book.getMode2FontWeight() + ";" + "line-height:"
				+ book.getMode2LineSpacing() + "em;" + "background-color:"
				+ styleBackgroundColor + ";" + "color:" + textColor + ";'";

		// All mode-2 settings go inline on the body; e.g. a line spacing of "1.5" yields
		// line-height:1.5em.
		String content = "<html><body " + style + ">" + chapterContent
				+ "</body></html>";

		wvContent.clearView();
		wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		// The listener is replaced on each render but acts only while isStartReading is still
		// true.
		wvContent.setPictureListener(new WebView.PictureListener() {
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				if (isStartReading) {
					isStartReading = false;
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					// Scroll to last reading position
					if (book.getMode2CurrentPositionPerMillion() > 0) {
						// Restores the saved position as top plus stored value times (content
						// height minus top) divided by 1000; e.g. 250 with top 0 and content
						// height 4000 scrolls to 1000.
						float wvSize = wvContent.getContentHeight()
								- wvContent.getTop();

						float t = book.getMode2CurrentPositionPerMillion() * wvSize / 1000;
						int posY = Math.round(wvContent.getTop() + t);

						wvContent.scrollTo(0, posY);
					}
				}
			}
		});
	}

	/**
	 * Dims and disables a button at either end of the list; with a single chapter both are
	 * disabled, and with index -1 the previous button keeps its state.
	 */
	private void showButton() {

		int chapterIndex = getChapterIndex();
		if (chapterIndex == 0) {
			ivPrevious.setAlpha(0.5f);
			layoutPrevious.setEnabled(false);
		} else if (chapterIndex > 0) {
			ivPrevious.setAlpha(1f);
			layoutPrevious.setEnabled(true);
		}
		if (chapterIndex == listChapterTitles.size() - 1) {
			ivNext.setAlpha(0.5f);
			layoutNext.setEnabled(false);
		} else if (chapterIndex < listChapterTitles.size() - 1) {
			ivNext.setAlpha(1f);
			layoutNext.setEnabled(true);
		}
	}


	/**
	 * Linear search by chapter id; the first match wins.
	 */
	private int getChapterIndex() {
		int index = -1;
		for (int i = 0; i < listChapterTitles.size(); i++) {
			if (book.getMode2CurrentChapterId() == listChapterTitles.get(i)
					.getChapterId()) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Position scaled by 1000, e.g. top 0, scrollY 1200 and content height 4800 give 250, the
	 * value the picture listener in showContent reads back.
	 */
	private int calculateProgression() {
		float top = wvContent.getTop();
		float contentHeight = wvContent.getContentHeight();
		float currentScrollPosition = wvContent.getScrollY();

		float percent = ((currentScrollPosition - top) * 1000) / contentHeight;
		return Math.round(percent);
	}

	/**
	 * The dialog cannot be dismissed except through OK, which also closes the activity.
	 */
	private void showFailure() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.icon);
		builder.setMessage("Error while openning file.")
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Stores the new settings on book and re-renders the current chapterContent without reading
	 * the database again; the thread only posts the message so rendering runs on the UI thread.
	 */
	@Override
	public void updateSettingsMode2(int modeDayNight, String fontFamily,
			int fontSize, String fontWeight, String lineSpacing,
			String textAlignment) {

		book.setMode2DayNight(modeDayNight);
		book.setMode2FontFamily(fontFamily);
		book.setMode2FontSize(fontSize);
		book.setMode2FontWeight(fontWeight);
		book.setMode2LineSpacing(lineSpacing);
		book.setMode2TextAlignment(textAlignment);

		Thread thread = new Thread() {
			public void run() {
				if (!"".equals(chapterContent)) {
					hShowContent.sendEmptyMessage(0);
				} else {
					hShowContent.sendEmptyMessage(1);
				}
			};
		};
		thread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == Values.PICK_CHAPTER_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// retrieve selected chapter
				ChapterObject chapter = (ChapterObject) intent.getExtras().getSerializable(
						Values.SELECTED_CHAPTER_KEY);
				// Picking the chapter already open leaves the view and scroll position as they
				// are.
				if (book.getMode2CurrentChapterId() != chapter.getChapterId()) {
					book.setMode2CurrentChapterId(chapter.getChapterId());
					book.setMode2CurrentChapterTitle(chapter.getChapterTitle());
					getChapterContent();
					showContent();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Save current book state
		BookObject bookObject = new BookObject();
		// The progression is computed here, before finish, while the WebView still holds the
		// current scroll offset.
		bookObject.updateMode2BookInfo(book.getId(),
				book.getMode2CurrentChapterId(),
				book.getMode2CurrentChapterTitle(), calculateProgression(),
				book.getMode2DayNight(), book.getMode2FontFamily(),
				book.getMode2FontSize(), book.getMode2FontWeight(),
				book.getMode2LineSpacing(), book.getMode2TextAlignment());

		BookObject.LAST_READ_BOOK_ID = book.getId();

		new BookObject().saveLastReadBookId(book.getId());

		MarketingCommon.isBackFromReading = true;

		// Finishes, opens BookShelf, then lets the default back handling run.
		finish();

		Intent newActivity = new Intent(this, BookShelf.class);
		startActivity(newActivity);

		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_readbook2, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens a dialog pre-filled with the book's current mode-2 values; every branch
		// returns false.
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			BookShareMail bookShareMail = new BookShareMail(this);
			bookShareMail.share(book.getTitle(), book.getAuthor(),CategoryManager.getCatName(book.getCatId()));
			break;
		case R.id.menu_item_settings:
            DialogTypeface2Fragment dialog = DialogTypeface2Fragment
            		.newInstance(book.getMode2DayNight(),
            				book.getMode2FontFamily(), book.getMode2FontSize(),
            				book.getMode2FontWeight(), book.getMode2LineSpacing(),
            				book.getMode2TextAlignment());
            dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.menu_item_promotion:
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
			break;
		case R.id.menu_item_feedback:
			FeedBackMail feedBackMail = new FeedBackMail(this);
			feedBackMail.feedbackfunction();
			break;
		}
		
		return false;
	}
	
	/**
	 * While the bars are shown, touches over the status and action bars (e.g. raw y at most 50
	 * plus 112) or over the bottom bar skip the gesture detector; while hidden, only the bottom
	 * ADS_BANNER_HEIGHT strip is skipped. Every touch still goes through normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// when action bar is show
		if (actionBar.isShowing()) {
			// when touch on action bar --> not passed to the gesture detector
			if (ev.getRawY() <= statusBarHeight + actionBarHeight) {
				return super.dispatchTouchEvent(ev);
			// when touch on bottom bar --> not passed to the gesture detector
			} else if (ev.getRawY() >= DEVICE_HEIGHT - bottomBarHeightPixels) {
				return super.dispatchTouchEvent(ev);
			}
		// when action bar is not shown
		} else if (ev.getRawY() >= DEVICE_HEIGHT - ADS_BANNER_HEIGHT) {
			return super.dispatchTouchEvent(ev);
		}
		
		detector.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Toggles between full screen with bars hidden and normal mode with bars shown, animating the
	 * bottom layout each way.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSingleTap() {
		// When action bar is shown
		if (actionBar.isShowing()){
			isFullScreen = true;
			DeviceUtils.setFullScreen(this, isFullScreen);
			layoutBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.custom_push_up_out));
			layoutBottom.setVisibility(View.GONE);
			actionBar.hide();
			super.loadAds(true);
		}
		// When action bar is not shown
		else {
			super.loadAds(false);
			isFullScreen = false;
			DeviceUtils.setFullScreen(this, isFullScreen);
			layoutBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.custom_push_up_in));
			layoutBottom.setVisibility(View.VISIBLE);
			actionBar.show();
		}
		
	}
	
	/**
	 * Returns 0 when no height has been saved yet.
	 */
	private int getBottomBarHeightPixels() {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(
				Values.READ_SCREEN2_BOTTOM_BAR_HEIGHT_KEY, 0);
	}

	/**
	 * commit writes synchronously, so the value is stored before the method returns.
	 */
	private void saveBottomBarHeightPixels(int height) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(Values.READ_SCREEN2_BOTTOM_BAR_HEIGHT_KEY, height).commit();
	}
}
