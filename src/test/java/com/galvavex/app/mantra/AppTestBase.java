/*
 * Provides the shared Robolectric setup for the app's screen tests. Before each test,
 * resetPreferences clears the cached preferences. The test then calls launch, which binds
 * PlayMantraService and brings MantraActivity up through setup. The list helper lays the list out
 * on a tall canvas so that row and the popup helpers can reach any row as a child view. idle
 * advances the paused main looper so that posted and delayed callbacks run.
 */
package com.galvavex.app.mantra;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Launches MantraActivity as Android does, with the real PlayMantraService bound. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application mApp;
	/**
	 * Set by launch and null until then, so every helper that uses mActivity or mService needs
	 * launch first.
	 */
	protected PlayMantraService mService;
	protected ActivityController<MantraActivity> mController;
	protected MantraActivity mActivity;

	@Before
	public void resetPreferences() throws Exception {
		// Preferences caches its SharedPreferences in a static field that outlives each test's
		// application; drop it so each test starts as a first launch.
		Field field = Preferences.class.getDeclaredField("gPreferences");
		field.setAccessible(true);
		field.set(null, null);
		mApp = RuntimeEnvironment.getApplication();
	}

	protected MantraActivity launch() {
		// Binding is the host's part: Robolectric creates no bound service by itself.
		mService = Robolectric.buildService(PlayMantraService.class).create().get();
		// From here on, any bindService call for this component receives this service's binder, so
		// the activity's connection talks to the same mService that tests inspect.
		shadowOf(mApp).setComponentNameAndServiceForBindService(
				new ComponentName(mApp, PlayMantraService.class), mService.onBind(null));
		// The binding must be registered before setup, because setup drives the activity through
		// create, start and resume, where it may bind.
		mController = Robolectric.buildActivity(MantraActivity.class).setup();
		mActivity = mController.get();
		return mActivity;
	}

	protected ListView list() {
		ListView list = mActivity.findViewById(R.id.id_mantra_listView);
		// A tall layout puts every row on screen, as scrolling would.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		// Nothing is scrolled, so child index equals adapter position: with all six rows on
		// screen, getChildAt(5) is the sixth mantra.
		list.layout(0, 0, 1080, 10000);
		return list;
	}

	/** The row the list shows at the given position. */
	protected MantraListViewItem row(int position) {
		// The cast holds only while the adapter's row views are MantraListViewItem.
		return (MantraListViewItem) list().getChildAt(position);
	}

	/** Opens the row's popup (more_action) and returns its content. */
	protected View openPopup(MantraListViewItem row) {
		row.findViewById(R.id.id_more_actions).performClick();
		// mPopupWindow is read directly from the row, so this breaks if the row stops keeping its
		// popup in that field.
		return row.mPopupWindow.getContentView();
	}

	/** Taps a popup button, which closes the popup. */
	protected void popupButton(MantraListViewItem row, int id) {
		openPopup(row).findViewById(id).performClick();
		assertFalse(row.mPopupWindow.isShowing());
	}

	protected void idle(long millis) {
		// idleFor advances the paused main looper's clock by millis and runs every task due within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
