/*
 * Holds one static callback that receives intents to start activities; startActivity forwards each
 * intent to it, and does nothing while none is registered.
 */
package com.galvavex.app.mantra;

import android.content.Intent;

public class StartActivityHost {
	public interface StartActivityHostInterface
	{
		public void startActivityFromIntent(Intent intent);
	}
	public static StartActivityHostInterface mInterface = null;
	
	public static void startActivity(Intent intent)
	{
		if (mInterface != null)
			mInterface.startActivityFromIntent(intent);
	}
}
