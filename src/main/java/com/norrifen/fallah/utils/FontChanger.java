package com.norrifen.fallah.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the app's typefaces, loaded once each from the assets; the regular one is the default.
 */
public class FontChanger {

	private static final String FONT_REGULAR = "fonts/regular.ttf";

	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	private static synchronized Typeface getTypeface(Context context, String font) {
		Typeface typeface = sTypefaces.get(font);
		// Each font is read from the assets once and then reused; the lock keeps two threads from
		// loading it twice.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), font);
			sTypefaces.put(font, typeface);
		}
		return typeface;
	}

	public static void setActivityFont(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		// Anything other than a view group is left as it is.
		if (content instanceof ViewGroup) {
			setViewGroupFont((ViewGroup) content);
		}
	}

	/**
	 * Sets the font on the action bar's own title view, where the platform has one.
	 */
	public static void setActionBarTitleFont(Activity activity, String font) {
		// Looked up by name because the id belongs to the platform; 0 means this platform has no
		// such view.
		int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
		View title = titleId == 0 ? null : activity.getWindow().getDecorView().findViewById(titleId);
		if (title instanceof TextView) {
			setViewFont((TextView) title, font);
		}
	}

	public static void setViewFont(TextView view) {
		setViewFont(view, FONT_REGULAR);
	}

	public static void setViewFont(TextView view, String font) {
		view.setTypeface(getTypeface(view.getContext(), font));
	}

	/** Sets the regular font on every text view inside the group, at any depth. */
	public static void setViewGroupFont(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Subclasses of TextView, such as buttons, get the font too; other views are skipped.
			if (child instanceof TextView) {
				setViewFont((TextView) child);
			} else if (child instanceof ViewGroup) {
				setViewGroupFont((ViewGroup) child);
			}
		}
	}
}
