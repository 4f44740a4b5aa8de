/*
 * Checks HomeManager's pick of five home categories from CategoryManager's list, and the loading
 * of one category's books into the matching static list0 to list4. getListCategory must run before
 * getHomeCategories, so that the category list is filled when the pick is made.
 */
package com.zebra.bookonex.essay;

import com.zebra.bookonex.essay.model.CategoryManager;
import com.zebra.bookonex.essay.model.HomeManager;
import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.object.CategoryObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModelTest extends AppTestCase {

	/**
	 * Maps a home slot from 0 to 4 to the static list that HomeManager fills for it.
	 */
	private static List<BookObject> homeList(int n) {
		return Arrays.asList(HomeManager.list0, HomeManager.list1, HomeManager.list2,
				HomeManager.list3, HomeManager.list4).get(n);
	}

	@Test
	public void homeCategoriesPickOneThirtyTwoThirtyFiveAndTwoOthersAndLoadTheirBooks() {
		CategoryManager.getListCategory();
		HomeManager.getHomeCategories();
		Set<Integer> ids = new HashSet<Integer>();
		int first = -1;
		for (int i = 0; i < 5; i++) {
			CategoryObject cat = HomeManager.categories[i];
			ids.add(cat.getCatId());
			assertEquals(CategoryManager.getCatName(cat.getCatId()), cat.getCatName());
			if (cat.getCatId() == 1) {
				first = i;
			}
		}
		assertEquals(5, ids.size());
		assertTrue(ids.containsAll(Arrays.asList(1, 32, 35)));
		// None of these ids may be picked for the home screen.
		for (int fk : new int[] { 16, 58, 64, 65, 67 }) {
			assertFalse(ids.contains(fk));
		}
		// With two store columns, loadCategory is expected to fill the slot with exactly two
		// books, all of category 1.
		Values.numColumnsStore = 2;
		HomeManager.loadCategory(first);
		assertEquals(2, homeList(first).size());
		for (BookObject book : homeList(first)) {
			assertEquals(1, book.getCatId());
		}
	}
}
