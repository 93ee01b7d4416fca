/*
 * Drives the actions on the first row (Six Syllables) and the app menu, then checks the started
 * intents, the clipboard and the saved file. started consumes started intents one at a time,
 * oldest first. chooserOf checks the chooser the activity wraps around a send intent and returns
 * the wrapped intent. menu opens the overflow menu and calls the latest PopupMenu's click listener
 * directly.
 */
package com.galvavex.app.mantra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class RowActionsTest extends AppTestBase {
	private MantraListViewItem mRow;

	@Before
	public void openFirstRow() {
		launch();
		mRow = row(0);
	}

	private Intent started() {
		// Removes and returns the oldest intent not yet read, or null if none is left.
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private Intent chooserOf(String action, int title) {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(mApp.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, inner.getAction());
		return inner;
	}

	private void menu(int id) {
		mActivity.findViewById(R.id.id_go_more_button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the listener with the item found by id, so menu handling is tested without the
		// menu UI.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	@Test
	public void videoButtonOpensTheLink() {
		mRow.findViewById(R.id.id_play_video_button).performClick();
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://video.app.example/six-syllables", intent.getDataString());
	}

	@Test
	public void saveCopiesTheSoundToPublicMusic() throws Exception {
		popupButton(mRow, R.id.btn_save_mantra);
		// The file is saved as the public Music folder, then "Mantra/", then the mantra's name
		// plus ".mp3", so the saved name differs from the asset's name.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				"Mantra/Six Syllables.mp3");
		try (InputStream asset = mApp.getAssets().open("six_syllable.mp3")) {
			// The saved file must match the asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		assertEquals(mApp.getString(R.string.save_mantra_succeeded) + saved.getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareMantraCopiesAndSendsPlainText() {
		popupButton(mRow, R.id.btn_share_mantra);
		// The shared text keeps the mantra's raw HTML, img tag included. The text shown on screen
		// renders that tag instead.
		String text = "Six Syllables\n\nOm Mani Padme Hum <img src=\"u20e0d\">\n\n"
				+ "\nCompassion\n\nRecited with a mala of 108 beads.Often chanted daily."
				+ "\n\nhttps://video.app.example/six-syllables";
		ClipData clip = ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals(mApp.getString(R.string.share_mantra), clip.getDescription().getLabel());
		// The clipboard and the send intent carry the same text.
		assertEquals(text, clip.getItemAt(0).getText());
		Intent send = chooserOf(Intent.ACTION_SEND, R.string.share_mantra);
		assertEquals("text/plain", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void appMenuOpensHelpEmailAndShareApp() {
		menu(R.id.action_help);
		Intent help = started();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(mApp.getString(R.string.help_url), help.getDataString());

		menu(R.id.action_email);
		Uri mailto = chooserOf(Intent.ACTION_SENDTO, R.string.email).getData();
		assertEquals("mailto", mailto.getScheme());
		assertEquals("contact@app.example", mailto.getSchemeSpecificPart());

		menu(R.id.action_share_app);
		Intent share = chooserOf(Intent.ACTION_SEND, R.string.share_app);
		assertEquals(mApp.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(mApp.getString(R.string.app_market_url), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
