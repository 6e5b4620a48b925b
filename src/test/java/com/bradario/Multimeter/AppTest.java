package com.bradario.Multimeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MCP.MultimeterBLE.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import meter.StandInMeter;

/**
 * Starts screens the way the app does and drives them like a user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    /** The phone's Bluetooth is on. */
    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** No update server answers unless a test starts one. */
    @Before
    public void noUpdateServer() throws IOException {
        // Both schemes point at a port that was free and is closed again when this block ends. A
        // request going through these proxy settings then finds nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            for (String scheme : new String[] {"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "localhost");
                System.setProperty(scheme + ".proxyPort", "" + closed.getLocalPort());
            }
        }
    }

    @After
    public void forgetClients() {
        // The client list is static, so without clearing it connected meters would carry into the
        // next test.
        MultimeterActivity.getClients().clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MultimeterActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MultimeterActivity.class, launch).setup().get();
    }

    /** Runs what the main looper has due within the given seconds. */
    protected static void later(long seconds) {
        // Advances the looper's clock, so posts delayed by up to that span also run.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view and runs what it posted. */
    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks the meter for the view that asks, as the device picker answers. */
    protected static void pick(Activity activity, View asking, StandInMeter meter) {
        asking.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the address is returned, the way the picker returns its choice.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, meter.device.getAddress()));
        idle();
    }

    /** Taps a row of a preference list, as the list hands the tap on. */
    protected static void tapRow(PreferenceFragment fragment, Preference row) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by identity, so the given object itself must be in the list. Every
            // position holding it is tapped.
            if (list.getAdapter().getItem(i) == row) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Answers the activity's request for the permission, as the user does in the system's dialog. */
    protected void answerPermission(Activity activity, String permission, boolean grant) {
        if (grant) {
            // The grant is recorded first, so later permission checks agree with the result
            // delivered below.
            shadowOf(app).grantPermissions(permission);
        }
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, new String[] {permission},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    protected static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
