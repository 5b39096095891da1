package com.norrifen.fallah;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.accounts.Account;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.JsonParser;
import com.koushikdutta.ion.Response;
import com.norrifen.fallah.network.requests.UserTokenRequest;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.fallah.content.FallahContract;
import com.norrifen.fallah.sync.FallahContactsSyncService;
import com.norrifen.fallah.sync.accounts.GenericAccountService;
import com.norrifen.stubs.device.DeviceContactsProvider;
import com.norrifen.stubs.server.FallahServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the device and the network do for the app in tests: servers, permissions, waiting. */
final class Host {

    /**
     * Grants the permissions the app checks for, then starts the stub server; a checked start
     * failure becomes unchecked so setUp methods need no throws clause.
     */
    static FallahServer server() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        try {
            return FallahServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the app's own token request, so the app holds a token the server issued. */
    static String signIn() {
        final Application app = RuntimeEnvironment.getApplication();
        // One-element array, because the anonymous callback can only write through an effectively
        // final reference.
        final String[] token = new String[1];
        new UserTokenRequest(app) {
            @Override
            public void onCallBack(Exception e, String result, Response<String> response) {
                // The response body is a JSON object whose "value" field holds the token.
                token[0] = new JsonParser().parse(result).getAsJsonObject().get("value").getAsString();
            }
        }.post();
        // The callback arrives on the main looper, which waitFor idles; it fails after 20 seconds.
        waitFor(() -> token[0] != null, 20000);
        SharedPrefManager.getInstance(app).putString("PREF_USER_TOKEN", token[0]);
        return token[0];
    }

    /** The device's address book, empty, as the contacts stand-in holds it. */
    static void contacts() {
        // Registers the stub under the contacts authority, so Phone.CONTENT_URI inserts and
        // queries reach it.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME_PRIMARY, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /**
     * Plays the sync manager: binds the sync service, starts a sync on the binder it hands out,
     * waits for it to finish, then takes the requested syncs as done and tells the watchers.
     */
    static void runSync() {
        Account account = GenericAccountService.GetAccount();
        final boolean[] finished = new boolean[1];
        try {
            // the service keeps one adapter for the process; each test is an app process of its own
            Field adapter = FallahContactsSyncService.class.getDeclaredField("sSyncAdapter");
            adapter.setAccessible(true);
            // The field is static, so the target object is null.
            adapter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Binds with the action the sync manager uses for sync adapters.
        IBinder binder = Robolectric.buildService(FallahContactsSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        // the sync manager calls in as the system, and the adapter takes calls from no one else
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished[0] = true;
                }
            }, FallahContract.AUTHORITY, account, new Bundle());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally so later calls in the test are not seen as coming from the
            // system, even if startSync throws.
            ShadowBinder.setCallingUid(Process.myUid());
        }
        // onFinished sets the flag; the sync may take up to 60 seconds.
        waitFor(() -> finished[0], 60000);
        // Clears the pending request count so the account no longer reads as waiting to sync.
        ShadowContentResolver.getStatus(account, FallahContract.AUTHORITY, true).syncRequests = 0;
        SyncManagerShadow.notifyObservers();
        // Runs whatever the notified observers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run its callbacks until done, for at most the given time. */
    static void waitFor(BooleanSupplier done, long millis) {
        // Wall-clock deadline: the loop checks the condition after each idle and fails once the
        // time is spent.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping lets background threads, such as network replies, make progress before
                // the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // An AssertionError makes a timeout a test failure rather than an error.
        throw new AssertionError("timed out");
    }
}
