/*
 * Text helpers for display: capping text length, formatting a timestamp as a long date, and
 * looking up an Arabic month name from a resource array.
 */
package com.norrifen.fallah.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norrifen.fallah.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	public static String getShortedText(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		// Text of 1000 or more characters is cut to its first 1000, so a 1200-character string
		// keeps characters 0 to 999.
		if (text.length() >= 1000) {
			return text.substring(0, 1000);
		}
		return text;
	}

	/**
	 * Formats the given time as "MMMM dd, yyyy" in the default locale.
	 */
	public static String getFormattedDate(Context context, long dateInMillis) {
		final Date date = new Date(dateInMillis);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
		return dateFormat.format(date);
	}
	
	private String getArabicMonth(Context context, int id){
		String result ="-";
		
		// Ids outside 0 to 11 return a dash instead of indexing the array.
		if(id >= 0 && id <= 11){
			String[] monthsArray = context.getResources().getStringArray(R.array.month_arabic);
			result = monthsArray[id];
		}
		
		return result;
	}
}
