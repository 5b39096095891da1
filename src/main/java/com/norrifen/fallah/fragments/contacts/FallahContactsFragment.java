/*
 * Lists the device contacts whose phone numbers appear with status=1 in the app's own contacts
 * table, and calls a contact when it is tapped. Loading runs in two stages.
 * fallahContactsLoaderCallbacks reads the app table and turns its numbers into an IN clause, then
 * restarts the ContactsQuery loader with contactsLoaderCallbacks, which feeds the adapter. Search
 * text, refresh broadcasts and collapsing the search box all restart the first stage, and a search
 * clause travels on to the second stage in the loader bundle. Broadcasts for sync start and sync
 * finish change which empty view the list shows; they are received only between onStart and
 * onStop.
 */
package com.norrifen.fallah.fragments.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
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
import com.norrifen.fallah.adapters.AllContactsAdapter;
import com.norrifen.fallah.content.ContactsQuery;
import com.norrifen.fallah.content.FallahContactsQuery;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.models.RecentCall;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.Utils;

public class FallahContactsFragment extends BaseFragment implements Constants {

	/**
	 * These values are only keys for the switch in showEmptyView, and each one selects one of the
	 * three empty views.
	 */
	private static final int STATUS_SYNCING = 981;
	private static final int STATUS_NO_SEARCH_RESULT = 977;
	private static final int STATUS_NO_CONTACTS = 988;

	private ListView listView;
	private AllContactsAdapter mAdapter;
	private ContactsActivity mActivity;
	private SearchView searchView;
	/**
	 * Holds the last non-empty search text, or null; onCreateOptionsMenu uses it to reopen the
	 * search box with the same text when the menu is rebuilt.
	 */
	private String searchQuery = null;
	private View emptyFallahContacts;
	private View emptySearchResult;
	private View syncingContactsView;

