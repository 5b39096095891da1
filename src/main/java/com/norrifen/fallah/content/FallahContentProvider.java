/*
 * Content provider that routes recent-call, liked-news and contact-table URIs to one helper per
 * table. The URI matcher is built in attachInfo, before onCreate opens the database and creates
 * the three helpers on a single shared database handle. Each of query, getType, insert, delete and
 * update matches the URI and passes the call through unchanged. Grouped URIs are handled only by
 * query and getType. Unknown URIs give null or 0.
 */
package com.norrifen.fallah.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norrifen.fallah.R;
import com.norrifen.fallah.content.helpers.FallahContactsProviderHelper;
import com.norrifen.fallah.content.helpers.NewsProviderHelper;
import com.norrifen.fallah.content.helpers.RecentProviderHelper;
import com.norrifen.fallah.db.DBUtils;

public class FallahContentProvider extends ContentProvider {
	private static final String TAG = "FallahContentProvider";

	private static final int MATCH_RECENT = 1;
	private static final int MATCH_RECENT_GROUP = 2;

	private static final int MATCH_NEWS = 3;
	private static final int MATCH_NEWS_GROUP = 4;

	private static final int MATCH_FALLAH_CONTACTS = 5;
	private static final int MATCH_FALLAH_CONTACTS_GROUP = 6;

	private DBUtils dbUtils;

	private UriMatcher mUriMatcher;
	private String mAuthority;

	private RecentProviderHelper mRecentProviderHelper;

	private NewsProviderHelper mNewsProviderHelper;

	private FallahContactsProviderHelper mFallahContactsProviderHelper;

	/**
	 * Registers the routes and only then calls super.attachInfo, because the platform runs
	 * onCreate from there and the matcher must already exist.
	 */
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		Log.d(TAG, "attachInfo()");
		mAuthority = info.authority;
		// Any URI not added below matches NO_MATCH and falls to each switch's default branch.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(mAuthority, FallahContract.Recent.MATCH_RECENT, MATCH_RECENT);
		mUriMatcher.addURI(mAuthority, FallahContract.Recent.MATCH_RECENT_GROUP, MATCH_RECENT_GROUP);

		mUriMatcher.addURI(mAuthority, FallahContract.News.MATCH_NEWS, MATCH_NEWS);
		mUriMatcher.addURI(mAuthority, FallahContract.News.MATCH_NEWS_GROUP, MATCH_NEWS_GROUP);

		mUriMatcher.addURI(mAuthority, FallahContract.FallahContacts.MATCH_FALLAH_CONTACTS,
				MATCH_FALLAH_CONTACTS);
		mUriMatcher.addURI(mAuthority, FallahContract.FallahContacts.MATCH_FALLAH_CONTACTS_GROUP,
				MATCH_FALLAH_CONTACTS_GROUP);

