/*
 * Binds the shared table operations to the recent table and adds nothing else.
 */
package com.norrifen.fallah.content.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class RecentProviderHelper extends ProviderHelper{

	public RecentProviderHelper(Context context, SQLiteDatabase db) {
		super(context, db, "recent");
	}	
}
