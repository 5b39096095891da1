/*
 * Drives SettingsActivity under Robolectric, seeding the SharedPrefManager member keys first
 * because the tests expect them to choose between the non-member and the member page. Robolectric
 * only records the activities a screen starts, so each test reads them from the shadow and builds
 * the next activity itself. Results are handed back by hand with receiveResult. The last test
 * follows news to settings and back, expecting result 988 to make the news screen restart in
 * Arabic.
 */
package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.activities.settings.SettingsActivity;
import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The Fallah page, and the language switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same singleton the activities get, so values put here before buildActivity are the ones
     * the page sees when it is created.
     */
    private final SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Class name of an explicit intent's target; an intent with no component makes this throw
     * NullPointerException.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * With PREF_IS_FALLAH_USER unset, the page is expected to open VerificationActivity for a
     * result as soon as it is set up, and the tell-me-how button to start JoinFallahActivity.
     */
    @Test
    public void nonMemberSeesJoinWithVerificationOnTop() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity.IntentForResult verification = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(VerificationActivity.class.getName(), component(verification.intent));
        settings.findViewById(R.id.btnTellMeHow).performClick();
        assertEquals(JoinFallahActivity.class.getName(), component(shadowOf(settings).getNextStartedActivity()));

        // closing the verification on top leaves the Fallah page too
        VerificationActivity top = Robolectric.buildActivity(VerificationActivity.class, verification.intent).setup().get();
        // The result code is whatever the close button set on the top activity. receiveResult
        // matches the original intent to its pending request, and the page is expected to finish
        // in response.
        top.findViewById(R.id.ivClose).performClick();
        shadowOf(settings).receiveResult(verification.intent, shadowOf(top).getResultCode(), null);
        assertTrue(settings.isFinishing());
    }

    /**
     * With the member keys seeded, the phone and since fields show the stored strings as they are,
     * nothing is started on open, and change number opens VerificationActivity.
     */
    @Test
    public void memberSeesNumberAndSinceAndCanChangeNumber() {
        prefs.putBoolean("PREF_IS_FALLAH_USER", true);
        prefs.putString("SETTINGS_IS_USER_PHONE", "966511111111");
        prefs.putString("SETTINGS_USER_SUBSCRIPTION_DATE", "March 01, 2026");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("966511111111", ((TextView) settings.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("March 01, 2026", ((TextView) settings.findViewById(R.id.tvSince)).getText().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.btnChangeNumber).performClick();
        assertEquals(VerificationActivity.class.getName(), component(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void arabicIsSavedTheScreenRestartsInItAndNewsRestartsToo() {
        prefs.putBoolean("PREF_IS_FALLAH_USER", true);
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity first = news.get();
        // The settings intent the menu item starts is reused to build SettingsActivity, so its
        // extras are the ones the news screen sent.
        shadowOf(first).clickMenuItem(R.id.action_fallah);
        Intent opened = shadowOf(first).getNextStartedActivityForResult().intent;
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        SettingsActivity before = controller.get();
        before.findViewById(R.id.tvArabic).performClick();
        // Runs whatever the click posted to the main thread before the saved language and the
        // recreated page are read; controller.get() is expected to return the new instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", prefs.getString("PREF_LANGUAGE"));
        SettingsActivity after = controller.get();
        assertEquals("ar", after.getResources().getConfiguration().locale.getLanguage());
        assertEquals("تغيير الرقم", ((TextView) after.findViewById(R.id.btnChangeNumber)).getText().toString());

        // Back is expected to set result 988. Passing it to the news screen and idling lets that
        // screen restart, so the controller then holds a different NewsActivity with Arabic
        // resources.
        after.onBackPressed();
        assertEquals(988, shadowOf(after).getResultCode());
        shadowOf(first).receiveResult(opened, 988, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, news.get());
        assertEquals("ar", news.get().getResources().getConfiguration().locale.getLanguage());
    }
}
