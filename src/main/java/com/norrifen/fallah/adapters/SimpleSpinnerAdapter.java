package com.norrifen.fallah.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over plain strings with the platform's spinner rows.
 */
public class SimpleSpinnerAdapter extends ArrayAdapter<String> {

	public SimpleSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		// The closed spinner and its open list use different platform row layouts.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
