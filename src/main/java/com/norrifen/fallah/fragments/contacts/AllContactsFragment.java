/*
 * Shows the device contacts in a list loaded through one cursor loader, lets the user narrow it by
 * name from an action-bar search, and acts on a tap by calling, inviting or opening sign-up.
 * Search text goes from the query listener into a selection string carried in the loader's bundle.
 * Restarts with no bundle bring back the full list, and the loader callbacks keep a flag telling
 * whether the last load was a search. A local refresh broadcast, received while the fragment is
 * started, also restarts the loader.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.fragments.BaseFragment;
import com.norrifen.fallah.models.RecentCall;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.utils.Utils;

public class AllContactsFragment extends BaseFragment implements Constants {

	private ContactsActivity mActivity;
	private ListView listView;
	private AllContactsAdapter mAdapter;
	private View emptySearchResult;
	private SearchView searchView;
	/**
	 * Last non-empty search text, kept so the menu can reopen the search with it; null when the
	 * box is empty.
	 */
	private String searchQuery  = null;

	public static AllContactsFragment newInstance() {
		return new AllContactsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Counts each creation of the fragment as one contacts view in both analytics services.
		sendAnalyticsForView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ContactsActivity, or this cast throws ClassCastException.
		mActivity = (ContactsActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		final IntentFilter filter = new IntentFilter(ACTION_REFRESH);
		// Registered in onStart and removed in onStop, so refresh broadcasts are received whenever
		// the screen is visible.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contacts_all, container,false);
		initViews(v, savedInstanceState);
		return v;
	}

	@Override
	protected void initViews(View parent, Bundle savedInstanceState) {
		super.initViews(parent, savedInstanceState);
		FontChanger.setViewGroupFont((ViewGroup) parent);
		listView = (ListView) findViewById(parent,R.id.listView);
		// The adapter is kept in mAdapter because the click handler asks it about membership and
		// the loader swaps cursors into it.
		listView.setAdapter(mAdapter = new AllContactsAdapter(mActivity));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// The item is read as a cursor positioned on the tapped row, so the reads below
				// get that contact.
				Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
				String phoneNumber = cursor.getString(ContactsQuery._PHONE_NUMBER);
				boolean isFallah= mAdapter.isFallahMember(phoneNumber);

				// Members are called directly, other contacts get an SMS invitation
				if(isFallah){
					boolean isFallahUser = SharedPrefManager.getInstance(mActivity).getBoolean(PREF_IS_FALLAH_USER);
					// A member contact can only be called once this device's user has joined;
					// otherwise the sign-up screen opens instead.
					if(!isFallahUser){
						showJoinScreen();
					}else{
						String contactName = cursor.getString(ContactsQuery._DISPLAY_NAME);
						// A blank name is stored as the unknown label.
						if(TextUtils.isEmpty(contactName))
							contactName =getString(R.string.unknown);

						String photoId = cursor.getString(ContactsQuery._PHOTO_THUMBNAIL_DATA);
						// The call is logged as a recent entry with the current time before
						// dialing starts.
						RecentCall call = new RecentCall(contactName,phoneNumber, photoId, FallahContract.Recent.TYPE_FALLAH, System.currentTimeMillis());
						FallahContract.Recent.addRecent(mActivity, call);
						Utils.callNumber(mActivity, phoneNumber);
					}
				}else{
					Utils.sendSms(mActivity, phoneNumber, getString(R.string.sms_invite_msg));
					sendAnalyticsForInvite();
				}
			}
		});
		emptySearchResult = parent.findViewById(R.id.empty_search_result);

	}
	private void sendAnalyticsForInvite(){
		GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_INVITE_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_INVITE_EVENT);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// One loader id is shared by every restart below, so each restart replaces the current list
		// query.
		getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, loaderCallbacks);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_list_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) searchItem.getActionView();
		TextView searchTextView = (TextView) searchView.findViewById(R.id.abs__search_src_text);
		if (searchTextView != null) {
			searchTextView.setTextColor(Color.WHITE);
		}
		
		// Reopens the search with the saved text when the menu is rebuilt while a search was
		// active.
		if(!TextUtils.isEmpty(searchQuery)){
			searchItem.expandActionView();
			searchView.setQuery(searchQuery, false);
		}
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Expanding again shows the last search text, which collapsing does not clear.
				searchView.setQuery(searchQuery, false);
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing reloads the full list without a selection bundle, while searchQuery
				// keeps its text.
				getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null, loaderCallbacks);
				return true;
			}
		});
		searchView.setOnQueryTextListener(searchListener);
	}
	public void resetSearch(){
		getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null, loaderCallbacks);
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		// Shared between the callbacks: set when a loader is created and read when its data
		// arrives, to pick the empty view.
		boolean isSearch = false;
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle data) {
			 // Without a search entry in the bundle, the plain contacts selection is used.
			 String queryString = ContactsQuery.SELECTION;
			if (data != null && data.containsKey("search")) {
				queryString = data.getString("search");
				isSearch = true;
			}else{
				isSearch = false;
			}

			
			return new CursorLoader(mActivity,ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,queryString, null,ContactsQuery.SORT_ORDER);
		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mAdapter.swapCursor(null);
		}
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A null cursor leaves the previous list showing.
			if(cursor!=null){
				mAdapter.swapCursor(cursor);
			}
			
			// The no-results view is shown only for searches, so an empty unfiltered list shows
			// nothing.
			if(isSearch){
				listView.setEmptyView(emptySearchResult);
			}else{
				listView.setEmptyView(null);
			}
		}
	};

	private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return onQueryTextChange(query);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			Bundle data = null;
			// Empty text sends a null bundle, which restarts the loader with the full list.
			if (!TextUtils.isEmpty(newText) ) {

				String field = null;
				if (Utils.hasHoneycomb()) {
					field = "display_name";
				} else {
					field = "display_name";
				}

				// Doubling single quotes keeps the text inside the SQL string literal, so O'Neil
				// becomes O''Neil.
				String escapedText = newText.replace("'", "''");
				// Matches names where any word starts with the typed text
				String queryString = ContactsQuery.SELECTION+" AND ("+field+" like '" + escapedText + "%' OR "+ field +" like '% " + escapedText + "%')";
				// With the text an, Anna matches the first pattern and Mary Anderson matches the
				// second through the space before the word; SQLite LIKE ignores ASCII case.
				data = new Bundle();
				data.putString("search", queryString);
				searchQuery = newText;
			}else{
				searchQuery = null;
			}
			// Each change restarts the same loader id, so only the latest query's results reach
			// the list.
			getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, data,loaderCallbacks);
			return true;
		}
	};


	private BroadcastReceiver broadcastReceiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh reloads with no bundle, which drops any active search filter from the list
			// while searchQuery keeps its text.
			getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null,loaderCallbacks);
		}
	};

	/**
	 * Opens the verification screen for a user who has not yet joined.
	 */
	protected void showJoinScreen() {
		startActivity(new Intent(getActivity(), VerificationActivity.class));
	}
	
	private void sendAnalyticsForView(){
		GAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_CONTACTS_EVENT);
		FlurryAnalyticsUtil.getInstance(getActivity()).sendEvent(GA_CONTACTS_EVENT);
	}
}
