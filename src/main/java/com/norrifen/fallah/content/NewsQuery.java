/*
 * Describes the query over liked-news rows: the URI, no selection, newest row ID first, and two
 * columns with their index constants.
 */
package com.norrifen.fallah.content;

import android.net.Uri;

public interface NewsQuery {

	final int QUERY_ID = 3;

	static final Uri CONTENT_URI = FallahContract.News.CONTENT_URI;

	final static String SELECTION = null;

	final static String SORT_ORDER = FallahContract.News._ID + " DESC";

	final static String[] PROJECTION = { FallahContract.News._ID,
			FallahContract.News.NEWS_ID };

	final static int _ID = 0;

	final static int _NEWS_ID = 1;

}
