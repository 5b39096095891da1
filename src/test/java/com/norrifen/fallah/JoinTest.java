/*
 * Drives the join page in a Robolectric activity against a local server that Host.server starts
 * after granting the app its permissions. Each test gets a freshly built and set-up activity in
 * setUp and walks it to destroyed in leave. The tests check the sliding bubbles, the SMS opt-in
 * intent and back button, then the form: its field checks run one at a time in a fixed order, and
 * a valid submit posts a lead the server records in its leads list.
 */
package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nineoldandroids.view.ViewHelper;
import com.norrifen.fallah.activities.join.JoinFallahActivity;
import com.norrifen.stubs.server.FallahServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The join Fallah page and the join Norrifen form. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Started anew for each test; its leads list holds every lead posted to it, read here by
     * index.
     */
    private FallahServer server;
    private ActivityController<JoinFallahActivity> controller;
    private JoinFallahActivity screen;

    @Before
    public void setUp() {
        server = Host.server();
        // setup() runs the activity through create, start, resume and visible, so views are laid
        // out before tests read their positions.
        controller = Robolectric.buildActivity(JoinFallahActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void leave() {
        // Finishes the lifecycle after every test so no activity is left resumed into the next
        // one.
        controller.pause().stop().destroy();
    }

    private void openForm() {
        // The idle lets work posted by the tap run before the test touches the form fields.
        screen.findViewById(R.id.btnJoinNorrifen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bubblesSlideInAndOptInSendsTheSms() {
        View bubble = screen.findViewById(R.id.bubble3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fallah_services_animated_layout).getVisibility());
        // after the first layout the bubble starts off the right edge and slides to its place
        float resting = bubble.getLeft();
        // An x at or past the container's width means the bubble is drawn fully off the right
        // edge.
        assertTrue(ViewHelper.getX(bubble) >= screen.findViewById(R.id.joinContainer).getWidth());
        // Advances the paused main looper's clock by 1500 ms; the bubble must then sit within 30
        // px of its laid-out left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(resting, ViewHelper.getX(bubble), 30f);

        screen.findViewById(R.id.btnOptIn).performClick();
        // Pops the intent the opt-in button started; its number and body come from string
        // resources, so the test follows any change to them.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:" + screen.getString(R.string.sms_number), sms.getDataString());
        assertEquals(screen.getString(R.string.sms_body), sms.getStringExtra("sms_body"));
        screen.findViewById(R.id.ivBack).performClick();
        assertTrue(screen.isFinishing());
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    private void submit() {
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void fullFormPostsTheLeadAndCloses() {
        // the bubbles move while the page shows, and stop where they are once it is left
        View bubble = screen.findViewById(R.id.bubble3);
        float left = ViewHelper.getX(bubble);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A change of at least 1 px over 300 ms shows the animation is running.
        assertNotEquals(left, ViewHelper.getX(bubble), 1f);
        openForm();
        left = ViewHelper.getX(bubble);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A zero tolerance: once the form is open the bubble must not move at all.
        assertEquals(left, ViewHelper.getX(bubble), 0f);

        field(R.id.etName).setText("Salma");
        field(R.id.etPhone).setText("0512345678");
        field(R.id.etAge).setText("31");
        // Counted before the submit so the new lead is found at that index whatever earlier tests
        // posted.
        int leads = server.leads.size();
        submit();
        // The toast comes from the request callback on the main looper, so waitFor idles it until
        // the toast shows, up to 20 s.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals(screen.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JsonObject lead = server.leads.get(leads);
        assertEquals("Salma", lead.get("name").getAsString());
        assertEquals("0512345678", lead.get("number").getAsString());
        assertEquals("31", lead.get("age").getAsString());
        assertEquals(0, lead.get("operator").getAsInt());
    }

    @Test
    public void emptyFieldsAreFlaggedInOrderAndARefusedLeadFails() {
        openForm();
        submit();
        assertEquals(screen.getString(R.string.error_invalid_name), field(R.id.etName).getError().toString());
        // A single space is enough to clear the name error, so the next submit moves on to the
        // number.
        field(R.id.etName).setText(" ");
        submit();
        assertNull(field(R.id.etName).getError());
        assertEquals(screen.getString(R.string.error_invalid_number), field(R.id.etPhone).getError().toString());
        field(R.id.etPhone).setText("0512345678");
        submit();
        assertEquals(screen.getString(R.string.error_invalid_age), field(R.id.etAge).getError().toString());

        // With all three fields filled the lead is posted, and the server refuses this one, so the
        // failure toast shows and the screen stays open.
        field(R.id.etAge).setText("40");
        submit();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals(screen.getString(R.string.sent_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }
}
