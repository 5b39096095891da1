/*
 * Runs the news screen and its details screen against the local server that Host.server starts,
 * checking paging, trending order, empty and failing feeds, refresh, likes, sharing and the result
 * sent back from details. Tabs are found through the tag FragmentPagerAdapter gives its fragments,
 * and each tab's list holds a footer row, so item counts subtract one. Tests stop the server with
 * FallahServer.stop to make requests fail and call Host.server again to bring it back.
 * Host.waitFor idles the main looper until network callbacks have updated the views.
 */
package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.activities.news.NewsDetailsActivity;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.models.NewsResponse;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.stubs.server.FallahServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The news tabs, likes, details and sharing. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Set by open(), which each test calls after any preference or server state the activity must
     * see at creation.
     */
    private NewsActivity news;

    @Before
    public void setUp() {
        Host.server();
    }

    private void open() {
        news = Robolectric.buildActivity(NewsActivity.class).setup().get();
    }

    private View tab(int position) {
        // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
        // id>:<position>.
        Fragment fragment = news.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return fragment.getView();
    }

    private ListView list(int position) {
        return (ListView) tab(position).findViewById(R.id.listView);
    }

    /** Items in the list, without its footer. */
    private int loaded(ListView list) {
        // An adapter count of 11 means 10 loaded items plus the footer.
        return list.getAdapter().getCount() - 1;
    }

    private NewsResponse item(ListView list, int position) {
        return (NewsResponse) list.getAdapter().getItem(position);
    }

    private String likes(ListView list, int position) {
        // getChildAt takes the index among visible rows, so this matches the adapter position only
        // while the list is scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvLikeCounter)).getText().toString();
    }

    private void waitForLoad(final ListView list, final int items) {
        // Waits for exactly this many items, not at least, so an extra page would make it time
        // out.
        Host.waitFor(() -> loaded(list) == items, 20000);
    }

    @Test
    public void allFeedsPagesByTenUntilAShortPage() {
        open();
        ListView feeds = list(0);
        // The first page holds ten items, the first with id 101.
        waitForLoad(feeds, 10);
        assertEquals("101", item(feeds, 0).id);
        // Selecting the last row, index 9, reaches the end and loads the next page; a total of 12
        // means it held 2 items.
        feeds.setSelection(9);
        waitForLoad(feeds, 12);
        assertEquals("111", item(feeds, 10).id);
    }

    @Test
    public void trendingComesMostLikedFirst() {
        open();
        ListView trending = list(1);
        waitForLoad(trending, 10);
        // The trending tab's order starts with ids 102 then 108.
        assertEquals("102", item(trending, 0).id);
        assertEquals("108", item(trending, 1).id);
    }

    @Test
    public void emptyFeedShowsNoDataInTheSavedLanguage() {
        // Saved before open() so the activity reads the language as it starts.
        SharedPrefManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putString("PREF_LANGUAGE", "ar");
        open();
        Host.waitFor(() -> tab(0).findViewById(R.id.no_data).getVisibility() == View.VISIBLE, 20000);
        assertEquals(news.getString(R.string.no_data), ((TextView) tab(0).findViewById(R.id.txt_no_data)).getText().toString());
        // Zero means the adapter holds only its footer.
        assertEquals(0, loaded(list(0)));
    }

    @Test
    public void unreachableServerShowsRetryAndRetryLoads() {
        // Stopped before open() so the very first load fails.
        FallahServer.stop();
        open();
        Host.waitFor(() -> tab(0).findViewById(R.id.retry).getVisibility() == View.VISIBLE, 20000);
        Host.server();
        // The server is back up, so the retry button's load fills the list.
        tab(0).findViewById(R.id.btn_retry).performClick();
        waitForLoad(list(0), 10);
    }

    @Test
    public void refreshMenuLoadsTheFeedAgain() {
        open();
        waitForLoad(list(0), 10);
        FallahServer.stop();
        shadowOf(news).clickMenuItem(R.id.action_refresh);
        // The refresh empties the list at once, before any reply comes.
        assertEquals(0, loaded(list(0)));
        Host.waitFor(() -> tab(0).findViewById(R.id.retry).getVisibility() == View.VISIBLE, 20000);

        // a second tap while a load runs: the later failure still leaves the retry up, on each tab
        for (int position = 0; position < 2; position++) {
            ((ViewPager) news.findViewById(R.id.viewpager)).setCurrentItem(position, false);
            shadowOf(news).clickMenuItem(R.id.action_refresh);
            shadowOf(news).clickMenuItem(R.id.action_refresh);
            // Idles for a second of wall time, not looper time, so replies posted from background
            // threads get run; idleFor then moves the looper clock on by a further second for
            // delayed posts.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, tab(position).findViewById(R.id.loadingHelper).getVisibility());
        }
    }

    @Test
    public void likeThenUnlikeFromTheList() {
        open();
        final ListView feeds = list(0);
        waitForLoad(feeds, 10);
        // The server reports 12 likes for the first item; a like should raise it to 13.
        assertEquals("12 people liked this", likes(feeds, 0));
        feeds.getChildAt(0).findViewById(R.id.ivLike).performClick();
        // Waits on the locally stored like, then idles so the row's counter is redrawn.
        Host.waitFor(() -> FallahContract.News.isAlreadyLikedPost(news, "101"), 20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13 people liked this", likes(feeds, 0));

        // Tapping the counter of a liked item removes the like and brings the count back to 12.
        feeds.getChildAt(0).findViewById(R.id.tvLikeCounter).performClick();
        Host.waitFor(() -> !FallahContract.News.isAlreadyLikedPost(news, "101"), 20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 people liked this", likes(feeds, 0));

        FallahServer.stop();
        feeds.getChildAt(0).findViewById(R.id.ivLike).performClick();
        // With the server down the like fails, an error dialog shows, and no like is stored.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(news.getString(R.string.error_connection), shadowOf(dialog).getMessage().toString());
        assertFalse(FallahContract.News.isAlreadyLikedPost(news, "101"));
    }

    private void assertShared(android.app.Activity from, String message) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // The share goes through a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailsShowTheItemAndItsLikeComesBackToTheList() {
        open();
        final ListView feeds = list(0);
        waitForLoad(feeds, 10);
        feeds.getChildAt(1).findViewById(R.id.tvShare).performClick();
        // The list row's share sends that item's sharingMsg.
        assertShared(news, item(feeds, 1).sharingMsg);

        // Opens details for position 1, item 102, with a request for a result.
        feeds.performItemClick(feeds.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(news).getNextStartedActivityForResult();
        // across processes the item arrives as a copy, as on a device
        Parcel parcel = Parcel.obtain();
        request.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, delivered).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) details.findViewById(R.id.webView);
        // The web view loads the page for item 102.
        assertEquals("http://api.example/pages/102", shadowOf(web).getLastLoadedUrl());
        // The l1 layout stays hidden until a page finishes.
        assertEquals(View.GONE, details.findViewById(R.id.l1).getVisibility());
        // a load that fails also finishes: the retry stays up, and retrying loads the page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Called in the order a WebView reports a failed load: started, error, then finished.
        client.onPageStarted(web, "http://api.example/pages/102", null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://api.example/pages/102");
        client.onPageFinished(web, "http://api.example/pages/102");
        // After a failed load the retry shows and l1 stays hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.retry).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.l1).getVisibility());
        details.findViewById(R.id.btn_retry).performClick();
        // Retrying shows the loading view until the next load finishes.
        assertEquals(View.VISIBLE, details.findViewById(R.id.loading).getVisibility());
        client.onPageStarted(web, "http://api.example/pages/102", null);
        client.onPageFinished(web, "http://api.example/pages/102");
        // A load that finishes without an error shows l1.
        assertEquals(View.VISIBLE, details.findViewById(R.id.l1).getVisibility());

        details.findViewById(R.id.tvShare).performClick();
        assertShared(details, item(feeds, 1).sharingMsg);

        details.findViewById(R.id.ivLike).performClick();
        Host.waitFor(() -> FallahContract.News.isAlreadyLikedPost(details, "102"), 20000);
        shadowOf(Looper.getMainLooper()).idle();
        // The details counter shows 41 once the like is stored.
        assertEquals("41 people liked this", ((TextView) details.findViewById(R.id.tvLikeCounter)).getText().toString());
        details.onBackPressed();
        // Back ends with result code 201 and the item's list position, 1, in KEY_NEWS_POSITION.
        assertEquals(201, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(1, result.getIntExtra("KEY_NEWS_POSITION", -1));

        // Handing that result to the news screen updates row 1's counter to 41 without reloading
        // the list.
        shadowOf(news).receiveResult(request.intent, 201, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41 people liked this", likes(feeds, 1));
    }
}
