/*
 * Checks the lecture details dialog opened by tapping a row: its texts, the favourite and hidden
 * toggles as seen in the drawer lists, the report share, and that the list still plays after the
 * dialog closes.
 */
package com.sellerex.lectures_bayanat;

import android.app.Dialog;
import android.content.Intent;

import host.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

    private Dialog openDetails() {
        device.row(0).performClick();
        device.settle(() -> true);
        return Device.dialog();
    }

    private void toggle(Dialog details, int viewId) {
        details.findViewById(viewId).performClick();
        device.settle(() -> true);
    }

    @Test
    public void detailsShowTheLectureAndToggleFavouriteAndHidden() {
        launch();
        openSpeaker(1, 2);
        Dialog details = openDetails();
        // Title, speaker, language, length, size and the hide label, in the order they appear in
        // the dialog.
        assertEquals(Arrays.asList("Patience in Hardship", "Yusuf Rahman", "Urdu", "00:39:20", "36.0 MB", "Hide"),
                Device.texts(details.getWindow().getDecorView()));

        toggle(details, R.id.ivFavourite);
        drawer(R.id.nav_favourite);
        assertEquals(1, rows());
        details = openDetails();
        toggle(details, R.id.ivFavourite);
        drawer(R.id.nav_favourite);
        assertEquals(0, rows());

        drawer(R.id.nav_stream);
        details = openDetails();
        // Row 0 of the full list is Raising Children here, which is why that title then appears in
        // the hidden list.
        toggle(details, R.id.ivHide);
        assertTrue(Device.texts(details.getWindow().getDecorView()).contains("Show"));
        drawer(R.id.nav_hidden);
        assertEquals("Raising Children", row(0).get(0));
        drawer(R.id.nav_stream);
        // The other speaker's two lectures leave 1 after hiding one, and 2 again once it is shown.
        assertEquals(1, rows());
        drawer(R.id.nav_hidden);
        toggle(openDetails(), R.id.ivHide);
        drawer(R.id.nav_stream);
        assertEquals(2, rows());
    }

    @Test
    public void reportSharesTheAppLink() {
        launch();
        openSpeaker(1, 2);
        toggle(openDetails(), R.id.ivReport);

        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Activities started earlier are skipped until the share intent is found.
        while (!Intent.ACTION_SEND.equals(shared.getAction())) {
            shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.sellerex.lectures_bayanat", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closingDetailsLeavesTheListWorking() {
        launch();
        openSpeaker(1, 2);
        Dialog details = openDetails();
        details.dismiss();
        device.settle(() -> true);

        click(1, R.id.rvPlayButton);
        assertTrue(device.settle(() -> device.player != null && device.player.isPlaying()));
        // The lecture was never downloaded, so its stored url is still the remote one.
        assertEquals("http://speeches.example/audio/202.mp3", query("select url from files where id = 202"));
    }
}
