/*
 * Reads each distinct non-empty number from the grouped recent view and builds one IN selection
 * over the phone number column. It queries the device contacts with that selection and writes each
 * matching contact's name and thumbnail back to every recent row with that number.
 */
package com.norrifen.fallah.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.norrifen.fallah.content.ContactsQuery;
import com.norrifen.fallah.content.FallahContract;

public class RecentUpdater {

	// Refreshes the cached contact name and photo of the recent calls in the background
	public static void updateHistory(final Context context){
		// The thread is started and not joined, so callers get no signal when the update ends.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
                final Cursor cursor = context.getContentResolver().query(FallahContract.Recent.GROUPED_CONTENT_URI,
                        new String[] {FallahContract.Recent.CONTACT_NUMBER},
                        "contact_number <> \"\"",
                        null, null);
                
                if (cursor != null && cursor.moveToFirst()) {
                    final StringBuilder dataBuilder = new StringBuilder();
                    dataBuilder.append( Phone.NUMBER ).append(" in (");
                    do {
                    	// sqlEscapeString wraps each number in single quotes and doubles any inner
                    	// quotes, so numbers 123 and 456 give Phone.NUMBER in ('123','456').
                    	dataBuilder.append(DatabaseUtils.sqlEscapeString(cursor.getString(0)));
                    	dataBuilder.append(',');
                    }while(cursor.moveToNext());
                    // Drops the comma after the last number. The loop ran at least once, so that
                    // comma is always there.
                    dataBuilder.deleteCharAt(dataBuilder.length()-1);
                    dataBuilder.append(")");
                  
               
                    final Cursor contactsCursor = context.getContentResolver().query(ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
                    		dataBuilder.toString(),
                            null, null);
                    
                    if(contactsCursor!=null && contactsCursor.moveToFirst()){
                    	do{	
                    		String number = contactsCursor.getString(ContactsQuery._PHONE_NUMBER);
                    		 ContentValues values = new ContentValues(3);
                    		 values.put(FallahContract.Recent.CACHED_CONTACT_NAME, contactsCursor.getString(ContactsQuery._DISPLAY_NAME));
                    		 values.put(FallahContract.Recent.CACHED_PHOTO_ID, contactsCursor.getString(ContactsQuery._PHOTO_THUMBNAIL_DATA));
                        	 // Matching is by exact number text, and if several contacts share a
                        	 // number, the last row read wins.
                        	 context.getContentResolver().update(FallahContract.Recent.CONTENT_URI, values, "contact_number= ?", new String[] {number});
                    	}while(contactsCursor.moveToNext());
                    }
                    if (contactsCursor != null)
                    	contactsCursor.close();
               }
               if (cursor != null)
                   cursor.close();
			}
		}).start();
	}
}
