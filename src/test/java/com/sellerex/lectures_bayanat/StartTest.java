/*
 * Checks start-up: the first screen, the drawer entries and the running service. It also checks
 * that a device that reports no mobile network still streams over Wi-Fi, and that the language
 * entries appear only once stored lectures hold more than one language. Finally, with no network
 * at all, the app opens Downloads only when a lecture marked offline exists. The network state is
 * set on Robolectric's ConnectivityManager before the activity is built, so the app reads it at
 * start.
 */
package com.sellerex.lectures_bayanat;

import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.fragments.DownloadFragment;
import com.sellerex.lectures_bayanat.fragments.FragmentSpeakers;

import host.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void opensWithToolbarDrawerSpeakersAndService() {
        launch();

        assertTrue(screen() instanceof FragmentSpeakers);
        assertEquals("Speakers", device.activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Speakers", "All Lectures", "Categories", "Downloads", "Favourite", "Hidden"), device.drawer());
        assertNotNull(device.service);
    }

    @Test
    public void startsOnADeviceWithoutMobileData() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Null info for the mobile type is a case any code that reads the mobile network must
        // survive.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        assertTrue(screen() instanceof FragmentSpeakers);
        openSpeaker(0, 4);
        click(0, R.id.rvPlayButton);
        // device.player is set by the create listener in Device, so it stays null until the
        // service makes a MediaPlayer.
        assertTrue(device.settle(() -> device.player != null && device.player.isPlaying()));
    }

    @Test
    public void drawerShowsTheLanguagesOnlyWhenLecturesHoldMoreThanOne() {
        launch();
        openSpeaker(1, 2);
        // The first activity is torn down so the second launch builds its drawer from the lectures
        // that openSpeaker(1, 2) stored. English and Urdu/Hindi show, and Pushto does not, since
        // no stored lecture carries it.
        device.controller.pause().stop().destroy();

        launch();
        assertTrue(device.drawer().containsAll(Arrays.asList("Languages", "English", "Urdu/Hindi")));
        assertFalse(device.drawer().contains("Pushto"));
    }

    @Test
    public void offlineStartOpensDownloadsOnlyWhenSomethingIsDownloaded() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // With both network types disconnected, a Device is built directly and given one settle
        // pass before the screen is checked.
        device = new Device();
        device.settle(() -> true);
        // Nothing is downloaded yet, so the offline start still shows the speakers.
        assertTrue(screen() instanceof FragmentSpeakers);

        // A files row with only an id, a title, offline set to 1 and a language code is enough for
        // the offline start to choose Downloads.
        ContentValues lecture = new ContentValues();
        lecture.put("id", 1);
        lecture.put("title", "Kept");
        lecture.put("offline", 1);
        lecture.put("language_code", "EN");
        DbHelper.getInstance(device.activity).getWritableDatabase().insert("files", null, lecture);
        // The second Device relaunches the activity, which now finds the offline row in the shared
        // database.
        device = new Device();
        device.settle(() -> true);
        assertTrue(screen() instanceof DownloadFragment);
        assertEquals("Kept", row(0).get(0));
    }
}
