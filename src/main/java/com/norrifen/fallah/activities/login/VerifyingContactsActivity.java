/*
 * Screen shown after the user allows sync, stating that contacts are being checked. Continue opens
 * the contacts screen when the screen was started with a "direction" extra, and the news screen
 * otherwise. It finishes either way, so back skips this screen.
 */
package com.norrifen.fallah.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.activities.contacts.ContactsActivity;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.utils.FlurryAnalyticsUtil;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.GAnalyticsUtil;

public class VerifyingContactsActivity extends BaseActivity {

    /**
     * True only when the starting intent has a "direction" key, as JoinActivity passes on when it
     * was opened from the contacts flow.
     */
    private boolean shouldFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("direction"))
            shouldFinish = true;

        setContentView(R.layout.activity_login_verifying_contacts);

        // log Google Analytics
        GAnalyticsUtil.getInstance(this).sendScreenView(GA_VERIFYING_CONTACTS_SCREEN);
        FlurryAnalyticsUtil.getInstance(this).sendEvent(GA_VERIFYING_CONTACTS_SCREEN);

        FontChanger.setActivityFont(this);

        // set text
        TextView view = (TextView) findViewById(R.id.t1);
        view.setText(getText(R.string.verifying_your_contacts));
    }

    /**
     * Finished after starting the next screen so back does not return to this step.
     */
    public void onContinueClicked(View v) {
        if (shouldFinish) {
            startActivity(new Intent(this, ContactsActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, NewsActivity.class));
            finish();
        }
    }

}
