/*
 * Binds call-log rows from a cursor into the same item layout that the contacts list uses. Each
 * row shows the cached name and its initial, the formatted call time in place of the number, and
 * either a call icon or an invite view, decided by membership in ContactsActivity.FALLAH_CONTACTS.
 * The member badge is hidden when a view is created and is never shown. Photos load through an
 * ImageLoader sized to the theme's list item height, with a circle crop and a cache on the host
 * activity's fragment manager. The context must be a SherlockFragmentActivity, because the
 * constructor casts it.
 */
package com.norrifen.fallah.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.content.RecentQuery;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GraphicsUtil;
import com.norrifen.fallah.utils.ImageLoader;
import com.norrifen.fallah.utils.TimeUtility;
import com.norrifen.fallah.utils.Utils;

/**
 * Cursor adapter for recent calls, over rows in RecentQuery.PROJECTION.
 */
public class RecentCallstAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;
	private String displayNameUnknow;
	private ImageLoader mImageLoader;
	private TimeUtility mTimeUtility;
	
	public RecentCallstAdapter(Context context) {
		// Starts with no cursor and with flags 0, so no content observer is registered; the caller
		// supplies the cursor later.
		super(context, null, 0);
		
		mTimeUtility = new TimeUtility(context);
		displayNameUnknow = context.getString(R.string.unknown);
		
		layoutInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context, getListPreferredItemHeight()) {
			@Override
			protected Bitmap processBitmap(Object data) {
				// data is the cached photo value that bindView passes in. A null bitmap is
				// returned without cropping.
				Bitmap bitmap = Utils.loadContactPhotoThumbnail(context, (String) data, getImageSize());
				if (bitmap != null) {
					bitmap = GraphicsUtil.getCircleBitmap(bitmap);
				}
				return bitmap;
			}
		};
		mImageLoader.setLoadingImage(android.R.color.transparent);
		mImageLoader.addImageCache(((SherlockFragmentActivity)mContext).getSupportFragmentManager(), 0.1f);
	}

	public void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(RecentQuery._NUMBER);
		boolean isFallah = isFallahMember(number);
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		String name = cursor.getString(RecentQuery._CACHED_NAME);
		if (TextUtils.isEmpty(name)) {
			holder.name.setText(displayNameUnknow);
			// The letter is cleared so a recycled view does not keep an earlier row's initial.
			holder.firstChar.setText("");
		} else {
			holder.name.setText(name);
			holder.firstChar.setText(name.charAt(0)+"");
		}
		
		long time = cursor.getLong(RecentQuery._CALL_DATE);
		// The number view shows the call time from the call date column. The phone number is used
		// only for the membership check.
		holder.number.setText(mTimeUtility.format(time));
		if (isFallah) {
			holder.callIcon.setVisibility(View.VISIBLE);
			holder.invite.setVisibility(View.INVISIBLE);
		} else {
			holder.callIcon.setVisibility(View.INVISIBLE);
			holder.invite.setVisibility(View.VISIBLE);
		}

		String imageUri = cursor.getString(RecentQuery._CACHED_PHOTO_ID);
		// Called on every bind so a recycled view gets the current row's photo.
		mImageLoader.loadImage(imageUri, holder.contactIcon);
	}

	@Override
	public View newView(Context context, Cursor cursor, final ViewGroup container) {
		View view = layoutInflater.inflate(R.layout.item_fallah_contact, container, false);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.contact_name);
		holder.number = (TextView) view.findViewById(R.id.number);
		holder.fallahMember = view.findViewById(R.id.fallah_member);
		holder.invite = view.findViewById(R.id.invite);
		holder.callIcon = view.findViewById(R.id.call_icon);
		holder.contactIcon = (ImageView) view.findViewById(R.id.contact_icon);
		holder.firstChar = (TextView) view.findViewById(R.id.firstChar);

		// Hidden once here. bindView never changes it, so the badge stays hidden for every row.
		holder.fallahMember.setVisibility(View.INVISIBLE);
		
		view.setTag(holder);
		FontChanger.setViewGroupFont((ViewGroup) view);

		return view;
	}

	public int getCount() {
		// Returns 0 while no cursor has been supplied.
		if (getCursor() == null) return 0;
		return super.getCount();
	}

	private int getListPreferredItemHeight() {
		final TypedValue typedValue = new TypedValue();
		((Activity) mContext).getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts the attribute to pixels, e.g. 64dip at density 2 gives 128 px; the cast
		// truncates any fraction.
		return (int) typedValue.getDimension(metrics);
	}

	private class ViewHolder {
        TextView name;
        TextView firstChar;
        TextView number;
        View fallahMember;
        View invite;
        View callIcon;
        ImageView contactIcon;
    }
	
	/**
	 * The lock is on this adapter instance. The match is an exact string comparison, and false is
	 * returned when the list is null.
	 */
	public synchronized boolean isFallahMember(String contactNumber) {
		if (ContactsActivity.FALLAH_CONTACTS != null) {
			return ContactsActivity.FALLAH_CONTACTS.indexOf(contactNumber) > -1;
		}
		return false;
	}
}
