/*
 * Stand-in for the Flurry analytics agent, a service that can't be reached here: sessions are
 * started and ended without anything being recorded or sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
