/*
 * Stand-in for the Google Analytics tracker: logs each screen name and hit, sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
        // Not kept for later hits, unlike the Play services tracker.
        Log.d(GoogleAnalytics.TAG, "screen " + screenName);
    }

    public void send(Map<String, String> hit) {
        Log.d(GoogleAnalytics.TAG, "hit " + hit);
    }
}
