/*
 * Defines the authority, URIs, column names and MIME types of the app's provider, and gives
 * helpers that read and write it through a ContentResolver. Recent keeps one row per phone number
 * and removes rows older than four months whenever a call is added. FallahContacts stores numbers
 * with sync and type flags and reads them back through FallahContactsQuery. News records the IDs
 * of liked posts.
 */
package com.norrifen.fallah.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.norrifen.fallah.models.FallahContact;
import com.norrifen.fallah.models.RecentCall;

import java.util.ArrayList;
import java.util.Calendar;

public final class FallahContract {

	public static final String AUTHORITY = "com.norrifen.fallah";

	/**
	 * Every table URI appends its match path to this base, and the provider registers the same
	 * paths under the authority it is given.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static class Recent implements BaseColumns {

		public static final String MATCH_RECENT = "recent";

		/**
		 * See {@link android.provider.CallLog.Calls#CACHED_MATCHED_NUMBER}.
		 */
		public static final String CONTACT_NUMBER = "contact_number";

		/**
		 * See {@link android.provider.CallLog.Calls#CACHED_NAME}.
		 */
		public static final String CACHED_CONTACT_NAME = "cached_contact_name";

		/**
		 * See {@link android.provider.CallLog.Calls#DATE}.
		 */
		public static final String CALL_DATE = "date";

		public static final String CACHED_PHOTO_ID = "cached_photo_id";

		/** Either {@link #TYPE_NORMAL} or {@link #TYPE_FALLAH}. */
		public static final String CONTACT_TYPE = "contact_type";

		/**
		 * Passed by the provider as the GROUP BY column for grouped recent queries, so those
		 * return one row per number.
		 */
		public static final String GROUP_BY_NUMBER = CONTACT_NUMBER;

		public static final String MATCH_RECENT_GROUP = "recent_group";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(
				FallahContract.CONTENT_URI, MATCH_RECENT);

		public final static Uri GROUPED_CONTENT_URI = Uri.withAppendedPath(
				FallahContract.CONTENT_URI, MATCH_RECENT_GROUP);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/recent";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/recent";

		public static final String DEFAULT_SORT_ORDER = CALL_DATE + " DESC";

		public final static int TYPE_NORMAL = 0;

		public final static int TYPE_FALLAH = 1;

		/**
		 * Deleting the number's earlier rows before the insert keeps at most one row per number,
		 * holding the newest call. Pruning runs after the insert, so a call four or more months
		 * old is inserted and then removed right away.
		 */
		public static Uri addRecent(Context context, RecentCall recentCall) {
			ContentResolver crResolver = context.getContentResolver();
			crResolver.delete(CONTENT_URI, CONTACT_NUMBER + "=?",
					new String[] { String.valueOf(recentCall.getSimpleContact()
							.getPhoneNumber()) });
			ContentValues values = new ContentValues(5);
			values.put(CONTACT_NUMBER, recentCall.getSimpleContact()
					.getPhoneNumber());
			values.put(CACHED_CONTACT_NAME, recentCall.getSimpleContact()
					.getName());
			values.put(CALL_DATE, recentCall.getDate());
			values.put(CACHED_PHOTO_ID, recentCall.getSimpleContact()
					.getPhotoUri());
			values.put(CONTACT_TYPE, recentCall.getSimpleContact()
					.getContactType());
			Uri uri = crResolver.insert(CONTENT_URI, values);
			removeExpiredEntries(context);
			return uri;
		}

