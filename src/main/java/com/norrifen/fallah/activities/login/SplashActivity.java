/*
 * Launch screen that starts Crashlytics and makes sure a user token is stored before the app moves
 * on. With a saved token it waits two seconds. Without one it posts a UserTokenRequest with a
 * progress bar, stores the "value" field of the JSON reply and moves on, or offers retry and close
 * on failure. goToNextScreen then picks the news screen or the join screen from the ALLOW_SYNC
 * preference.
 */
package com.norrifen.fallah.activities.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxStatus;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.norrifen.fallah.R;
import com.norrifen.fallah.activities.news.NewsActivity;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.network.IonAbstractRequest;
import com.norrifen.fallah.network.requests.UserTokenRequest;
import com.norrifen.fallah.utils.Constants;
import com.norrifen.fallah.utils.FontChanger;
import com.norrifen.fallah.utils.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps first screen, which shows logo and checks for the user token.
 *
 */
public class SplashActivity extends FragmentActivity implements Constants {

    /**
     * Made visible in the request's onPreExecute while a token is being fetched.
     */
    private ProgressBar mProgressBar;

    /**
     * Counts the splash down when a token is saved; cancelled if the user leaves first.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start Crashlytics
        Crashlytics.start(this);

        setContentView(R.layout.activity_splash);

        FontChanger.setActivityFont(this);

        // init views
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // get user token
        String token = SharedPrefManager.getInstance(this).getString(PREF_USER_TOKEN);
        // Logs only whether a token exists, never the token itself.
        Log.d(getClass().getSimpleName(), "token present: " + !TextUtils.isEmpty(token));

        // if token is empty, get it from server
        if (TextUtils.isEmpty(token)) {
            getTokenFromServer();
        } else {
            // if token exists, show splash screen and then go to next screen
            timer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    goToNextScreen();
                }
            };
            // Counts 2000 ms in 1000 ms ticks. onTick is empty, so only onFinish matters, about
            // two seconds after start.
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer is null when the token came from the server. Cancelling stops goToNextScreen from
        // running after the screen is closed during the wait.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Based on the user allow sync or not, show appropriate screen.
     * If user allowed sync, the news screen will be
     * shown else user will see screen with "join" button.
     */
    protected void goToNextScreen() {

        // Each branch finishes the splash, so back from the next screen does not return here.
        if (SharedPrefManager.getInstance(this).getBoolean(ALLOW_SYNC)) {
            startActivity(new Intent(this, NewsActivity.class));
            finish();

        } else {
            Intent intent = new Intent(this, JoinActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Get user token from portal
     */
    private void getTokenFromServer() {
        // Anonymous UserTokenRequest. onPreExecute shows the progress bar, onCallBack handles the
        // reply, and post() sends it.
        new UserTokenRequest(this) {
            @Override
            public void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCallBack(Exception e, String result, Response<String> response) {
                // e is null when the request completed. The body must still be JSON with a string
                // "value"; otherwise JSONException leads to the retry dialog.
                if (e == null) {
                    try {
                        JSONObject tokenObject = new JSONObject(result);
                        String token = tokenObject.getString("value");
                        // Stored through the application context, so the preference write does not
                        // depend on this activity.
                        SharedPrefManager.getInstance(SplashActivity.this.getApplicationContext()).putString(PREF_USER_TOKEN,
                                token);

                        // go to next screen
                        goToNextScreen();
                    } catch (JSONException e1) {
                        // Here this is the request object, so retry posts the same request again
                        // with the same callbacks.
                        showRetryDialog(this);
                        e1.printStackTrace();
                    }

                } else {
                    showRetryDialog(this);
                }
            }
        }.post();
    }

    /**
     * Close finishes this screen; Retry calls post() on the given request, which repeats its full
     * cycle including onPreExecute.
     */
    private void showRetryDialog(final IonAbstractRequest<?> request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.connection_error);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.post();
            }
        });
        builder.show();
    }

    /**
     * The message shows the AjaxStatus code and error text. The error line is left blank when
     * getError() is null. Close and Retry behave as in showRetryDialog.
     */
    private void showDebugDialog(final AbstractRequest<?> request, AjaxStatus status) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Status code: " + status.getCode());
        strBuilder.append("\n");
        strBuilder.append("Message: \n");
        strBuilder.append(status.getError() != null ? status.getError() : "");
        strBuilder.append("\n");

        builder.setTitle(R.string.error);
        builder.setMessage(strBuilder.toString());
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.post();
            }
        });
        builder.show();
    }

    /**
     * Get user token from portal
     */
    @Deprecated
    private void getToken() {
        // Older token path that calls Ion directly with client credentials.
        Ion.with(this)
                .load("POST", "https://portal.example/portalu/AuthServer/oauth/token?grant_type=client_credentials")
                .setHeader("Authorization", "Basic <CLIENT_CREDENTIALS>")
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {

                            if (result != null) {
                                // Only status 200 moves the app on. Any other status, or an
                                // exception, is only printed and leaves the splash showing.
                                int statusCode = result.getHeaders().code();

                                System.out.println(statusCode);

                                if (statusCode == 200) {
                                    System.out.println(result.getResult());
                                    // Takes the "value" member of the JSON body as a string and
                                    // stores it under PREF_USER_TOKEN.
                                    String token = result.getResult().get("value").getAsString();
                                    SharedPrefManager.getInstance(getApplicationContext()).putString(
                                            PREF_USER_TOKEN, token);
                                    // go to next screen
                                    goToNextScreen();
                                }
                            }
                        } else {
                            System.err.println(e.getMessage());
                        }
                    }
                });
    }
}
