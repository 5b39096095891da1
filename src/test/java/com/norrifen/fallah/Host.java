package com.norrifen.fallah;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.koushikdutta.ion.Response;
import com.norrifen.fallah.network.requests.UserTokenRequest;
import com.norrifen.fallah.utils.SharedPrefManager;
import com.norrifen.stubs.server.FallahServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the device and the network do for the app in tests: servers, permissions, waiting. */
final class Host {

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
        final String[] token = new String[1];
        new UserTokenRequest(app) {
            @Override
            public void onCallBack(Exception e, String result, Response<String> response) {
                token[0] = new JsonParser().parse(result).getAsJsonObject().get("value").getAsString();
            }
        }.post();
        waitFor(() -> token[0] != null, 20000);
        SharedPrefManager.getInstance(app).putString("PREF_USER_TOKEN", token[0]);
        return token[0];
    }

    /** Lets the main thread run its callbacks until done, for at most the given time. */
    static void waitFor(BooleanSupplier done, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
