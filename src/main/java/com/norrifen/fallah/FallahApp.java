package com.norrifen.fallah;

import android.app.Application;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application subclass holding the app-wide language choice and the analytics tracker factory.
 */
public class FallahApp extends Application {

    /**
     * Overwritten by BaseActivity.checkLanguage whenever a saved language differs from the device
     * language.
     */
    public static UserLanguage defaultLanguage = UserLanguage.EN;
    static final String ANALYTICS_ID = "UA-XXXXXXX-X";

    /**
     * Languages
     */
    public static enum UserLanguage {
        EN, AR
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Disable AQuery log
        AQUtility.setDebug(false);
    }

    /**
     * Called when the overall system is running low on memory. Releases the AQuery bitmap cache.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Dropping cached bitmaps lets the system reclaim memory without waiting for images to be
        // garbage collected.
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Get a google analytics tracker to send data (events and screens) to google analytics server
     */
    synchronized public Tracker getAnalyticsTracker() {
        // Each call builds a new Tracker; callers that want one tracker should keep the returned
        // instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Hits are queued locally and dispatched every 30 seconds.
        analytics.setLocalDispatchPeriod(30);
        return analytics.newTracker(ANALYTICS_ID);
    }

}
