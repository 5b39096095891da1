package com.norrifen.fallah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: the host's part and no more. With the server stand-in running and a few contacts in
 * the contacts stand-in, it launches what the manifest names as launcher, follows
 * each started activity to the first screen that waits for the user, prints the screens passed
 * and draws the last one to target/start.png. Run alone: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        Host.server();
        Host.contacts();
        Host.addContact("Ali Hassan", "0511111111");
        Host.addContact("Badr", "+966 52 222 2222");
        Host.addContact("Dana", "0544444444");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop stops at the first screen that starts nothing within the wait, so screen ends
        // as that one.
        while (intent != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            intent = waitForNext(screen);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        View decor = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor must already be laid out by
        // setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The system property start.out overrides the output path.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.out", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Idles the app as the device would for a few seconds; null when the screen waits for the user. */
    private Intent waitForNext(Activity screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass advances app time by 100 ms and sleeps 20 ms of real time so background
        // threads can post. With a 10 s real deadline that is at most about 500 passes, or about
        // 50 s of app time.
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
