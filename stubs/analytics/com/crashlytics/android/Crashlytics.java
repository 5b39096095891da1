/*
 * Stand-in for Crashlytics crash reporting: logs its start, reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    /**
     * This only logs. Crashlytics installs its crash handler here.
     */
    public static void start(Context context) {
        Log.d("CrashlyticsStandIn", "start " + context.getClass().getSimpleName());
    }
}
