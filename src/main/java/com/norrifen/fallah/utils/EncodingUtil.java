package com.norrifen.fallah.utils;

import android.util.Base64;

public class EncodingUtil {

	/**
	 * Base64 of the UTF-8 bytes on one line, as an HTTP Basic authorization value needs.
	 */
	public static String base64Encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not reached.
			throw new IllegalStateException(e);
		}
	}
}
