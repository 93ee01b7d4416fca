package com.galvavex.app.mantra;

import android.app.Activity;
import android.content.Intent;

public class SendIntentUtil {
	/**
	 * Must point at a live activity. While it is null, sendIntent drops every intent.
	 */
	public static Activity gActivity = null;

	/**
	 * Launch the given Intent from the current activity, if one is set.
	 * Essentially a wrapper for {@link Activity#startActivity(Intent)}
	 */
	public static void sendIntent(Intent intent) {
		if(gActivity != null) {
			gActivity.startActivity(intent);
		}
	}
}
