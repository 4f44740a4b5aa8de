/*
 * Shows one chapter of a book as horizontally paged HTML inside a WebView. On create, and whenever
 * the chapter or a reading setting changes, a worker thread loads the chapter text from the
 * database and measures it with a Paint to split it into fixed-size page divs. It then wraps those
 * divs in an HTML document with a jQuery script and posts to a Handler that loads the document on
 * the UI thread. Touches are caught in dispatchTouchEvent and fed to a gesture listener whose
 * callbacks call script functions, and the script reports the current page back through the
 * "accessor" object. The fields chapterContent, pageCount and action carry state between worker
 * threads and UI callbacks, and a back press saves the reading position and settings.
 */
package com.zebra.bookonex.essay.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.MainActionBarActivity;
import com.zebra.bookonex.essay.R;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.database.DatabaseManager;
import com.zebra.bookonex.essay.fragment.DialogTypeface1Fragment;
import com.zebra.bookonex.essay.mail.BookShareMail;
import com.zebra.bookonex.essay.mail.FeedBackMail;
import com.zebra.bookonex.essay.marketing.MarketingCommon;
import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.model.SimpleOnGestureReadingMode1Listener;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.ChapterObject;
import com.zebra.bookonex.essay.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles clicks on the chapter title bar, and receives swipe, tap and settings callbacks from the
 * reading-mode gesture listener and the settings dialog.
 */
