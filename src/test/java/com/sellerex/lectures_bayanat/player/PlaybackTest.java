/*
 * Plays lectures through the list's row buttons, the player bar, the seek bar, the speed spinner,
 * the notification and the back key. The checks read the service's AudioInfos, the MediaPlayer
 * Device captured and the time labels. Device gives every stream 5 minutes (LECTURE_MS), so the
 * total reads "05:00" and positions are in milliseconds. Device.pass moves the main looper's clock
 * one second at a time, so playback progress comes from those steps rather than from real time.
 */
package com.sellerex.lectures_bayanat.player;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellerex.lectures_bayanat.AppTest;
import com.sellerex.lectures_bayanat.R;

import host.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTest {

    /**
     * Reads the live service object. It throws once device.service has been destroyed and set to
     * null.
     */
    private AudioPlayerService service() {
        return device.service.get();
    }

    private void playFirstLecture() {
        launch();
        openSpeaker(0, 4);
        click(0, R.id.rvPlayButton);
        // Waits until the service has fetched the URL, made a MediaPlayer and started it, for at
        // most 10 seconds.
        device.settle(() -> device.player != null && device.player.isPlaying());
    }

    private void tap(int viewId) {
        device.activity.findViewById(viewId).performClick();
        device.settle(() -> true);
    }

    @Test
    public void playingALectureFetchesItsUrlPlaysPausesResumesAndSeeks() {
        playFirstLecture();
        assertEquals("The Meaning of Faith", service().audioInfos.getTitle());
        assertEquals("http://speeches.example/audio/101.mp3", service().audioInfos.getUrl());

        // Two seconds of device time let the seek bar move past 0 and fill the remaining-time
        // label.
        device.pass(2);
        SeekBar seekBar = device.activity.findViewById(R.id.seekBar);
        assertEquals(Device.LECTURE_MS, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);
        assertEquals("05:00", ((TextView) device.activity.findViewById(R.id.tvTotalTime)).getText().toString());
        assertNotEquals("00:00", ((TextView) device.activity.findViewById(R.id.tvTimeRemaining)).getText().toString());

        // A second click on the same row's button pauses, and a third resumes.
        click(0, R.id.rvPlayButton);
        device.settle(() -> true);
        assertFalse(device.player.isPlaying());
        click(0, R.id.rvPlayButton);
        device.settle(() -> true);
        assertTrue(device.player.isPlaying());

        // setProgress alone does not move the player. The activity's onStopTrackingTouch is what
        // seeks, here to 60000 ms, one minute in.
        seekBar.setProgress(60000);
        device.activity.onStopTrackingTouch(seekBar);
        device.settle(() -> true);
        assertTrue(device.player.getCurrentPosition() >= 60000);
    }

    @Test
    public void playerBarPausesResumesStopsChangesSpeedAndSlidesTheControls() {
        playFirstLecture();
        tap(R.id.playButton);
        assertFalse(device.player.isPlaying());
        tap(R.id.playButton);
        assertTrue(device.player.isPlaying());

        ((Spinner) device.activity.findViewById(R.id.playbackSpeed)).setSelection(2);
        device.settle(() -> true);
        // Spinner position 2 is expected to set 1.5. The value is read back from the params the
        // host's media-player shadow kept when the app set them.
        assertEquals(1.5f, device.player.getPlaybackParams().getSpeed(), 0.001);

        device.pass(2);
        tap(R.id.stop_control);
        assertFalse(device.player.isPlaying());
        // Stop both pauses and rewinds, and the remaining-time label is reset to "00:00".
        assertEquals(0, device.player.getCurrentPosition());
        assertEquals("00:00", ((TextView) device.activity.findViewById(R.id.tvTimeRemaining)).getText().toString());

        View controls = device.activity.findViewById(R.id.media_controls);
        // ivMore toggles the media controls between shown and hidden.
        tap(R.id.ivMore);
        assertEquals(View.VISIBLE, controls.getVisibility());
        tap(R.id.ivMore);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void afterStopOneTapOnThePlayButtonPlaysAgainFromTheStart() {
        playFirstLecture();
        device.pass(2);
        tap(R.id.stop_control);
        tap(R.id.playButton);
        assertTrue(device.player.isPlaying());
        // One tap after stop must start again from the start: under 2000 ms rather than the 2 s
        // played before.
        assertTrue(device.player.getCurrentPosition() < 2000);
        device.pass(1);
        // One more second lets the total-time label be filled again with the 5-minute length.
        assertEquals("05:00", ((TextView) device.activity.findViewById(R.id.tvTotalTime)).getText().toString());
    }

    @Test
    public void stopBeforeAnyLectureListIsShownLeavesTheBarAtRest() {
        launch();
        // Stop with nothing loaded must leave the total-time label at "00:00".
        tap(R.id.stop_control);
        assertEquals("00:00", ((TextView) device.activity.findViewById(R.id.tvTotalTime)).getText().toString());
    }

    @Test
    public void nextAndPreviousFetchTheUrlOfALectureNotYetPlayed() {
        // On the reopen, row 0 is lecture 104. Next is expected to fetch and play 103, and
        // previous to go back to 104, each with its own audio URL.
        launch();
        openSpeaker(0, 4);
        backToSpeakers();
        openSpeaker(0, 4);
        click(0, R.id.rvPlayButton);
        device.settle(() -> device.player != null && device.player.isPlaying());
        assertEquals("Rights of Parents", service().audioInfos.getTitle());

        tap(R.id.next_control);
        device.settle(() -> "Standing at Night".equals(service().audioInfos.getTitle()) && device.player.isPlaying());
        assertEquals("http://speeches.example/audio/103.mp3", service().audioInfos.getUrl());

        tap(R.id.previous_control);
        device.settle(() -> "Rights of Parents".equals(service().audioInfos.getTitle()) && device.player.isPlaying());
        assertEquals("http://speeches.example/audio/104.mp3", service().audioInfos.getUrl());
    }

    @Test
    public void notificationShowsTheLectureAndItsButtonPausesAndResumes() {
        playFirstLecture();
        // Each round inflates the latest foreground notification's view and clicks its play
        // button: the first round pauses and the second resumes. The notification is read again in
        // each round, so the click acts on whatever the service last put in the foreground.
        for (boolean playingAfter : new boolean[]{false, true}) {
            Notification notification = shadowOf(service()).getLastForegroundNotification();
            View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
            assertEquals("The Meaning of Faith", ((TextView) shown.findViewById(R.id.status_bar_track_name)).getText().toString());
            assertEquals("Ahmad Karim", ((TextView) shown.findViewById(R.id.status_bar_artist_name)).getText().toString());
            shown.findViewById(R.id.status_bar_play).performClick();
            device.settle(() -> true);
            assertEquals(playingAfter, device.player.isPlaying());
        }

        // This action string stops the service; device.service turns null once deliverServices
        // destroys it.
        device.activity.startService(new Intent(device.activity, AudioPlayerService.class).setAction("com.example.customnotification.action.stopforeground"));
        device.settle(() -> true);
        assertNull(device.service);
    }

    @Test
    public void backClosesTheDrawerAndControlsThenTwiceExitsAndStopsTheService() {
        launch();
        DrawerLayout drawer = device.activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, while the close started by back needs the looper
        // steps and computeScroll below to finish. The toast check then shows that this back only
        // closed the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        device.pass(1);
        device.activity.onBackPressed();
        device.pass(1);
        drawer.computeScroll();
        device.pass(1);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the controls shown, back hides them and the activity keeps running.
        tap(R.id.ivMore);
        device.activity.onBackPressed();
        assertEquals(View.GONE, device.activity.findViewById(R.id.media_controls).getVisibility());
        assertFalse(device.activity.isFinishing());

        // At rest, the first back only shows the exit toast; the second finishes the activity and
        // stops the service.
        device.activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(device.activity.isFinishing());
        device.activity.onBackPressed();
        device.settle(() -> true);
        assertTrue(device.activity.isFinishing());
        assertNull(device.service);
    }
}
