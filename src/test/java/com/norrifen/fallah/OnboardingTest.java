/*
 * Checks the join screen's two buttons, go ahead and not now, both on a plain start and when the
 * intent carries direction=contacts. Go ahead stores ALLOW_SYNC, adds the app's sync account,
 * makes it syncable with automatic sync, requests a sync, finishes the join screen and opens the
 * verifying screen. That screen's continue button opens news on a plain start and contacts when
 * coming from contacts. Not now opens news on a plain start and only finishes when coming from
 * contacts. Each screen is built from the intent the one before it started, so its extras carry
 * through.
 */
package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.activities.login.JoinActivity;
import com.norrifen.fallah.activities.login.VerifyingContactsActivity;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.sync.accounts.GenericAccountService;
import com.norrifen.fallah.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Allowing contact sync, or not. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** Taps the button that shows the given text. */
    private static void tap(Activity screen, int text) {
        // Looks only at the direct children of the layout's root view; a button nested deeper is
        // not found.
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Buttons extend TextView, so matching on the shown text finds them; the first match
            // is clicked.
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(screen.getString(text))) {
                child.performClick();
                return;
            }
        }
        // An AssertionError, not a null, so a missing button fails the test where it is looked
        // for.
        throw new AssertionError("no button " + screen.getString(text));
    }

    private static Intent join(boolean fromContacts) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinActivity.class);
        if (fromContacts) {
            // Without this extra the join screen takes its plain-start path.
            intent.putExtra("direction", "contacts");
        }
        return intent;
    }

    private static String next(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null when nothing was started, which lets tests assert that a screen only closed.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void goAheadAllowsSyncCreatesTheAccountAndLeadsToNews() {
        JoinActivity screen = Robolectric.buildActivity(JoinActivity.class, join(false)).setup().get();
        tap(screen, R.string.go_ahead);
        // ALLOW_SYNC is stored as soon as go ahead is tapped.
        assertTrue(SharedPrefManager.getInstance(screen).getBoolean("ALLOW_SYNC"));
        final AccountManager accounts = AccountManager.get(screen);
        // Polls up to 10 s for the single account of the app's type to appear.
        Host.waitFor(() -> accounts.getAccountsByType(GenericAccountService.ACCOUNT_TYPE).length == 1, 10000);
        Account account = GenericAccountService.GetAccount();
        // Robolectric's ShadowContentResolver counts requested syncs per account and authority; a
        // count above zero means a sync was asked for.
        Host.waitFor(() -> ShadowContentResolver.getStatus(account, "com.norrifen.fallah", true).syncRequests > 0, 10000);
        // 1 means the account is marked syncable for the authority.
        assertEquals(1, ContentResolver.getIsSyncable(account, "com.norrifen.fallah"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.norrifen.fallah"));

        Intent verifying = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyingContactsActivity.class.getName(), verifying.getComponent().getClassName());
        // The join screen finishes itself after starting the verifying screen.
        assertTrue(screen.isFinishing());
        // Built from the exact intent sent, so the verifying screen sees the same extras.
        VerifyingContactsActivity then = Robolectric.buildActivity(VerifyingContactsActivity.class, verifying).setup().get();
        tap(then, R.string.continue_);
        assertEquals(NewsActivity.class.getName(), next(then));
    }

    @Test
    public void fromContactsGoAheadLeadsBackToContactsAndNotNowCloses() {
        JoinActivity screen = Robolectric.buildActivity(JoinActivity.class, join(true)).setup().get();
        tap(screen, R.string.go_ahead);
        Intent verifying = shadowOf(screen).getNextStartedActivity();
        VerifyingContactsActivity then = Robolectric.buildActivity(VerifyingContactsActivity.class, verifying).setup().get();
        tap(then, R.string.continue_);
        // Coming from contacts, continue returns to the contacts screen.
        assertEquals(ContactsActivity.class.getName(), next(then));

        JoinActivity again = Robolectric.buildActivity(JoinActivity.class, join(true)).setup().get();
        tap(again, R.string.not_now);
        // From contacts, not now starts nothing and only finishes.
        assertNull(next(again));
        assertTrue(again.isFinishing());

        JoinActivity first = Robolectric.buildActivity(JoinActivity.class, join(false)).setup().get();
        tap(first, R.string.not_now);
        // On a plain start, not now goes on to news.
        assertEquals(NewsActivity.class.getName(), next(first));
    }
}
