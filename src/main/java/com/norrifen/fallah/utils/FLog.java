package com.norrifen.fallah.utils;

/**
 * Thin wrapper over android.util.Log. Calls without a tag use "Fallah".
 */
public class FLog {
	/**
	 * This flag is never checked here; every call logs no matter its value.
	 */
	static final boolean LOG = true;
	/** Default tag */
	public static final String TAG = "Fallah";

	/** Overload debug log method */
	public static void d(String msg) {
		d(TAG, msg);
	}

	/**
	 * Calling function of Android Log class for debugging.
	 * 
	 * @param tag
	 *            : Class
	 * @param msg
	 *            : Message to write
	 */
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/** Overloaded verbose log method */
	public static void v(String msg) {
		v(TAG, msg);
	}

	/**
	 * Calling function of Android Log class for verbose.
	 * 
	 * @param tag
	 *            : Class
	 * @param msg
	 *            : Message to write
	 */
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);

	}

	/** Overloaded error log method */
	public static void e(String msg) {
		// With one String this uses the default tag; with two Strings the first is the tag, not
		// part of the message.
		e(TAG, msg);
	}

	/**
	 * Calling function of Android Log class for error.
	 * 
	 * @param tag
	 *            : Class
	 * @param msg
	 *            : Message to write
	 */
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);

	}

	/** Overloaded error log method */
	public static void e(String msg, Exception e) {
		// The exception's stack trace is logged along with the message.
		e(TAG, msg, e);
	}

	/**
	 * Calling function of Android Log class for error.
	 * 
	 * @param tag
	 *            : Class
	 * @param msg
	 *            : Message to write
	 * @param e
	 *            : Exception if any occurred
	 */
	public static void e(String tag, String msg, Exception e) {
		// The stack trace is written after the message.
		android.util.Log.e(tag, msg, e);
	}
	
	/**
	 * Calling function of Android Log class for info.
	 * 
	 * @param tag
	 *            : Class
	 * @param msg
	 *            : Message to write
	 */
	public static void i(String tag, String msg) {
		// There is no i overload without a tag, so callers always pass one.
		android.util.Log.i(tag, msg);
	}
}
