/*
 * Unit tests of MantraCategoryList that need no Android: the common-use preference format, search
 * and the category list. listWith builds one category named Wisdom holding a single mantra, then
 * indexes names with initAllMantraNameMap.
 */
package mantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MantraCategoryListTest {
	private static MantraCategoryList listWith(String name, String description) {
		Mantra mantra = new Mantra();
		mantra.mName = name;
		mantra.mDescription = description;
		MantraCategory category = new MantraCategory();
		category.mCategoryName = "Wisdom";
		category.mMantraList.add(mantra);
		MantraCategoryList list = new MantraCategoryList();
		list.addCategory(category);
		list.initAllMantraNameMap();
		return list;
	}

	@Test
	public void commonUseFormatSkipsEmptyPieces() {
		MantraCategoryList list = new MantraCategoryList();
		// Pieces are split on ';' and empty pieces are dropped, so ";Heart;;Om;" keeps Heart and
		// Om and writes back "Heart;Om;".
		list.parsePreferenceCommonUse(";Heart;;Om;");
		assertTrue(list.isInCommonUse("Heart"));
		assertFalse(list.isInCommonUse(""));
		assertEquals("Heart;Om;", list.getPreferenceCommonUse());
		// Parsing "" replaces the earlier set and leaves it empty.
		list.parsePreferenceCommonUse("");
		assertEquals("", list.getPreferenceCommonUse());
	}

	@Test
	public void searchMatchingNameAndDescriptionListsTheMantraOnce() {
		MantraCategoryList list = listWith("Om", "Om is the first sound");
		// The query matches both the name and the description, yet the mantra is listed only once.
		list.searchMantra("Om");
		assertEquals(1, list.getCount());
		assertEquals("Om", list.getMantra(0).mName);
		assertNull(list.getMantra(1));
		// Positions outside the list give null at both ends.
		assertNull(list.getMantra(-1));
	}

	@Test
	public void choosingTheCurrentCategoryAfterASearchListsItAgain() {
		MantraCategoryList list = listWith("Om", "");
		list.initMantraNameList("Wisdom");
		list.searchMantra("Heart");
		assertEquals(0, list.getCount());
		// Choosing the category again rebuilds its list instead of keeping the empty search
		// result.
		list.initMantraNameList("Wisdom");
		assertEquals(1, list.getCount());
	}

	@Test
	public void noCategoriesGiveNoCategoryEntries() {
		assertTrue(new MantraCategoryList().getCategoryList().isEmpty());
	}
}
