/*
 * Stand-in for Google Analytics (Google Play services): a plain stand-in that logs what it is
 * given and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalyticsStandIn";

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The period is only logged. Google Analytics uses it to set how often hits are dispatched.
     */
    public void setLocalDispatchPeriod(int seconds) {
        Log.d(TAG, "setLocalDispatchPeriod " + seconds);
    }

    public Tracker newTracker(String trackingId) {
        // trackingId is only logged, and the returned Tracker is not given it.
        Log.d(TAG, "newTracker " + trackingId);
        return new Tracker();
    }
}
