/*
 * Table helper for fallah_contacts. Each insert prints the inserted contact number to standard
 * output, then goes through the shared insert, which also notifies observers.
 */
package com.norrifen.fallah.content.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norrifen.fallah.content.FallahContract;

public class FallahContactsProviderHelper extends ProviderHelper{

	public FallahContactsProviderHelper(Context context, SQLiteDatabase db) {
		super(context, db, "fallah_contacts");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		System.out.println("fallah_contact insert:"+values.getAsString(FallahContract.FallahContacts.CONTACT_NUMBER));
		return super.insert(uri, values);
	}
}
