/*
 * Builds the app's alert dialogs on a given activity. showAlert resolves string resources and
 * passes them to showDialog, which shows a single OK button that only dismisses. The retry dialog
 * sends a request again with the method it was first sent by.
 */
package com.norrifen.fallah.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norrifen.fallah.R;
import com.norrifen.fallah.network.AbstractRequest;

/**
 * The app's alert dialogs.
 */
public class DialogsManager {

	public static void showNoInternetConnection(Activity activity) {
		showAlert(activity, R.string.error, R.string.error_connection, android.R.drawable.ic_dialog_alert);
	}

	/**
	 * Retry sends the same request again with the given method; close only dismisses.
	 */
	public static void showRetryRequestDialog(Activity activity, final AbstractRequest<?> request,
			final AbstractRequest.RequestType type) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.error)
				.setMessage(R.string.connection_error)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(R.string.close, null)
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// GET is the fallback, so any type not named here is sent again as a GET.
						// Each send builds a fresh callback inside the request, so a retry never
						// reuses the failed one.
						switch (type) {
						case POST:
							request.post();
							break;
						case PUT:
							request.put();
							break;
						case DELETE:
							request.delete();
							break;
						default:
							request.get();
							break;
						}
					}
				}).show();
	}

	public static void showAlert(Activity activity, int title, int message, int icon) {
		// Both ids must be string resources, because getString throws for an id it cannot find.
		showDialog(activity, activity.getString(title), activity.getString(message), icon);
	}

	public static void showDialog(Activity activity, String title, String message, int icon) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setIcon(icon)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
