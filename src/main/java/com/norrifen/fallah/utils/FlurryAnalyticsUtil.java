package com.norrifen.fallah.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.norrifen.fallah.R;

/**
 * Flurry session wrapper kept as a lazily created singleton; it is not synchronized.
 */
public class FlurryAnalyticsUtil {

	private Context mContext;
	private static FlurryAnalyticsUtil instance;
	private static String flurryKey;
	private static final boolean DEBUG = true;

	/** To acquire the singleton instance instead of creating one. */
	public static FlurryAnalyticsUtil getInstance(Context context) {
		// Only the first caller's context is kept; later contexts are ignored.
		if (instance == null) {
			instance = new FlurryAnalyticsUtil(context);
		}
		return instance;
	}

	private FlurryAnalyticsUtil() {

	}

	// Accessible only through getInstance().
	private FlurryAnalyticsUtil(Context context) {
		mContext = context;
		// The key is static, so every instance shares the one read here.
		flurryKey = context.getString(R.string.flurry_analytics_key);
		FlurryAgent.setLogEnabled(DEBUG);
	}

	/** Send initiate session with provided context. */
	public void start(){
		// Every start should be matched by stop on the same context.
		FlurryAgent.onStartSession(mContext, flurryKey);
	}

	/** End the session of provided context. */
	public void stop(){
		FlurryAgent.onEndSession(mContext);
	}

	public void sendEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
	}
}
