package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;

/** Job 1: the splash screen routes on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String routeWithSavedToken(boolean allowSync) {
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("PREF_USER_TOKEN", "saved");
        prefs.putBoolean("ALLOW_SYNC", allowSync);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void savedTokenWaitsTwoSecondsThenJoinOrNews() {
        assertEquals(JoinActivity.class.getName(), routeWithSavedToken(false));
        assertEquals(NewsActivity.class.getName(), routeWithSavedToken(true));
    }
}
