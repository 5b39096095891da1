/*
 * Binds the shared query, insert, update and delete operations to the news table and adds nothing
 * else.
 */
package com.norrifen.fallah.content.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NewsProviderHelper extends ProviderHelper{

	public NewsProviderHelper(Context context, SQLiteDatabase db) {
		super(context, db, "news");
	}
}
