package com.norrifen.fallah.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.norrifen.fallah.R;
import com.norrifen.fallah.network.AbstractRequest;

public final class UiUtils {

	/**
	 * Method to set and style the action bar title.
	 * 
	 * @param context
	 *            of the calling activity.
	 * @param ab
	 *            the activity action bar to be modified.
	 * @param title
	 *            the string to set as title for the action bar
	 */
	public static void setCustomTitle(final Context context,
			final ActionBar ab, final String title, final int gravity) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView t = (TextView) inflater.inflate(R.layout.custom_title, null);
		t.setText(title);

		// Change the title font
        FontChanger.setViewFont(t);

		// Clears the standard title so that only the styled custom view shows.
		ab.setTitle("");
		ab.setDisplayShowCustomEnabled(true);
		// The gravity decides where the custom title sits within the action bar.
		ab.setCustomView(t, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, gravity));
	}

	/**
	 * This method is an overloaded method for setCustomTitle(), works exactly
	 * as same as setCustomTitle(), but it adds the abitlity to pass a resource
	 * id of any String to be set as the styled action bar title.
	 * 
	 * @param context
	 * @param ab
	 * @param titleId
	 * @param gravity
	 */
	public static void setCustomTitle(final Context context,
			final ActionBar ab, final int titleId, final int gravity) {
		final String title = context.getResources()
				.getString(titleId);
		setCustomTitle(context, ab, title, gravity);
	}
	
	/**
	 * This method to setup a loading View as the empty view of the adapter view
	 * while it has no data to show
	 * 
	 * @param mActivity
	 * @param adapterView
	 */
	public static void showLoadingView(final Activity mActivity,
			final AdapterView<?> adapterView) {
		// The loading view goes in the same position in the parent that the old empty view had.
		int index = removeEmptyView(adapterView);
		// Add loading view
		View loadingView = mActivity.getLayoutInflater().inflate(
				R.layout.view_loading, adapterView, false);
		addNewEmptyView(adapterView, loadingView, index);
	}
	/**
	 * This method to setup a View that show the network connection error message 
	 * with a retry button
	 * 
	 * @param mActivity
	 * @param adapterView
	 * @param request
	 * @param isGet
	 */
	
	public static void showRetryView(final Activity mActivity,
			final AdapterView<?> adapterView,
			final AbstractRequest<?> request, final boolean isGet) {
		int index = removeEmptyView(adapterView);
		View retryView = mActivity.getLayoutInflater().inflate(
				R.layout.view_retry, adapterView, false);
		addNewEmptyView(adapterView,retryView,index);
		View buttonRetry = retryView.findViewById(R.id.button_retry_view);
		// Retry shows the loading view first, then resends the same request with the same method.
		// The request object is reused.
		buttonRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtils.showLoadingView(mActivity, adapterView);
				if (isGet) {
					request.get();
				} else {
					request.post();
				}

			}
		});
	}
	/**
	 * This method to setup a View that show the no data message 
	 * to a given adapter view 
	 * 
	 * @param mActivity
	 * @param adapterView
	 * @param msg
	 */
	
	public static void showNoContentView(final Activity mActivity,
			final AdapterView<?> adapterView, final String msg) {
		int index = removeEmptyView(adapterView);
		View noContentView = mActivity.getLayoutInflater().inflate(
				R.layout.view_no_data, adapterView, false);
		TextView textView = (TextView) noContentView
				.findViewById(R.id.errorText);
		textView.setText(msg);
		addNewEmptyView(adapterView, noContentView, index);
	}
	/**
	 * Overload method for show no content view to support different data type
	 * and call common method to show a empty view
	 * @param mActivity
	 * @param adapterView
	 * @param msgid
	 */

	public static void showNoContentView(final Activity mActivity,
			final AdapterView<?> adapterView, final int msgid) {
		showNoContentView(mActivity, adapterView, mActivity.getString(msgid));
	}
	/**
	 * This method to remove an empty view of a given Adapter view if exist else return the index 
	 * of zero to add an other one
	 * 
	 * @param adapterView
	 */
	private static int removeEmptyView(final AdapterView<?> adapterView) {
		// The default index 0 puts a new empty view first in the parent when there is no old one.
		int index = 0;
		View orginalView = adapterView.getEmptyView();
		if (orginalView != null) {
			// Remove the original empty view
			adapterView.setEmptyView(null);
			ViewGroup parent = ((ViewGroup) orginalView.getParent());
			// The parent is assumed non-null; an empty view with no parent would throw here.
			index = parent.indexOfChild(orginalView);
			parent.removeView(orginalView);
		}
		return index;
	}

	/**
	 * Adds the given view to the adapter view's parent at the given index and
	 * sets it as the adapter view's empty view.
	 */
	private static void addNewEmptyView(final AdapterView<?> adapterView,
			final View emptyView, final int index) {
		// The adapter view's parent must be a ViewGroup; the empty view becomes its sibling.
		ViewGroup parent = ((ViewGroup) adapterView.getParent());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		parent.addView(emptyView, index, layoutParams);
		// Change the font of the specified empty view
		FontChanger.setViewGroupFont(parent);
		// It starts hidden; AdapterView shows it only when the adapter is empty.
		emptyView.setVisibility(View.GONE);
		adapterView.setEmptyView(emptyView);
	}
}
