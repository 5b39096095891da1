/*
 * Shows the recent-calls table and reacts to a tap by calling the number, opening verification, or
 * sending an SMS invite. Which one happens depends on whether the number belongs to an app member
 * and whether the user has joined. One loader, driven by loaderCallbacks, feeds the adapter;
 * search text, refresh broadcasts, a completed call and collapsing the search box all restart it.
 * The isSearch field links that loader to a DataSetObserver on the adapter, which picks the
 * no-calls or no-search-result view whenever the adapter's data changes. The refresh receiver is
 * registered only between onStart and onStop.
 */
package com.norrifen.fallah.fragments.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.adapters.RecentCallstAdapter;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.content.RecentQuery;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.models.RecentCall;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.Utils;

/**
 * Recent calls tab. One loader reads the recent table, newest first, and the same loader is
 * restarted for search.
 */
public class RecentContactsFragment extends BaseFragment implements Constants {

	private ListView mListView;
	private RecentCallstAdapter mAdapter;
	private ContactsActivity mActivity;
	private SearchView searchView;
	private View emptyContacts;
	/**
	 * Written when the loader is created and read by the adapter observer to choose which empty
	 * view to show.
	 */
	boolean isSearch = false;
	private View emptySearchResult;

	public static RecentContactsFragment newInstance() {
		return new RecentContactsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		sendAnalytics();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ContactsActivity; any other activity makes this cast throw
		// ClassCastException.
		this.mActivity = (ContactsActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered on every start, as onStop unregisters it.
		IntentFilter filter = new IntentFilter(ACTION_REFRESH);
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(
				broadcastReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
				broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts_recent,
				container, false);
		initViews(rootView, savedInstanceState);
		return rootView;
	}

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
		FontChanger.setViewGroupFont((ViewGroup) rootView);

		mListView = (ListView) findViewById(rootView, R.id.listView);

		mAdapter = new RecentCallstAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) parent.getAdapter().getItem(position);
				String number = c.getString(RecentQuery._NUMBER);
				// The adapter decides membership, and that alone chooses between calling and
				// sending an SMS invite.
				boolean isfallahFriend = mAdapter.isFallahMember(number);

