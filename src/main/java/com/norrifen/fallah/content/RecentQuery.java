/*
 * Describes the query over recent-call rows: the URI, no selection, newest row ID first, and six
 * columns whose positions the index constants give. The columns are those written by
 * Recent.addRecent.
 */
package com.norrifen.fallah.content;

import android.net.Uri;

import com.norrifen.fallah.content.FallahContract.Recent;

public interface RecentQuery {

	final static int QUERY_ID = 2;

	static final Uri CONTENT_URI = Recent.CONTENT_URI;

	final static String SELECTION = null;

	final static String SORT_ORDER = Recent._ID + " DESC";

	final static String[] PROJECTION = { Recent._ID,
			Recent.CONTACT_NUMBER, Recent.CACHED_CONTACT_NAME,
			Recent.CALL_DATE, Recent.CACHED_PHOTO_ID,
			Recent.CONTACT_TYPE, };

	/**
	 * The row ID column, at position 0 of PROJECTION like the other constants follow array order.
	 */
	final static int _CALL_ID = 0;

	final static int _NUMBER = 1;

	final static int _CACHED_NAME = 2;

	final static int _CALL_DATE = 3;

	final static int _CACHED_PHOTO_ID = 4;

	final static int _TYPE = 5;

}
