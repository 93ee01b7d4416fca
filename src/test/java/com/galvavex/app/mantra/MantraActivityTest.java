package com.galvavex.app.mantra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MantraActivityTest {
	protected Application mApp;
	protected PlayMantraService mService;

	@Before
	public void setUp() throws Exception {
		// Preferences caches its SharedPreferences in a static field that outlives each test's
		// application; drop it so each test starts as a first launch.
		Field field = Preferences.class.getDeclaredField("gPreferences");
		field.setAccessible(true);
		field.set(null, null);
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Launches the screen as Android does, with the real PlayMantraService bound. */
	protected ActivityController<MantraActivity> launch() {
		mService = Robolectric.buildService(PlayMantraService.class).create().get();
		shadowOf(mApp).setComponentNameAndServiceForBindService(
				new ComponentName(mApp, PlayMantraService.class), mService.onBind(null));
		return Robolectric.buildActivity(MantraActivity.class).setup();
	}

	@Test
	public void startListsCategoriesAndEveryMantra() {
		MantraActivity activity = launch().get();
		Spinner spinner = activity.findViewById(R.id.id_category_spinner);
		assertEquals(5, spinner.getCount());
		String[] expected = {"all", "common use", "Compassion", "Wisdom", "Daily"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], spinner.getItemAtPosition(i));
		}
		ListView list = activity.findViewById(R.id.id_mantra_listView);
		assertEquals(6, list.getAdapter().getCount());
	}
}