				if (isfallahFriend) {
					SharedPrefManager mSharedPrefManager = SharedPrefManager
							.getInstance(mActivity);
					boolean isFallahuUser = mSharedPrefManager
							.getBoolean(PREF_IS_FALLAH_USER);
					// A member's number is called only when the user has joined; otherwise the
					// verification screen opens and nothing is recorded.
					if (!isFallahuUser) {
						showJoinScreen();
					} else {
						String name = c.getString(RecentQuery._CACHED_NAME);

						if (TextUtils.isEmpty(name)) {
							name = getString(R.string.unknown);
						}

						String imageUrl = c.getString(RecentQuery._CACHED_PHOTO_ID);

						RecentCall call = new RecentCall(name, number,
								imageUrl, FallahContract.Recent.TYPE_FALLAH, System.currentTimeMillis());
						FallahContract.Recent.addRecent(mActivity, call);

						Utils.callNumber(mActivity, number);

						// Restarting with null args reloads the list so the call just recorded
						// appears; this also removes any search filter from the list.
						getLoaderManager().restartLoader(RecentQuery.QUERY_ID, null,
								loaderCallbacks);
					}

				} else {
					// Numbers that do not belong to members get an invite SMS instead of a call,
					// and no recent entry is written.
					Utils.sendSms(mActivity, number,
							getString(R.string.sms_invite_msg));
				}

			}
		});

		mAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence newText) {

				Bundle b = null;
				if (!TextUtils.isEmpty(newText)) {
					// Searches the cached contact name stored in the recent table, not device
					// contacts.
					String DISPLAY_NAME = FallahContract.Recent.CACHED_CONTACT_NAME;
					// Escape quotes so the typed text stays inside the SQL literal
					String escaped = newText.toString().replace("'", "''");
					// Matching starts at the beginning of the name or at any later word; typing
					// o'b becomes (name like 'o''b%' OR name like '% o''b%') once the quote is
					// doubled.
					String search = "(" + DISPLAY_NAME + " like '" + escaped
							+ "%' OR " + DISPLAY_NAME + " like '% " + escaped
							+ "%')";
					b = new Bundle();
					b.putString("search", search);
					// Kept so onCreateOptionsMenu can reopen the search box with this text.
					searchQuery = newText.toString();
				} else {
					// Clears the search
					searchQuery = null;
				}

				// Filter the cursor
				getLoaderManager().restartLoader(RecentQuery.QUERY_ID, b,
						loaderCallbacks);
				// searchListener discards this return value; the rows arrive through
				// loaderCallbacks.
				return null;
			}
		});

		emptySearchResult = rootView.findViewById(R.id.empty_search_result);
		emptyContacts = rootView.findViewById(R.id.no_calls_yet_layout);
		// Visible from the start, so the no-calls view shows before the first load finishes; the
		// observer below adjusts it afterwards.
		emptyContacts.setVisibility(View.VISIBLE);
		
		// Runs on each change or invalidation of the adapter's data: an empty adapter shows the
		// view that matches isSearch, and a non-empty one hides both views.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				recheckContent();
			}
			@Override
			public void onInvalidated() {
				super.onInvalidated();
				recheckContent();
			}
			private void recheckContent(){
				if(mAdapter.isEmpty()){
					if(isSearch){
						emptySearchResult.setVisibility(View.VISIBLE);
						emptyContacts.setVisibility(View.GONE);
					}else{
						emptyContacts.setVisibility(View.VISIBLE);
						emptySearchResult.setVisibility(View.GONE);
					}
				}else{
					emptySearchResult.setVisibility(View.GONE);
					emptyContacts.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getLoaderManager().initLoader(RecentQuery.QUERY_ID, null, loaderCallbacks);

	}

	protected void showJoinScreen() {
		startActivity(new Intent(getActivity(), VerificationActivity.class));
	}

	/**
	 * Callbacks to get recent calls list.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String selection = RecentQuery.SELECTION;
			if (args != null && args.containsKey("search")) {
				// The search clause replaces RecentQuery.SELECTION entirely rather than being
				// added to it.
				selection = args.getString("search");
				isSearch = true;
			}else{
				isSearch = false;
			}
			return new CursorLoader(mActivity, RecentQuery.CONTENT_URI,
					RecentQuery.PROJECTION, selection, null,
					RecentQuery.SORT_ORDER);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (cursor != null) {
				// A null cursor is skipped, so the previous rows stay.
				mAdapter.swapCursor(cursor);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Detaches the cursor the loader is releasing.
			mAdapter.swapCursor(null);
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_list_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) searchItem.getActionView();

		TextView searchText = (TextView) searchView
				.findViewById(R.id.abs__search_src_text);
		if (searchText != null) {
			searchText.setTextColor(Color.WHITE);
		}

		// Restores an active search after the menu is rebuilt, without submitting it.
		if (!TextUtils.isEmpty(searchQuery)) {
			searchItem.expandActionView();
			searchView.setQuery(searchQuery, false);
		}

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchView.setQuery(searchQuery, false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Null args reload the list without a search and set isSearch back to false.
				getLoaderManager().restartLoader(RecentQuery.QUERY_ID, null,
						loaderCallbacks);
				return true;
			}
		});

		searchView.setOnQueryTextListener(searchListener);
	}

	private String searchQuery = null;

	private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			return onQueryTextChange(query);
		}

		@Override
		public boolean onQueryTextChange(String searchValue) {
			Log.d("Trace2", "Search:" + searchValue);
			// Runs the query provider here on the main thread, which owns the loaders and
			// searchQuery.
			mAdapter.getFilterQueryProvider().runQuery(searchValue);
			return true;
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Trace5", "onReceive Refresh");
			// A refresh reloads the list with null args, so any search clause is dropped.
			getLoaderManager().restartLoader(RecentQuery.QUERY_ID, null,
					loaderCallbacks);
		}
	};

	private void sendAnalytics() {
		GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_RECENT_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(
				GA_RECENT_EVENT);
	}
}
