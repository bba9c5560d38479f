// The start command: runs the app in its host here (Robolectric stands in for the phone). It
// launches AudioPlayerActivity as the launcher would, prints what the first screen shows, then
// reads a user's actions from standard input, one a line, printing the screen after each.
package host;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.sellerex.lectures_bayanat.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final String HELP = "Actions: drawer <entry> | menu <entry> | tap <row> | play <row> | download <row> | copy <row>\n"
            + "  | click <view id> | type <view id> <text> | seek <seconds> | speed <value> | notification | wait <seconds> | back | quit";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device.startServer();
        Device device = new Device();
        device.settle();
        System.out.println(device.screen());
        System.out.println(HELP);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        String toast = null;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            try {
                act(device, words[0], arg);
            } catch (RuntimeException e) {
                System.out.println("Can't do that: " + e);
            }
            device.settle();
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("Toast: " + toast);
            }
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened != null) {
                System.out.println("Opens: " + opened.getAction() + " " + opened.getStringExtra(Intent.EXTRA_TEXT));
            }
            if (device.activity.isFinishing()) {
                System.out.println("The app has exited.");
                return;
            }
            System.out.println(device.screen());
        }
    }

    private static void act(Device device, String action, String arg) {
        switch (action) {
            case "drawer":
                Menu drawer = ((NavigationView) device.activity.findViewById(R.id.nav_view)).getMenu();
                drawer.performIdentifierAction(item(drawer, arg).getItemId(), 0);
                break;
            case "menu":
                Menu menu = shadowOf(device.activity).getOptionsMenu();
                shadowOf(device.activity).clickMenuItem(item(menu, arg).getItemId());
                break;
            case "tap":
                device.row(Integer.parseInt(arg)).performClick();
                break;
            case "play":
                device.row(Integer.parseInt(arg)).findViewById(R.id.rvPlayButton).performClick();
                break;
            case "download":
                device.row(Integer.parseInt(arg)).findViewById(R.id.lvDownload).performClick();
                break;
            case "copy":
                device.row(Integer.parseInt(arg)).findViewById(R.id.ivCopy).performClick();
                break;
            case "click":
                view(device, arg).performClick();
                break;
            case "type":
                String[] field = arg.split(" ", 2);
                ((EditText) view(device, field[0])).setText(field.length > 1 ? field[1] : "");
                break;
            case "seek":
                SeekBar seekBar = device.activity.findViewById(R.id.seekBar);
                seekBar.setProgress(Integer.parseInt(arg) * 1000);
                device.activity.onStopTrackingTouch(seekBar);
                break;
            case "speed":
                Spinner speeds = device.activity.findViewById(R.id.playbackSpeed);
                for (int i = 0; i < speeds.getCount(); i++) {
                    if (Float.parseFloat(speeds.getItemAtPosition(i).toString()) == Float.parseFloat(arg)) {
                        speeds.setSelection(i);
                    }
                }
                break;
            case "notification":
                View notification = shadowOf(device.service.get()).getLastForegroundNotification().contentView.apply(device.activity.getApplicationContext(), null);
                notification.findViewById(R.id.status_bar_play).performClick();
                break;
            case "wait":
                device.pass(Integer.parseInt(arg));
                break;
            case "back":
                if (Device.dialog() != null) {
                    Device.dialog().onBackPressed();
                    break;
                }
                device.activity.onBackPressed();
                break;
            default:
                System.out.println(HELP);
        }
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equalsIgnoreCase(title)) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = item(item.getSubMenu(), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view by its id name, in the dialog on screen first, then in the activity. */
    private static View view(Device device, String idName) {
        int id = device.activity.getResources().getIdentifier(idName, "id", device.activity.getPackageName());
        View view = Device.dialog() != null ? Device.dialog().findViewById(id) : null;
        return view != null ? view : device.activity.findViewById(id);
    }
}
