// The device's part of running the app here, where Robolectric stands in for the phone: what the
// OS would do and Robolectric does not. It starts the API replacement and points the JVM's proxies
// at it (trusting its certificate), registers Picasso's provider, makes the Download folder,
// creates the service the app starts (and destroys it when stopped), gives every stream a length,
// lets time pass and reads what the screen shows. Used by the start command (Start) and by the
// tests.
package host;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.player.AudioPlayerActivity;
import com.sellerex.lectures_bayanat.player.AudioPlayerService;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import javax.net.ssl.HttpsURLConnection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /** The length every stream gets in the player: 5 minutes. */
    public static final int LECTURE_MS = 5 * 60 * 1000;
    public static ApiServer server;

    public final ActivityController<AudioPlayerActivity> controller;
    public final AudioPlayerActivity activity;
    public ServiceController<AudioPlayerService> service;
    /** The service's media player, once made. */
    public MediaPlayer player;
    private int startId;

    /**
     * Starts the API replacement on a free port, once, points the JVM's HTTP and HTTPS proxies at
     * it, and trusts its certificate, as a phone with that certificate installed would.
     */
    public static ApiServer startServer() throws IOException {
        if (server == null) {
            server = new ApiServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.securePort()));
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext.getSocketFactory());
        return server;
    }

    /** Launches the app as its launcher icon would, and creates the service it starts. */
    public Device() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.sellerex.lectures_bayanat.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LECTURE_MS, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        controller = Robolectric.buildActivity(AudioPlayerActivity.class).setup();
        activity = controller.get();
        deliverServices();
    }

    /** Hands each startService the app made to the service, and destroys it once it is stopped. */
    public void deliverServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(AudioPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        boolean stopped = app.getNextStoppedService() != null;
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
    }

    /** Runs the main thread while network and background work finish, until done holds (10 s at most). */
    public boolean settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverServices();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main thread for about a second of real time, for work with no end to wait for. */
    public void settle() {
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > end);
    }

    /** Lets seconds of the device's clock pass, one at a time. */
    public void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            deliverServices();
        }
    }

    /** The list on screen, in the activity's container. */
    public RecyclerView list() {
        return find(activity.findViewById(R.id.flContainer), RecyclerView.class);
    }

    /** The row of the list at an adapter position, laid out first. */
    public View row(int position) {
        RecyclerView list = list();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of a view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The titles of the drawer's visible entries. */
    public List<String> drawer() {
        List<String> titles = new ArrayList<>();
        addVisible(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), titles);
        return titles;
    }

    private static void addVisible(android.view.Menu menu, List<String> titles) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle().toString());
                SubMenu sub = item.getSubMenu();
                if (sub != null) {
                    addVisible(sub, titles);
                }
            }
        }
    }

    /** What the screen shows: title, drawer, the list's rows, player bar, a dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + activity.getSupportActionBar().getTitle() + " ==\n");
        out.append("Drawer: ").append(String.join(", ", drawer())).append('\n');
        RecyclerView list = list();
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = row(i);
                out.append(String.format("  [%d] %s%n", i, row == null ? "" : String.join(" | ", texts(row))));
            }
            row(0);
        }
        View empty = activity.findViewById(R.id.tvEmpty);
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            out.append("  ").append(((TextView) empty).getText()).append('\n');
        }
        out.append("Player: ").append(((TextView) activity.findViewById(R.id.tvTimeRemaining)).getText()).append(" / ")
                .append(((TextView) activity.findViewById(R.id.tvTotalTime)).getText())
                .append(service != null && player.isPlaying() ? "  playing" : "").append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("Dialog: ").append(String.join(" | ", texts(dialog.getWindow().getDecorView()))).append('\n');
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
