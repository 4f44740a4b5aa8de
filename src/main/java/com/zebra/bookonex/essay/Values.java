/*
 * Holds app-wide constants and a few mutable statics. These include parameter-name keys, folders
 * appended to the external storage root, web service URL templates, dialog texts, sepia colours,
 * and HTML and JavaScript fragments for book pages. Non-final fields such as READING_MODE,
 * FROM_ACTIVITY and the column counts are state shared across the whole process, so any screen
 * that writes one changes what the others read.
 */
package com.zebra.bookonex.essay;

public class Values {

	public static final int MOBARIO_APP_ID = 0;

	/* category */
	public static final String CATEGORY = "1";

	/* comment web service */
	public static final String URLGETCOMMENT = "http://service.example/Service.asmx/GetCommentList";
	/**
	 * The comment endpoints are bare paths, unlike the GET_ URLs further down, which carry fixed
	 * query strings.
	 */
	public static final String URLPOSTCOMMENT = "http://service.example/Service.asmx/InsertComment";

	public static final String ENGLISH_TEMPLATE = "Ensuring the, availability of business-critical applications and, data is a requirement for successful enterprises. Any strategy to address, these requirements must. include the right solutions. to maximize application and, data availability and to provide, protection against events.";

	public static final String VIETNAMESE_TEMPLATE = "";

	public static final String CHINESE_TEMPLATE = "\ufffd?\u884c\u96e8\u7acb\u523b\u660e\u767d\u773c\ufffd?\u8fd9\u4e2a\u4eba\u5c31\u662f\u62a2\u593a\u9f99\u8109\u7684\u4eba\u4e4b\u4e00\uff0c\u800c\u66f4\u4ee4\ufffd?\u884c\u96e8\u60ca\u8bb6\u7684\u662f\u8eab\u8fb9\u521a\u521a\u76f8\u8bc6\u7684\u59d7\u59d7\u7adf\u7136\u4e5f\u662f\u4ed6\u4eec\u4e00\u4f19\u7684\uff0c\u4f46\u662f\u7167\u73b0\u5728\u7684\u60c5\u51b5\ufffd?\ufffd\u770b\uff0c\u59d7\u59d7\u660e\u663e\u6709\u81ea\u5df1\u7684\u7acb\u573a\u3002";

	/**
	 * Script tag that loads jQuery from the APK assets folder through the android_asset file URL.
	 * JS_FOR_SLIDING calls jQuery.noConflict, so this tag must come before it in the page.
	 */
	public static final String JQUERY_PATH = "<script type='text/javascript' src='file:///android_asset/jquery-142.js'></script>";

	public static String FROM_ACTIVITY = "";

	/**
	 * The default namespace that ASP.NET .asmx services use when none is set.
	 */
	public static final String TEMPURI_NAMESPACE = "http://tempuri.org/";

	/** Keys (name of parameters) */
	public static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";
	public static final String AUTHOR_NAME_KEY = "AUTHOR_NAME_KEY";
	/**
	 * Unlike the keys around them, these two hold display values, not parameter names.
	 */
	public static final String CATEGORY_NAME = "Adventure";
	public static final String PUBLISHER_NAME = "Sample Publishing";

	public static final String SELECTED_CHAPTER_KEY = "SELECTED_CHAPTER_KEY";
	public static final String SELECTED_BOOK_KEY = "SELECTED_BOOK_KEY";
	public static final String READING_MODE_KEY = "READING_MODE_KEY";
	public static final String SELECTED_BOOK_OPTION_KEY = "SELECTED_BOOK_OPTION_KEY";
	/**
	 * Non-final. If used as a request code from a support FragmentActivity it must fit in 16 bits,
	 * and 10001 does.
	 */
	public static int PICK_CHAPTER_REQUEST_CODE = 10001;
	public static final String READ_SCREEN_BOTTOM_BAR_HEIGHT_KEY = "READ_SCREEN_BOTTOM_BAR_HEIGHT_KEY";
	public static final String READ_SCREEN2_BOTTOM_BAR_HEIGHT_KEY = "READ_SCREEN2_BOTTOM_BAR_HEIGHT_KEY";

	/**
	 * Both are #RRGGBB strings, usable with Color.parseColor or in CSS.
	 */
	public static final String SEPIA_TEXT_COLOR = "#645032";
	public static final String SEPIA_BACKGROUND_COLOR = "#ECE1CA";

	// Change width of ratingStar view
	public static float categoryPageWidthRating = 1.0F;
	public static int READING_MODE = 0;

	/* Get book option constant */
	public static final int BOOKSHELF_CONSTANT = 0xE1;
	public static final float STORE_CONSTANT = 0x7d;

	public static final String NUM_COLUMNS_KEY = "NUM_COLUMNS_KEY";
	/**
	 * Both stay 0 until some screen assigns them.
	 */
	public static int numColumnsBookshelf;
	public static int numColumnsStore;
	public static float bookshelfColumnWidth = 0.0f;
	public static int searchCatId = 0;
	public static int STEP_LOAD_MORE = 30;

	public static final String MESSAGE_TITLE_INFO = "Information";
	public static final String MESSAGESENDCOMMENT = "The end";
	public static final String POST_COMENT_FINISH = "Insert successfully";

	public static final String MESSAGE_TITLE_ERROR = "Error";
	public static final String MESSAGE_CONTENT_NONETWORK = "Cannot connect to the internet, check your device connection please.";
	public static final String MESSAGE_CONTENT_NOSERVER = "Server does not response, check your device connection please.";
	public static final String MESSAGE_CONTENT_NOPAYPAL = "Server Pay Pal does not response, check your device connection please.";
	public static final String MESSAGE_CONTENT_NOSDCARD = "No space left on your device, maybe your SDCard is full or not ready.";

