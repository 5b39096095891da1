/*
 * Describes a query over the platform phone-number table: the content and filter URIs, a selection
 * that keeps visible rows with a non-empty display name, a sort order, and a projection. The
 * projection's column positions are matched by the index constants. Version checks choose between
 * newer and older column names for the name, the sort key and the fourth column.
 */
package com.norrifen.fallah.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.norrifen.fallah.utils.Utils;

public interface ContactsQuery {

	final int QUERY_ID = 1;

	@SuppressLint("InlinedApi")
	static final Uri CONTENT_URI = Phone.CONTENT_URI;

	static final Uri FILTER_URI = Phone.CONTENT_FILTER_URI;

	@SuppressLint("InlinedApi")
	static final String SELECTION = buildSelection();
	@SuppressLint("InlinedApi")
	static final String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
			: Contacts.DISPLAY_NAME;

	@SuppressLint("InlinedApi")
	static final String[] PROJECTION = buildProjection();

	/**
	 * Positions in PROJECTION, so reordering the array built by buildProjection means changing
	 * these to match.
	 */
	final int _ID = 0;
	final int _LOOKUP_KEY = 1;
	final int _DISPLAY_NAME = 2;
	/**
	 * Before Honeycomb this position holds the contact ID rather than a thumbnail URI, so readers
	 * must check the version before treating it as a URI.
	 */
	final int _PHOTO_THUMBNAIL_DATA = 3;
	final int _PHONE_NUMBER = 4;

	private static String[] buildProjection() {
		return new String[] {
				Phone._ID,
				Phone.LOOKUP_KEY,
				Utils.hasHoneycomb() ? Phone.DISPLAY_NAME_PRIMARY
						: Phone.DISPLAY_NAME,
				Utils.hasHoneycomb() ? Phone.PHOTO_THUMBNAIL_URI
						: Phone.CONTACT_ID, Phone.NUMBER, };
	}

	private static String buildSelection() {

		String primary;
		if (Utils.hasHoneycomb()) {
			primary = Phone.DISPLAY_NAME_PRIMARY;
		} else {
			primary = Contacts.DISPLAY_NAME;
		}

		// Builds "<name column><>'' AND <visible group column>=1", which drops rows whose name is
		// empty and rows outside visible groups.
		return primary + "<>''" + " AND " + Contacts.IN_VISIBLE_GROUP + "=1";

	}
}
