/*
 * Asks the user to allow contact sync. Go-ahead stores ALLOW_SYNC, creates the sync account on a
 * background thread and moves on to VerifyingContactsActivity. Not-now opens the news screen, or
 * just closes when the screen was opened with a "direction" extra. That extra is passed on to the
 * next screen, which then leads to contacts instead of news.
 */
package com.norrifen.fallah.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.sync.SyncUtils;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;
import com.norrifen.fallah.utils.SharedPrefManager;

public class JoinActivity extends BaseActivity implements Constants {

    /**
     * Set when the starting intent has a "direction" extra. Only the key's presence counts, not
     * its value.
     */
    boolean shouldFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("direction"))
            shouldFinish = true;

        // log Google Analytics
        GAnalyticsUtil.getInstance(this).sendScreenView(GA_JOIN_ACTIVITY);
        FlurryAnalyticsUtil.getInstance(this).sendEvent(GA_JOIN_ACTIVITY);

        setContentView(R.layout.activity_login_join);

        FontChanger.setActivityFont(this);

        TextView view = (TextView) findViewById(R.id.t2);
        view.setText(getText(R.string.access_your_contacts));
    }

    /**
     * The preference is written first, so SplashActivity.goToNextScreen sends later launches to
     * the news screen even if account creation is still running.
     */
    public void onGoAheadClicked(View v) {
        // set allow sync on shared preference
        SharedPrefManager.getInstance(this).putBoolean(ALLOW_SYNC, true);

        // create requests sync account
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Account creation runs off the main thread, and the activity moves on without
                // waiting for it to finish.
                SyncUtils.CreateSyncAccount(getApplicationContext());
            }
        }).start();

        Intent intent = new Intent(this, VerifyingContactsActivity.class);
        if (shouldFinish)
            intent.putExtra("direction", "contacts");
        startActivity(intent);

        // Finished so that back from the next screen does not return here.
        finish();
    }

    public void onNotNowClicked(View v) {
        // When opened from the contacts flow, closing simply returns to the screen that started
        // it.
        if (shouldFinish) {
            finish();
        } else {
            startActivity(new Intent(this, NewsActivity.class));

            finish();
        }
    }
}
