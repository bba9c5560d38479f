/*
 * Checks the full lecture list and the language lists from the drawer after both speakers'
 * lectures have been fetched. titles collects the first text of each row in screen order.
 */
package com.sellerex.lectures_bayanat;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ListsTest extends AppTest {

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(); i++) {
            titles.add(row(i).get(0));
        }
        return titles;
    }

    @Test
    public void drawerListsAllLecturesAndEachLanguage() {
        launch();
        openSpeaker(0, 4);
        backToSpeakers();
        openSpeaker(1, 2);

        drawer(R.id.nav_stream);
        assertEquals("Islamic Speeches", device.activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Raising Children", "Patience in Hardship", "Rights of Parents", "Standing at Night",
                "Why We Pray", "The Meaning of Faith"), titles());
        drawer(R.id.nav_english);
        // Each language list is the full list filtered, keeping the full list's order.
        assertEquals(Arrays.asList("Raising Children", "Standing at Night", "The Meaning of Faith"), titles());
        drawer(R.id.nav_urdu);
        assertEquals(Arrays.asList("Patience in Hardship", "Why We Pray"), titles());
        drawer(R.id.nav_pushto);
        assertEquals(Arrays.asList("Rights of Parents"), titles());
    }
}
