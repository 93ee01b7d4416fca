/*
 * Covers sound playback through the bound PlayMantraService: finite play, toggling off, long-press
 * and popup infinite loops, notification dismissal and pausing the activity. setUpPlayer gives
 * every media source a fixed length so idle can step through repeats predictably. State is read
 * from the service's mMediaPlayerHost, the play button's background resource, and the notification
 * posted under PlayMantraService.mNotificationID.
 */
package com.galvavex.app.mantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends AppTestBase {
	/** Rows in "all" order: 0 Six Syllables (sound), 1 Loving Kindness (no sound). */
	private MantraListViewItem mRow;
	private Button mPlay;

	@Before
	public void setUpPlayer() {
		// Each play of a sound asset lasts one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		launch();
		mRow = row(0);
		mPlay = mRow.findViewById(R.id.id_play_sound_button);
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null once the service has cancelled the notification.
		return shadowOf(manager).getNotification(PlayMantraService.mNotificationID);
	}

	private int playIcon() {
		// Gives the drawable resource id the background was made from, so it can be compared with
		// R.drawable.ic_action_play or ic_action_stop.
		return shadowOf(mPlay.getBackground()).getCreatedFromResId();
	}

	private boolean playing() {
		return mService.mMediaPlayerHost.isPlaying();
	}

	@Test
	public void playRunsThreeTimesThenStops() {
		mPlay.performClick();
		// A finite play shows a hint that an infinite loop is also available.
		assertEquals(mApp.getString(R.string.can_play_infinite_loop), ShadowToast.getTextOfLatestToast());
		assertTrue(playing());
		assertEquals(R.drawable.ic_action_stop, playIcon());
		Notification n = notification();
		assertEquals(mApp.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("Six Syllables " + mApp.getString(R.string.mantra_playing), shadowOf(n).getContentText());

		// Three plays of 1000 ms end at 3000 ms. The clock is at 2500 here, so playback continues,
		// and by 3100 it has stopped.
		idle(2500);
		assertTrue(playing());
		idle(600);
		assertFalse(playing());
		// Stopping also releases the player, which leaves mMediaPlayer null.
		assertNull(mService.mMediaPlayerHost.mMediaPlayer);
		assertEquals(R.drawable.ic_action_play, playIcon());
		assertNull(notification());
	}

	@Test
	public void playAgainOnTheSameRowStops() {
		mPlay.performClick();
		// A second click on the same row toggles playback off.
		mPlay.performClick();
		assertFalse(playing());
		assertEquals(R.drawable.ic_action_play, playIcon());
		assertNull(notification());
	}

	@Test
	public void longPressLoopsWithoutEndAndSurvivesLeavingTheScreen() {
		mPlay.performLongClick();
		assertEquals(mApp.getString(R.string.start_play_infinite_loop), ShadowToast.getTextOfLatestToast());
		assertEquals("Six Syllables " + mApp.getString(R.string.mantra_playing_infinite),
				shadowOf(notification()).getContentText());
		// 10000 ms is far past three plays, so the loop has no end.
		idle(10000);
		assertTrue(playing());
		mController.pause();
		// Pausing the activity leaves an infinite loop running, unlike the finite play in the next
		// test.
		assertTrue(playing());
	}

	@Test
	public void leavingTheScreenStopsAFinitePlay() {
		mPlay.performClick();
		mController.pause();
		assertFalse(playing());
		assertNull(notification());
	}

	@Test
	public void popupPlayInfiniteLoops() {
		popupButton(mRow, R.id.btn_play_infinite);
		assertTrue(mService.mMediaPlayerHost.isInfiniteLoop());
		assertTrue(playing());
	}

	@Test
	public void dismissingTheNotificationStops() throws Exception {
		mPlay.performLongClick();
		Notification n = notification();
		assertNotNull(n.deleteIntent);
		// Sends the delete intent the way the system does when the notification is swiped away.
		// idle(0) then runs whatever that intent triggers on the main looper.
		n.deleteIntent.send();
		idle(0);
		assertFalse(playing());
		assertEquals(R.drawable.ic_action_play, playIcon());
	}

	@Test
	public void rowWithoutSoundHidesPlayAndDisablesPopupActions() {
		MantraListViewItem row = row(1);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.id_play_sound_button).getVisibility());
		View popup = openPopup(row);
		// Without a sound, the popup disables the actions that need one but keeps sharing enabled.
		assertFalse(popup.findViewById(R.id.btn_play_infinite).isEnabled());
		assertFalse(popup.findViewById(R.id.btn_save_mantra).isEnabled());
		assertTrue(popup.findViewById(R.id.btn_share_mantra).isEnabled());
	}
}
