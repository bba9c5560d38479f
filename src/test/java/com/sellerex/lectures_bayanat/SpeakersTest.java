/*
 * Checks that speakers are read from the server into the list and the users table, and that
 * tapping one shows a StreamFragment of their lectures stored in files and category_files. It also
 * checks that a second open refetches only past what is stored. Query results join the column
 * values of all rows with ";".
 */
package com.sellerex.lectures_bayanat;

import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.fragments.StreamFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpeakersTest extends AppTest {

    @Test
    public void speakersComeFromTheServerIntoTheList() {
        launch();

        assertEquals("Ahmad Karim", row(0).get(0));
        assertEquals("Yusuf Rahman", row(1).get(0));
        assertEquals("Ahmad Karim;Yusuf Rahman", query("select name from users order by id"));
        assertEquals("4", query("select speeches_count from users where id = 1"));
    }

    @Test
    public void tappingASpeakerListsTheirLecturesFromTheServer() {
        launch();
        openSpeaker(1, 2);

        assertTrue(screen() instanceof StreamFragment);
        assertEquals("Yusuf Rahman", device.activity.getSupportActionBar().getTitle());
        assertEquals("Patience in Hardship", row(0).get(0));
        assertEquals("Raising Children", row(1).get(0));
        assertEquals("201;202", query("select id from files where user_id = 2 order by id"));
        assertEquals("5", query("select category_id from category_files where file_id = 201"));
    }

    @Test
    public void aSecondOpenFetchesOnlyLecturesNewerThanTheStoredOnes() {
        launch();
        openSpeaker(0, 4);
        // With 104 deleted, the newest stored lecture for this speaker is 103. The reopen must
        // therefore bring 104 back from the server, giving four rows and ids 101 to 104 again
        // without duplicates.
        DbHelper.getInstance(device.activity).getWritableDatabase().delete("files", "id = 104", null);
        backToSpeakers();

        openSpeaker(0, 4);
        assertEquals(4, rows());
        assertEquals("Standing at Night", row(0).get(0));
        assertEquals("Rights of Parents", row(3).get(0));
        assertEquals("101;102;103;104", query("select id from files order by id"));
    }
}
