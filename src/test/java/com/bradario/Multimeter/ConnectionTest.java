/*
 * Covers connecting and disconnecting meters through the app's device picker and the main screen's
 * channels. Tests build the picker from the intent the main screen started, tap its preference
 * rows, answer the permission and Bluetooth prompts, and pass the picker's result back to the main
 * screen by hand. They check which meters the picker lists before and after a scan, how the three
 * frame layouts appear in a channel, and what a refused series, a lost link or a confirmed
 * disconnect leave behind: channel text, toasts, the static client list and, on loss, a saved csv
 * file.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.bt2.DevicePickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import meter.StandInMeter;

public class ConnectionTest extends AppTest {

    @Test
    public void pickerListsBondedAndScannedMetersAndHandsBackTheTappedOne() {
        // Bonded before launch, so the picker lists it at once; the second meter is not bonded and
        // only shows up after a scan while it advertises.
        new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T").bond();
        StandInMeter field = new StandInMeter("00:11:22:33:44:02", "Field meter", "B41T");
        MultimeterActivity main = launch();

        main.findViewById(R.id.connect_device).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The request targets the app's own picker activity, not a system screen.
        assertEquals(DevicePickerActivity.class.getName(), request.getComponent().getClassName());
        DevicePickerActivity picker = org.robolectric.Robolectric.buildActivity(DevicePickerActivity.class, request).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) picker.getFragmentManager().findFragmentById(R.id.bluetooth_device_picker_fragment);
        PreferenceGroup meters = (PreferenceGroup) fragment.findPreference("bt_device_list");
        assertEquals(1, meters.getPreferenceCount());
        assertEquals("Bench meter", meters.getPreference(0).getTitle());

        tapRow(fragment, fragment.findPreference("bt_scan"));
        answerPermission(picker, Manifest.permission.ACCESS_FINE_LOCATION, false);
        // With the location permission refused no discovery starts, so advertising adds nothing to
        // the list.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        field.advertise();
        idle();
        assertEquals(1, meters.getPreferenceCount());

        tapRow(fragment, fragment.findPreference("bt_scan"));
        answerPermission(picker, Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Scan again while scanning: the replaced discovery reports its end after the new one began.
        tapRow(fragment, fragment.findPreference("bt_scan"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        field.advertise();
        idle();
        // The second scan's meter still appears, even though the end-of-discovery broadcast of the
        // replaced scan arrived first.
        assertEquals(2, meters.getPreferenceCount());

        // Row 1 is the scanned meter, since the bonded one stays at row 0.
        tapRow(fragment, meters.getPreference(1));
        assertTrue(picker.isFinishing());
        // The result goes back to the main screen with the same request intent; connect_device
        // fills the left channel.
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("Field meter", text(main.findViewById(R.id.channel_left), R.id.title));
        assertTrue(field.isConnected());
    }

    @Test
    public void pickerOffersToDisconnectAConnectedMeter() {
        // bond() returns the meter itself, so it can be kept in a variable.
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T").bond();
        MultimeterActivity main = launch();
        pick(main, main.findViewById(R.id.connect_device), meter);
        main.findViewById(R.id.connect_device).performClick();
        DevicePickerActivity picker = next(main, DevicePickerActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) picker.getFragmentManager().findFragmentById(R.id.bluetooth_device_picker_fragment);
        PreferenceGroup connected = (PreferenceGroup) fragment.findPreference("bt_connected_device_list");
        // A connected meter moves to the connected list, and the bonded list no longer shows it.
        assertEquals(0, ((PreferenceGroup) fragment.findPreference("bt_device_list")).getPreferenceCount());

        // getView builds the row's view so its disconnect button can be clicked.
        connected.getPreference(0).getView(null, null).findViewById(R.id.disconnect).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(meter.isConnected());
        assertTrue(MultimeterActivity.getClients().isEmpty());
        assertEquals(0, connected.getPreferenceCount());
        // After the confirmed disconnect the meter leaves the client list and shows up again among
        // the bonded meters.
        assertEquals("Bench meter", ((PreferenceGroup) fragment.findPreference("bt_device_list")).getPreference(0).getTitle());
    }

    @Test
    public void pickerAsksToEnableBluetoothWhenItIsOffAndThenListsTheMeters() {
        new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T").bond();
        // Bluetooth is off before launch, so opening the picker asks to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        MultimeterActivity main = launch();
        main.findViewById(R.id.connect_device).performClick();
        DevicePickerActivity picker = next(main, DevicePickerActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_message_confirm_enable), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test turns the adapter on and sends the state-change broadcast itself; the list is
        // checked only after that broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        PreferenceFragment fragment = (PreferenceFragment) picker.getFragmentManager().findFragmentById(R.id.bluetooth_device_picker_fragment);
        PreferenceGroup meters = (PreferenceGroup) fragment.findPreference("bt_device_list");
        assertEquals(1, meters.getPreferenceCount());
        assertEquals("Bench meter", meters.getPreference(0).getTitle());
    }

    @Test
    public void readingsOfEachFrameFormatAppearInTheChannel() {
        StandInMeter b35 = new StandInMeter("00:11:22:33:44:01", "B35 meter", "B35");
        StandInMeter b33 = new StandInMeter("00:11:22:33:44:02", "B33 meter", "B33");
        MultimeterActivity main = launch();
        MultimeterChannelView left = main.findViewById(R.id.channel_left);
        MultimeterChannelView right = main.findViewById(R.id.channel_right);

        // Each channel's own button picks a meter for that channel, so the second meter below goes
        // right and leaves the left one alone.
        pick(main, left.findViewById(R.id.button), b35);
        // The frame is a text part followed by raw bytes, sent as two pieces in one call.
        b35.send("+1234 2".getBytes(), new byte[] {48, 0, 0, (byte) 128, 0, '\r', '\n'});
        idle();
        assertReading(left, "AUTO", "DCV-", "12.34", "V");

        pick(main, right.findViewById(R.id.button), b33);
        b33.send(Frames.b33DcVolts("1234", 2));
        idle();
        assertReading(right, "AUTO", "DCV-", "12.34", "V");
        assertEquals("B35 meter", text(left, R.id.title));

        StandInMeter common = new StandInMeter("00:11:22:33:44:03", "Common meter", "B35T");
        // The common-format meter is shown on a second main screen, launched on its own, and
        // picked through that screen's left channel.
        MultimeterChannelView other = launch().findViewById(R.id.channel_left);
        pick((Activity) other.getContext(), other.findViewById(R.id.button), common);
        common.send(StandInMeter.common(0x0122, 0x0004, 1234));
        idle();
        // The expected mode text for this frame ends with a comma, and the unit is the omega sign.
        assertReading(other, "AUTO,", "RES", "12.34", "\u03a9");
    }

    @Test
    public void meterOfUnknownSeriesIsDisconnected() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:09", "Odd meter", "X99");
        MultimeterActivity main = launch();
        pick(main, main.findViewById(R.id.connect_device), meter);
        // A meter of a series the app does not know gets a toast with its name and is
        // disconnected, so the channel keeps showing no device.
        assertEquals(app.getString(R.string.toast_unauthorize_series, "Odd meter"), lastToast());
        assertEquals(app.getString(R.string.no_device), text(main.findViewById(R.id.channel_left), R.id.title));
        assertFalse(meter.isConnected());
        assertTrue(MultimeterActivity.getClients().isEmpty());
    }

    @Test
    public void lostLinkSavesTheReadingsAndClearsTheChannel() throws Exception {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterActivity main = launch();
        pick(main, main.findViewById(R.id.connect_device), meter);
        // Two readings arrive before the link drops, so the saved file has two rows.
        meter.send(StandInMeter.common(0x0122, 0, 1234), StandInMeter.common(0x0021, 0, 0x8005));
        meter.loseLink();
        idle();

        MultimeterChannelView left = main.findViewById(R.id.channel_left);
        assertEquals(app.getString(R.string.toast_connection_lost, "Bench meter"), lastToast());
        assertEquals(app.getString(R.string.no_device), text(left, R.id.title));
        assertEquals("", text(left, R.id.value));
        // The file name is the meter name, an underscore, six digits, an underscore, six digits
        // and ".csv".
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("Bench meter_\\d{6}_\\d{6}\\.csv"));
        assertEquals(1, saved.length);
        List<String> rows = Files.readAllLines(saved[0].toPath());
        // Without the settings changed in ChartTest, rows use "," separators, "." decimals and the
        // omega sign.
        assertTrue(rows.get(0).startsWith("0,\tRES,\t12.34,\t\u03a9,\t"));
        assertTrue(rows.get(1).startsWith("1,\tDC,\t-000.5,\tV,\t"));
    }

    @Test
    public void tappingAConnectedTitleDisconnectsAfterConfirmation() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterActivity main = launch();
        MultimeterChannelView left = main.findViewById(R.id.channel_left);
        pick(main, main.findViewById(R.id.connect_device), meter);

        left.findViewById(R.id.title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message names the meter; disconnect happens only after the positive
        // button.
        assertEquals(app.getString(R.string.dialog_message_confirm_disconnect, "Bench meter"), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(app.getString(R.string.no_device), text(left, R.id.title));
        assertNull(left.getClient());
        assertTrue(MultimeterActivity.getClients().isEmpty());
        assertFalse(meter.isConnected());
    }

    /**
     * Compares the four text fields a channel shows for a reading: mode, function, value and unit.
     */
    private static void assertReading(MultimeterChannelView channel, String mode, String func, String value, String unit) {
        assertEquals(mode, text(channel, R.id.mode));
        assertEquals(func, text(channel, R.id.func));
        assertEquals(value, text(channel, R.id.value));
        assertEquals(unit, text(channel, R.id.unit));
    }
}