		super.attachInfo(context, info);
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "onCreate()");
		boolean result = true;
		Context context = getContext();
		// The database name on the device and its name in assets both come from string resources.
		dbUtils = new DBUtils(context, context.getString(R.string.fallah_db_device),
				context.getString(R.string.fallah_db_assets));
		try {
			// The database must open before the helpers are built, since each takes the handle
			// from getDatabase; any failure here makes onCreate return false.
			dbUtils.openDataBase();
			mRecentProviderHelper = new RecentProviderHelper(getContext(),
					dbUtils.getDatabase());

			mNewsProviderHelper = new NewsProviderHelper(getContext(),
					dbUtils.getDatabase());

			mFallahContactsProviderHelper = new FallahContactsProviderHelper(
					getContext(), dbUtils.getDatabase());
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Only the grouped recent URI passes a GROUP BY column, the contact number; every other route,
	 * grouped news and contact URIs included, passes null. Exceptions thrown by a helper are
	 * logged with the URI path, and the method then returns null as it does for an unknown URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		try {
			switch (mUriMatcher.match(uri)) {
			case MATCH_RECENT:
				return mRecentProviderHelper.query(uri, projection, selection,
						selectionArgs, sortOrder, null);
			case MATCH_RECENT_GROUP:
				return mRecentProviderHelper.query(uri, projection, selection,
						selectionArgs, sortOrder,
						FallahContract.Recent.GROUP_BY_NUMBER);
			case MATCH_NEWS:
				return mNewsProviderHelper.query(uri, projection, selection,
						selectionArgs, sortOrder, null);
			case MATCH_NEWS_GROUP:
				return mNewsProviderHelper.query(uri, projection, selection,
						selectionArgs, sortOrder, null);
			case MATCH_FALLAH_CONTACTS:
				return mFallahContactsProviderHelper.query(uri, projection,
						selection, selectionArgs, sortOrder, null);
			case MATCH_FALLAH_CONTACTS_GROUP:
				return mFallahContactsProviderHelper.query(uri, projection,
						selection, selectionArgs, sortOrder, null);
			default:
				break;
			}

		} catch (Exception ex) {
			Log.e(TAG, uri.getPath(), ex);
		}

		return null;
	}

	/**
	 * Grouped and plain URIs of a table return the same directory type.
	 */
	@Override
	public String getType(Uri uri) {
		String mimeType;
		switch (mUriMatcher.match(uri)) {
		case MATCH_RECENT:
			mimeType = FallahContract.Recent.CONTENT_TYPE;
			break;

		case MATCH_RECENT_GROUP:
			mimeType = FallahContract.Recent.CONTENT_TYPE;
			break;

		case MATCH_NEWS:
			mimeType = FallahContract.News.CONTENT_TYPE;
			break;

		case MATCH_NEWS_GROUP:
			mimeType = FallahContract.News.CONTENT_TYPE;
			break;

		case MATCH_FALLAH_CONTACTS:
			mimeType = FallahContract.FallahContacts.CONTENT_TYPE;
			break;
		case MATCH_FALLAH_CONTACTS_GROUP:
			mimeType = FallahContract.FallahContacts.CONTENT_TYPE;
			break;

		default:
			mimeType = null;
			break;
		}

		return mimeType;
	}

	/**
	 * Only the three plain table URIs accept inserts; grouped or unknown URIs return null without
	 * touching the database.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		int match = mUriMatcher.match(uri);
		Log.d("Fallah1", "insert:" + uri.toString() + " match:" + match);
		switch (match) {
		case MATCH_RECENT:
			resultUri = mRecentProviderHelper.insert(uri, values);
			break;
		case MATCH_NEWS:
			resultUri = mNewsProviderHelper.insert(uri, values);
			break;
		case MATCH_FALLAH_CONTACTS:
			resultUri = mFallahContactsProviderHelper.insert(uri, values);
			break;
		default:
			break;
		}
		return resultUri;
	}

	/**
	 * Deleting through a grouped or unknown URI reports 0 rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount = 0;
		switch (mUriMatcher.match(uri)) {
		case MATCH_RECENT:
			deleteCount = mRecentProviderHelper.delete(uri, selection,
					selectionArgs);
			break;
		case MATCH_NEWS:
			deleteCount = mNewsProviderHelper.delete(uri, selection,
					selectionArgs);
			break;
		case MATCH_FALLAH_CONTACTS:
			deleteCount = mFallahContactsProviderHelper.delete(uri, selection,
					selectionArgs);
			break;
		default:
			break;
		}
		return deleteCount;
	}

	/**
	 * Updating through a grouped or unknown URI reports 0 rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updateCount = 0;
		switch (mUriMatcher.match(uri)) {
		case MATCH_RECENT:
			updateCount = mRecentProviderHelper.update(uri, values, selection,
					selectionArgs);
			break;
		case MATCH_NEWS:
			updateCount = mNewsProviderHelper.update(uri, values, selection,
					selectionArgs);
			break;
		case MATCH_FALLAH_CONTACTS:
			updateCount = mFallahContactsProviderHelper.update(uri, values,
					selection, selectionArgs);
			break;
		default:
			break;
		}
		return updateCount;
	}

}
