/*
 * Fetches book and author lists from a remote XML web service and keeps the latest results in
 * memory for the rest of the app. Each load method checks connectivity through CommonUtils, fills
 * one of the URL templates with the current categoryId, and streams the response through a SAX
 * parser built by newSAXParser. It then reads the parsed list from a BookParser or AuthorParser.
 * The result goes into a per-query list field, and a matching OK flag records whether that list is
 * non-empty. Call init before loadBook and loadMore, since they share the from/to paging window
 * and the accumulated listBookObject.
 */
package com.zebra.bookonex.essay.model;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.object.AuthorObject;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.parser.AuthorParser;
import com.zebra.bookonex.essay.parser.BookParser;
import com.zebra.bookonex.essay.utils.CommonUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StoreManager {

    /**
     * Category passed into every URL template and to each BookParser; it stays 0 until init or
     * setCategoryId sets it.
     */
    private int categoryId;


    /**
     * Page size for featured-book paging. init and loadMore read it at call time, while the
     * initializer of to reads it once per instance.
     */
    public static int STEP_LOAD_MORE = 20;

    /**
     * Accumulates featured books across loadBook and loadMore calls; only init and
     * setListBookObject replace it.
     */
    private List<BookObject> listBookObject = new ArrayList<>();
    private List<AuthorObject> listAuthorObject = new ArrayList<>();
    /**
     * Unlike listBookObject, these three lists are replaced wholesale by each call of search,
     * loadBookByAuthor and loadSampleBookByAuthor.
     */
    private List<BookObject> listBookSearch = new ArrayList<>();
    private List<BookObject> listBookByAuthor = new ArrayList<>();
    private List<BookObject> listSampleBookByAuthor = new ArrayList<>();
    /**
     * Each flag is true only when its last load produced a non-empty list; being offline, a failed
     * request and an empty reply all leave it false.
     */
    private boolean isLoadBookOK;
    private boolean isLoadAuthorOK;
    private boolean isSearchOK;
    private boolean isLoadBookByAuthorOK;
    private boolean isLoadSampleBookByAuthorOK;

    /**
     * Paging window sent to GET_FEATURED as from and to; it starts at 0..20 and moves by
     * STEP_LOAD_MORE in loadMore.
     */
    private int from = 0;
    private int to = STEP_LOAD_MORE;

    /**
     * Templates are filled with String.format; the %d and %s slots take categoryId, paging bounds
     * or an encoded term in the order shown.
     */
    public static final String GET_FEATURED = "http://books.example/Service.asmx/GetFeatured?user=API_USER&pass=API_PASSWORD&idCategory=%d&from=%d&to=%d";
    public static final String GET_RECENTS = "http://books.example/Service.asmx/GetTopReleased?user=API_USER&pass=API_PASSWORD&idCategory=%d&from=%d&to=%d";
    public static final String GET_TOPRATED = "http://books.example/Service.asmx/GetTopRated?user=API_USER&pass=API_PASSWORD&idCategory=%d&from=%d&to=%d";
    /**
     * Author, search and by-author requests ask for a fixed range instead of the paging window;
     * the sample variant asks for a smaller one.
     */
    public static final String GET_AUTHOR = "http://books.example/Service.asmx/GetListOfAuthors?user=API_USER&pass=API_PASSWORD&from=0&to=10000&idCategory=%d";
    public static final String GET_BOOKS_BY_SEARCHING = "http://books.example/Service.asmx/Search?user=API_USER&pass=API_PASSWORD&from=0&to=10000&idCategory=%d&keyword=%s";
    public static final String GET_BOOKS_BY_AUTHOR = "http://books.example/Service.asmx/GetListOfBooksByAuthor?user=API_USER&pass=API_PASSWORD&from=0&to=10000&idCategory=%d&author=%s";
    public static final String GET_SAMPLE_BOOKS_BY_AUTHOR = "http://books.example/Service.asmx/GetListOfBooksByAuthor?user=API_USER&pass=API_PASSWORD&from=0&to=100&idCategory=%d&author=%s";


    public StoreManager(){
    }

    /**
     * Starts a new featured listing: it resets the window to 0..STEP_LOAD_MORE and drops the books
     * gathered so far, so the next loadBook begins from the first page.
     */
    public void init(int catId){
        categoryId = catId;
        from = 0;
        to = STEP_LOAD_MORE;
        listBookObject = new ArrayList<>();
    }

    /**
     * Gives listAuthorObject a fresh empty list, leaving any list previously returned by
     * getListAuthorObject untouched.
     */
    public void initListAuthorObject(){
        listAuthorObject = new ArrayList<>();
    }

    /**
     * Returns null when the string is not a valid URL; callers then fail on openStream, and their
     * catch turns that into an empty result.
     */
    private URL getUrl(String surl){
        URL temp = null;
        try {
            temp = new URL(surl);
        }
        catch (MalformedURLException e) {

        }
        return temp;
    }

    // keeps the service password out of log output
    public static String hidePassword(String url){
        // For example ...&pass=abc&idCategory=3 becomes ...&pass=***&idCategory=3; the match stops
        // at the next ampersand, and every occurrence is replaced.
        return url.replaceAll("pass=[^&]*", "pass=***");
    }

    // parser that reads the service XML without fetching external entities or DTDs
    private static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature name is specific to the Apache Xerces parser, so a failure to set it is
        // ignored and the other settings still apply.
        try {
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException | SAXException e) {
            // feature not offered by this parser implementation
        }
        spf.setXIncludeAware(false);
        return spf.newSAXParser();
    }

    /**
     * Fetches the page at the current from/to window, sorts it by BookObject's natural order,
     * appends it to listBookObject and returns just that page. It blocks the calling thread on the
     * network request. When offline the request is skipped, and it returns an empty list with the
     * OK flag false. Calling it twice without init appends the same first page again.
     */
    public List<BookObject> loadBook(){
        List<BookObject> list = new ArrayList<>();

        CommonUtils u = new CommonUtils(App.getContext());
        if (u.isOnline()) {
            try {
                String url = String.format(GET_FEATURED, categoryId, from, to);
                Debug.log("url",hidePassword(url));
                /*
                *   Start parsing XML
                */
                InputStream inputStream = getUrl(url).openStream();
                // The InputStreamReader decodes the bytes as UTF-8; with a character stream in the
                // InputSource, the parser reads characters from the reader rather than decoding
                // bytes itself.
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource inputSource = new InputSource(reader);
                inputSource.setEncoding("UTF-8");


                // parse xml data
                SAXParser saxParser = newSAXParser();
                BookParser parser = new BookParser(categoryId);
                saxParser.parse(inputSource, parser);
                // Reads the list the parser filled during parse; any exception in connecting,
                // reading or parsing falls through to the catch and yields an empty list.
                list = parser.listBookObject;
            }
            catch (Exception e){
                list = new ArrayList<>();
            }
        }

        if (list.size() == 0){
            setLoadBookOK(false);
        }
        else{
            setLoadBookOK(true);
        }

        // Sorting happens before appending, so only this page is ordered, not the whole
        // accumulated list.
        Collections.sort(list);

        listBookObject.addAll(list);

        return list;
    }

    /**
     * Advances the window by STEP_LOAD_MORE and fetches the next page; after init the windows go
     * 0..20, then 20..40, then 40..60. The page is appended in service order without sorting. The
     * shift happens only when online, but before the request, so a failed request still moves the
     * window on.
     */
    public List<BookObject> loadMore(){
        List<BookObject> list = new ArrayList<>();

        CommonUtils u = new CommonUtils(App.getContext());
        if (u.isOnline()) {
            try {
                from+= StoreManager.STEP_LOAD_MORE;
                to+= StoreManager.STEP_LOAD_MORE;
                String url = String.format(GET_FEATURED, categoryId, from, to);
                Debug.log("url",hidePassword(url));
                /*
                 *   Start parsing XML
                 */
                InputStream inputStream = getUrl(url).openStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource inputSource = new InputSource(reader);
                inputSource.setEncoding("UTF-8");


                // parse xml data
                SAXParser saxParser = newSAXParser();
                BookParser parser = new BookParser(categoryId);
                saxParser.parse(inputSource, parser);
                list = parser.listBookObject;
            }
            catch (Exception e){
                list = new ArrayList<>();
            }
        }

        if (list.size() == 0){
            setLoadBookOK(false);
        }
        else{
            setLoadBookOK(true);
        }

        listBookObject.addAll(list);

        return list;
    }

    /**
     * Replaces listAuthorObject with the fetched authors, sorted in place by AuthorObject's
     * natural order; on failure it becomes an empty list. Nothing is returned, so callers read the
     * result through getListAuthorObject and isLoadAuthorOK.
     */
    public void loadAuthor(){
        List<AuthorObject> list = new ArrayList<>();

        CommonUtils u = new CommonUtils(App.getContext());
        if (u.isOnline()) {
            try {
                String url = String.format(GET_AUTHOR, categoryId);
                Debug.log("loadAuthor",hidePassword(url));
                InputStream inputStream = getUrl(url).openStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource inputSource = new InputSource(reader);
                inputSource.setEncoding("UTF-8");


                // parse xml data
                SAXParser saxParser = newSAXParser();
                AuthorParser parser = new AuthorParser();
                saxParser.parse(inputSource, parser);
                list = parser.listAuthorObject;

            }
            catch (Exception e){
                list = new ArrayList<>();
            }
        }

        if (list.size() == 0){
            setLoadAuthorOK(false);
        }
        else{
            setLoadAuthorOK(true);
        }

        listAuthorObject = list;
        Collections.sort(listAuthorObject);
    }


    /**
     * The query is encoded with CommonUtils.encode before it is put into the URL; the results
     * replace listBookSearch unsorted.
     */
    public void search(String query){
        List<BookObject> list = new ArrayList<>();

        CommonUtils u = new CommonUtils(App.getContext());
        if (u.isOnline()) {
            try {
                String url = String.format(GET_BOOKS_BY_SEARCHING, categoryId, CommonUtils.encode(query));
                Debug.log("search",hidePassword(url));
                InputStream inputStream = getUrl(url).openStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource inputSource = new InputSource(reader);
                inputSource.setEncoding("UTF-8");


                // parse xml data
                SAXParser saxParser = newSAXParser();
                BookParser parser = new BookParser(categoryId);
                saxParser.parse(inputSource, parser);
                list = parser.listBookObject;
            }
            catch (Exception e){
                list = new ArrayList<>();
            }
        }

        if (list.size() == 0){
            setSearchOK(false);
        }
        else{
            setSearchOK(true);
        }

        listBookSearch = list;

    }


    /**
     * Fetches all books for one author, encoded the same way as a search term, and replaces
     * listBookByAuthor with them unsorted.
     */
    public void loadBookByAuthor(String author){
        List<BookObject> list = new ArrayList<>();

        CommonUtils u = new CommonUtils(App.getContext());
        if (u.isOnline()) {
            try {
                String url = String.format(GET_BOOKS_BY_AUTHOR, categoryId,CommonUtils.encode(author));
                Debug.log("loadBookByAuthor",hidePassword(url));
                InputStream inputStream = getUrl(url).openStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource inputSource = new InputSource(reader);
                inputSource.setEncoding("UTF-8");


                // parse xml data
                SAXParser saxParser = newSAXParser();
                BookParser parser = new BookParser(categoryId);
                saxParser.parse(inputSource, parser);
                list = parser.listBookObject;
            }
            catch (Exception e){
                list = new ArrayList<>();
            }
        }

        if (list.size() == 0){
            setLoadBookByAuthorOK(false);
        }
        else{
            setLoadBookByAuthorOK(true);
        }

        listBookByAuthor = list;
    }


    /**
     * Same request as loadBookByAuthor but with the smaller range and without logging the URL. The
     * results go to listSampleBookByAuthor, so both author lists can be held at once.
     */
    public void loadSampleBookByAuthor(String author){
        List<BookObject> list = new ArrayList<>();

        CommonUtils u = new CommonUtils(App.getContext());
        if (u.isOnline()) {
            try {
                String url = String.format(GET_SAMPLE_BOOKS_BY_AUTHOR, categoryId,CommonUtils.encode(author));
                InputStream inputStream = getUrl(url).openStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource inputSource = new InputSource(reader);
                inputSource.setEncoding("UTF-8");


                // parse xml data
                SAXParser saxParser = newSAXParser();
                BookParser parser = new BookParser(categoryId);
                saxParser.parse(inputSource, parser);
                list = parser.listBookObject;
            }
            catch (Exception e){
                list = new ArrayList<>();
            }
        }

        if (list.size() == 0){
            setLoadSampleBookByAuthorOK(false);
        }
        else{
            setLoadSampleBookByAuthorOK(true);
        }

        listSampleBookByAuthor = list;
    }



    /**
     * Returns the field itself, so a caller sees later appends from loadBook and loadMore but not
     * the new list that init creates.
     */
    public List<BookObject> getListBookObject() {
        return listBookObject;
    }

    public void setListBookObject(List<BookObject> listBookObject) {
        this.listBookObject = listBookObject;
    }

    public List<AuthorObject> getListAuthorObject() {
        return listAuthorObject;
    }

    public void setListAuthorObject(List<AuthorObject> listAuthorObject) {
        this.listAuthorObject = listAuthorObject;
    }

    public List<BookObject> getListBookSearch() {
        return listBookSearch;
    }

    public void setListBookSearch(List<BookObject> listBookSearch) {
        this.listBookSearch = listBookSearch;
    }

    public List<BookObject> getListBookByAuthor() {
        return listBookByAuthor;
    }

    public void setListBookByAuthor(List<BookObject> listBookByAuthor) {
        this.listBookByAuthor = listBookByAuthor;
    }

    public List<BookObject> getListSampleBookByAuthor() {
        return listSampleBookByAuthor;
    }

    public void setListSampleBookByAuthor(List<BookObject> listSampleBookByAuthor) {
        this.listSampleBookByAuthor = listSampleBookByAuthor;
    }

    /**
     * The setters change from and to directly; the next loadMore adds STEP_LOAD_MORE to whatever
     * values they hold.
     */
    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isLoadBookOK() {
        return isLoadBookOK;
    }

    public void setLoadBookOK(boolean loadBookOK) {
        isLoadBookOK = loadBookOK;
    }

    public boolean isLoadAuthorOK() {
        return isLoadAuthorOK;
    }

    public void setLoadAuthorOK(boolean loadAuthorOK) {
        isLoadAuthorOK = loadAuthorOK;
    }

    public boolean isSearchOK() {
        return isSearchOK;
    }

    public void setSearchOK(boolean searchOK) {
        isSearchOK = searchOK;
    }

    public boolean isLoadBookByAuthorOK() {
        return isLoadBookByAuthorOK;
    }

    public void setLoadBookByAuthorOK(boolean loadBookByAuthorOK) {
        isLoadBookByAuthorOK = loadBookByAuthorOK;
    }

    public boolean isLoadSampleBookByAuthorOK() {
        return isLoadSampleBookByAuthorOK;
    }

    public void setLoadSampleBookByAuthorOK(boolean loadSampleBookByAuthorOK) {
        isLoadSampleBookByAuthorOK = loadSampleBookByAuthorOK;
    }
}
