package com.norrifen.fallah.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.norrifen.fallah.R;

/**
 * Class responsible to manage the available of play services
 * 
 */
public class GPlayServicesUtil {

	public static final int REQUEST_CODE = 10001;

	/**
	 * Check device for Play Services APK.
	 * 
	 * @param activity
	 * @return true if Play Services are available, otherwise shows an error and returns false.
	 */
	public static boolean isAvailable(final Activity activity) {
		// A missing or outdated Play Services install gives false. A recoverable error shows the
		// platform dialog with REQUEST_CODE for the activity result; any other error shows a plain
		// dialog.
		boolean result = true;
		int result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (result_code != ConnectionResult.SUCCESS) {
			result = false;
			boolean isRecoverable = GooglePlayServicesUtil.isUserRecoverableError(result_code);
			if (isRecoverable) {
				GooglePlayServicesUtil.showErrorDialogFragment(result_code, activity, REQUEST_CODE);
			} else {
				String error = GooglePlayServicesUtil.getErrorString(result_code);
				DialogsManager.showDialog(activity, activity.getString(R.string.error), error,
						android.R.drawable.ic_dialog_alert);
			}
		}
		return result;
	}
}
