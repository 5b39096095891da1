/*
 * Base screen for the app's activities: on each create it applies the language saved in
 * preferences to the app's resources, and on start and stop it opens and closes the Google
 * Analytics and Flurry sessions. A child screen that returns RESULT_CODE_RESTART makes this screen
 * restart, so its text is reloaded in the saved language. Other code can call the static language
 * helpers with any Context.
 */
package com.norrifen.fallah.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norrifen.fallah.FallahApp;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;

import java.util.Locale;

public class BaseActivity extends SherlockFragmentActivity implements Constants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate. The subclasses shown call setContentView only after
        // this, so the layouts they inflate already use the overridden locale.
        checkLanguage(this);
    }

    /**
     * Override context's locale configuration if not match with saved configuration.
     */
    public static boolean checkLanguage(Context context) {
        // A missing or empty saved value means the user has made no choice, and the device locale
        // is left alone.
        String lang = SharedPrefManager.getInstance(context).getString(PREF_LANGUAGE);
        String deviceLang = context.getResources().getConfiguration().locale.getLanguage();

        boolean changed = false;
        // The match ignores case. A saved "ar" on a device whose language is "ar" changes nothing
        // and returns false; a saved "ar" on an "en" device rewrites the configuration.
        if (!TextUtils.isEmpty(lang) && !lang.equalsIgnoreCase(deviceLang)) {

            try {
                // Maps the saved code to the enum, so "ar" becomes AR. An unknown code throws
                // IllegalArgumentException, which is caught here; defaultLanguage then keeps its
                // old value, but the locale below is still switched.
                FallahApp.defaultLanguage = FallahApp.UserLanguage.valueOf(lang.toUpperCase(Locale.US));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The Locale is built from the saved code plus the fixed country "ly".
            // updateConfiguration applies it to this Context's Resources.
            conf.locale = new Locale(lang, "ly");
            res.updateConfiguration(conf, dm);
            changed = true;
        }
        // True only when the configuration was rewritten on this call.
        return changed;
    }

    /**
     * Get current language
     */
    public static String getCurrentLanguage(Context context) {
        // Returns the saved code when there is one; otherwise it falls back to the device locale's
        // language without storing it.
        String lang = SharedPrefManager.getInstance(context).getString(PREF_LANGUAGE);
        if (TextUtils.isEmpty(lang)) {
            String deviceLang = context.getResources().getConfiguration().locale.getLanguage();
            lang = deviceLang;
        }
        return lang;
    }

    /**
     * Restart activity
     */
    @SuppressLint("NewApi")
    public void restart() {
        Log.d("Mosh", "restart");
        // recreate() exists only from Honeycomb on. Older versions finish and relaunch with the
        // same intent, so the extras survive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including ones this class ignores.
        Log.d("Mosh", "Result:" + resultCode);
        // RESULT_CODE_RESTART from a child screen restarts this one, so a changed language takes
        // effect.
        if (resultCode == RESULT_CODE_RESTART) {
            restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop() in onStop, so a session stays open only while a screen is visible.
        GAnalyticsUtil.getInstance(this).start();
        FlurryAnalyticsUtil.getInstance(this).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAnalyticsUtil.getInstance(this).stop();
        FlurryAnalyticsUtil.getInstance(this).stop();
    }

}
