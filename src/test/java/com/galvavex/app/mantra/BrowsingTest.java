/*
 * Exercises browsing in MantraActivity from the user's side: the category spinner, search, the
 * detail-level button, row rendering and the common-use list. Expectations rest on the app's own
 * data, with six mantras in the "all" order. relaunch destroys the activity and launches again
 * without clearing the cached preferences, so tests use it to check what persists.
 */
package com.galvavex.app.mantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mantra.Mantra;

public class BrowsingTest extends AppTestBase {
	/**
	 * Spinner positions in the order MantraActivityTest checks: all, common use, Compassion (2,
	 * unused here), Wisdom, Daily.
	 */
	private static final int ALL = 0, COMMON_USE = 1, WISDOM = 3, DAILY = 4;

	private List<String> names() {
		ListView list = list();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Because list() lays out every row, this holds one name per listed mantra in adapter
			// order.
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.id_mantra_name_textView)).getText().toString());
		}
		return names;
	}

	private void select(int position) {
		Spinner spinner = mActivity.findViewById(R.id.id_category_spinner);
		spinner.setSelection(position);
		// Runs pending main-looper work so the spinner's selection reaches the activity before the
		// list is read.
		idle(0);
	}

	private void relaunch() {
		// Only @Before clears the preference cache, so the new activity sees what the old one
		// saved.
		mController.pause().stop().destroy();
		launch();
	}

	private int visibility(int position, int id) {
		return row(position).findViewById(id).getVisibility();
	}

	@Test
	public void categoriesListTheirMantrasAndDescription() {
		launch();
		assertEquals(Arrays.asList("Six Syllables", "Loving Kindness", "Heart", "Syllable Om",
				"Morning Bow", "Evening Rest"), names());
		TextView description = mActivity.findViewById(R.id.id_category_description);
		// The "all" category shows no description, and neither does Daily below.
		assertEquals(View.GONE, description.getVisibility());

		select(WISDOM);
		assertEquals(Arrays.asList("Heart", "Syllable Om"), names());
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("Mantras for clarity of mind.", description.getText().toString());

		select(DAILY);
		assertEquals(Arrays.asList("Morning Bow", "Evening Rest"), names());
		assertEquals(View.GONE, description.getVisibility());

		relaunch();
		// The category chosen before relaunch comes back selected.
		assertEquals(DAILY, ((Spinner) mActivity.findViewById(R.id.id_category_spinner)).getSelectedItemPosition());
		assertEquals(Arrays.asList("Morning Bow", "Evening Rest"), names());
	}

	@Test
	public void searchFiltersByNameOrDescriptionAndClosesBackToTheCategory() {
		launch();
		select(WISDOM);
		mActivity.findViewById(R.id.id_go_search_button).performClick();
		// Lets the work posted when search opens run before its views are checked.
		idle(100);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.id_search_layout).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.id_category_spinner_layout).getVisibility());
		EditText search = mActivity.findViewById(R.id.id_search_edittext);
		// An empty search lists nothing rather than everything.
		assertEquals(0, names().size());

		search.setText("Rest");
		assertEquals(Arrays.asList("Evening Rest"), names());
		search.setText("sunrise");
		// "sunrise" is not in any name, so Morning Bow matches by description. Both hits lie
		// outside Wisdom, which shows search covers all categories.
		assertEquals(Arrays.asList("Morning Bow"), names());

		mActivity.findViewById(R.id.id_cancel_search_button).performClick();
		assertEquals(View.GONE, mActivity.findViewById(R.id.id_search_layout).getVisibility());
		// Cancelling restores the category that was chosen before search.
		assertEquals(Arrays.asList("Heart", "Syllable Om"), names());

		// The last text comes back when search opens again; Back closes it, then leaves.
		mActivity.findViewById(R.id.id_go_search_button).performClick();
		idle(100);
		assertEquals("sunrise", search.getText().toString());
		assertEquals(Arrays.asList("Morning Bow"), names());
		search.setText("");
		assertEquals(0, names().size());
		// The first Back only closes search. The second one finishes the activity.
		mActivity.onBackPressed();
		assertEquals(Arrays.asList("Heart", "Syllable Om"), names());
		assertFalse(mActivity.isFinishing());
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void typeButtonCyclesDetailLevelAndNameTapTogglesARow() {
		launch();
		// First launch shows full detail.
		assertEquals(View.VISIBLE, visibility(0, R.id.id_mantra_textView));
		assertEquals(View.VISIBLE, visibility(0, R.id.id_mantra_description_layout));
		View type = mActivity.findViewById(R.id.id_type_setting_button);

		// The detail level cycles in three steps: name only (text and description hidden), then
		// text, then full.
		type.performClick();
		assertEquals(View.GONE, visibility(0, R.id.id_mantra_textView));
		assertEquals(View.GONE, visibility(0, R.id.id_mantra_description_layout));
		type.performClick();
		assertEquals(View.VISIBLE, visibility(0, R.id.id_mantra_textView));
		assertEquals(View.GONE, visibility(0, R.id.id_mantra_description_layout));
		type.performClick();
		assertEquals(View.VISIBLE, visibility(0, R.id.id_mantra_description_layout));
		// A fourth click returns to name only, and relaunch shows that level was saved.
		type.performClick();

		relaunch();
		assertEquals(View.GONE, visibility(0, R.id.id_mantra_textView));
		MantraListViewItem row = row(0);
		// Tapping a name expands that row to full detail whatever the global level is, and a
		// second tap collapses it.
		row.findViewById(R.id.id_mantra_name_textView).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_mantra_textView).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_mantra_description_layout).getVisibility());
		row.findViewById(R.id.id_mantra_name_textView).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.id_mantra_textView).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.id_mantra_description_layout).getVisibility());
	}

	@Test
	public void rowsRenderHtmlImagesAndShowOnlyWhatTheMantraHas() {
		launch();
		TextView mantra = row(0).findViewById(R.id.id_mantra_textView);
		Spanned text = (Spanned) mantra.getText();
		// The img tag in the mantra's HTML becomes a single ImageSpan whose source is the tag's
		// key.
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals("u20e0d", images[0].getSource());
		// The inline image is scaled to the text size: a text size of 42.0 px gives a 42 px wide
		// drawable.
		assertEquals((int) mantra.getTextSize(), images[0].getDrawable().getBounds().width());
		String description = ((TextView) row(0).findViewById(R.id.id_mantra_description_textview)).getText().toString();
		// The description HTML renders to plain text with line breaks and no tags left.
		assertTrue(description.startsWith("Compassion\nRecited"));
		assertFalse(description.contains("<"));

		// Six Syllables has everything.
		assertEquals(View.VISIBLE, visibility(0, R.id.id_mantra_description_imageview));
		assertEquals(View.VISIBLE, visibility(0, R.id.id_mantra_description_imageview_description));
		assertEquals(View.VISIBLE, visibility(0, R.id.id_play_sound_button));
		assertEquals(View.VISIBLE, visibility(0, R.id.id_play_video_button));
		// Loving Kindness: no image, no sound.
		assertEquals(View.GONE, visibility(1, R.id.id_mantra_description_imageview));
		// Missing sound or video makes the button INVISIBLE, while missing content views become
		// GONE.
		assertEquals(View.INVISIBLE, visibility(1, R.id.id_play_sound_button));
		// Heart: an image without a description, no video.
		assertEquals(View.VISIBLE, visibility(2, R.id.id_mantra_description_imageview));
		assertEquals(View.GONE, visibility(2, R.id.id_mantra_description_imageview_description));
		assertEquals(View.INVISIBLE, visibility(2, R.id.id_play_video_button));
		// Morning Bow: no mantra text; Evening Rest: no description.
		assertEquals(View.GONE, visibility(4, R.id.id_mantra_textView));
		assertEquals(View.GONE, visibility(5, R.id.id_mantra_description_textview));

		// An image may be null, or name a key that has no drawable.
		mActivity.mMantraCategoryList.getMantra(2).mImage = null;
		Mantra om = mActivity.mMantraCategoryList.getMantra(3);
		om.mImage = "missing";
		om.mMantra = "Om <img src=\"missing\">";
		mActivity.mAdapter.notifyDataSetChanged();
		assertEquals(View.GONE, visibility(2, R.id.id_mantra_description_imageview));
		// A key with no drawable leaves the image view empty, yet the img tag still yields a span.
		assertNull(((ImageView) row(3).findViewById(R.id.id_mantra_description_imageview)).getDrawable());
		text = (Spanned) ((TextView) row(3).findViewById(R.id.id_mantra_textView)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void commonUseListChangesRefreshesAndIsRestored() {
		launch();
		assertEquals(View.VISIBLE, visibility(2, R.id.id_add_to_common_button));
		assertEquals(View.GONE, visibility(2, R.id.id_remove_from_common_button));
		row(2).findViewById(R.id.id_add_to_common_button).performClick();
		// The toast is the name followed directly by the string resource, with no separator.
		assertEquals("Heart" + mApp.getString(R.string.add_to_common_use), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(2, R.id.id_add_to_common_button));
		assertEquals(View.VISIBLE, visibility(2, R.id.id_remove_from_common_button));
		row(0).findViewById(R.id.id_add_to_common_button).performClick();

		select(COMMON_USE);
		// Common use lists mantras in the order they were added, not their "all" order.
		assertEquals(Arrays.asList("Heart", "Six Syllables"), names());
		row(0).findViewById(R.id.id_remove_from_common_button).performClick();
		assertEquals("Heart" + mApp.getString(R.string.remove_from_common_use), ShadowToast.getTextOfLatestToast());
		// Removing inside the common-use category refreshes the list at once.
		assertEquals(Arrays.asList("Six Syllables"), names());

		relaunch();
		assertEquals(Arrays.asList("Six Syllables"), names());
		select(ALL);
		assertEquals(View.VISIBLE, visibility(0, R.id.id_remove_from_common_button));
		// After relaunch, "all" still reflects the saved membership: Six Syllables offers remove
		// and Heart offers add.
		assertEquals(View.VISIBLE, visibility(2, R.id.id_add_to_common_button));
	}
}
