/*
 * Drives the contacts screen under Robolectric against three address-book contacts, two marked as
 * members and one not. Tab 0 holds recent calls, tab 1 members and tab 2 all contacts. Helpers
 * find a tab's page by the empty-view layout it contains rather than by child index. They also
 * wait for list counts, read row names and tap rows to catch the intent that was started. The
 * tests cover searching, calling versus inviting, the verification step for users who are not
 * members, refresh through a sync, reload on a refresh broadcast and the wording of recent call
 * times.
 */
package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.android.internal.view.menu.MenuBuilder;
import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.activities.login.JoinActivity;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.content.RecentQuery;
import com.norrifen.fallah.models.RecentCall;
import com.norrifen.fallah.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The contacts screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * These are markers for tab(). The members and recent pages are found by their own empty
     * layouts. 0, which no resource id takes, stands for the page that holds neither.
     */
    private static final int ALL = 0;
    private static final int FALLAH = R.id.no_fallah_friends_layout;
    private static final int RECENT = R.id.no_calls_yet_layout;

    /**
     * JUnit deletes this folder after each test, so the photo file written into it does not
     * outlive the test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<ContactsActivity> controller;
    private ContactsActivity screen;
    private Menu menu;

    @Before
    public void setUp() {
        Host.server();
        Host.contacts();
        Host.addContact("Ali Hassan", "0511111111");
        Host.addContact("Badr", "+966 52 222 2222");
        Host.addContact("Dana", "0544444444");
        // The first two numbers get both flags true. The third gets its last flag false, and the
        // tests expect it to be invited rather than called and kept off the members tab.
        FallahContract.FallahContacts.addFallahContact(context, "0511111111", true, true);
        FallahContract.FallahContacts.addFallahContact(context, "+966 52 222 2222", true, true);
        FallahContract.FallahContacts.addFallahContact(context, "0544444444", true, false);
    }

    private void open() {
        // setup() takes the activity through its start-up. The wait then lets the all-contacts
        // list fill with all three contacts before the pager moves to tab 1, where every test
        // begins.
        controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        screen = controller.get();
        Host.waitFor(() -> list(ALL).getAdapter().getCount() == 3, 20000);
        showTab(1);
    }

    /** Pages to a tab and builds the options menu as the action bar shows it there. */
    private void showTab(int position) {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // Idling the main looper runs the page change and any work it posted before the menu is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        // A new menu is built on every tab change, so items and action views match the tab just
        // shown. Create then prepare is the order the window itself uses.
        menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    }

    private void search(String text) {
        // The search item's action view wraps the SearchView as its first child. setQuery with
        // false changes the text without submitting it.
        SearchView search = (SearchView) ((ViewGroup) menu.findItem(R.id.menu_search).getActionView()).getChildAt(0);
        search.setQuery(text, false);
    }

    /** The tab whose page holds the given view; the all contacts tab holds neither. */
    private View tab(int marker) {
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            boolean fallah = page.findViewById(FALLAH) != null;
            boolean recent = page.findViewById(RECENT) != null;
            // For ALL, a page matches when it has neither empty layout. For the other markers, it
            // matches when it contains the marker view itself.
            if (marker == ALL ? !fallah && !recent : page.findViewById(marker) != null) {
                return page;
            }
        }
        throw new AssertionError("no such tab");
    }

    private ListView list(int marker) {
        return (ListView) tab(marker).findViewById(R.id.listView);
    }

    private void waitForRows(final int marker, final int rows) {
        Host.waitFor(() -> list(marker).getAdapter().getCount() == rows, 20000);
        // Once the count matches, idling lets the list lay out its rows so getChildAt can read
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String name(int marker, int row) {
        // getChildAt counts visible child views, which match adapter positions only while the list
        // is scrolled to its top. With three contacts every row is visible.
        return ((TextView) list(marker).getChildAt(row).findViewById(R.id.contact_name)).getText().toString();
    }

    private Intent tap(int marker, int row) {
        ListView list = list(marker);
        // The row index is passed as both position and id. The next started activity is the intent
        // the click produced, or null if it started none.
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertCall(Intent intent, String number) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The number must appear unchanged after tel:, with spaces and plus sign kept, as the
        // members test checks with the spaced number.
        assertEquals("tel:" + number, intent.getDataString());
    }

    private void assertInvite(Intent intent, String number) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("smsto:" + number, intent.getDataString());
        // An invite opens an SMS addressed to the number, with the invite text as its body.
        assertEquals(context.getString(R.string.sms_invite_msg), intent.getStringExtra("sms_body"));
    }

    private String latestRecentNumber() {
        // The query uses RecentQuery's projection and sort, and the tests expect its first row to
        // be the call just placed.
        Cursor c = context.getContentResolver().query(FallahContract.Recent.CONTENT_URI, RecentQuery.PROJECTION, null, null, RecentQuery.SORT_ORDER);
        String number = c.moveToFirst() ? c.getString(RecentQuery._NUMBER) : null;
        c.close();
        return number;
    }

    @Test
    public void newsMenuOpensContactsOnTheFallahTabAndRefreshFollowsTheSync() {
        // Without ALLOW_SYNC the contacts item leads to the join screen with direction contacts.
        // Once the flag is set, it opens the contacts screen directly.
        SharedPrefManager prefs = SharedPrefManager.getInstance(context);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        shadowOf(news).clickMenuItem(R.id.action_contacts);
        Intent join = shadowOf(news).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("contacts", join.getStringExtra("direction"));
        prefs.putBoolean("ALLOW_SYNC", true);
        shadowOf(news).clickMenuItem(R.id.action_contacts);
        assertEquals(ContactsActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        open();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        // After open, the member list holds only the two numbers whose last flag was true, in this
        // order.
        assertEquals("[+966 52 222 2222, 0511111111]", ContactsActivity.FALLAH_CONTACTS.toString());
        // Refresh has no action view while idle. Selecting it sets one, running the sync clears
        // it, and when offline it is never set and the connection error dialog shows instead.
        assertNull(menu.findItem(R.id.menu_refresh).getActionView());

        Host.signIn();
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
        assertNotNull(menu.findItem(R.id.menu_refresh).getActionView());
        Host.runSync();
        assertNull(menu.findItem(R.id.menu_refresh).getActionView());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.error_connection), shadowOf(dialog).getMessage().toString());
        assertNull(menu.findItem(R.id.menu_refresh).getActionView());
    }

    @Test
    public void allContactsSearchByNameStartsAndCallOrInvite() throws Exception {
        // A 96 by 96 red PNG becomes the first contact's thumbnail, so the loaded icon can be
        // checked pixel by pixel.
        File photo = folder.newFile("ali.png");
        Bitmap square = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(Phone.PHOTO_THUMBNAIL_URI, Uri.fromFile(photo).toString());
        context.getContentResolver().update(Phone.CONTENT_URI, values, Phone.NUMBER + "=?", new String[] {"0511111111"});
        open();
        showTab(2);
        waitForRows(ALL, 3);
        assertEquals("Ali Hassan", name(ALL, 0));
        // the photo loads round over the letter; the corner stays clear, so the square shows there
        final ImageView icon = (ImageView) list(ALL).getChildAt(0).findViewById(R.id.contact_icon);
        Host.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return icon.getDrawable() instanceof BitmapDrawable; }, 20000);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The centre shows the photo's red. The top-left corner is fully transparent, as the round
        // crop leaves it.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        View letter = list(ALL).getChildAt(0).findViewById(R.id.firstChar);
        ViewGroup row = (ViewGroup) letter.getParent();
        // A later child is drawn above an earlier one, so this order puts the icon over the
        // letter.
        assertTrue(row.indexOfChild(icon) > row.indexOfChild(letter));
        // Search matches the start of a word in the name. The start of the surname finds one row,
        // but text from inside a word finds none and shows the empty search view.
        search("Has");
        waitForRows(ALL, 1);
        search("ssa");
        waitForRows(ALL, 0);
        assertEquals(View.VISIBLE, tab(ALL).findViewById(R.id.empty_search_result).getVisibility());
        search("");
        waitForRows(ALL, 3);

        // Row 2 is the non-member, so tapping it invites. Row 0 is a member, so tapping it first
        // leads to verification. Once PREF_IS_FALLAH_USER is true, the same tap places a call.
        assertInvite(tap(ALL, 2), "0544444444");
        assertEquals(VerificationActivity.class.getName(), tap(ALL, 0).getComponent().getClassName());
        SharedPrefManager.getInstance(context).putBoolean("PREF_IS_FALLAH_USER", true);
        assertCall(tap(ALL, 0), "0511111111");
        // The call just placed is stored as the newest recent call.
        assertEquals("0511111111", latestRecentNumber());
    }

    @Test
    public void fallahContactsShowOnlyMembersSearchAndCall() {
        open();
        waitForRows(FALLAH, 2);
        // The members tab lists only the two members, in name order, without the third contact.
        assertEquals("Ali Hassan", name(FALLAH, 0));
        assertEquals("Badr", name(FALLAH, 1));
        search("Ba");
        waitForRows(FALLAH, 1);
        assertEquals("Badr", name(FALLAH, 0));

        // A member's row also leads to verification until the user flag is set, then calls the
        // number as stored, spaces included.
        assertEquals(VerificationActivity.class.getName(), tap(FALLAH, 0).getComponent().getClassName());
        SharedPrefManager.getInstance(context).putBoolean("PREF_IS_FALLAH_USER", true);
        assertCall(tap(FALLAH, 0), "+966 52 222 2222");
        assertEquals("+966 52 222 2222", latestRecentNumber());
    }

    @Test
    public void aSyncEndingAfterTheScreenCameBackReloadsEveryTab() {
        // One recent call gives the recent tab a row that search can hide and the refresh can
        // bring back.
        FallahContract.Recent.addRecent(context, new RecentCall("Dana", "0544444444", null, 0, System.currentTimeMillis()));
        open();
        showTab(0);
        // Taking the screen from pause back to resume before searching makes the refresh happen on
        // a screen that has come back. Filtering each tab then leaves state the refresh has to
        // override.
        controller.pause().stop().restart().start().resume();
        search("Ba");
        // The search matches no recent call, so the recent tab is emptied by the filter alone.
        waitForRows(RECENT, 0);
        showTab(1);
        search("Ba");
        waitForRows(FALLAH, 1);
        // the refresh a sync ends with reloads each list whole
        Intent refresh = new Intent("ACTION_REFRESH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);
        // After the broadcast, both lists are back to their whole contents even though the search
        // text is still set.
        waitForRows(RECENT, 1);
        waitForRows(FALLAH, 2);

        showTab(2);
        // The all-contacts tab goes through the same return, filter and broadcast, and must show
        // all three contacts again.
        controller.pause().stop().restart().start().resume();
        search("Ba");
        waitForRows(ALL, 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);
        waitForRows(ALL, 3);
    }

    @Test
    public void withoutMembersTheFallahTabShowsItsEmptyView() {
        // Deleting every member row leaves no members, whatever the address book holds.
        context.getContentResolver().delete(FallahContract.FallahContacts.CONTENT_URI, null, null);
        open();
        assertEquals(0, list(FALLAH).getAdapter().getCount());
        // The empty layout is also the marker used to find this page, so finding the page proves
        // it exists and the check proves it is shown.
        assertEquals(View.VISIBLE, tab(FALLAH).findViewById(FALLAH).getVisibility());
    }

    @Test
    public void recentCallsNewestFirstWithTimesSearchAndTap() {
        long now = System.currentTimeMillis();
        // One call is 25 hours old and shows as Yesterday. The other is 3 minutes old and shows a
        // minute count. The second call's stored name differs from the address book's.
        FallahContract.Recent.addRecent(context, new RecentCall("Dana", "0544444444", null, 0, now - 25 * 60 * 60 * 1000));
        FallahContract.Recent.addRecent(context, new RecentCall("Old name", "0511111111", null, 1, now - 3 * 60 * 1000));
        open();
        showTab(0);
        waitForRows(RECENT, 2);
        // RecentUpdater, run as the screen opens, puts the address book's name in the call
        Host.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return name(RECENT, 0).equals("Ali Hassan"); }, 20000);
        // Rows are newest first, so the 3-minute call is row 0 and the day-old call row 1.
        assertEquals("3 minutes ago", ((TextView) list(RECENT).getChildAt(0).findViewById(R.id.number)).getText().toString());
        assertEquals("Yesterday", ((TextView) list(RECENT).getChildAt(1).findViewById(R.id.number)).getText().toString());
        search("Da");
        waitForRows(RECENT, 1);
        assertEquals("Dana", name(RECENT, 0));
        // Search also filters recent calls by name. The non-member found is invited, and once the
        // user flag is set a member's row places a call.
        assertInvite(tap(RECENT, 0), "0544444444");
        search("");
        waitForRows(RECENT, 2);
        SharedPrefManager.getInstance(context).putBoolean("PREF_IS_FALLAH_USER", true);
        assertCall(tap(RECENT, 0), "0511111111");
    }

    /** Arabic counts 2, 3 to 10 and 11 and more in forms of their own; English reads them alike. */
    @Test
    public void recentCallTimesReadInArabicCountedForms() {
        // The language preference is saved before open, so the screen's times are written in
        // Arabic.
        SharedPrefManager.getInstance(context).putString("PREF_LANGUAGE", "ar");
        long now = System.currentTimeMillis();
        FallahContract.Recent.addRecent(context, new RecentCall("Dana", "0544444444", null, 0, now - 12 * 60 * 1000));
        FallahContract.Recent.addRecent(context, new RecentCall("Badr", "+966 52 222 2222", null, 1, now - 5 * 60 * 1000));
        FallahContract.Recent.addRecent(context, new RecentCall("Ali Hassan", "0511111111", null, 1, now - 2 * 60 * 1000));
        open();
        showTab(0);
        waitForRows(RECENT, 3);
        // Rows are newest first, so 2, 5 and 12 minutes each use a different counted form once.
        assertEquals("منذ دقيقتين", ((TextView) list(RECENT).getChildAt(0).findViewById(R.id.number)).getText().toString());
        assertEquals("منذ 5 دقائق", ((TextView) list(RECENT).getChildAt(1).findViewById(R.id.number)).getText().toString());
        assertEquals("منذ 12 دقيقة", ((TextView) list(RECENT).getChildAt(2).findViewById(R.id.number)).getText().toString());
    }
}
