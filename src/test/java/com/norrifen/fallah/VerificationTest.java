package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.norrifen.fallah.activities.settings.VerificationActivity;
import com.norrifen.fallah.fragments.verfication.VerificationEnterCodeFragment;
import com.norrifen.fallah.fragments.verfication.VerificationEnterNumberFragment;
import com.norrifen.fallah.fragments.verfication.VerificationFailedFragment;
import com.norrifen.fallah.fragments.verfication.VerificationRetryFragment;
import com.norrifen.fallah.fragments.verfication.VerificationSucceededFragment;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.stubs.server.FallahServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Verifying the user's number with a code sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    private FallahServer server;
    /**
     * Rebuilt in wrongOrEmptyCodeAndClose after prefs are seeded, since the activity is expected
     * to read them when created.
     */
    private VerificationActivity screen;

    @Before
    public void setUp() {
        server = Host.server();
        Host.signIn();
        screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
    }

    /**
     * Idles first so pending fragment transactions are committed; findFragmentById then gives the
     * latest fragment added to that container, or null.
     */
    private Fragment shown(int container) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(container);
    }

    private void submitNumber(String number) {
        ((EditText) screen.findViewById(R.id.etNumber)).setText(number);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Message of the most recent dialog, even one no longer showing, or null if none was shown
     * since the last ShadowAlertDialog.reset.
     */
    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void memberNumberGetsFourDigitCodeThenCodeMakesMember() {
        // the gateway takes the request's time on a 24-hour clock: send it in the afternoon
        TimeZone zone = TimeZone.getDefault();
        // Hours since the epoch modulo 24 give the current UTC hour, and offset 15 - hour puts
        // local time at 15:00. At 09 UTC the zone becomes GMT+06:00; at 18 UTC %+03d gives
        // GMT-03:00.
        long hour = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - hour)));
        try {
            submitNumber("+966 51 111 1111");
            Host.waitFor(() -> shown(R.id.layout1) instanceof VerificationEnterCodeFragment, 20000);
        } finally {
            // Restored even if the wait fails, so later tests keep the original zone.
            TimeZone.setDefault(zone);
        }
        List<String> sent = server.messagesTo("966511111111");
        String code = sent.get(sent.size() - 1).replace("Your Code: ", "");
        assertTrue(code.matches("[1-9]{4}"));

        ((EditText) screen.findViewById(R.id.etCode)).setText(code);
        screen.findViewById(R.id.btnSubmit).performClick();
        SharedPrefManager prefs = SharedPrefManager.getInstance(screen);
        // A correct code is expected to make the user a member at once, storing the normalized
        // phone and a subscription date and clearing the pending-verification flag.
        assertTrue(prefs.getBoolean("PREF_IS_FALLAH_USER"));
        assertEquals("966511111111", prefs.getString("SETTINGS_IS_USER_PHONE"));
        assertNotNull(prefs.getString("SETTINGS_USER_SUBSCRIPTION_DATE"));
        assertFalse(prefs.getBoolean("SETTINGS_SHOW_VERFICATION"));
        assertTrue(shown(R.id.layout2) instanceof VerificationSucceededFragment);

        // OK finishes with result 988, the same code SettingsTest expects from the settings page.
        screen.findViewById(R.id.okaaay).performClick();
        assertEquals(988, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void numbersThatCanNotBeVerified() {
        // Empty and too-short input are rejected with a dialog before anything is sent, since the
        // check is immediate.
        submitNumber("");
        assertEquals(screen.getString(R.string.not_norrifen_number), alert());
        submitNumber("0123");
        assertEquals(screen.getString(R.string.not_norrifen_number), alert());

        // A well-formed number the server does not accept as a member leads to the failed
        // fragment, and no SMS is recorded for it.
        submitNumber("0599999999");
        Host.waitFor(() -> shown(R.id.layout1) instanceof VerificationFailedFragment, 20000);
        assertTrue(server.messagesTo("966599999999").isEmpty());
        // Pops the failed fragment so number entry is back on top for the next submit.
        screen.getSupportFragmentManager().popBackStackImmediate();

        // a check that can't reach the server is no answer on membership
        FallahServer.stop();
        // With the server stopped, a connection-error dialog is expected while number entry stays
        // shown, not the failed fragment.
        submitNumber("0511111111");
        Host.waitFor(() -> screen.getString(R.string.error_connection).equals(alert()), 20000);
        assertTrue(shown(R.id.layout1) instanceof VerificationEnterNumberFragment);
        // Clears the latest dialog so the next alert() sees only what the offline submit shows.
        ShadowAlertDialog.reset();
        Host.server();

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the error is expected straight away, without waiting, so it comes
        // before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submitNumber("0511111111");
        assertEquals(screen.getString(R.string.error_connection), alert());
    }

    @Test
    public void wrongOrEmptyCodeAndClose() {
        SharedPrefManager prefs = SharedPrefManager.getInstance(screen);
        // A pending verification with stored code 1234 makes the rebuilt activity open straight on
        // code entry.
        prefs.putBoolean("SETTINGS_SHOW_VERFICATION", true);
        prefs.putString("SETTINGS_VERFICATION_CODE", "1234");
        screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        assertTrue(shown(R.id.layout1) instanceof VerificationEnterCodeFragment);

        EditText code = (EditText) screen.findViewById(R.id.etCode);
        // An empty code gives an inline error on the field, not a dialog.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.error_invalid_code), code.getError().toString());

        // A wrong code shows the retry fragment and leaves membership off; Retry goes back to code
        // entry.
        code.setText("4321");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertTrue(shown(R.id.layout1) instanceof VerificationRetryFragment);
        assertFalse(prefs.getBoolean("PREF_IS_FALLAH_USER"));
        screen.findViewById(R.id.btnRetry).performClick();
        assertTrue(shown(R.id.layout1) instanceof VerificationEnterCodeFragment);

        // Close clears the pending flag and finishes the activity.
        screen.findViewById(R.id.ivClose).performClick();
        assertFalse(prefs.getBoolean("SETTINGS_SHOW_VERFICATION"));
        assertTrue(screen.isFinishing());
    }
}
