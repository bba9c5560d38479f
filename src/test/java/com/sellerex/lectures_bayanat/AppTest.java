/*
 * Base for the app's Robolectric tests: one API server is started per test class, and before every
 * test the app's singletons are reset so each test starts like a new process. The helpers drive
 * the app through Device, launch first, then opening speakers or drawer items, and each waits on a
 * condition before the next step. query reads the database through the same helper the app uses.
 */
package com.sellerex.lectures_bayanat;

import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.download.VolleyRequest;

import host.Device;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Runs the app from its start with the API replacement, as a fresh process each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Device device;

    @BeforeClass
    public static void server() throws Exception {
        // Started once per class and shared by all of its tests.
        Device.startServer();
    }

    @Before
    public void freshProcess() throws Exception {
        // Resets the private static field named instance; renaming that field in either class
        // makes getDeclaredField throw NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[]{DbHelper.class, VolleyRequest.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected Device launch() {
        device = new Device();
        // Two rows means both speakers from the server are listed.
        device.settle(() -> rows() == 2);
        return device;
    }

    /** Taps a speaker on the first screen and waits for the lectures the server has for them. */
    protected void openSpeaker(int row, int lectures) {
        device.row(row).performClick();
        // Waits for the expected lecture count and a hidden progress bar, so the list is final
        // before assertions.
        device.settle(() -> rows() == lectures && device.activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** Goes back to the speakers from the drawer, as after launch. */
    protected void backToSpeakers() {
        drawer(R.id.nav_user);
        device.settle(() -> rows() == 2);
    }

    protected void drawer(int id) {
        ((NavigationView) device.activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        device.settle(() -> true);
    }

    protected void click(int position, int viewId) {
        device.row(position).findViewById(viewId).performClick();
    }

    protected int rows() {
        // -1 tells "no list on screen" apart from an empty list.
        return device.list() == null ? -1 : device.list().getAdapter().getItemCount();
    }

    protected List<String> row(int position) {
        return Device.texts(device.row(position));
    }

    protected Fragment screen() {
        return device.activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    protected static String query(String sql) {
        Cursor cursor = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            // Joins the first column of every row with ";", e.g. two rows give "a;b"; no rows give
            // an empty string.
            out.append(out.length() > 0 ? ";" : "").append(cursor.getString(0));
        }
        cursor.close();
        return out.toString();
    }
}
