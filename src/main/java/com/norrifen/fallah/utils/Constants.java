/*
 * Holds the app's shared compile-time values: service endpoints, preference and extra keys,
 * request and result codes, news type ids, language codes, sync broadcast actions and analytics
 * screen and event names. Classes refer to them as Constants.NAME or implement the interface, as
 * GAnalyticsUtil does, to use the names unqualified. Interface fields are implicitly public,
 * static and final, so each value is inlined into its callers at compile time, and changing one
 * requires recompiling every class that uses it.
 */
package com.norrifen.fallah.utils;

/**
 * Declared as an interface only to carry constants; it has no methods, so implementing it adds
 * nothing to a class but these names in scope.
 */
public interface Constants {
	static final boolean DEBUG = false;

	static final String URL_SEND_VERFICATION_SMS = "https://203.0.113.10:8310/SendSmsService/services/SendSms";

	/**
	 * The client-credentials grant type is already part of this query string, so callers must not
	 * append it again.
	 */
	static final String URL_OAUTH_TOKEN = "https://portal.telecom.example/portalu/AuthServer/oauth/token?grant_type=client_credentials";

	static final String ALLOW_SYNC 			= "ALLOW_SYNC";
	static final String ACTION_REFRESH 		= "ACTION_REFRESH";
	static final String ACTION_REFRESH_HIGH = "ACTION_REFRESH_HIGH";

	/**
	 * Ends with a slash so relative API paths can be appended directly, unlike the three absolute
	 * portal URLs below, which already carry their full path.
	 */
	static final String URL_BASE 			= "http://api.telecom.example/api/v1/";
	static final String URL_CHECK_USER 		= "https://portal.telecom.example/portalu/fallah/api/v1/check";
	static final String URL_SYNC_CONTACTS 	= "https://portal.telecom.example/portalu/fallah/api/v1/sync";
	static final String URL_SYNC_ACKNOWLEDGE= "https://portal.telecom.example/portalu/fallah/api/v1/ack";

	/* Request code & Result code */
	static final int RESULT_CODE_RESTART 	= 988;

	static final int RESULT_CODE_FINISH_ACTIVITY 	= 989;

	/**
	 * Request codes must not collide with other request codes used by the same activity, such as
	 * GPlayServicesUtil.REQUEST_CODE.
	 */
	static final int REQUEST_CODE_JOIN 			= 500;

	static final int REQUEST_CODE_SETTINGS 		= 501;

	/**
	 * Liked and unliked differ by only one, so a status must be compared exactly against these
	 * values, not by range.
	 */
	static final int NEWS_STATUS_CODE_LIKED 	= 201;

	static final int NEWS_STATUS_CODE_UNLIKED 	= 200;

	/** News types */
	static final int NEWS_TYPE_EVENTS 			= 0;

	/**
	 * News type ids run from 0 to 3 with no gaps.
	 */
	static final int NEWS_TYPE_DEALS 			= 1;

	static final int NEWS_TYPE_SPECIAL_CAMPAIGNS= 2;

	static final int NEWS_TYPE_STORIES 			= 3;

	static final String KEY_NEWS_RESPONSE 		= "KEY_NEWS_RESPONSE";

	static final String KEY_NEWS_POSITION 		= "KEY_NEWS_POSITION";

	static final String PREF_LANGUAGE 			= "PREF_LANGUAGE";

	static final String PREF_IS_FALLAH_USER 	= "PREF_IS_FALLAH_USER";

	static final String PREF_USER_TOKEN 		= "PREF_USER_TOKEN";

	/**
	 * Both are two-letter ISO 639-1 codes, the form java.util.Locale accepts.
	 */
	static final String LANG_ARABIC 			= "ar";

	static final String LANG_ENGLISH 			= "en";

	/** Settings constants */
	static final String SETTINGS_USER_PHONE 	= "SETTINGS_IS_USER_PHONE";

	/**
	 * SETTINGS_USER_PHONE above is stored under the key SETTINGS_IS_USER_PHONE, not its own name,
	 * so lookups must use the constant rather than a typed-out key.
	 */
	static final String SETTINGS_VERFICATION_CODE 		= "SETTINGS_VERFICATION_CODE";

	static final String SETTINGS_SHOW_VERFICATION 		= "SETTINGS_SHOW_VERFICATION";

	static final String SETTINGS_USER_SUBSCRIPTION_DATE	= "SETTINGS_USER_SUBSCRIPTION_DATE";

	/** Broadcast action contacts synchronization */
	static final String BROADCAST_ACTION_SYNC_START 	= "BROADCAST_ACTION_SYNC_START";

	static final String BROADCAST_ACTION_SYNC_FINISHED 	= "BROADCAST_ACTION_SYNC_FINISHED";

	/** Google Analytics constants */
	static final String GA_JOIN_ACTIVITY 			= "Intro page";

	/**
	 * In GAnalyticsUtil.sendScreenView, a string like these becomes the tracker's screen name.
	 */
	static final String GA_SETTINGS_SCREEN 			= "Fallah Page";

	static final String GA_CONTACT_SCREEN 			= "Contact List page";

	static final String GA_JOIN_NORRIFEN_SCREEN 		= "Join Norrifen page";

	static final String GA_NEWS_SCREEN 				= "Feeds page";

	static final String GA_VERIFICATION_SCREEN 		= "Verification page";

	static final String GA_VERIFYING_CONTACTS_SCREEN= "Verify Contact page";

	static final String GA_JOIN_FALLAH_SCREEN 		= "Join Fallah page";

	/**
	 * GAnalyticsUtil.sendEvent puts such a value in the event label under the fixed category
	 * ui_action and action button_press, so only the label tells these events apart.
	 */
	static final String GA_OPT_IN_EVENT 			= "OptIn Fallah event";

	static final String GA_JOIN_NORRIFEN_EVENT 		= "Join Norrifen event";

	static final String GA_JOIN_FALLAH_EVENT 		= "Join Fallah event";

	static final String GA_CHANGE_NUMBER_EVENT 		= "Change Number";

	static final String GA_CALL_EVENT 				= "Call event";

	static final String GA_SHARE_EVENT 				= "Share event";

	static final String GA_INVITE_EVENT 			= "Invite event";

	static final String GA_LIKE_EVENT 				= "Like event";

	static final String GA_RECENT_EVENT 			= "Recents event";

	static final String GA_CONTACTS_EVENT 			= "All Contacts event";

	static final String GA_FALLAH_NUMBERS_EVENT 	= "Fallah Numbers event";

	static final String GA_NEWS_ALL_FEEDS_EVENT 	= "All Feeds event";

	static final String GA_NEWS_TRENDING_EVENT 		= "Trending event";

	static final String GA_VERIFICATION_CLOSE_EVENT = "Close verification event";

	static final String GA_VERIFICATION_CODE_EVENT 	= "Verification code event";

	static final String GA_VERIFICATION_SUBMIT_EVENT= "Submit Verification event";

	/**
	 * This value ends in a trailing space, so it differs from the same text without one.
	 */
	static final String GA_CHANGE_LANGUAGE_EVENT 	= "Change Language event ";

	static final String GA_VERIFICATION_EVENT 		= "Verification event";
}
