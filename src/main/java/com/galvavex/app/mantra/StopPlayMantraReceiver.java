/*
 * Broadcast receiver that stops mantra playback through MediaPlayerHost's static stopPlaying when
 * it gets an intent with the action "stop_play_mantra"; other actions are ignored.
 */
package com.galvavex.app.mantra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopPlayMantraReceiver extends BroadcastReceiver {
	public static final String STOP_PLAY_MANTRA_ACTION = "stop_play_mantra";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(STOP_PLAY_MANTRA_ACTION))
		{
			MediaPlayerHost.stopPlaying();
		}
	}

}
