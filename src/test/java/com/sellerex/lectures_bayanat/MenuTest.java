/*
 * Drives the toolbar's options menu and checks what each item does: a share intent, a rating
 * dialog, finishing the activity with the service destroyed, and a feedback dialog. The feedback
 * dialog posts a JSON body, which the server records, only once all three of its fields are
 * filled. Each item is clicked by id through choose.
 */
package com.sellerex.lectures_bayanat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;

import com.codemybrainsout.ratingdialog.RatingDialog;

import host.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    /**
     * Device.settle with a condition that is always true returns after the first idle pass and
     * service delivery. Clicks whose effect waits on the network therefore need their own settle
     * condition, as the feedback post below has.
     */
    private void choose(int id) {
        shadowOf(device.activity).clickMenuItem(id);
        device.settle(() -> true);
    }

    @Test
    public void optionsMenuSharesRatesAndExits() {
        launch();
        Menu menu = ((Toolbar) device.activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is expected to hold exactly four items.
        assertEquals(4, menu.size());
        assertTrue(menu.findItem(R.id.nav_share).isVisible());

        // Clearing earlier starts means the next started activity read below can only be one the
        // share click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        choose(R.id.nav_share);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the store link built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.sellerex.lectures_bayanat", shared.getStringExtra(Intent.EXTRA_TEXT));

        choose(R.id.nav_rate_us);
        // Device.dialog gives the latest dialog only while it shows. Dismissing it here keeps it
        // from counting as the dialog on screen for the steps that follow.
        assertTrue(Device.dialog() instanceof RatingDialog);
        Device.dialog().dismiss();

        choose(R.id.nav_exit);
        assertTrue(device.activity.isFinishing());
        // device.service turns null only when Device.deliverServices sees the service stopped and
        // destroys it, so exit must also stop the service.
        assertNull(device.service);
    }

    @Test
    public void feedbackIsRefusedWithAnEmptyFieldAndPostedWhenFilled() {
        launch();
        choose(R.id.nav_feedback);
        Dialog feedback = Device.dialog();
        // Counts the bodies the server already holds, so the new post is found at index posted
        // however many earlier posts the shared server recorded.
        int posted = Device.server.feedback.size();
        ((EditText) feedback.findViewById(R.id.etName)).setText("Ann");
        ((EditText) feedback.findViewById(R.id.etPassword)).setText("ann@example.org");
        // Only name and email are filled here and etFeedback is still empty, so the send must be
        // refused.
        feedback.findViewById(R.id.ivSend).performClick();
        device.settle(() -> true);
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        // A refused send leaves the dialog open and adds nothing to the server's feedback list.
        assertEquals(posted, Device.server.feedback.size());

        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Clear recordings");
        feedback.findViewById(R.id.ivSend).performClick();
        // The post is waited for through its thank-you toast, for at most the 10 seconds
        // Device.settle allows.
        assertTrue(device.settle(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast())));
        String body = Device.server.feedback.get(posted);
        // The etPassword field carries the email value, as the expected JSON pair shows.
        assertTrue(body.contains("\"name\":\"Ann\"") && body.contains("\"email\":\"ann@example.org\"") && body.contains("\"message\":\"Clear recordings\""));
        // A successful send closes the dialog.
        assertNull(Device.dialog());
    }
}
