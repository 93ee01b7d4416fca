/*
 * Every call is empty here, whereas the Mint SDK starts, resumes and closes crash-reporting
 * sessions.
 */
package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for the Mint crash-reporting SDK, which no registry here serves. It holds only the three
 * calls MantraActivity makes and reports nothing anywhere.
 */
public class Mint {
	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void startSession(Context context) {
	}

	public static void closeSession(Context context) {
	}
}
