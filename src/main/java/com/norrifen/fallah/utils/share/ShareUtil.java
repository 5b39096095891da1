/*
 * Shares a text link through the system chooser and then records a share event with the app's
 * analytics tracker. A null or empty link does nothing, so neither the chooser nor the event is
 * sent.
 */
package com.norrifen.fallah.utils.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.norrifen.fallah.FallahApp;
import com.norrifen.fallah.R;
import com.norrifen.fallah.utils.Constants;

public class ShareUtil {

    public static void shareLink(Context mContext, String link) {
        if (!TextUtils.isEmpty(link)) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            mContext.startActivity(Intent.createChooser(sendIntent, mContext.getText(R.string.share)));

            // The cast requires the application context to be the app's own application class. The
            // event is sent as soon as the chooser starts, whether or not the user picks a target.
            final FallahApp app = (FallahApp) mContext.getApplicationContext();

            app.getAnalyticsTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel(Constants.GA_SHARE_EVENT)
                    .build());
        }
    }
    
}
