package com.norrifen.fallah.network.requests;

import android.content.Context;

import com.norrifen.fallah.network.IonAbstractRequest;
import com.norrifen.fallah.utils.EncodingUtil;

/**
 * Requests an access token with client credentials
 * 
 * @headers Basic authorization header
 * @parameter ?grant_type=client_credentials
 */
public class UserTokenRequest extends IonAbstractRequest<String> {


	/**
	 * 
	 * @param context
	 */
	public UserTokenRequest(Context context) {
		super(context, String.class);

		// grant_type is part of the URL itself, not added through addParameter.
		setUrl("https://portal.example/portalu/AuthServer/oauth/token?grant_type=client_credentials");
		String credentials = "CLIENT_ID:CLIENT_SECRET";
		// Basic scheme: client id and secret joined by ':' and Base64-encoded.
		String code = EncodingUtil.base64Encode(credentials);
		addHeader("Authorization", "Basic " + code);
	}

}
