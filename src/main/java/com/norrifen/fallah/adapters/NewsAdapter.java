/*
 * Renders NewsResponse items as news cards through AQuery: cover image, category icon and colours,
 * title, shortened abstract, like count and a share action. The liked state is read from
 * FallahContract.News on each bind. Taps on the like icon or the like counter go to the
 * OnLikeListener with the position and the item id, and that listener does the actual liking.
 * Share hands the item's sharing message to ShareUtil. Only one view type exists.
 */
package com.norrifen.fallah.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.norrifen.fallah.R;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.listeners.OnLikeListener;
import com.norrifen.fallah.models.NewsResponse;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.StringUtils;
import com.norrifen.fallah.utils.news.NewsUtils;
import com.norrifen.fallah.utils.share.ShareUtil;

import java.util.List;

public class NewsAdapter extends GenericAdapter<NewsResponse> implements
		Constants {

	/**
	 * The only view type. getView throws for any other, so adding a type means changing
	 * getViewTypeCount, getItemViewType and getView together.
	 */
	private static final int VIEW_TYPE_NEWS = 1;

	private AQuery aq;
	private ImageOptions imageOptions;
	private OnLikeListener mOnLikeListener;

	public NewsAdapter(Context context, List<NewsResponse> data,
			OnLikeListener onLikeListener) {
		super(context, data);
		mOnLikeListener = onLikeListener;
		aq = new AQuery(context);
		imageOptions = new ImageOptions();
		// Covers fade in when fetched from the network. round and ratio give cover images rounded corners and
		// a fixed height-to-width ratio, e.g. 320 px wide becomes 171 px tall.
		imageOptions.animation = AQuery.FADE_IN_NETWORK;
		// Drawable used when the cover image cannot be loaded.
		imageOptions.fallback = R.drawable.fallah_ic_splash_logo;
		imageOptions.round = 15;
		imageOptions.ratio = 0.534375f;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		switch (viewType) {
		case VIEW_TYPE_NEWS:
			return newsFeedView(position, convertView, parent);
		default:
			throw new IllegalArgumentException("no view found for " + viewType);
		}

	}

	private View newsFeedView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated with a null parent, so the layout params on the XML root are not applied.
			convertView = inflater.inflate(R.layout.item_news, null);

			FontChanger.setViewGroupFont((ViewGroup) convertView);
			holder = new ViewHolder();

			holder.ivCoverImage = (ImageView) convertView
					.findViewById(R.id.ivImage);

			holder.divider = convertView.findViewById(R.id.divider);
			holder.viewIconBackground = convertView.findViewById(R.id.llDivider);
			holder.ivNewsIcon = (ImageView) convertView
					.findViewById(R.id.ivNewsIcon);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tvDescription);
			holder.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
			holder.tvLikeCounter = (TextView) convertView
					.findViewById(R.id.tvLikeCounter);

			holder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);

			convertView.setTag(holder);

		}
		// Read back for both new and recycled views. Every field and listener below is set again,
		// so nothing from a previously bound item carries over.
		holder = (ViewHolder) convertView.getTag();
		final NewsResponse item = getItem(position);

		aq.id(holder.ivCoverImage).image(item.imageUrl, imageOptions);
		aq.id(holder.ivNewsIcon).image(
				NewsUtils.getNewsIconId(item.categoryId));
		aq.id(holder.divider).background(
				NewsUtils.getNewsColor(item.categoryId));
		aq.id(holder.viewIconBackground).background(
				NewsUtils.getIconBackgroundColor(item.categoryId));
		aq.id(holder.tvTitle).text(item.name);
		aq.id(holder.tvDescription).text(
				StringUtils.getShortedText(item.abstractedText));

		// The plural form is chosen by item.likes, and the count is also formatted into the text,
		// e.g. 1 uses the "one" form and 5 uses the "other" form in English.
		String likeStringNumber = mContext.getResources().getQuantityString(R.plurals.people_liked_this_q, item.likes, item.likes);
		aq.id(holder.tvLikeCounter).text(likeStringNumber);
		// The listeners are created fresh on each bind and capture this bind's position and item.
		holder.tvLikeCounter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, taps on the counter are ignored.
				if (mOnLikeListener != null) {
					mOnLikeListener.onClick(position, item.id);
				} 
			}
		});
		// Looked up on every bind, so after the listener records a like and the list is refreshed,
		// the pressed icon appears.
		boolean isPostLikedBefore = FallahContract.News.isAlreadyLikedPost(mContext, item.id);

		int likeImage = isPostLikedBefore ?  R.drawable.fallah_ic_news_like_pressed: R.drawable.fallah_ic_news_like;
		aq.id(holder.ivLike).image( likeImage);

		holder.ivLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnLikeListener != null) {
					mOnLikeListener.onClick(position, item.id);
				}

			}
		});

		holder.tvShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The item's prepared sharing message is passed on as is.
				ShareUtil.shareLink(mContext, item.sharingMsg);

			}
		});

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_NEWS;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public static class ViewHolder {

		public ImageView ivCoverImage, ivNewsIcon;
		public View divider, viewIconBackground;
		public TextView tvTitle, tvDescription, tvLikeCounter, tvShare;
		public ImageView ivLike;

	}
}
