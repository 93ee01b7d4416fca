/*
 * Checks that launching lists the fixed "all" and "common use" entries followed by the data's
 * categories in order, and that the initial list holds all six mantras.
 */
package com.galvavex.app.mantra;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;

public class MantraActivityTest extends AppTestBase {
	@Test
	public void startListsCategoriesAndEveryMantra() {
		launch();
		Spinner spinner = mActivity.findViewById(R.id.id_category_spinner);
		String[] expected = {"all", "common use", "Compassion", "Wisdom", "Daily"};
		assertEquals(expected.length, spinner.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], spinner.getItemAtPosition(i));
		}
		assertEquals(6, list().getAdapter().getCount());
	}
}
