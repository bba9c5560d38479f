/*
 * Checks the category screens reached from the drawer: expanding a root, opening a child's next
 * level, and opening the lectures of a category. openCategories first opens both speakers so their
 * lectures are fetched before the category screen is shown.
 */
package com.sellerex.lectures_bayanat;

import com.sellerex.lectures_bayanat.fragments.FragmentSelectedCategory;
import com.sellerex.lectures_bayanat.fragments.StreamFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CategoriesTest extends AppTest {

    private void openCategories() {
        launch();
        openSpeaker(0, 4);
        backToSpeakers();
        openSpeaker(1, 2);
        drawer(R.id.nav_category);
    }

    @Test
    public void rootsExpandToChildrenAndAChildWithChildrenOpensTheNextLevel() {
        openCategories();
        assertEquals("Categories", device.activity.getSupportActionBar().getTitle());
        // Each root row shows its title and a count.
        assertEquals(Arrays.asList("Faith", "2"), row(0));
        assertEquals(Arrays.asList("Family", "0"), row(1));

        device.row(0).performClick();
        // 2 roots plus Faith's 2 children gives 4 rows, and the children sit at positions 1 and 2.
        assertEquals(4, rows());
        assertEquals(Collections.singletonList("Prayer"), row(1));
        assertEquals(Collections.singletonList("Fasting"), row(2));

        // Prayer has children of its own, so it opens another level instead of a lecture list.
        device.row(1).performClick();
        device.settle(() -> true);
        assertTrue(screen() instanceof FragmentSelectedCategory);
        assertEquals(Arrays.asList("Night Prayer", "0"), row(0));

        device.row(0).performClick();
        device.settle(() -> true);
        assertTrue(screen() instanceof StreamFragment);
        assertEquals(1, rows());
        assertEquals("Standing at Night", row(0).get(0));
    }

    @Test
    public void aCategoryWithoutChildrenOpensItsLectures() {
        openCategories();
        // Family has no children, so tapping it opens its lectures directly with its title in the
        // action bar.
        device.row(1).performClick();
        device.settle(() -> true);
        assertEquals("Family", device.activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Raising Children", "Rights of Parents"), Arrays.asList(row(0).get(0), row(1).get(0)));

        drawer(R.id.nav_category);
        device.row(0).performClick();
        // With Faith expanded, position 2 is its second child, Fasting.
        device.row(2).performClick();
        device.settle(() -> true);
        assertTrue(screen() instanceof StreamFragment);
        assertEquals(1, rows());
        assertEquals("Patience in Hardship", row(0).get(0));
    }
}
