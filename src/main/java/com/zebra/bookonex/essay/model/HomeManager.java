/*
 * Chooses five categories for the home screen and fetches a random window of featured books for
 * each from a web service. getHomeCategories fills categories in distance order and resets list0
 * to list4 to empty lists. loadCategory(n) then parses the service's XML with BookParser into the
 * list that matches slot n. Names and counts come from CategoryManager.listCategory, so
 * CategoryManager.getListCategory must have run first.
 */
package com.zebra.bookonex.essay.model;

import com.zebra.bookonex.essay.App;
import com.zebra.bookonex.essay.Debug;
import com.zebra.bookonex.essay.Values;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.CategoryObject;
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
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.RandomUtils;
import org.xml.sax.InputSource;

public class HomeManager {
	public static CategoryObject[] categories;
	/**
	 * list0 to list4 hold the books for categories[0] to categories[4] respectively.
	 */
	public static List<BookObject> list0;
	public static List<BookObject> list1;
	public static List<BookObject> list2;
	public static List<BookObject> list3;
	public static List<BookObject> list4;

	// Picks five categories (1, 32, 35 and two random ones) ordered by
	// their distance from a random category id.
	public static void getHomeCategories() {
		int cat1;
		do {
			// RandomUtils.nextInt excludes its upper bound, so ids fall between 1 and 69; the loop
			// rejects the three fixed ids and the other listed ids.
			cat1 = RandomUtils.nextInt(1, 70);
		} while (cat1 == 1 || cat1 == 32 || cat1 == 35 || cat1 == 16
				|| cat1 == 58 || cat1 == 64 || cat1 == 65 || cat1 == 67);
		int cat2;
		do {
			cat2 = RandomUtils.nextInt(1, 70);
		} while (cat2 == 1 || cat2 == 32 || cat2 == 35 || cat2 == 16
				|| cat2 == 58 || cat2 == 64 || cat2 == 65 || cat2 == 67
				|| cat2 == cat1);

		categories = new CategoryObject[5];
		int i = RandomUtils.nextInt(1, 70);
		List<Integer> distances = new ArrayList<Integer>();
		distances.add(Math.abs(i - 1));
		distances.add(Math.abs(i - 32));
		distances.add(Math.abs(i - 35));
		distances.add(Math.abs(i - cat1));
		distances.add(Math.abs(i - cat2));

		// The five ids are distinct, so at most two of them, i-d and i+d, can share a distance d.
		Collections.sort(distances);

		Debug.log("homecat", "i=" + i + "; 1/32/35/" + cat1 + "/" + cat2);
		Debug.log("homecat", distances.get(0) + "/" + distances.get(1) + "/"
				+ distances.get(2) + "/" + distances.get(3) + "/"
				+ distances.get(4));

		// Each sorted distance puts its matching id in slot j. On a tie, both ids match the same
		// value twice: with i=33 and cat1=34, j=0 writes 32 and then 34, leaving 34. At j=1 the
		// check against slot 0 skips 34 and writes 32.
		for (int j = 0; j < distances.size(); j++) {
			if (distances.get(j) == Math.abs(i - 1))
				if (j < 1 || categories[j - 1].getCatId() != 1) {
					CategoryObject cat = CategoryManager.getCategory(1);
					categories[j] = new CategoryObject(1, cat.getCatName(),
							cat.getBookCount());
				}

			if (distances.get(j) == Math.abs(i - 32))
				if (j < 1 || categories[j - 1].getCatId() != 32) {
					CategoryObject cat = CategoryManager.getCategory(32);
					categories[j] = new CategoryObject(32, cat.getCatName(),
							cat.getBookCount());
				}

			if (distances.get(j) == Math.abs(i - 35))
				if (j < 1 || categories[j - 1].getCatId() != 35) {
					CategoryObject cat = CategoryManager.getCategory(35);
					categories[j] = new CategoryObject(35, cat.getCatName(),
							cat.getBookCount());
				}

			if (distances.get(j) == Math.abs(i - cat1))
				if (j < 1 || categories[j - 1].getCatId() != cat1) {
					CategoryObject cat = CategoryManager.getCategory(cat1);
					categories[j] = new CategoryObject(cat1, cat.getCatName(),
							cat.getBookCount());
				}

			if (distances.get(j) == Math.abs(i - cat2))
				if (j < 1 || categories[j - 1].getCatId() != cat2) {
					CategoryObject cat = CategoryManager.getCategory(cat2);
					categories[j] = new CategoryObject(cat2, cat.getCatName(),
							cat.getBookCount());
				}
		}

		// Each list starts empty and stays empty for any slot that loadCategory never fills or
		// tries to fill while offline.
		list0 = new ArrayList<BookObject>();
		list1 = new ArrayList<BookObject>();
		list2 = new ArrayList<BookObject>();
		list3 = new ArrayList<BookObject>();
		list4 = new ArrayList<BookObject>();
	}

	public static void loadCategory(int number) {
		loadList(number);
	}

	private static URL getUrl(String url) {
		URL temp = null;
		try {
			temp = new URL(url);
		} catch (MalformedURLException e) {
		}
		return temp;
	}

	/**
	 * The placeholders take the category id, then from, then to.
	 */
	public static final String GET_FEATURED = "http://service.example/Service.asmx/GetFeatured?user=USERNAME&pass=PASSWORD&idCategory=%d&from=%d&to=%d";

	private static void loadList(int index) {
		CommonUtils utils = new CommonUtils(App.getContext());
		// When offline nothing is assigned, so the slot keeps its previous list.
		if (utils.isOnline()) {
			try {
				// from is uniform over 0 to bookCount minus numColumnsStore, which keeps the
				// window within the count. With 20 books and 4 columns, nextInt(17) gives from 0
				// to 16 and to 4 to 20. A count below numColumnsStore makes nextInt throw, and the
				// catch turns that into an empty list.
				int from = new Random().nextInt(categories[index]
						.getBookCount() - Values.numColumnsStore + 1);
				int to = from + Values.numColumnsStore;

				String url = String.format(GET_FEATURED,
						categories[index].getCatId(), from, to);
				InputStream inputStream = getUrl(url).openStream();
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource is = new InputSource(reader);
				is.setEncoding("UTF-8");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser saxParser = spf.newSAXParser();
				BookParser parser = new BookParser(
						categories[index].getCatId());
				saxParser.parse(is, parser);

				switch (index) {
				case 0:
					list0 = parser.listBookObject;
					break;
				case 1:
					list1 = parser.listBookObject;
					break;
				case 2:
					list2 = parser.listBookObject;
					break;
				case 3:
					list3 = parser.listBookObject;
					break;
				case 4:
					list4 = parser.listBookObject;
					break;
				}
			} catch (Exception ex) {
				// Any failure, including a parse error, replaces only this slot's list with an
				// empty one.
				switch (index) {
				case 0:
					list0 = new ArrayList<BookObject>();
					break;
				case 1:
					list1 = new ArrayList<BookObject>();
					break;
				case 2:
					list2 = new ArrayList<BookObject>();
					break;
				case 3:
					list3 = new ArrayList<BookObject>();
					break;
				case 4:
					list4 = new ArrayList<BookObject>();
					break;
				}
			}
		}
	}
}
