/*
 * Shows a paged, endlessly scrolling list of trending news fetched ten items at a time, with a
 * refresh action, like toggling and a details screen. initViews builds an empty adapter and starts
 * the list's first loadMore. That call, later scroll loads and the refresh action all reach
 * getTrendingFromServer, whose callback appends results, advances lastIndex and clears hasMore
 * when a page is short. A like tap checks the local like store, posts LIKE or UNLIKE, and on a 202
 * reply updates the store and the item's counter. A details result with request code 171 can add a
 * like at the returned position.
 */
package com.norrifen.fallah.fragments.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.fallah.activities.news.NewsDetailsActivity;
import com.norrifen.fallah.adapters.NewsAdapter;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.listeners.OnLikeListener;
import com.norrifen.fallah.models.NewsResponse;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.network.requests.LikeFeedRequest;
import com.norrifen.fallah.network.requests.NewsTrendingRequest;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.DialogsManager;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.FLog;
import com.norrifen.fallah.widgets.EndlessListView;
import com.norrifen.fallah.widgets.LoadingHelperView;

import java.util.ArrayList;

/**
 * Implements Constants so keys, event names and status codes such as KEY_NEWS_POSITION and
 * NEWS_STATUS_CODE_LIKED can be used unqualified.
 */
public class NewsTrendingFragment extends BaseFragment implements Constants {
	private static final String TAG = "NewsAllFeedsFragment";

	/**
	 * Page size sent with each request; a reply with fewer than 10 items is taken as the last
	 * page.
	 */
	private static final int LIMIT = 10;

	private LoadingHelperView mLoadingHelperView;
	private EndlessListView mListView;

	private NewsAdapter mAdapter;
	/**
	 * Offset of the next page, counting items received since the last reset; pages of 10 and 7
	 * leave it at 17.
	 */
	private int lastIndex = 0;
	/**
	 * Once false, getTrendingFromServer only ends the list's loading state and sends no request.
	 */
	private boolean hasMore = true;

	/**
	 * Set only when the refresh action is chosen, so loads started before the first refresh show
	 * no spinning icon.
	 */
	private MenuItem refreshMenuItem;

	public static NewsTrendingFragment newInstance() {
		NewsTrendingFragment fragment = new NewsTrendingFragment();
		// A retained instance keeps lastIndex, hasMore and refreshMenuItem across configuration
		// changes, while initViews builds a new adapter each time.
		fragment.setRetainInstance(true);
		return fragment;
	}

	public NewsTrendingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment does not receive the refresh action in onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The trending list uses the same layout, with loadingHelper and listView ids, as the
		// all-feeds list.
		View view = inflater.inflate(R.layout.fragment_news_all_feeds,
				container, false);

		GAnalyticsUtil.getInstance(getActivity()).sendEvent(
				GA_NEWS_TRENDING_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(
				GA_NEWS_TRENDING_EVENT);

		initViews(view, savedInstanceState);

		return view;
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);

		// change font for every text view item in this viewGroup
		FontChanger.setViewGroupFont((ViewGroup) view);

		// The adapter always starts empty, even when restoring; items arrive only from later
		// server replies.
		mAdapter = new NewsAdapter(getActivity(), new ArrayList<NewsResponse>(),
				mOnLikeListener);

		// paging state is reset unless restoring from a saved instance
		if (savedInstanceState != null
				&& savedInstanceState
						.getSerializable(KEY_NEWS_RESPONSE) != null) {
			// Here lastIndex and hasMore keep their values, so the next request continues from the
			// last offset into the new, empty adapter.
			FLog.i(TAG, "initViews(): init list from saved instance");
		} else {
			hasMore = true;
			lastIndex = 0;
		}

		mLoadingHelperView = (LoadingHelperView) view
				.findViewById(R.id.loadingHelper);
		mListView = (EndlessListView) view.findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(mOnItemClickListener);

		// The first page is requested through the list's load-more listener rather than by calling
		// getTrendingFromServer directly.
		mListView.loadMore();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// Stored before refresh() so the request's onPreExecute can find the item and spin its
			// icon.
			refreshMenuItem = item;
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refresh() {
		// Resetting paging and clearing the adapter makes the next reply count as the first page,
		// so onPreExecute shows the full-screen loading view.
		hasMore = true;
		lastIndex = 0;
		if (mAdapter != null) {
			mAdapter.clear();
		}
		getTrendingFromServer();
	}

	private void getTrendingFromServer() {
		if (!hasMore) {
			mListView.onLoadMoreComplete();
			return;
		}

		new NewsTrendingRequest(getActivity(), LIMIT, lastIndex) {

			@Override
			public void onPreExecute() {
				// The full-screen loading view is used only while the list is empty, that is for
				// the first page.
				if (mAdapter.isEmpty())
					mLoadingHelperView.showLoading();

				animateRefreshIcon();
			}

			@Override
			public void onCallBack(String url, NewsResponse[] result,
					AjaxStatus status) {
				mLoadingHelperView.hide();
				stopRefreshIconAnimation();

				// Any network error shows the retry view with the connection message, even when
				// items are already listed.
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {

					// in case we have network error activate retry layout
					mLoadingHelperView.showRetry(this, AbstractRequest.RequestType.GET,
							R.string.error_connection);

				} else  if (status.getCode() == 200
						&& result != null) {

					// An empty reply on a non-empty list takes the else branch: nothing is added,
					// lastIndex stays, and 0 < LIMIT clears hasMore. With exactly 10 items, pages
					// of 10 and 0 end at lastIndex 10 with hasMore false.
					if (result.length == 0 && mAdapter.isEmpty()) {

						// in case we do not have data yet and we have no data
						// on server response then show no data layout
						mLoadingHelperView.showNoData(R.string.no_data);

					} else {
						// in case we have content on server response
						mListView.onLoadMoreComplete();
						mAdapter.addItems(result);
						lastIndex += result.length;

						// validating if we have more data to load
						if (result.length < LIMIT)
							hasMore = false;
					}

				} else {
					// in case we have parse or server error, show server error
					// with retry option
					mLoadingHelperView.showRetry(this, AbstractRequest.RequestType.GET);

				} 
			}
		}.get();
	}

