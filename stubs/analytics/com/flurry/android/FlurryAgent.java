/*
 * Stand-in for the Flurry analytics agent: logs sessions and events, sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryStandIn";

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    /**
     * The apiKey is ignored here; the real agent uses it to identify the app.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }
}
