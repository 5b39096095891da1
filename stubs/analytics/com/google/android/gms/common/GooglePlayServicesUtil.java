/*
 * Stand-in for Google Play services' availability check: logs each call and reports the services
 * as present.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {

    private static final String TAG = "PlayServicesStandIn";

    public static int isGooglePlayServicesAvailable(Context context) {
        Log.d(TAG, "isGooglePlayServicesAvailable");
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false here; the library answers true for recoverable codes such as a missing service.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        Log.d(TAG, "isUserRecoverableError " + errorCode);
        return false;
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        Log.d(TAG, "showErrorDialogFragment " + errorCode + " " + requestCode);
        return false;
    }

    public static String getErrorString(int errorCode) {
        return "error " + errorCode;
    }
}