	// ! Event listeners
	private OnLikeListener mOnLikeListener = new OnLikeListener() {

		@Override
		public void onClick(int position, String postId) {
			like(position, postId);
		}

	};

	private EndlessListView.OnLoadMoreListener mOnLoadMoreListener = new EndlessListView.OnLoadMoreListener() {

		@Override
		public boolean onLoadMore() {
			// The adapter is checked right after the request is started, so this returns true only
			// when more pages are expected and items are already listed: false on the first page
			// and after the last one.
			boolean returnFlag = false;
			if (hasMore) {
				getTrendingFromServer();

				if (mAdapter == null || !mAdapter.isEmpty()) {
					returnFlag = true;
				}
			}

			return returnFlag;
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The clicked position and item go to the details screen, which can send that position
			// back to onActivityResult.
			startNewsDetails(position,
					(NewsResponse) parent.getItemAtPosition(position));
		}

	};

	// !like API
	private void like(int position, String postId) {
		// The liked check uses the adapter item's id, while the request and the local store use
		// postId from the listener.
		NewsResponse currentItem = mAdapter.getItem(position);
		// A post found in the local like store is unliked and any other is liked, so each tap
		// toggles.
		if (FallahContract.News.isAlreadyLikedPost(getActivity(), currentItem.id)) {
			postLikeToServer(position, LikeFeedRequest.LikeStatus.UNLIKE,
					postId);
		} else {
			postLikeToServer(position, LikeFeedRequest.LikeStatus.LIKE, postId);
		}
	}

	private void postLikeToServer(final int position,
			final LikeFeedRequest.LikeStatus likeStatus, final String postId) {
		// ProgressDialog.show already displays the dialog; onPreExecute shows it again only if it
		// has been closed.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
				getString(R.string.loading));
		new LikeFeedRequest(getActivity(), likeStatus, postId) {

			@Override
			public void onPreExecute() {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			public void onCallBack(String url, String result, AjaxStatus status) {
				// The dialog closes on every reply; only a network error or a 202 changes anything
				// else, and other codes leave the store and counter as they were.
				dialog.dismiss();
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
					DialogsManager.showNoInternetConnection(NewsTrendingFragment.this.getActivity());
				} else if (status.getCode() == 202) {
					if (likeStatus == LikeFeedRequest.LikeStatus.LIKE) {
						// Recording the like locally makes the next tap on this item send UNLIKE.
						FallahContract.News.addLike(NewsTrendingFragment.this.getActivity(), postId);
						updateLikeCounter(position, true);
					} else {
						// Unliking lowers the counter only when removeLike reports that the local
						// record was removed.
						removeLike(position, postId);
					}
				}
			}

		}.post();
	}

	private void updateLikeCounter(int position, boolean shouldAdd) {
		// The like event is sent for decrements as well as increments.
		GAnalyticsUtil.getInstance(getActivity()).sendEvent(
				GA_LIKE_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(
				GA_LIKE_EVENT);
		NewsResponse currentItem = mAdapter.getItem(position);
		if (shouldAdd) {
			currentItem.likes++;
		} else {
			// Decrement is clamped at zero: 1 becomes 0 and 0 stays 0.
			currentItem.likes = currentItem.likes > 0 ? currentItem.likes - 1
					: 0;
		}
		mAdapter.notifyDataSetChanged();
	}

	private void removeLike(int position, String likeId) {
		if (FallahContract.News.removeLike(getActivity(), likeId))
			updateLikeCounter(position, false);
	}

	// start news details
	private void startNewsDetails(int position, NewsResponse response) {
		Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
		intent.putExtra(KEY_NEWS_RESPONSE, response);
		intent.putExtra(KEY_NEWS_POSITION, position);
		// Request code 171 is matched again in onActivityResult.
		startActivityForResult(intent, 171);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 171 && data != null && mAdapter != null) {
			// -1 marks a result that carries no position.
			int position = data.getIntExtra(KEY_NEWS_POSITION, -1);

			// Only NEWS_STATUS_CODE_LIKED with a valid position adds a like, so shouldAdd is always
			// true here.
			if (resultCode == NEWS_STATUS_CODE_LIKED
					&& position != -1) {
				updateLikeCounter(position, (resultCode == NEWS_STATUS_CODE_LIKED));
			}

			// The list is redrawn for every result with this request code, even when no like was
			// added.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void joinFallah() {
		// Opens the join screen with REQUEST_CODE_JOIN; onActivityResult here acts only on code
		// 171.
		startActivityForResult(new Intent(getActivity(),
				JoinFallahActivity.class), REQUEST_CODE_JOIN);
	}

	private void animateRefreshIcon() {
		if (getActivity() == null || refreshMenuItem == null)
			return;

		ImageView iv = (ImageView) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_action_refresh, null);

		Animation rotation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_rotate);
		// Infinite repeat keeps the icon spinning until stopRefreshIconAnimation runs from the
		// reply callback.
		rotation.setRepeatCount(Animation.INFINITE);
		iv.startAnimation(rotation);
		// The spinning view becomes the menu item's action view until stopRefreshIconAnimation
		// sets it back to null.
		refreshMenuItem.setActionView(iv);
	}

	private void stopRefreshIconAnimation() {
		// The first of two loads that end in turn already cleared the action view.
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}
}
