/*
 * Runs query, insert, update and delete against one fixed table of an open database and ties each
 * call to a content URI. Queries register that URI for change notification, and each write
 * notifies it so cursors watching it can reload. Subclasses only choose the table name.
 */
package com.norrifen.fallah.content.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ProviderHelper {
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private String mTableName;
	private String TAG = "ProviderHelper";
	
	public ProviderHelper(Context context, SQLiteDatabase db, String table) {
		mDatabase = db;
		mTableName = table;
		mContext = context;
	}
	
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder,String groupBy) {
		Cursor c = null;
		try {
			// Arguments follow SQLiteDatabase.query order, so groupBy goes before having, which is
			// always null here.
			c = mDatabase.query(mTableName,projection, selection, selectionArgs,groupBy, null, sortOrder);
			c.setNotificationUri(mContext.getContentResolver(), uri);
			
		} catch (Exception e) {
			Log.e(TAG, mTableName, e);
			c = null;
		}
		return c;
	}
	
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert returns -1, which is appended to the URI as the id.
		long id = mDatabase.insert(mTableName, null, values);
		Uri u = ContentUris.withAppendedId(uri, id);
		mContext.getContentResolver().notifyChange(uri, null);
		return u;
	}
	
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mDatabase.delete(mTableName, selection, selectionArgs);
		mContext.getContentResolver().notifyChange(uri, null);
		return n;
	}
	
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mDatabase.update(mTableName, values, selection, selectionArgs);
		mContext.getContentResolver().notifyChange(uri, null);
		return n;
	}
}