public class ReadBook extends MainActionBarActivity implements View.OnClickListener,
		SimpleOnGestureReadingMode1Listener.ReadingMode1Listener {
	private ActionBar actionBar;

	private BookObject book;

	private RelativeLayout layoutReading;
	private RelativeLayout layoutChooseChapter;
	private RelativeLayout layoutBottom;
	private SeekBar sbGotoPage;
	private TextView tvCurrentPage;
	private TextView tvChapterTitle;

	private ProgressDialog pd;
	private WebView myWebView;
	private SimpleOnGestureReadingMode1Listener detector;

	private DeviceUtils device;

	/**
	 * Replaced in onCreate by 50 scaled by screen density; that strip is kept clear at the top of
	 * every page, and touches inside it skip the gesture detector in full screen.
	 */
	private int ADS_BANNER_HEIGHT = 100;

	/**
	 * Height of the bottom bar as last measured and saved in preferences; 0 means it has not been
	 * measured yet.
	 */
	private int bottomBarHeightPixels = 0;

	private boolean isFullScreen = false;

	// chapter content
	private String chapterContent;
	/**
	 * Opening tag shared by every page div, rebuilt by each calculateText call.
	 */
	private String content_div_style;
	/**
	 * Number of page divs built by the last calculateText call; the script reads it from the
	 * hidden id_hidden label.
	 */
	private int pageCount;
	/**
	 * Page number and page count of an earlier layout; getNewPage scales currPage from
	 * currPageCount pages to pageCount pages.
	 */
	private int currPage;
	private int currPageCount;
	/**
	 * Android color int for the layout behind the WebView, kept in step with the CSS strings
	 * TEXT_COLOR and BACKGROUND_COLOR.
	 */
	private int backgroundColor;

	private String TEXT_COLOR;
	private String BACKGROUND_COLOR;

	// action
	private int REFRESH_CURRENT_PAGE = 1;
	/**
	 * Values for action: after a reload, onPageFinished and setupUI use it to decide which page to
	 * show.
	 */
	private int GOTO_PREVIOUS_CHAPTER = 2;
	private int GOTO_NEXT_CHAPTER = 3;
	private int CHANGE_CHAPTER = 4;

	private int action = 0;
	
	/**
	 * Used by dispatchTouchEvent to find the action bar strip at the top of the screen.
	 */
	private int actionBarHeight;
	private int statusBarHeight;
	private int navigationHeight;
	
	private int DEVICE_WIDTH;
	private int DEVICE_HEIGHT;
	/**
	 * Page geometry in pixels, computed once in onCreate and written into every page div and
	 * script offset.
	 */
	private int PAGE_WIDTH;
	private int PAGE_HEIGHT;
	private int PAGE_MARGIN;
	private int PAGE_MARGIN_TOP;
	
	/**
	 * Receives the result of each worker thread on the thread that created it, so views are only
	 * touched there: what 0 builds the UI, and what 1 shows the error dialog.
	 */
	Handler hShowContent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setupUI();
				break;
			case 1:
				showFailure();
				break;
			}
		}
	};

	private WebSettings webSettings;
	/**
	 * Exposed to the page script as "accessor"; its current page is the only page position Java
	 * reads.
	 */
	private ComWithJs comWithJs = new ComWithJs();

	private List<ChapterObject> listChapterTitles = new ArrayList<ChapterObject>();
	/**
	 * Position of the open chapter in listChapterTitles, or -1 until getChapterIndex finds it.
	 */
	private int chapterIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();

		// A stored height of 0 means the bars have never been measured, so they start visible and
		// onWindowFocusChanged can measure the bottom bar; otherwise the screen starts in full
		// screen.
		bottomBarHeightPixels = this.getBottomBarHeightPixels();
		if (bottomBarHeightPixels == 0) {
			isFullScreen = false;
			DeviceUtils.setFullScreen(this, isFullScreen);
			actionBar.show();
		} else {
			isFullScreen = true;
			DeviceUtils.setFullScreen(this, isFullScreen);
			actionBar.hide();
		}
		
		device = new DeviceUtils(this);
		actionBarHeight = device.getActionBarHeightPixels();
		statusBarHeight = device.getStatusBarHeightPixels();
		navigationHeight = device.getNavigationBarHeightPixels();
		// Example: at density 2.0 the banner strip is 100 px.
		ADS_BANNER_HEIGHT = (int) (50 * device.getDensity());
		DEVICE_HEIGHT = device.getHeightPixels();
		DEVICE_WIDTH = device.getWidthPixels();
		// Example: a 1080 x 1920 screen with a 100 px banner gives margin 90, top margin 45, page
		// width 900 and page height 1920 - 45 - 90 - 100 = 1685. Page width plus both side margins
		// always equals DEVICE_WIDTH, so one page scrolls exactly one screen.
		PAGE_MARGIN = DEVICE_WIDTH / 12;
		PAGE_MARGIN_TOP = PAGE_MARGIN / 2;
		PAGE_WIDTH = DEVICE_WIDTH - 2 * PAGE_MARGIN;
		PAGE_HEIGHT = DEVICE_HEIGHT - PAGE_MARGIN_TOP - PAGE_MARGIN - ADS_BANNER_HEIGHT;
		
		Debug.log("DEVICE_HEIGHT", DEVICE_HEIGHT);
		Debug.log("DEVICE_WIDTH", DEVICE_WIDTH);
		Debug.log("PAGE_MARGIN", PAGE_MARGIN);
		Debug.log("PAGE_HEIGHT", PAGE_HEIGHT);
		Debug.log("PAGE_WIDTH", PAGE_WIDTH);
		Debug.log("ADS_BANNER_HEIGHT", ADS_BANNER_HEIGHT);

		setContentView(R.layout.read_book);

		// The starting activity must pass the book under SELECTED_BOOK_KEY; the title and every
		// later step read it.
		book = (BookObject) getIntent().getSerializableExtra(
				Values.SELECTED_BOOK_KEY);
		actionBar.setTitle(book.getTitle());
		layoutReading = (RelativeLayout) findViewById(R.id.reading_layout);
		layoutChooseChapter = (RelativeLayout) findViewById(R.id.layout_choose_chapter);
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);

		sbGotoPage = (SeekBar) findViewById(R.id.sb_goto_page);
		tvCurrentPage = (TextView) findViewById(R.id.tv_current_page);
		tvChapterTitle = (TextView) findViewById(R.id.tv_chapter_title);
		
		// The ad banner is placed to match the bar state chosen above.
		if (bottomBarHeightPixels == 0) {
			super.loadAds(false);
			layoutBottom.setVisibility(View.VISIBLE);
		} else {
			layoutBottom.setVisibility(View.GONE);
			super.loadAds(true);
		}
		layoutChooseChapter.setOnClickListener(this);
		tvChapterTitle.setOnClickListener(this);

		// The dialog is dismissed in onPageFinished once the WebView has loaded the built
		// document.
		pd = ProgressDialog.show(ReadBook.this, "", "Loading ...", true);
		// Database reads and text measuring run off the UI thread, and the result is handed back
		// through hShowContent.
		Thread th = new Thread() {
			@Override
			public void run() {
				initData();

				if (chapterContent != "") {
					hShowContent.sendEmptyMessage(0);
				} else {
					hShowContent.sendEmptyMessage(1);
				}
			}
		};

		th.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// A height is only known after layout. When the bar is visible it is measured and
			// saved, so the next launch starts in full screen and dispatchTouchEvent can leave the
			// bar out.
			if (layoutBottom.getHeight() > 0) {
				bottomBarHeightPixels = layoutBottom.getHeight();

				saveBottomBarHeightPixels(bottomBarHeightPixels);
				
				Debug.log("bottomBarHeightPixels", bottomBarHeightPixels);
			}
			
			Debug.log("adView.getHeight", findViewById(R.id.adView).getHeight());
			Debug.log("adView.getWidth", findViewById(R.id.adView).getWidth());
			
			// Full screen flags are applied again each time the window regains focus.
			DeviceUtils.setFullScreen(this, isFullScreen);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void initData() {
		// With no saved chapter (id -1) the first chapter in the list is opened, so the list must
		// hold at least one chapter.
		listChapterTitles = new DatabaseManager(this)
				.getListChapterTitle(book);
		if (book.getMode1CurrentChapterId() == -1) {
			book.setMode1CurrentChapterId(listChapterTitles.get(0)
					.getChapterId());
			book.setMode1CurrentChapterTitle(listChapterTitles.get(0)
					.getChapterTitle());
		}
		chapterIndex = getChapterIndex();

		// The order is fixed: raw text, then page divs (which sets pageCount), then the full
		// document. pageCount must be set before the defaults below use it.
		chapterContent = getChapterContent();
		chapterContent = calculateText(chapterContent);
		currPage = book.getMode1CurrentPage();
		currPageCount = book.getMode1CurrentPageCount();
		// A value of -1 means no saved position; the defaults make getNewPage return currPage
		// unchanged, so the reader opens on page 1.
		if (currPage == -1)
			currPage = 1;
		if (currPageCount == -1)
			currPageCount = pageCount;

		action = REFRESH_CURRENT_PAGE;

		// Mode 1 is black text on white and mode 2 is white on black; 0 and any other value use
		// the SEPIA colors from Values.
		switch (book.getMode1DayNight()) {
		case 0:
			TEXT_COLOR = Values.SEPIA_TEXT_COLOR;
			BACKGROUND_COLOR = Values.SEPIA_BACKGROUND_COLOR;
			backgroundColor = getResources().getColor(
					R.color.readbook_background);
			break;
		case 1:
			TEXT_COLOR = "black";
			BACKGROUND_COLOR = "white";
			backgroundColor = getResources().getColor(android.R.color.white);
			break;

		case 2:
			TEXT_COLOR = "white";
			BACKGROUND_COLOR = "black";
			backgroundColor = getResources().getColor(android.R.color.black);
			break;

		default:
			TEXT_COLOR = Values.SEPIA_TEXT_COLOR;
			BACKGROUND_COLOR = Values.SEPIA_BACKGROUND_COLOR;
			backgroundColor = getResources().getColor(
					R.color.readbook_background);
			break;
		}
		// Must run after the colors are chosen, because the body style embeds TEXT_COLOR and
		// BACKGROUND_COLOR.
		chapterContent = getHtmlChapterContent();

		Debug.log("pageCount", pageCount);
	}

	private String getChapterContent() {
		String cont = new DatabaseManager(this)
				.getChapterContent(book, book.getMode1CurrentChapterId());
		// Each run of CRLF pairs, LFCR pairs, bare CRs or bare LFs, and each run of two or more
		// <br/> tags, becomes one <br/>, so a paragraph break costs the paginator one line.
		// Example: "a\r\n\r\nb<br/><br/>c" becomes "a<br/>b<br/>c".
		cont = cont.replaceAll("((\\r\\n)+|(\\n\\r)+|\\r+|\\n+|<br/>(<br/>)+)",
				"<br/>");
		return cont;
	}

	private String calculateText(String content) {
		Paint myPaint = new Paint();

		// Font families "default", "serif" and "sans-serif" map to the matching typeface, and any
		// other value uses monospace; the weight counts as bold only when it equals "bold".
		if (book.getMode1FontFamily().equals("default")) {
			if (book.getMode1FontWeight().equals("bold")) {
				myPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL));
			}
		} else if (book.getMode1FontFamily().equals("serif")) {
			if (book.getMode1FontWeight().equals("bold")) {
				myPaint.setTypeface(Typeface.create(Typeface.SERIF,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.SERIF,
						Typeface.NORMAL));
			}
		} else if (book.getMode1FontFamily().equals("sans-serif")) {
			if (book.getMode1FontWeight().equals("bold")) {
				myPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
						Typeface.NORMAL));
			}
		} else {
			if (book.getMode1FontWeight().equals("bold")) {
				myPaint.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.NORMAL));
			}
		}
		// Text size in pixels is font size times density, the same value getDivStyle writes as the
		// CSS font-size.
		myPaint.setTextSize(book.getMode1FontSize() * device.getDensity());

		String result = "";
		String page = "";
		int s = 0;
		int e = 0;

		// Reset so the count covers only the pages built in this pass.
		pageCount = 0;

		// Each page is a fixed-size div floated left. Its top margin adds the banner height so the
		// text starts below the ad strip.
		content_div_style = "<div style='"
				+ "height: " + PAGE_HEIGHT + "px; " 
				+ "width: " + PAGE_WIDTH + "px; " 
				+ "float: left;"
				+ "margin-left:" + PAGE_MARGIN + "px;"
				+ "margin-right:" + PAGE_MARGIN + "px;"
				+ "margin-top:" + (PAGE_MARGIN_TOP + ADS_BANNER_HEIGHT) + "px;"
				+ "margin-bottom:" + PAGE_MARGIN + "px'>";

		// Lines per page is page height divided by line height in pixels. Example: height 1685,
		// font size 16, density 2 and spacing "1.5" give 1685 / 48 = 35.1, truncated to 35.
		int lineCount = (int) ((PAGE_HEIGHT) / (book.getMode1FontSize()
				* device.getDensity() * Float.valueOf(book
				.getMode1LineSpacing())));

		// sample text used to measure how many characters fit in one line
		String sampleLine = Values.ENGLISH_TEMPLATE;
		// breakText counts how many characters of the sample fit in PAGE_WIDTH at this typeface
		// and size; three are taken off that count and it is used as the length of every line.
		int charsInLine = myPaint.breakText(sampleLine, 0, sampleLine.length(), true,
				PAGE_WIDTH, null) - 3;

		Debug.log("lineCount", lineCount);
		Debug.log("charsInLine", charsInLine);
		s = 0;
		// s and e are the start and end of the current line's slice of content.
		e = charsInLine;
		try {
			do {
				page = "";
				// Each pass of this loop adds at most one line of up to charsInLine characters to
				// the page.
				for (int i = 0; i < lineCount; i++) {
					String sLine;
					// Last piece of the chapter. Moving s to the content length ends both this
					// page and the outer do-while.
					if (e >= content.length()) {
						sLine = content.substring(s, content.length());
						page += sLine;
						s = content.length();
						break;
					} else {
						sLine = content.substring(s, e);
						// A <br/> inside the slice ends the line just after the tag, so a
						// paragraph break uses up the rest of the line. Example: s = 0 and the tag
						// at index 12 give e = 0 + 12 + 5 = 17.
						if (sLine.indexOf("<br/>") != -1) {
							e = s
									+ sLine.indexOf("<br/>")
									+ "<br/>".length();
							sLine = content.substring(s, e);

						} else {
							// When the slice ends inside a word (its last character and the next
							// one are both not spaces), e moves back to the last space so the word
							// starts the next line. If the slice has no space after its first
							// character, lastIndexOf gives -1 or 0, e is not past s, and the hard
							// cut at buf is kept.
							if (sLine.charAt(sLine.length() - 1) != ' '
									&& content.charAt(e) != ' ') {
								int buf = e;
								e = s + sLine.lastIndexOf(" ");
								if (e > s) {
									sLine = content.substring(s, e);
								} else {
									e = buf;
								}
							}
						}
						// The next line starts where this one ended, and its end is charsInLine
						// further on.
						s = e;
						e += charsInLine;
						page += sLine;
					}
				}
				// strip broken line-break tags left at the page edges
				page = StringUtils.removeStart(page, "<br/>");
				page = StringUtils.removeStart(page, "br/>");
				page = StringUtils.removeStart(page, "r/>");
				page = StringUtils.removeStart(page, "/>");
				page = StringUtils.removeStart(page, ">");

				page = StringUtils.removeEnd(page, "<br/>");
				page = StringUtils.removeEnd(page, "<br/");
				page = StringUtils.removeEnd(page, "<br");
				page = StringUtils.removeEnd(page, "<b");
				page = StringUtils.removeEnd(page, "<");

				result += content_div_style + page + "</div>";
				// An empty chapter still yields one empty page: the first line hits the end branch
				// at once, and pageCount becomes 1.
				pageCount++;
			} while (s < content.length());
		} catch (Exception e1) {
			// Any exception while slicing throws away every page built so far and returns an empty
			// string.
			result = "";
		}

		return result;
	}

	private String getDivStyle() {
		// The outer div is one screen wide with hidden overflow; moving its scrollLeft by
		// DEVICE_WIDTH shows the next page. The 1500000 px inner slider lets all floated page divs
		// sit in one row.
		return "<div id='slider_content' style='"
				+ "width: " + DEVICE_WIDTH + "px;"
                + "height:" + DEVICE_HEIGHT + "px;"
                + "overflow:hidden;"
                + "text-align:" + book.getMode1TextAlignment() + ";"
                + "font-weight:" + book.getMode1FontWeight() + ";"
                + "font-family:" + book.getMode1FontFamily() + ";"
                + "font-size:" + (book.getMode1FontSize() * device.getDensity()) + ";"
                + "line-height:" + book.getMode1LineSpacing() + "em;'>"
				+ "<div id='slider' style='height: " + DEVICE_HEIGHT + "px; width: 1500000px;'>";
	}

	private String getHtmlChapterContent() {
		// The script keeps its own currPage and passes every change to accessor.setCurrentPage,
		// which is how Java learns the page. totalPage comes from the hidden id_hidden label,
		// which holds pageCount. slide_right and slide_left scroll one screen over book speed
		// milliseconds and move the counter only within 1..totalPage. goto_page scrolls by a
		// distance relative to where it is now, so callers pass (target - current) x DEVICE_WIDTH.
		// The speed is written as "},speed);" and the body colors without spaces, the exact forms
		// changeSpeed and changeDayNight search for.
		return "<html><head>" + Values.JQUERY_PATH + "</head>"
				+ "<body style='margin:0px;background-color:"
				+ BACKGROUND_COLOR + ";color:" + TEXT_COLOR + ";'>"

				// script
				+ "<script type=\"text/javascript\"> "
				+ "var $j = jQuery.noConflict(); "
				+ "var down_x = null; "
				+ "var up_x = null; "
				+ "var totalPage; "
				+ "var currPage=1; "
				+ "$j().ready(function() {"
				+ "accessor.setCurrentPage(currPage);"
				+ "totalPage = document.getElementById('id_hidden').innerHTML;"
				+ "document.getElementById('page_number').innerHTML = totalPage + ' pages'; "
				+ "$j(\"#slider > div\").mousedown(function(e) {"
				+ "e.preventDefault();" + "down_x = e.pageX;" + "});"
				+
				"$j(\"#slider > div\").mouseup(function(e) {" + "up_x = e.pageX;"
				+ "do_work();" + "});"
				+ "$j(\"#slider > div\").bind('touchstart', function(e) {"
				+ "down_x = e.originalEvent.touches[0].pageX;" + "});"
				+
				"$j(\"#slider > div\").bind('touchmove', function(e) {"
				+ "e.preventDefault();"
				+ "up_x = e.originalEvent.touches[0].pageX;" + "});"
				+ "$j(\"#slider > div\").bind('touchend', function(e) {"
				+ "do_work();" + "});" + "});" +

				"function do_work() {" + "if ((down_x - up_x) > 50) {"
				+ "slide_right();" + "}" + "if ((up_x - down_x) > 50) {"
				+ "slide_left();" + "}" + "}" +
				"function show_footer(total_page){" + "totalPage=total_page;"
				+ "}" +
				"function slide_right() {"
				+ "$j(\"#slider_content\").animate({ "
				+ "scrollLeft: '+=" + DEVICE_WIDTH + "' }," + book.getMode1Speed()
				+ ");" 
				+ "if (currPage < totalPage) {"
				+ "document.getElementById('page_number').innerHTML = ++currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}" + "}" +
				"function slide_left() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '-=" + DEVICE_WIDTH	+ "' }," + book.getMode1Speed()
				+ ");" + "if (currPage > 1) {"
				+ "document.getElementById('page_number').innerHTML = --currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}" +
				"function goto_page(page_index, distance) {"
				+ "$j('#slider_content').animate({ scrollLeft: '+=' + distance }," + book.getMode1Speed()
				+ ");" 
				+ "document.getElementById('page_number').innerHTML = page_index + ' of ' + totalPage + ' pages';"
				+ "currPage = page_index;"
				+ "accessor.setCurrentPage(currPage);" 
				+ "}"
				+ "</script>" 
				+ getDivStyle() 
				+ chapterContent
				+ "</div></div>"
				// footer
				+ "<div id='footer' style='text-align: center; background-color:"
				+ " Transparent; height:0px; "
				+ "width: "
				+ DEVICE_WIDTH
				+ "px;font-size:10px; font-weight:bold;margin:10px'><label id='page_number' style='display:none;'>"
				+ "</label><label id='id_hidden' style='display:none;'>"
				+ pageCount + "</label>" + "</div>" +
				"</body><html>";
	}

	private void showFailure() {
		// The dialog cannot be cancelled; its only button closes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.icon);
		builder.setMessage("Error while openning file.")
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private int getNewPage() {
		// The old position is mapped to the new layout in proportion and rounded to the nearest
		// page, then kept within 1..pageCount. Example: page 10 of 40 laid out again into 60 pages
		// gives 0.5 + 600 / 40 = 15.5, which truncates to 15.
		int newPage = (int) (0.5f + (float) (pageCount * currPage)
				/ (float) currPageCount);
		if (newPage == 0)
			newPage = 1;
		if (newPage > pageCount)
			newPage = pageCount;
		return newPage;
	}

	private void setupUI() {
		//Select background color
		layoutReading.setBackgroundColor(backgroundColor);
		tvChapterTitle.setText(book.getMode1CurrentChapterTitle());
		myWebView = (WebView) findViewById(R.id.webView);

		// Returning true consumes every touch on the WebView itself. Page turns come from the
		// gesture detector, which dispatchTouchEvent feeds before the event reaches this listener.
		myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		myWebView.setPadding(0, 0, 0, 0);
		myWebView.setInitialScale(100);

		// The name must match the accessor calls in the generated script.
		myWebView.addJavascriptInterface(comWithJs, "accessor");

		myWebView.loadDataWithBaseURL(null, chapterContent, "text/html",
				"UTF-8", null);

		// A new detector is made on each setupUI call, so every chapter load replaces the one
		// dispatchTouchEvent uses.
		detector = new SimpleOnGestureReadingMode1Listener(this, this);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(myWebView, url);
				// A fresh document starts at scroll 0, so these offsets count from page 1. A
				// previous chapter opens on its last page and a refresh opens on the scaled page,
				// while next and chosen chapters stay on page 1.
				if (action == GOTO_PREVIOUS_CHAPTER) {
					myWebView.loadUrl("javascript:goto_page(" + pageCount + ","
							+ ((pageCount - 1) * DEVICE_WIDTH) + ")");
				} else if (action == GOTO_NEXT_CHAPTER) {

				} else if (action == CHANGE_CHAPTER) {

				} else if (action == REFRESH_CURRENT_PAGE) {
					int newPage = getNewPage();
					myWebView.loadUrl("javascript:goto_page(" + newPage + ","
							+ ((newPage - 1) * DEVICE_WIDTH) + ")");
				}
				pd.dismiss();
			}
		});

		// Progress is 0-based: 0..pageCount-1 stands for pages 1..pageCount.
		sbGotoPage.setMax(pageCount - 1);
		sbGotoPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Jumps by the distance from the page comWithJs last recorded. Example: from page
				// 3 to page 7 on a 1080 px screen the script scrolls 4 x 1080 = 4320 px.
				int gotoPage = seekBar.getProgress() + 1;
				myWebView.loadUrl("javascript:goto_page(" + gotoPage + ","
						+ ((gotoPage - comWithJs.getCurrentPage()) * DEVICE_WIDTH) + ")");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvCurrentPage.setText((progress + 1) + "/" + pageCount);
			}
		});

		// The seek bar and label are set to the page onPageFinished will show for the same action.
		if (action == GOTO_NEXT_CHAPTER) {
			sbGotoPage.setProgress(0);
			tvCurrentPage.setText("1" + "/" + pageCount);
		} else if (action == GOTO_PREVIOUS_CHAPTER) {
			sbGotoPage.setProgress(pageCount - 1);
			tvCurrentPage.setText(pageCount + "/" + pageCount);
		} else if (action == CHANGE_CHAPTER) {
			sbGotoPage.setProgress(0);
			tvCurrentPage.setText("1" + "/" + pageCount);
		} else if (action == REFRESH_CURRENT_PAGE) {
			sbGotoPage.setProgress(getNewPage() - 1);
			tvCurrentPage.setText(getNewPage() + "/" + pageCount);
		}
	}

	@Override
	public void onSwipe(int direction) {
		// While the bars are visible, a swipe only hides them and enters full screen; it does not
		// turn the page.
		if (actionBar.isShowing()) {

			isFullScreen = true;
			DeviceUtils.setFullScreen(this, isFullScreen);
			actionBar.hide();
			layoutBottom.setVisibility(View.GONE);
			super.loadAds(true);
		} else {
			switch (direction) {
			// Direction 3 turns forward and direction 4 turns back.
			case 3:
				// scroll slide right
				if (comWithJs.getCurrentPage() >= pageCount) {
					if (chapterIndex < listChapterTitles.size() - 1) {
						chapterIndex++;
						book.setMode1CurrentChapterId(listChapterTitles.get(
								chapterIndex).getChapterId());
						book.setMode1CurrentChapterTitle(listChapterTitles.get(
								chapterIndex).getChapterTitle());
						action = GOTO_NEXT_CHAPTER;
						pd = ProgressDialog.show(ReadBook.this, "",
								"Loading ...", true);
						Thread th = new Thread() {

							@Override
							public void run() {

								normalizeNewChapterContent();

								if (chapterContent != "") {
									hShowContent.sendEmptyMessage(0);
								} else {
									hShowContent.sendEmptyMessage(1);
								}
							}
						};

						th.start();
						super.tryLoadInterstitialAd();
					}

				} else {
					// Setting progress to the current page number moves the bar to the next page's
					// 0-based index. Example: on page 4 progress becomes 4, shown as 5/N.
					sbGotoPage.setProgress(comWithJs.getCurrentPage());
					myWebView.loadUrl("javascript:slide_right()");
					super.tryLoadInterstitialAd();
				}
				break;

			case 4:
				// scroll slide left
				if ((comWithJs.getCurrentPage() == 0 || comWithJs
						.getCurrentPage() == 1) && chapterIndex >= 1) {
					action = GOTO_PREVIOUS_CHAPTER;
					chapterIndex--;
					book.setMode1CurrentChapterId(listChapterTitles.get(
							chapterIndex).getChapterId());
					book.setMode1CurrentChapterTitle(listChapterTitles.get(
							chapterIndex).getChapterTitle());
					pd = ProgressDialog.show(ReadBook.this, "", "Loading ...",
							true);
					Thread th = new Thread() {

						@Override
						public void run() {

							normalizeNewChapterContent();

							if (chapterContent != "") {
								hShowContent.sendEmptyMessage(0);
							} else {
								hShowContent.sendEmptyMessage(1);
							}
						}
					};

					th.start();
					super.tryLoadInterstitialAd();
				} else {
					// Progress current - 2 is the 0-based index of the previous page. Example: on
					// page 5 progress becomes 3, shown as 4/N.
					if (comWithJs.getCurrentPage() == 1) {
						sbGotoPage.setProgress(0);
					} else if (comWithJs.getCurrentPage() >= 2) {
						sbGotoPage.setProgress(comWithJs.getCurrentPage() - 2);
					}
					myWebView.loadUrl("javascript:slide_left()");
					super.tryLoadInterstitialAd();
				}
				break;
			}
		}
	}

	@Override
	public void onSingleTap() {
		// While the bars are visible, any tap hides them, with the bottom bar animating out.
		if (actionBar.isShowing()) {

			isFullScreen = true;
			DeviceUtils.setFullScreen(this, isFullScreen);
			layoutBottom.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.custom_push_up_out));
			layoutBottom.setVisibility(View.GONE);
			actionBar.hide();
			super.loadAds(true);
		} else {
			// slide left
			if (detector.getCurMotionEvent().getRawX() <= DEVICE_WIDTH / 3) {
				if ((comWithJs.getCurrentPage() == 0 || comWithJs
						.getCurrentPage() == 1) && chapterIndex >= 1) {
					action = GOTO_PREVIOUS_CHAPTER;
					chapterIndex--;
					book.setMode1CurrentChapterId(listChapterTitles.get(
							chapterIndex).getChapterId());
					book.setMode1CurrentChapterTitle(listChapterTitles.get(
							chapterIndex).getChapterTitle());
					pd = ProgressDialog.show(ReadBook.this, "", "Loading ...",
							true);
					Thread th = new Thread() {

						@Override
						public void run() {

							normalizeNewChapterContent();

							if (chapterContent != "") {
								hShowContent.sendEmptyMessage(0);
							} else {
								hShowContent.sendEmptyMessage(1);
							}
						}
					};

					th.start();
					super.tryLoadInterstitialAd();
				} else {
					if (comWithJs.getCurrentPage() == 1) {
						sbGotoPage.setProgress(0);
					} else if (comWithJs.getCurrentPage() >= 2) {
						sbGotoPage.setProgress(comWithJs.getCurrentPage() - 2);
					}
					myWebView.loadUrl("javascript:slide_left()");
					super.tryLoadInterstitialAd();
				}
				// slide right
			} else if (detector.getCurMotionEvent().getRawX() >= DEVICE_WIDTH * 2 / 3) {
				if (comWithJs.getCurrentPage() >= pageCount) {
					if (chapterIndex < listChapterTitles.size() - 1) {
						chapterIndex++;
						book.setMode1CurrentChapterId(listChapterTitles.get(
								chapterIndex).getChapterId());
						book.setMode1CurrentChapterTitle(listChapterTitles.get(
								chapterIndex).getChapterTitle());
						action = GOTO_NEXT_CHAPTER;
						pd = ProgressDialog.show(ReadBook.this, "",
								"Loading ...", true);
						Thread th = new Thread() {

							@Override
							public void run() {

								normalizeNewChapterContent();

								if (chapterContent != "") {
									hShowContent.sendEmptyMessage(0);
								} else {
									hShowContent.sendEmptyMessage(1);
								}
							}
						};

						th.start();
						super.tryLoadInterstitialAd();
					}

				} else {
					sbGotoPage.setProgress(comWithJs.getCurrentPage());
					myWebView.loadUrl("javascript:slide_right()");
					super.tryLoadInterstitialAd();
				}
			} else {
				// A tap in the middle third shows the banner, the bottom bar and the action bar
				// again.
				super.loadAds(false);
				isFullScreen = false;
				DeviceUtils.setFullScreen(this, isFullScreen);
				layoutBottom.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.custom_push_up_in));
				layoutBottom.setVisibility(View.VISIBLE);
				actionBar.show();
			}
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// touches on the action bar, the bottom bar or the ad banner skip the gesture detector
		if (actionBar.isShowing()) {
			// With the bars shown, touches in the status and action bar strip or in the bottom bar
			// go straight to the views. In full screen only the banner strip at the top is left
			// out.
			if (ev.getRawY() <= statusBarHeight + actionBarHeight) {
				return super.dispatchTouchEvent(ev);
			} else if (ev.getRawY() >= DEVICE_HEIGHT
					- bottomBarHeightPixels) {
				return super.dispatchTouchEvent(ev);
			}
		} else {
			if (ev.getRawY() <= ADS_BANNER_HEIGHT) {
				return super.dispatchTouchEvent(ev);
			}
		}

		// Every other event goes to the detector first and then through normal dispatch.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private class ComWithJs {
		/**
		 * Starts at 1. The script sets it on load and after each slide or goto_page, and Java
		 * reads it to choose between a page turn and a chapter change.
		 */
		private int current_page = 1;
		private int distance;
		private String isJumping;
		private int goto_page;

		@JavascriptInterface
		public void setCurrentPage(int value) {
			this.current_page = value;
		}

		@JavascriptInterface
		public int getCurrentPage() {
			return this.current_page;
		}

		@JavascriptInterface
		public void setJumping(String value) {
			this.isJumping = value;
		}

		@JavascriptInterface
		public String getJumping() {
			return this.isJumping;
		}

		@JavascriptInterface
		public void setGotoPage(int value) {
			this.goto_page = value;
		}

		@JavascriptInterface
		public int getGotoPage() {
			return this.goto_page;
		}

		@JavascriptInterface
		public void setDistance(int value) {
			this.distance = value;
		}

		@JavascriptInterface
		public int getDistance() {
			return this.distance;
		}
	}

	private int getChapterIndex() {
		// A linear search by chapter id that returns the first match, or -1 if the open chapter is
		// not in the list.
		int index = -1;
		for (int i = 0; i < listChapterTitles.size(); i++) {
			if (book.getMode1CurrentChapterId() == listChapterTitles.get(i)
					.getChapterId()) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void normalizeNewChapterContent() {
		// normalize background color
		// normalize font family
		// normalize font size
		// normalize font weight
		// normalize line spacing
		chapterContent = getChapterContent();
		chapterContent = calculateText(chapterContent);
		chapterContent = getHtmlChapterContent();
	}

	private void changeSpeed() {
		// Only these durations are recognized, and only where the page scripts pass them to
		// animate(), so the same digits in the text are left alone. A speed outside this set stays
		// unchanged in the HTML.
		chapterContent = chapterContent
				.replaceAll(
						"\\},(101|201|401|601|801|1001|1201)\\);",
						"}," + book.getMode1Speed() + ");");
	}

	private void changeDayNight() {

		// Only the colors change, so the document is edited in place without building the pages
		// again; backgroundColor is updated for the layout that setupUI colors.
		switch (book.getMode1DayNight()) {
		case 0:
			TEXT_COLOR = Values.SEPIA_TEXT_COLOR;
			BACKGROUND_COLOR = Values.SEPIA_BACKGROUND_COLOR;
			backgroundColor = getResources().getColor(
					R.color.readbook_background);
			break;
		case 1:
			TEXT_COLOR = "black";
			BACKGROUND_COLOR = "white";
			backgroundColor = getResources().getColor(android.R.color.white);
			break;

		case 2:
			TEXT_COLOR = "white";
			BACKGROUND_COLOR = "black";
			backgroundColor = getResources().getColor(android.R.color.black);
			break;

		default:
			TEXT_COLOR = Values.SEPIA_TEXT_COLOR;
			BACKGROUND_COLOR = Values.SEPIA_BACKGROUND_COLOR;
			backgroundColor = getResources().getColor(
					R.color.readbook_background);
			break;
		}
		// Matches the body style text exactly as getHtmlChapterContent writes it, with no spaces;
		// a color pair not in this list stays as it was.
		chapterContent = chapterContent.replaceAll(
				"(background-color:white;color:black;|background-color:black;"
						+ "color:white;|background-color:#ECE1CA;color:#645032;)",

				"background-color:" + BACKGROUND_COLOR + ";color:" + TEXT_COLOR
						+ ";");
	}

	private void changeTextAlignment() {
		// getDivStyle writes "text-align:" with no space, so this pattern matches it. An alignment
		// other than these three, once written, is not replaced by a later change.
		chapterContent = chapterContent.replaceAll(
				"(text-align:justify|text-align:right|text-align:left)",
				"text-align:" + book.getMode1TextAlignment());
	}

	private void changeFontFamily() {
		// Font family, font size and line height all change where the pages break, so these three
		// rebuild the pages fully.
		normalizeNewChapterContent();
	}

	private void changeFontSize() {
		normalizeNewChapterContent();
	}

	private void changeLineHeight() {
		normalizeNewChapterContent();
	}
	
	@Override
	public void updateSettingsMode1(final int flag, int modeDayNight,
			String speed, String fontFamily, int fontSize, String lineSpacing,
			String textAlignment) {
		// Every setting is stored on the book whatever the flag, so the saved state and any later
		// full rebuild use all of them.
		book.setMode1DayNight(modeDayNight);
		book.setMode1Speed(speed);
		book.setMode1FontFamily(fontFamily);
		book.setMode1FontSize(fontSize);
		book.setMode1LineSpacing(lineSpacing);
		book.setMode1TextAlignment(textAlignment);

		action = REFRESH_CURRENT_PAGE;
		// The current page and page count are recorded so getNewPage can scale them. For in-place
		// edits pageCount does not change, so the reader stays on the same page.
		currPage = comWithJs.getCurrentPage();
		currPageCount = pageCount;

		pd = ProgressDialog.show(ReadBook.this, "", "Loading ...", true);
		Thread th = new Thread() {

			@Override
			public void run() {
				// A flag matching none of these leaves the content as it was, and it is simply
				// loaded again.
				if (flag == DialogTypeface1Fragment.CHANGE_SPEED) {
					changeSpeed();
				} else if (flag == DialogTypeface1Fragment.CHANGE_MODE_DAY_NIGHT) {
					changeDayNight();
				} else if (flag == DialogTypeface1Fragment.CHANGE_TEXT_ALIGNMENT) {
					changeTextAlignment();
				} else if (flag == DialogTypeface1Fragment.CHANGE_FONT_FAMILY) {
					changeFontFamily();
				} else if (flag == DialogTypeface1Fragment.CHANGE_FONT_SIZE) {
					changeFontSize();
				} else if (flag == DialogTypeface1Fragment.CHANGE_LINE_HEIGHT) {
					changeLineHeight();
				}

				if (chapterContent != "") {
					hShowContent.sendEmptyMessage(0);
				} else {
					hShowContent.sendEmptyMessage(1);
				}
			}
		};

		th.start();

	}

	private void setupGotoPageSeekBar() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_readbook, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			BookShareMail bookShareMail = new BookShareMail(this);
			bookShareMail.share(book.getTitle(), book.getAuthor(), CategoryManager
					.getCatName(book.getCatId()));
			break;
		case R.id.menu_item_settings:
			
			// The dialog is opened with the book's current reading settings.
			DialogTypeface1Fragment dialog = DialogTypeface1Fragment.newInstance(
					book.getMode1DayNight(), book.getMode1Speed(), book.getMode1FontFamily(),
					book.getMode1FontSize(), book.getMode1LineSpacing(),
					book.getMode1TextAlignment());
			dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.menu_item_promotion:
			i = new Intent(this, Settings.class);
			startActivity(i);
			break;
		case R.id.menu_item_feedback:
			FeedBackMail feedBackMail=new FeedBackMail(this);
			feedBackMail.feedbackfunction();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chapter_title:
		case R.id.layout_choose_chapter:
			// Opens the chapter list for this book; the chosen chapter comes back in
			// onActivityResult.
			Intent i = new Intent(ReadBook.this, MyBookDetail.class);
			i.putExtra(Values.SELECTED_BOOK_KEY, book);
			i.putExtra(Values.SELECTED_BOOK_OPTION_KEY, 1);
			Values.FROM_ACTIVITY = ReadBook.class.getName();
			startActivityForResult(i, Values.PICK_CHAPTER_REQUEST_CODE);
			super.tryLoadInterstitialAd(3, 60);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((requestCode == Values.PICK_CHAPTER_REQUEST_CODE)
				&& (resultCode == RESULT_OK)) {
			ChapterObject chapter = (ChapterObject) intent.getExtras()
					.getSerializable(Values.SELECTED_CHAPTER_KEY);

			// Choosing the chapter already open changes nothing; any other choice is loaded and
			// opened on page 1.
			if (book.getMode1CurrentChapterId() != chapter.getChapterId()) {
				book.setMode1CurrentChapterId(chapter.getChapterId());
				book.setMode1CurrentChapterTitle(chapter.getChapterTitle());
				chapterIndex = getChapterIndex();

				action = CHANGE_CHAPTER;

				pd = ProgressDialog.show(ReadBook.this, "", "Loading ...", true);
				Thread th = new Thread() {

					@Override
					public void run() {
						normalizeNewChapterContent();

						if (chapterContent != "") {
							hShowContent.sendEmptyMessage(0);
						} else {
							hShowContent.sendEmptyMessage(1);
						}
					}
				};

				th.start();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// save logic
		new BookObject().updateMode1BookInfo(book.getId(),
				book.getMode1CurrentChapterId(),
				book.getMode1CurrentChapterTitle(), comWithJs.getCurrentPage(),
				pageCount, book.getMode1Speed(), book.getMode1DayNight(),
				book.getMode1FontFamily(), book.getMode1FontSize(),
				book.getMode1FontWeight(), book.getMode1LineSpacing(),
				book.getMode1TextAlignment());
		BookObject.LAST_READ_BOOK_ID = book.getId();
		new BookObject().saveLastReadBookId(book.getId());
		
		MarketingCommon.isBackFromReading = true;
		
		// Finishes this screen and opens the book shelf.
		finish();
		Intent newActivity = new Intent(this, BookShelf.class);
		startActivity(newActivity);

		super.onBackPressed();
	}
	
	private int getBottomBarHeightPixels() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns 0 when no height has been saved yet.
		return prefs.getInt(Values.READ_SCREEN_BOTTOM_BAR_HEIGHT_KEY, 0);
	}
	
	private void saveBottomBarHeightPixels(int height) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(Values.READ_SCREEN_BOTTOM_BAR_HEIGHT_KEY, height);
		// commit writes the value synchronously before returning.
		edit.commit();
	}
}
