/*
 * Checks downloading, playing, copying and deleting lectures. saved gives the path a download is
 * written to, named by title in the app's files directory, and copied the path a copy goes to in
 * the external Download folder. Most tests start from downloadTwo, which saves the first two
 * lectures of the first speaker and waits for each row's copy button to appear.
 */
package com.sellerex.lectures_bayanat;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.fragments.DownloadFragment;

import host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTest {

    private File saved(String title) {
        return new File(device.activity.getFilesDir(), title);
    }

    private File copied(String title) {
        return new File(Environment.getExternalStorageDirectory(), "Download/" + title + ".mp3");
    }

    /** Downloads the first two lectures of the first speaker from the lectures screen. */
    private void downloadTwo() {
        launch();
        openSpeaker(0, 4);
        for (int position = 0; position < 2; position++) {
            click(position, R.id.lvDownload);
            // A copy is needed because the lambda may only capture an effectively final variable.
            int row = position;
            device.settle(() -> device.row(row).findViewById(R.id.ivCopy).getVisibility() == View.VISIBLE);
        }
    }

    private void bottomSheet(int position, int card) {
        click(position, R.id.ivCopy);
        Dialog sheet = Device.dialog();
        sheet.findViewById(card).performClick();
        device.settle(() -> true);
    }

    @Test
    public void downloadSavesTheLectureAndMarksItOffline() {
        downloadTwo();

        // At least 4096 bytes shows a real body was saved, not an empty file.
        assertTrue(saved("The Meaning of Faith").length() >= 4096);
        assertEquals(View.GONE, device.row(0).findViewById(R.id.lvDownload).getVisibility());
        assertEquals("1", query("select offline from files where id = 101"));
        // After download the row's url is replaced by the local path.
        assertEquals(saved("The Meaning of Faith").getPath(), query("select url from files where id = 101"));
    }

    @Test
    public void downloadsListsOfflineLecturesAndPlaysThem() {
        launch();
        drawer(R.id.nav_download);
        // Before any download the Downloads screen shows its empty text.
        assertEquals(View.VISIBLE, device.activity.findViewById(R.id.tvEmpty).getVisibility());

        downloadTwo();
        drawer(R.id.nav_download);
        assertTrue(screen() instanceof DownloadFragment);
        assertEquals(View.GONE, device.activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(2, rows());
        click(1, R.id.rvPlayButton);
        device.settle(() -> device.player != null && device.player.isPlaying());
        // Playback from the Downloads screen uses the saved file, not the remote url.
        assertEquals(DataSource.toDataSource(saved("Why We Pray").getPath()), shadowOf(device.player).getDataSource());

        device.activity.findViewById(R.id.stop_control).performClick();
        click(1, R.id.rvPlayButton);
        assertTrue(device.settle(() -> device.player.isPlaying()));
    }

    @Test
    public void aFailedDownloadIsReportedAndTheNextOneRuns() {
        launch();
        openSpeaker(0, 4);
        // A slash in the title makes the save path name a subdirectory that does not exist, so the
        // download fails.
        DbHelper.getInstance(device.activity).getWritableDatabase().execSQL("update files set title = 'Faith 1/2' where id = 101");
        backToSpeakers();
        // Reopening the speaker rereads the changed title; the loop finds its row since the order
        // may change.
        openSpeaker(0, 4);
        int row = 0;
        while (!row(row).get(0).equals("Faith 1/2")) {
            row++;
        }
        click(row, R.id.lvDownload);
        assertTrue(device.settle(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", query("select offline from files where id = 101"));

        // The other of the first two rows is downloaded next to show a failure does not block
        // later downloads.
        click(row == 0 ? 1 : 0, R.id.lvDownload);
        assertTrue(device.settle(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void copyPutsTheLectureInTheDownloadFolderFromBothScreens() throws Exception {
        downloadTwo();
        bottomSheet(0, R.id.cvCopy);
        assertArrayEquals(Files.readAllBytes(saved("The Meaning of Faith").toPath()), Files.readAllBytes(copied("The Meaning of Faith").toPath()));

        drawer(R.id.nav_download);
        bottomSheet(1, R.id.cvCopy);
        assertArrayEquals(Files.readAllBytes(saved("Why We Pray").toPath()), Files.readAllBytes(copied("Why We Pray").toPath()));

        // With both files gone the copy has no source, which the app reports as Copy failed.
        assertTrue(saved("Why We Pray").delete() && copied("Why We Pray").delete());
        bottomSheet(1, R.id.cvCopy);
        assertEquals("Copy failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheFileFromBothScreens() {
        downloadTwo();
        bottomSheet(0, R.id.cvDelete);
        assertFalse(saved("The Meaning of Faith").exists());
        // Deleting from the lectures screen brings back the download button and clears the offline
        // flag.
        assertEquals(View.VISIBLE, device.row(0).findViewById(R.id.lvDownload).getVisibility());
        assertEquals("0", query("select offline from files where id = 101"));

        drawer(R.id.nav_download);
        assertEquals(1, rows());
        bottomSheet(0, R.id.cvDelete);
        assertFalse(saved("Why We Pray").exists());
        // The Downloads screen drops the row at once after its delete.
        assertEquals(0, rows());
        assertEquals("0", query("select offline from files where id = 102"));
    }
}
