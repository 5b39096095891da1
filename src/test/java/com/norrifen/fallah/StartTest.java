package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.norrifen.fallah.activities.login.JoinActivity;
import com.norrifen.fallah.activities.login.SplashActivity;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import com.norrifen.stubs.server.FallahServer;

import java.time.Duration;

/** The splash screen routes on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Steps the paused main-looper clock: nothing may start by 1900 ms and something must by 2100
     * ms, which brackets a two-second delay. Each call builds a fresh splash on the same prefs.
     */
    private String routeWithSavedToken(boolean allowSync) {
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("PREF_USER_TOKEN", "saved");
        prefs.putBoolean("ALLOW_SYNC", allowSync);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If nothing started by 2100 ms, next is null and this throws, failing the test.
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutTokenOneIsFetchedAndSaved() {
        Host.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity after it
        // can still read it.
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        assertEquals(JoinActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(32, SharedPrefManager.getInstance(splash).getString("PREF_USER_TOKEN").length());
    }

    @Test
    public void failedTokenRequestOffersCloseAndRetry() {
        Host.server();
        // Stopping just after starting makes the first token request fail; starting the server
        // again before the click lets the retry succeed.
        FallahServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.connection_error), shadowOf(dialog).getMessage().toString());
        // While the dialog shows, the splash must not move on.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Host.server();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        assertNotNull(SharedPrefManager.getInstance(splash).getString("PREF_USER_TOKEN"));
    }

    @Test
    public void savedTokenWaitsTwoSecondsThenJoinOrNews() {
        assertEquals(JoinActivity.class.getName(), routeWithSavedToken(false));
        assertEquals(NewsActivity.class.getName(), routeWithSavedToken(true));
    }
}
