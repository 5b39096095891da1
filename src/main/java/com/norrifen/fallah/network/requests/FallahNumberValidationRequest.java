package com.norrifen.fallah.network.requests;

import android.content.Context;
import android.util.Log;

import com.norrifen.fallah.network.IonAbstractRequest;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.Utils;

/**
 * Checks a phone number, sending the device UDID and the user token as headers
 * 
 * @parameter number
 * 
 */
public class FallahNumberValidationRequest extends IonAbstractRequest<String> {

	/**
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public FallahNumberValidationRequest(Context context, String phoneNumber) {
		// String.class makes the callback receive the raw response body, not parsed.
		super(context, String.class);

		setUrl("https://portal.example/portalu/fallah/api/v1/check");
		
		addHeader("UDID", Utils.getDeviceUUID(getContext()));
		Log.d("udid", Utils.getDeviceUUID(context));
		
		// The token is read once here, so a token stored later is not used by this instance.
		addHeader("Authorization", "Bearer " + SharedPrefManager.getInstance(context).getString(Constants.PREF_USER_TOKEN));
		
		// Sent as a body field by post() and as a query field by get().
		addParameter("number", phoneNumber);
	}

}