	public static final String MESSAGE_TITLE_BUY = "";
	public static final String MESSAGE_CONTENT_BUY = "";
	public static final String MESSAGE_CONTENT_DOWNLOADING = "";
	public static final String MESSAGE_CONTENT_DOWNLOADED = "";
	public static final String MESSAGE_CONTENT_NOBOOK = "";

	/**
	 * Each path is relative to the external storage root and starts with a slash, so appending it
	 * to getAbsolutePath() needs no separator. AppProguard builds <root>/zEssayBooks/files this
	 * way.
	 */
	public static final String FILE_PATH = "/zEssayBooks/files";
	public static final String CACHE_PATH = "/zEssayBooks/cache";
	public static final String LOG_PATH = "/zEssayBooks/log";
	public static final String DATA_PATH = "/zEssayBooks/data";
	public static final String BOOKMARK_PATH = "/zEssayBooks/MyBookmarks";
	
	/* Web service URLs */
	public static final String GET_AUTHOR = "http://service.example/Service.asmx/GetListOfAuthors?from=0&to=10000&idCategory=1&user=YOUR_USER&pass=YOUR_PASSWORD";
	/**
	 * GET_AUTHOR, this URL and GET_BOOKS_BY_SEARCHING all fix from=0, to=10000 and idCategory=1 in
	 * their queries.
	 */
	public static final String GET_BOOKS_BY_AUTHOR = "http://service.example/Service.asmx/GetListOfBooksByAuthor?from=0&to=10000&idCategory=1&user=YOUR_USER&pass=YOUR_PASSWORD";
	public static final String GET_BOOKS_BY_SEARCHING = "http://service.example/Service.asmx/Search?from=0&to=10000&idCategory=1&user=YOUR_USER&pass=YOUR_PASSWORD";
	/**
	 * Format string with three %d slots, in the order idCategory, from, to.
	 * String.format(GET_FEATURED, 1, 0, 30) asks for category 1, items 0 to 30.
	 */
	public static final String GET_FEATURED = "http://service.example/Service.asmx/GetFeatured?user=YOUR_USER&pass=YOUR_PASSWORD&idCategory=%d&from=%d&to=%d";
	public static final String GET_RECENTS = "http://service.example/Service.asmx/GetTopReleased?idCategory=1&user=YOUR_USER&pass=YOUR_PASSWORD";
	public static final String GET_TOPRATED = "http://service.example/Service.asmx/GetTopRated?idCategory=1&user=YOUR_USER&pass=YOUR_PASSWORD";
	
	/**
	 * Begins with '&', so it only fits a URL that already has a '?' query part.
	 */
	public static final String SECURITY_STRING = "&user=YOUR_USER&pass=YOUR_PASSWORD";
	public static String STORE_NAME = "Google Play"; // Store Name
	public static String APP_NAME = ""; //Name of App
	/**
	 * Uses its own fixed idCategory and idConfig, independent of CATEGORY.
	 */
	public static final String GET_APP = "http://promo.example/WebServices/adSystem.asmx/GetAllApps?user=YOUR_USER&pass=YOUR_PASSWORD&idCategory=57&idConfig=8";
	public static final String PARAMIDBOOK = "PARAMIDBOOK";
	public static final String FLURRY_API_KEY_OF_APP = "YOUR_FLURRY_API_KEY";

	/**
	 * Measured in dp. setDrawerWidth compares it with three quarters of the screen width in dip
	 * and scales it by density.
	 */
	public static final int DRAWER_WIDTH = 300;

	/**
	 * Swipe handler for pages containing #slider > div. mousedown or touchstart records down_x;
	 * touchmove sets up_x; mouseup sets up_x and runs do_work, and touchend also runs do_work. A
	 * move of more than 50 px picks a direction: down_x 300 and up_x 200 differ by 100 and call
	 * slide_right, the reverse calls slide_left, and a 30 px move does nothing. On ready it calls
	 * accessor.setCurrentPage(1) and copies the text of id_hidden into page_number. The page must
	 * therefore supply those elements, slide_left, slide_right and a global accessor object, plus
	 * its own closing script tag.
	 */
	public static final String JS_FOR_SLIDING = "<script type=\"text/javascript\"> "
			+ "var $j = jQuery.noConflict();"
			+ " var down_x = null; var up_x = null; var totalPage; var currPage=1;"
			+ " $j().ready("
			+ "function() {"
			+ "accessor.setCurrentPage(currPage);"
			+ "totalPage = document.getElementById('id_hidden').innerHTML;"
			+ "document.getElementById('page_number').innerHTML = totalPage + ' pages';"
			+ " $j(\"#slider > div\").mousedown(" + "function(e) {"
			+ "e.preventDefault();"
			+ "down_x = e.pageX;" + "});"
			+ "$j(\"#slider > div\").mouseup(" + "function(e) {"
			+ "up_x = e.pageX;" + "do_work();"
			+ "});"
			+ "$j(\"#slider > div\").bind('touchstart',"
			+ " function(e) {" + "down_x = e.originalEvent.touches[0].pageX;" + "});"
			+ "$j(\"#slider > div\").bind('touchmove'," + " function(e) {"
			+ "e.preventDefault();"
			+ "up_x = e.originalEvent.touches[0].pageX;" + "});"
			+ "$j(\"#slider > div\").bind('touchend'," + " function(e) {"
			+ "do_work();" + "});" + "});" + "" + "function do_work() {"
			+ "if ((down_x - up_x) > 50) {" + "slide_right();" + "}"
			+ "if ((up_x - down_x) > 50) {" + "slide_left();" + "}" + "}"+ "function show_footer(total_page){totalPage=total_page;}";	
}
