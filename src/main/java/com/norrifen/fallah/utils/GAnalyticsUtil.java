package com.norrifen.fallah.utils;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrifen.fallah.FallahApp;

/**
 * Utility to manage sending an event to Google Analytics.
 */
public class GAnalyticsUtil implements Constants {

    private static GAnalyticsUtil mInstance;

    private Activity mActivity;

    private GAnalyticsUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Creates a new instance bound to the given activity and keeps it as the current one.
     */
    public static GAnalyticsUtil getInstance(Activity analysedActivity) {
        mInstance = new GAnalyticsUtil(analysedActivity);
        return mInstance;
    }

    public void start() {

    }

    public void stop() {

    }

    public void sendEvent(String labelName) {
        // The application must be a FallahApp, or the cast throws ClassCastException.
        Tracker easyTracker = ((FallahApp) mActivity.getApplication()).getAnalyticsTracker();

        easyTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")          // Event category (required)
                .setAction("button_press")  // Event action (required)
                .setLabel(labelName)  // Event label
                .build());
    }

    public void sendScreenView(String screenName) {
        Tracker easyTracker = ((FallahApp) mActivity.getApplication()).getAnalyticsTracker();
        // The screen name stays set on the tracker and applies to hits sent after it.
        easyTracker.setScreenName(screenName);
        easyTracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
