/*
 * Holds a list of items for a list view. Count, item and id come straight from that list, and
 * addItems and clear change it and then tell the view to redraw. Subclasses build the row views.
 */
package com.norrifen.fallah.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * List adapter over a list of items; subclasses build the rows.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * This is the caller's list itself, not a copy, so changes show on both sides. addItems
	 * appends to it, so it has to be a list that can grow.
	 */
	private List<T> mData;

	public GenericAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(T[] items) {
		mData.addAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}
}