		/**
		 * The cutoff is four calendar months before now, at the current time of day. A call at
		 * that exact millisecond is also removed, since the test is less than or equal.
		 */
		private static void removeExpiredEntries(Context context) {
			ContentResolver resolver = context.getContentResolver();

			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -4);
			// Compares the date column as a number against epoch milliseconds, so dates must be
			// stored in milliseconds.
			String selection = CALL_DATE + "<=" + c.getTimeInMillis();
			resolver.delete(CONTENT_URI, selection, null);

		}

	}

	public static class FallahContacts implements BaseColumns {

		public static final String MATCH_FALLAH_CONTACTS = "fallah_contacts";

		/**
		 * See {@link android.provider.CallLog.Calls#CACHED_MATCHED_NUMBER}.
		 */
		public static final String CONTACT_NUMBER = "contact_number";

		public static final String SYNC_STATUS = "sync_status";

		public final static int STATUS_NOT_SYNCED = 0;

		public final static int STATUS_SYNCED = 1;

		public static final String CONTACT_STATUS = "status";

		/**
		 * These values go in CONTACT_STATUS, while the STATUS_ values go in SYNC_STATUS.
		 */
		public final static int TYPE_NORMAL = 0;
		
		public final static int TYPE_FALLAH = 1;

		public static final String GROUP_BY_NUMBER = CONTACT_NUMBER;

		public static final String MATCH_FALLAH_CONTACTS_GROUP = "fallah_contacts_group";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(
				FallahContract.CONTENT_URI, MATCH_FALLAH_CONTACTS);

		public final static Uri GROUPED_CONTENT_URI = Uri.withAppendedPath(
				FallahContract.CONTENT_URI, MATCH_FALLAH_CONTACTS_GROUP);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/fallah_contacts";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/fallah_contacts";

		/**
		 * Recent._ID and this table's _ID are the same BaseColumns name, so rows come back newest
		 * ID first.
		 */
		public static final String DEFAULT_SORT_ORDER = Recent._ID + " DESC";

		/**
		 * Unlike addRecent, it does not remove earlier rows with the same number, so repeated
		 * calls can store duplicates.
		 */
		public static Uri addFallahContact(Context context, String number,
				boolean isSynced, boolean isFallah) {
			ContentResolver crResolver = context.getContentResolver();
			ContentValues values = new ContentValues(3);
			values.put(CONTACT_NUMBER, number);
			values.put(SYNC_STATUS, isSynced ? STATUS_SYNCED : STATUS_NOT_SYNCED);
			values.put(CONTACT_STATUS, isFallah ? TYPE_FALLAH : TYPE_NORMAL);
			return crResolver.insert(CONTENT_URI, values);
		}

		/**
		 * Reads every row with no selection and builds one model per row from the index constants.
		 * A null or empty cursor gives an empty list.
		 */
		public static ArrayList<FallahContact> readFallahContacts(
				Context context) {
			ContentResolver resolver = context.getContentResolver();
			ArrayList<FallahContact> fallahContacts = new ArrayList<FallahContact>();
			Cursor cursor = resolver.query(FallahContactsQuery.CONTENT_URI,
					FallahContactsQuery.PROJECTION,
					FallahContactsQuery.SELECTION, null,
					FallahContactsQuery.SORT_ORDER);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					FallahContact fallahContact = new FallahContact();
					int id = cursor.getInt(FallahContactsQuery._ID);
					boolean fallah = cursor
							.getInt(FallahContactsQuery._CONTACT_STATUS) == TYPE_FALLAH;
					fallahContact.set_id(id);
					fallahContact.setFallah(fallah);
					boolean synced = cursor
							.getInt(FallahContactsQuery._SYNC_STATUS) == STATUS_SYNCED;
					fallahContact.setSynced(synced);
					String number = cursor.getString(FallahContactsQuery._PHONE_NUMBER);
					fallahContact.setNumber(number);
					fallahContacts.add(fallahContact);
				} while (cursor.moveToNext());
			}
			// Closes the cursor on every path that got one, including when it had no rows.
			if (cursor != null) {
				cursor.close();
			}
			return fallahContacts;
		}

		/**
		 * The selection becomes "status=1", so only numbers flagged as TYPE_FALLAH are returned,
		 * in the default order.
		 */
		public static ArrayList<String> readFallahContactsNumbers(
				Context context) {
			ContentResolver resolver = context.getContentResolver();
			ArrayList<String> fallahContacts = new ArrayList<String>();
			Cursor cursor = resolver.query(FallahContactsQuery.CONTENT_URI,
					FallahContactsQuery.PROJECTION, CONTACT_STATUS + "="
							+ TYPE_FALLAH, null, FallahContactsQuery.SORT_ORDER);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					String fallahPhoneNumber = cursor
							.getString(FallahContactsQuery._PHONE_NUMBER);
					Log.d("Tester3", "fallah:" + fallahPhoneNumber);
					fallahContacts.add(fallahPhoneNumber);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			return fallahContacts;
		}

	}

	/**
	 * Each row records the ID of one liked post.
	 */
	public static final class News implements BaseColumns {

		public static final String MATCH_NEWS = "news";

		public static final String NEWS_ID = "news_id";

		public static final String MATCH_NEWS_GROUP = "news_group";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				FallahContract.CONTENT_URI, MATCH_NEWS);

		public static final Uri GROUPED_CONTENT_URI = Uri.withAppendedPath(
				FallahContract.CONTENT_URI, MATCH_NEWS_GROUP);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/news";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/news";

		/**
		 * Inserts without checking for an existing row, so callers that want at most one row per
		 * post should call isAlreadyLikedPost first.
		 */
		public static Uri addLike(Context context, String id) {
			ContentResolver crResolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(NEWS_ID, id);
			return crResolver.insert(CONTENT_URI, values);
		}

		/**
		 * Only the row count is read; a null cursor counts as not liked.
		 */
		public static boolean isAlreadyLikedPost(Context context, String postId) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(CONTENT_URI, NewsQuery.PROJECTION,
					NEWS_ID + "=?", new String[] { postId }, null);
			boolean liked = (cursor != null && cursor.getCount() > 0);
			if (cursor != null) {
				cursor.close();
			}
			return liked;

		}

		/**
		 * Deletes every row for the post ID and returns true if at least one row went.
		 */
		public static boolean removeLike(Context context, String postId) {
			ContentResolver resolver = context.getContentResolver();
			int deletedRows = resolver.delete(CONTENT_URI,
					NEWS_ID + "=?", new String[] { postId });
			return deletedRows > 0;
		}

	}

}
