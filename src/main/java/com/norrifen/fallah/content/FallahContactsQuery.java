/*
 * Describes the query that reads this app's own contact table: its URI, no selection, its default
 * sort order, and four columns. Each index constant gives one column's position.
 */
package com.norrifen.fallah.content;

import android.net.Uri;

public class FallahContactsQuery {

	public static int QUERY_ID = 4;

	public static Uri CONTENT_URI = FallahContract.FallahContacts.CONTENT_URI;

	public static String SELECTION = null;

	public static String SORT_ORDER = FallahContract.FallahContacts.DEFAULT_SORT_ORDER;

	public static String[] PROJECTION = { FallahContract.FallahContacts._ID,
			FallahContract.FallahContacts.CONTACT_NUMBER,
			FallahContract.FallahContacts.SYNC_STATUS,
			FallahContract.FallahContacts.CONTACT_STATUS };

	/**
	 * Positions within PROJECTION, in the same order as the array.
	 */
	public static int _ID = 0;

	public static int _PHONE_NUMBER = 1;

	public static int _SYNC_STATUS = 2;

	public static int _CONTACT_STATUS = 3;

}
