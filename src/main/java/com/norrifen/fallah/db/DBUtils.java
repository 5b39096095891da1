/*
 * Makes sure a database file exists in the app's files directory, copying it from a bundled asset
 * the first time, and can then open and hold it. openDataBase must run before getDatabase or test,
 * which otherwise see no database. prepare does only the copy step. The copy is never redone while
 * the file exists.
 */
package com.norrifen.fallah.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBUtils {

	private static final String TAG = "DBUtils";
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private String dbName;
	private String assestName;

	public DBUtils(Context context,  String dbName,String assestName) {
		this.mContext = context;
		this.dbName = dbName;
		this.assestName =assestName;
	}

	/**
	 * Copies the asset only when the file is absent, then opens the file and keeps the handle for
	 * getDatabase and close.
	 */
	public SQLiteDatabase openDataBase() throws IOException {
		File db = new File(mContext.getFilesDir(), dbName);
		if (!db.exists()) {
			copyDataBase();
		} else {
			Log.i(TAG, "Database Found");
		}
		
		mDatabase = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Log.i(TAG, "Database Opend");
		return mDatabase;
	}
	
	public void prepare() throws IOException {
		File db = new File(mContext.getFilesDir(), dbName);
		if (!db.exists()) {
			copyDataBase();
		} else {
			Log.i(TAG, "Database Found");
		}
	}
	
	public boolean isDBExists(){
		File db = new File(mContext.getFilesDir(), dbName);
		return  db.exists();
	}

	// Copies the bundled database from the assets into the files directory
	private void copyDataBase() throws IOException {
		InputStream myInput = mContext.getAssets().open(assestName);
		// The copy is written beside the database and renamed only once complete, so a failed copy
		// never stands as the database.
		File f = new File(mContext.getFilesDir(), dbName + ".tmp");
		f.getParentFile().mkdirs();
		f.createNewFile(); 
		FileOutputStream myOutput = new FileOutputStream(f);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and the loop also stops on a zero-length read.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
		} finally {
			myOutput.close();
			myInput.close();
		}
		// If the rename fails, the temporary file stays in place and the next copy overwrites it.
		if (!f.renameTo(new File(mContext.getFilesDir(), dbName))) {
			throw new IOException("Database not copied");
		}
		Log.i(TAG, "Database Copied");
	}
	
	public SQLiteDatabase getDatabase(){
		return mDatabase;
	}
	
	public void close(){
		if(mDatabase !=null)
		mDatabase.close();
	}
	
	/**
	 * Prints every column of each table entry in sqlite_master to standard error, showing which
	 * tables the opened database holds.
	 */
	public void test(){
       Cursor c = mDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
       if (c != null && c.getCount() > 0 ) {
            c.moveToFirst();
            int col = c.getColumnCount();
            do {

            	for(int i=0;i<col;i++){
            		System.err.println(c.getString(c.getColumnIndex(c.getColumnName(i))));
            	}
            } while (c.moveToNext());
       } else {
            Log.e(TAG, "test cursor is empty");
      }
       if (c != null) {
            c.close();
       }
}
}
