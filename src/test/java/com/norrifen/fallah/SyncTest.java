package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.norrifen.fallah.content.FallahContract.FallahContacts;
import com.norrifen.fallah.models.FallahContact;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.stubs.server.FallahServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Contact sync through the sync service's adapter. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in arrival order, which the first test compares exactly.
     */
    private final List<String> broadcasts = new ArrayList<String>();
    private FallahServer server;

    @Before
    public void setUp() {
        server = Host.server();
        Host.signIn();
        Host.contacts();
        SharedPrefManager.getInstance(context).putBoolean("ALLOW_SYNC", true);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("ACTION_REFRESH_HIGH");
        filter.addAction("ACTION_REFRESH");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Renders each row as number=1 for a member or =0 otherwise, adding " unsynced" when the row
     * is not synced, each ended by a semicolon, e.g. "0511111111=1;0544444444=0;"; an empty table
     * gives "".
     */
    private String stored() {
        StringBuilder rows = new StringBuilder();
        for (FallahContact contact : FallahContacts.readFallahContacts(context)) {
            rows.append(contact.getNumber()).append(contact.isFallah() ? "=1" : "=0").append(contact.isSynced() ? "" : " unsynced").append(';');
        }
        return rows.toString();
    }

    @Test
    public void norrifenNumbersArePostedStoredAndAcknowledged() {
        // Four of the five numbers are expected to be stored, kept as typed: three as members in
        // local, +966 and 00966 form, one as a non-member. The +1 number is left out, since the
        // size is 4.
        Host.addContact("Ali", "0511111111");
        Host.addContact("Badr", "+966 52 222 2222");
        Host.addContact("Carl", "00966533333333");
        Host.addContact("Dana", "0544444444");
        Host.addContact("Eve", "+1 650 555 0100");
        Host.runSync();
        String rows = stored();
        for (String row : new String[] {"0511111111=1;", "+966 52 222 2222=1;", "00966533333333=1;", "0544444444=0;"}) {
            assertTrue(rows, rows.contains(row));
        }
        assertEquals(4, FallahContacts.readFallahContacts(context).size());
        // The last batch the server received must have held exactly 4 numbers, and no number may
        // stay unacknowledged.
        assertEquals(Arrays.asList(4), server.syncBatches.subList(server.syncBatches.size() - 1, server.syncBatches.size()));
        for (java.util.Set<String> waiting : server.unacknowledged.values()) {
            assertTrue(waiting.isEmpty());
        }
        assertEquals(Arrays.asList("ACTION_REFRESH_HIGH", "ACTION_REFRESH"), broadcasts);
    }

    @Test
    public void staleTokenIsRenewedAndTheSyncRunsAgain() {
        Host.addContact("Ali", "0511111111");
        // With a stale token the sync is expected to renew it and run again, ending with the one
        // contact stored as a synced member.
        SharedPrefManager.getInstance(context).putString("PREF_USER_TOKEN", "stale");
        Host.runSync();
        assertNotEquals("stale", SharedPrefManager.getInstance(context).getString("PREF_USER_TOKEN"));
        assertEquals("0511111111=1;", stored());
    }

    @Test
    public void moreThan250NumbersGoInBatchesOf250() {
        // %03d pads i to three digits, so the numbers run from 0550000000 to 0550000259, all
        // distinct. The batches recorded after before must be exactly 250 then 10.
        for (int i = 0; i < 260; i++) {
            Host.addContact("Contact " + i, String.format("0550000%03d", i));
        }
        int before = server.syncBatches.size();
        Host.runSync();
        assertEquals(Arrays.asList(250, 10), server.syncBatches.subList(before, server.syncBatches.size()));
        assertEquals(260, FallahContacts.readFallahContacts(context).size());
    }

    @Test
    public void nothingHappensWhenSyncIsNotAllowed() {
        // Turned off after setUp allowed it; nothing may be stored and no broadcast sent.
        SharedPrefManager.getInstance(context).putBoolean("ALLOW_SYNC", false);
        Host.addContact("Ali", "0511111111");
        Host.runSync();
        assertEquals("", stored());
        assertTrue(broadcasts.isEmpty());
    }
}
