/*
 * Binds contact rows from a cursor into list items and marks each contact as a member or a
 * non-member. A member row shows the call icon and the member badge; a non-member row shows the
 * invite view. Membership comes from the static ContactsActivity.FALLAH_CONTACTS list, or is true
 * for every row when the adapter is built with isAllFallah. Photos load through an ImageLoader
 * sized to the theme's list item height, which crops each thumbnail to a circle and caches it
 * through the host activity's fragment manager. The context must be a SherlockFragmentActivity,
 * because the constructor casts it.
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
import com.norrifen.fallah.content.ContactsQuery;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GraphicsUtil;
import com.norrifen.fallah.utils.ImageLoader;
import com.norrifen.fallah.utils.Utils;

/**
 * Cursor adapter for the contacts list, over rows in ContactsQuery.PROJECTION.
 */
public class AllContactsAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Shown as the row name when the display name is null or empty.
	 */
	private String displayNameUnknow;
	private ImageLoader mImageLoader;
	/**
	 * When true, every row counts as a member and FALLAH_CONTACTS is never consulted.
	 */
	private boolean isAllFallah = false;

	public AllContactsAdapter(Context context) {
		// Starts with no cursor and with flags 0, so no auto-requery or content observer is set
		// up; the caller supplies the cursor later.
		super(context, null, 0);

		displayNameUnknow = context.getString(R.string.unknown);

		layoutInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context, getListPreferredItemHeight()) {
			@Override
			protected Bitmap processBitmap(Object data) {
				// data is the photo thumbnail string that bindView passes to loadImage. A null
				// bitmap is returned as is, without the circle crop.
				Bitmap bitmap = Utils.loadContactPhotoThumbnail(context, (String) data, getImageSize());
				if (bitmap != null) {
					bitmap = GraphicsUtil.getCircleBitmap(bitmap);
				}
				return bitmap;
			}
		};
		mImageLoader.setLoadingImage(android.R.color.transparent);
		mImageLoader.addImageCache(((SherlockFragmentActivity) mContext).getSupportFragmentManager(), 0.1f);
	}

	public AllContactsAdapter(Context context, boolean isAllFallah) {
		// Runs the full constructor first, then overrides the membership flag.
		this(context);
		this.isAllFallah = isAllFallah;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(ContactsQuery._PHONE_NUMBER);
		boolean isFallah = isFallahMember(number);

		ViewHolder holder = (ViewHolder) view.getTag();

		String name = cursor.getString(ContactsQuery._DISPLAY_NAME);
		if (TextUtils.isEmpty(name)) {
			holder.name.setText(displayNameUnknow);
			// With no name there is no initial to show, so the letter view is cleared rather than
			// left holding a recycled row's letter.
			holder.firstChar.setText("");
		} else {
			holder.name.setText(name);
			// The first character becomes the avatar letter, e.g. "Omar" gives "O".
			holder.firstChar.setText(name.charAt(0) + "");
		}

		holder.number.setText(number);
		if (isFallah) {
			holder.callIcon.setVisibility(View.VISIBLE);
			holder.invite.setVisibility(View.INVISIBLE);
			holder.fallahMember.setVisibility(View.VISIBLE);
		} else {
			holder.callIcon.setVisibility(View.INVISIBLE);
			holder.invite.setVisibility(View.VISIBLE);
			holder.fallahMember.setVisibility(View.INVISIBLE);
		}

		String imageUri = cursor.getString(ContactsQuery._PHOTO_THUMBNAIL_DATA);
		// Called on every bind, so a recycled view is given the current row's photo.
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

		view.setTag(holder);
		FontChanger.setViewGroupFont((ViewGroup) view);

		return view;
	}

	public int getCount() {
		// Also reports 0 for a closed cursor, so the list shows empty instead of reading from it.
		if (getCursor() == null || getCursor().isClosed())
			return 0;
		return super.getCount();
	}

	private int getListPreferredItemHeight() {
		final TypedValue typedValue = new TypedValue();
		((Activity) mContext).getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts the attribute to pixels, e.g. 64dip at density 1.5 gives 96 px; the cast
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
	 * The lock is on this adapter instance. indexOf uses equals, so a number matches only when it
	 * is spelled exactly as stored; "+971..." and "0..." for the same phone do not match.
	 */
	public synchronized boolean isFallahMember(String contactNumber) {

		if (isAllFallah) {
			return true;
		}

		if (ContactsActivity.FALLAH_CONTACTS != null) {
			return ContactsActivity.FALLAH_CONTACTS.indexOf(contactNumber) > -1;
		}

		return false;
	};
}
