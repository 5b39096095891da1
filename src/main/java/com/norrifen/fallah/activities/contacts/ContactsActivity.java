/*
 * Dialer screen that shows three tabs (recent, Fallah and all contacts) and mirrors the contacts
 * sync state in its refresh action. A SyncStatusObserver, registered in onResume and removed in
 * onPause, swaps the refresh item for a progress view and sends local sync-start and sync-finish
 * broadcasts. The static FALLAH_CONTACTS list is loaded in onCreate and reloaded when
 * ACTION_REFRESH_HIGH arrives while the screen is started. It is cleared in onDestroy. The refresh
 * action asks for a sync only when the network is available.
 */
package com.norrifen.fallah.activities.contacts;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.db.RecentUpdater;
import com.norrifen.fallah.fragments.contacts.AllContactsFragment;
import com.norrifen.fallah.fragments.contacts.FallahContactsFragment;
import com.norrifen.fallah.fragments.contacts.RecentContactsFragment;
import com.norrifen.fallah.sync.SyncUtils;
import com.norrifen.fallah.sync.accounts.GenericAccountService;
import com.norrifen.fallah.utils.DialogsManager;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.UiUtils;
import com.norrifen.fallah.utils.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ContactsActivity extends BaseActivity {

    /**
     * Fallah contact numbers
     */
    public static ArrayList<String> FALLAH_CONTACTS;
    /**
     * Handle from addStatusChangeListener. It is non-null only between onResume and onPause, and
     * it is needed to remove the listener.
     */
    private Object mSyncObserverHandle;

    /**
     * sync observer to check for ongoing sync
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {

        // The which argument is ignored; onResume calls this with 0 to set the initial state. The
        // work is posted with runOnUiThread because status callbacks may arrive off the main
        // thread and the menu must be changed on it.
        @Override
        public void onStatusChanged(int which) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Account account = GenericAccountService.GetAccount();
                    boolean refreshing = false;
                    if (account == null) {
                        // GetAccount() returned an invalid value. This shouldn't happen, but we'll set the
                        // status to "not refreshing".
                        refreshing = false;
                    } else {
                        // A pending sync counts as refreshing too, so the spinner appears as soon
                        // as a sync is queued, before it starts running.
                        boolean syncActive = ContentResolver.isSyncActive(account, FallahContract.AUTHORITY);
                        boolean syncPending = ContentResolver.isSyncPending(account, FallahContract.AUTHORITY);
                        refreshing = syncActive || syncPending;
                    }
                    setRefreshActionButtonState(refreshing);
                }
            });
        }
    };

    /**
     * Options menu used to populate ActionBar.
     */
    private Menu mOptionsMenu;

    /**
     * Rereads the Fallah numbers on each ACTION_REFRESH_HIGH broadcast. It is registered only
     * between onStart and onStop, so updates that arrive while the screen is stopped are missed
     * until the next onCreate.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the static reference with a new list instead of changing the old one.
            FALLAH_CONTACTS = FallahContract.FallahContacts.readFallahContactsNumbers(ContactsActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // log Google Analytics
        GAnalyticsUtil.getInstance(this).sendScreenView(GA_CONTACT_SCREEN);
        FlurryAnalyticsUtil.getInstance(this).sendEvent(GA_CONTACT_SCREEN);

        // Title text is left-aligned and vertically centred in the action bar.
        UiUtils.setCustomTitle(this, getSupportActionBar(), getString(R.string.dialer), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FontChanger.setActionBarTitleFont(this, getString(R.string.font_light));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get fallah contacts
        FALLAH_CONTACTS = FallahContract.FallahContacts.readFallahContactsNumbers(this);

        // init views
        initViews();

        // update data
        RecentUpdater.updateHistory(getApplicationContext());
    }

    private void initViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Building the adapter creates all three tab fragments at once.
        viewPager.setAdapter(new FragmenstAdapter());
        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.pageIndicator);
        tabPageIndicator.setViewPager(viewPager);
        // Opens on index 1, the Fallah contacts tab. False skips the scroll animation.
        viewPager.setCurrentItem(1, false);
    }

    /**
     * View pager adapter
     *
     */
    private class FragmenstAdapter extends FragmentStatePagerAdapter {

        /**
         * This order sets the tab order and must match the order of the contacts_frags_title
         * array. getPageTitle indexes titles by the same position, so a shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        private Fragment[] fragments = { RecentContactsFragment.newInstance(), FallahContactsFragment.newInstance(),
                AllContactsFragment.newInstance() };

        private String[] titles = getResources().getStringArray(R.array.contacts_frags_title);

        public FragmenstAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the tab instead of creating a new fragment on each
            // call.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so the sync observer can find the refresh item. Until this runs,
        // setRefreshActionButtonState does nothing, so the first call from onResume can be dropped
        // until the next status change.
        mOptionsMenu = menu;
        getSupportMenuInflater().inflate(R.menu.contacts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        // The action bar's up button behaves like back.
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.menu_refresh:
            refreshSync();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    /**
     * refresh contacts sync
     */
    private void refreshSync() {
        // Without a network connection only the dialog is shown and no sync is requested.
        if (!Utils.isNetworkAvailable(this)) {
            DialogsManager.showNoInternetConnection(ContactsActivity.this);
        } else {
            // Trigger the sync for this account
            SyncUtils.TriggerRefresh();
        }
    }

    public void setRefreshActionButtonState(boolean refreshing) {
        // Both the menu and the item can be missing, for example before the menu is inflated; then
        // neither the view nor the broadcasts change.
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // Replaces the refresh icon with an indeterminate progress layout. Passing
                    // null below restores the icon.
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                    // Runs on every status change that reports refreshing, so listeners can get
                    // several start broadcasts for one sync.
                    sendSyncStartedBroadcase();
                } else {
                    refreshItem.setActionView(null);
                    sendSyncFinishedBroadcase();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The current state is applied before the listener is added, so the button is right even
        // if no status change follows.
        super.onResume();
        // Set the state of the refresh button correctly according to the sync status.
        mSyncStatusObserver.onStatusChanged(0);
        // Watch for sync state changes
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                mSyncStatusObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The check keeps removeStatusChangeListener from being called without a handle, and
        // clearing the handle pairs each registration with exactly one removal.
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static list when this screen is destroyed; the next ContactsActivity reloads
        // it in onCreate.
        FALLAH_CONTACTS = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // the receiver.
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_HIGH);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    private void sendSyncStartedBroadcase() {
        Intent intent = new Intent(BROADCAST_ACTION_SYNC_START);
        // The "message" extra carries a marker string along with the action.
        intent.putExtra("message", "SYNC_STARTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendSyncFinishedBroadcase() {
        // The finish broadcast is sent 500 ms later through AQuery's handler, while the start
        // broadcast is sent at once.
        AQUtility.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(BROADCAST_ACTION_SYNC_FINISHED);
                intent.putExtra("message", "SYNC_FINISHED");
                LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intent);
            }
        }, 500);
    }
}
