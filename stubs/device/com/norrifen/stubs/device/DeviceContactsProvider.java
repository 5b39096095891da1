/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the
 * Robolectric host doesn't have: the phone numbers of the address book in an in-memory SQLite
 * table, served through Phone.CONTENT_URI and Phone.CONTENT_FILTER_URI/<number>, so the app's own
 * projections, selections and sort orders run as SQL. Runs and tests register it and fill it.
 */
package com.norrifen.stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Arrays;

public class DeviceContactsProvider extends ContentProvider {

    private static final String DIGITS = "replace(replace(replace(replace(data1, ' ', ''), '-', ''), '+', ''), '(', '')";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
                + " photo_thumb_uri TEXT, data1 TEXT, in_visible_group INTEGER DEFAULT 1, sort_key TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (path.startsWith(Phone.CONTENT_FILTER_URI.getPath() + "/")) {
            // the numbers that hold the given digits, as the platform's number filter finds them
            String digits = uri.getLastPathSegment().replaceAll("[^0-9]", "");
            // A name or other filter without digits gives LIKE '%%' and so every row, while the
            // platform's filter matches names too.
            String filter = DIGITS + " LIKE ?";
            selection = selection == null ? filter : "(" + selection + ") AND " + filter;
            selectionArgs = append(selectionArgs, "%" + digits + "%");
        } else if (!path.equals(Phone.CONTENT_URI.getPath())) {
            return null;
        }
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String[] append(String[] args, String arg) {
        String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = arg;
        return all;
    }

    /** A new number of a contact; its lookup key and sort key follow from the name when not given. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(Phone.DISPLAY_NAME_PRIMARY);
        if (!values.containsKey(Phone.LOOKUP_KEY)) {
            values.put(Phone.LOOKUP_KEY, "lookup-" + name);
        }
        if (!values.containsKey(Phone.SORT_KEY_PRIMARY)) {
            values.put(Phone.SORT_KEY_PRIMARY, name);
        }
        long id = db.insert("phones", null, values);
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        return ContentUris.withAppendedId(Phone.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI is ignored, so only the selection picks rows, unlike the platform's item URIs.
        int count = db.update("phones", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("phones", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }
}
