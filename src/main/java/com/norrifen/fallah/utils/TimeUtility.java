/*
 * Turns a timestamp into a relative phrase such as "N hours ago", using words and plural forms
 * loaded once from resources in the constructor. format measures the distance from the current
 * time and picks the largest unit that fits. getFormattedDate then chooses one of four plural
 * forms by the count and substitutes the count into it. The prefix and suffix wrap most results,
 * but yesterday and counts that round to one week, month or year are returned bare.
 */
package com.norrifen.fallah.utils;

import android.content.Context;
import android.content.res.Resources;

import com.norrifen.fallah.R;

import java.util.Date;

public class TimeUtility {
	private String[] mMinutes;
	private String[] mHours;
	private String[] mDays;
	private String[] mWeeks;
	private String[] mMonths;
	private String[] mYears;

	private String moments;
	private String yesterday;
	private String prefix;
	private String suffix;

	public TimeUtility(Context context) {
		final Resources r = context.getResources();

		prefix = r.getString(R.string.time_ago_prefix);
		suffix = r.getString(R.string.time_ago_suffix);
		moments = r.getString(R.string.time_moments);
		yesterday = r.getString(R.string.time_yesterday);
		
		mMinutes = r.getStringArray(R.array.time_minutes);
		mHours = r.getStringArray(R.array.time_hours);
		mDays = r.getStringArray(R.array.time_days);
		mWeeks = r.getStringArray(R.array.time_weeks);
		mMonths = r.getStringArray(R.array.time_months);
		mYears = r.getStringArray(R.array.time_years);
	}

	public String format(long millis) {
		
		final Date now = new Date();
		final long diff = now.getTime() - millis;

		// Math.abs makes future times format the same as past ones, so a time five minutes ahead
		// also reads as five minutes.
		final double second = (double) Math.abs(diff) / 1000;
		final double minute = second / 60;
		final double hour = minute / 60;
		final double day = hour / 24;
		final double week = day / 7;
		final double month = day / 30;
		final double year = day / 365;

		// Each unit is rounded on its own, so 90 seconds gives minutes 2, and 59.6 minutes gives
		// minutes 60 but hours 1; the cutoffs below compare these rounded values.
		final long seconds = Math.round(second);
		final long minutes = Math.round(minute);
		final long hours = Math.round(hour);
		final long days = Math.round(day);
		final long weeks = Math.round(week);
		final long months = Math.round(month);
		final long years = Math.round(year);
		
		String time;

		if (seconds < 60) {
			time = moments;
			time = prefix.concat(time).concat(suffix);
		} else if (minutes < 60) {
			time = getFormattedDate(minutes, mMinutes);
			time = prefix.concat(time).concat(suffix);
		} else if (hours < 24) {
			time = getFormattedDate(hours, mHours);
			time = prefix.concat(time).concat(suffix);
		} else if (days < 7) {
			if (days < 2) {
				time = yesterday;
			} else {
				time = getFormattedDate(days, mDays);
				time = prefix.concat(time).concat(suffix);
			}
		} else if (week < 4) {
			if (week < 2) {
				time = getFormattedDate(weeks, mWeeks);
			} else {
				time = getFormattedDate(weeks, mWeeks);
				time = prefix.concat(time).concat(suffix);
			}
		} else if (months < 12) {
			if (months < 2) {
				time = getFormattedDate(months, mMonths);
			} else {
				time = getFormattedDate(months, mMonths);
				time = prefix.concat(time).concat(suffix);
			} 
		} else if (years < 2) {
			time = getFormattedDate(years, mYears);
		} else {
			time = getFormattedDate(years, mYears);
			time= prefix.concat(time).concat(suffix);
		}
		
		return time;
	}

	/**
	 * Picks the plural form by count: index 0 for 1, 1 for 2, 2 for 3 to 10, 3 for 11 and up, and
	 * index 0 again for anything else. Each array therefore needs at least four entries, each
	 * taking a long argument.
	 */
	private String getFormattedDate(long number, String[] strings) {
		String format;
		if (number == 1) {
			format = strings[0];
		} else if (number == 2) {
			format = strings[1];
		} else if (number >= 3 && number <= 10) {
			format = strings[2];
		} else if (number >= 11) {
			format = strings[3];
		} else {
			format = strings[0];
		}

		return String.format(format, number);
	}
}