	public static FallahContactsFragment newInstance() {
		return new FallahContactsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Start view sending analytics
		sendAnalyticsForView();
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
		// Receivers are registered on every start and unregistered in onStop, so refresh and sync
		// broadcasts are received whenever the screen is visible.
		IntentFilter filter = new IntentFilter(ACTION_REFRESH);
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(
				broadcastReceiver, filter);

		IntentFilter mSyncStatusFilter = new IntentFilter();
		mSyncStatusFilter.addAction(BROADCAST_ACTION_SYNC_START);
		mSyncStatusFilter.addAction(BROADCAST_ACTION_SYNC_FINISHED);
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(
				mSyncStatusBroadcast, mSyncStatusFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registrations in onStart, so neither receiver runs while the fragment is
		// stopped.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
				broadcastReceiver);
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
				mSyncStatusBroadcast);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts_fallah,
				container, false);
		initViews(rootView, savedInstanceState);
		return rootView;
	}

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
		FontChanger.setViewGroupFont((ViewGroup) rootView);

		listView = (ListView) findViewById(rootView, R.id.listView);

		emptyFallahContacts = rootView
				.findViewById(R.id.no_fallah_friends_layout);
		// This is the starting empty view; the search and sync paths later replace it, and they
		// hide the replaced view themselves.
		listView.setEmptyView(emptyFallahContacts);

		mAdapter = new AllContactsAdapter(mActivity, true);
		listView.setAdapter(mAdapter);

		// The provider returns no rows itself: it restarts the first-stage loader, with or without
		// a search clause, and the filtered cursor reaches the adapter later through
		// contactsLoaderCallbacks.
		mAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence newText) {

				Bundle b = null;
				if (!TextUtils.isEmpty(newText)) {
					// On Honeycomb and later the primary display-name column is matched; older
					// platforms only have DISPLAY_NAME.
					String DISPLAY_NAME = (Utils.hasHoneycomb()) ? Contacts.DISPLAY_NAME_PRIMARY
							: Contacts.DISPLAY_NAME;
					// Escape quotes so the typed text stays inside the SQL literal
					String escaped = newText.toString().replace("'", "''");
					// Matches names that start with the text or have a later word starting with
					// it: typing an gives (name like 'an%' OR name like '% an%'), so "anna" and
					// "jo andrews" match but "joan" does not.
					String search = "(" + DISPLAY_NAME + " like '" + escaped
							+ "%' OR " + DISPLAY_NAME + " like '% " + escaped
							+ "%')";
					b = new Bundle();
					b.putString("search", search);
					// Kept so the search box can be restored when the options menu is recreated.
					searchQuery = newText.toString();
				} else {
					// Clears the search
					searchQuery = null;
				}

				// Filter the cursor
				getLoaderManager().restartLoader(FallahContactsQuery.QUERY_ID,
						b, fallahContactsLoaderCallbacks);
				// searchListener discards this return value, so null is enough here.
				return null;
			}
		});

		emptySearchResult = rootView.findViewById(R.id.empty_search_result);

		syncingContactsView = rootView
				.findViewById(R.id.syncing_contacts_layout);
		// Stays hidden until a sync-start broadcast makes it the list's empty view.
		syncingContactsView.setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPrefManager mSharedPrefManager = SharedPrefManager
						.getInstance(mActivity);
				// A user who has not joined is sent to verification instead, and no call is made
				// or recorded.
				boolean isFallahuUser = mSharedPrefManager
						.getBoolean(PREF_IS_FALLAH_USER);
				if (!isFallahuUser) {
					showJoinScreen();
					return;
				}

				// Items are rows of the cursor delivered by the ContactsQuery loader, so their
				// columns are read with ContactsQuery indices.
				Cursor c = (Cursor) parent.getAdapter().getItem(position);

				String number = c.getString(ContactsQuery._PHONE_NUMBER);

				String name = c.getString(ContactsQuery._DISPLAY_NAME);

				if (TextUtils.isEmpty(name)) {
					name = getString(R.string.unknown);
				}

				String imageUrl = c.getString(ContactsQuery._PHOTO_THUMBNAIL_DATA);

				// The call is saved to the recent table with TYPE_FALLAH before the number is
				// dialed.
				RecentCall call = new RecentCall(name, number, imageUrl, FallahContract.Recent.TYPE_FALLAH,
						System.currentTimeMillis());
				FallahContract.Recent.addRecent(mActivity, call);

				// initiate the call
				Utils.callNumber(mActivity, number);

				// send analytics for call
				sendAnalyticsForCall();
			}
		});

	}

	protected void showJoinScreen() {
		startActivity(new Intent(getActivity(), VerificationActivity.class));
	}

	private void sendAnalyticsForCall() {
		GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_CALL_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_CALL_EVENT);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the first loader is started here. It starts the device contacts loader once its
		// own data arrives.
		getLoaderManager().initLoader(FallahContactsQuery.QUERY_ID, null,
				fallahContactsLoaderCallbacks);
	}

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
				// Null args recreate the first stage with tempBundle null, so the second stage
				// runs without a search clause and the full list returns.
				getLoaderManager().restartLoader(FallahContactsQuery.QUERY_ID,
						null, fallahContactsLoaderCallbacks);
				return true;
			}
		});

		searchView.setOnQueryTextListener(searchListener);
	}

	public void resetSearch() {
		// This restarts the contacts loader id, but with the first-stage callbacks. Those
		// callbacks replace whatever that loader held.
		getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null,
				fallahContactsLoaderCallbacks);
	}

	/**
	 * Callbacks to get fallah contacts list.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> fallahContactsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Arguments of the latest first-stage load, kept so that onLoadFinished can pass their
		// search clause on; null after an unfiltered restart.
		Bundle tempBundle = null;

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Log.d("Trace4", "onCreateLoader : ");
			tempBundle = args;
			// Only rows with status=1 are read, and their numbers decide which device contacts
			// appear in the list.
			return new CursorLoader(mActivity, FallahContactsQuery.CONTENT_URI,
					FallahContactsQuery.PROJECTION, "status=1",
					null, FallahContactsQuery.SORT_ORDER);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			// With no matching rows there is nothing to select, so the contacts loader is
			// destroyed instead; if it had delivered data, LoaderManager then calls its
			// onLoaderReset, which empties the adapter.
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				// Builds a clause such as number in ('111','222'): each number is quoted and
				// followed by a comma, so with two rows the text ends in '222', until deleteCharAt
				// drops that last comma.
				StringBuilder builder = new StringBuilder();
				builder.append(Phone.NUMBER).append(" in (");
				do {
					builder.append('\'').append(
							c.getString(FallahContactsQuery._PHONE_NUMBER))
							.append('\'');
					// add comma after each number
					builder.append(',');
				} while (c.moveToNext());
				// remove the last comma
				builder.deleteCharAt(builder.length() - 1);

				builder.append(")");
				Log.d("Trace5", "inBuilder:" + builder.toString());
				// A fresh bundle goes to restartLoader, which unlike initLoader always calls
				// onCreateLoader again, so a changed number list or search takes effect.
				Bundle b = new Bundle();
				b.putString("select", builder.toString());

				// A search that started this stage is passed on, so the contacts query is filtered
				// as well.
				if (tempBundle != null && tempBundle.containsKey("search")) {
					b.putString("search", tempBundle.getString("search"));
				}

				// set the loader again for the contacts list
				getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, b,
						contactsLoaderCallbacks);
			} else {
				// kill the loader if no contacts in db
				getLoaderManager().destroyLoader(ContactsQuery.QUERY_ID);
			}
		}

		// This stage's cursor is only read inside onLoadFinished and never reaches the adapter, so
		// there is nothing to detach.
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// do nothing for now
		}
	};

	/**
	 * Callbacks to get all contacts list.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> contactsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Set each time the loader is created and read in onLoadFinished to pick the empty view.
		boolean isSearch = false;

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String selection = ContactsQuery.SELECTION;
			if (args != null) {
				// The IN clause from the first stage replaces ContactsQuery.SELECTION; a missing
				// or empty value falls back to it.
				selection = args.getString("select");
				if (TextUtils.isEmpty(selection)) {
					selection = ContactsQuery.SELECTION;
				}
				if (args.containsKey("search")) {
					isSearch = true;
					String search = args.getString("search");
					if (!TextUtils.isEmpty(search)) {
						// With a search the result looks like number in ('111') AND (name like
						// 'an%' OR name like '% an%').
						selection = selection + " AND " + search;
					}
				} else {
					isSearch = false;
				}
			}

			return new CursorLoader(mActivity, ContactsQuery.CONTENT_URI,
					ContactsQuery.PROJECTION, selection, null,
					ContactsQuery.SORT_ORDER);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (cursor != null) {
				// A null cursor leaves the current rows in place.
				mAdapter.swapCursor(cursor);
			}

			// Set the empty view now
			if (isSearch) {
				// The other empty view is hidden here so that only the one matching the load mode
				// can be visible.
				listView.setEmptyView(emptySearchResult);
				emptyFallahContacts.setVisibility(View.GONE);
			} else {
				listView.setEmptyView(emptyFallahContacts);
				emptySearchResult.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Detaches the cursor the loader is releasing, leaving the list empty.
			mAdapter.swapCursor(null);
		}
	};

	/**
	 * Submitting a search behaves exactly like typing. Both call the adapter's runQuery here on the
	 * main thread, which owns the loaders and searchQuery.
	 */
	private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			return onQueryTextChange(query);
		}

		@Override
		public boolean onQueryTextChange(String searchValue) {
			mAdapter.getFilterQueryProvider().runQuery(searchValue);
			return true;
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh re-runs both stages with null args, so any search clause is dropped.
			getLoaderManager().restartLoader(FallahContactsQuery.QUERY_ID,
					null, fallahContactsLoaderCallbacks);
		}
	};

	private void sendAnalyticsForView() {
		GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_FALLAH_NUMBERS_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_FALLAH_NUMBERS_EVENT);
	}

	/**
	 * Receives feedback regarding the sync status.
	 **/

	private BroadcastReceiver mSyncStatusBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("FallahContactsFragment", "mSyncStatusBroadcast: " + action);
			updateUiInSyncing(action);

		}
	};

	/**
	 * Updates the empty view when a sync starts or finishes.
	 * 
	 * @param action
	 *            the received sync status broadcast action
	 */
	private void updateUiInSyncing(String action) {
		// Null or empty actions are ignored; the filter admits only the two sync actions, so any
		// action except sync start means sync finished.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals(BROADCAST_ACTION_SYNC_START)) {
				showEmptyView(STATUS_SYNCING);
			} else {
				showEmptyView(STATUS_NO_CONTACTS);
			}
		}
	}

	/**
	 * Sets the correct empty view to the listview
	 * 
	 * @param status
	 *            the status in which the listview should set the empty view
	 **/
	private void showEmptyView(int status) {
		// Each case first hides the current empty view so that the newly set one is the only one
		// visible; any other status changes nothing.
		switch (status) {
		case STATUS_NO_CONTACTS:
			removeEmptyView();
			listView.setEmptyView(emptyFallahContacts);
			break;
		case STATUS_NO_SEARCH_RESULT:
			removeEmptyView();
			listView.setEmptyView(emptySearchResult);
			break;
		case STATUS_SYNCING:
			removeEmptyView();
			listView.setEmptyView(syncingContactsView);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the currently being displayed the empty view.
	 */
	private void removeEmptyView() {
		// Null when no empty view has been set yet.
		View emptyView = listView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

}
