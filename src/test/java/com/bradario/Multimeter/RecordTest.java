/*
 * Exercises offline recording on a connected StandInMeter: setting up a record run, reading stored
 * records into a CSV and opening it in the chart, aborting a read, guarding the file name,
 * answering the prompt for a meter that is already recording, and parsing a raw flash dump. Most
 * tests call connect first, then reach a record screen through openRecordMenu, which clicks the
 * left channel's record-setting button and fires the chosen popup item. The file tests grant the
 * external-storage write permission before the read screen opens.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.MCP.MultimeterBLE.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import meter.StandInMeter;

public class RecordTest extends AppTest {
    /**
     * Every test uses this one address, so MultimeterActivity.getClient(ADDRESS) finds the client
     * that connect created.
     */
    private static final String ADDRESS = "00:11:22:33:44:01";

    /**
     * Set by connect and by the recording-prompt test; openRecordMenu reads it, so a connect has
     * to run first.
     */
    private MultimeterActivity main;

    private StandInMeter connect(String model) {
        StandInMeter meter = new StandInMeter(ADDRESS, "Bench meter", model);
        main = launch();
        pick(main, main.findViewById(R.id.connect_device), meter);
        return meter;
    }

    /** Opens an item of a channel's record menu. */
    private <T extends Activity> T openRecordMenu(int item, Class<T> screen) {
        main.findViewById(R.id.channel_left).findViewById(R.id.recordSetting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called directly with the menu item
        // found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return next(main, screen);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void recordSettingSendsDateAndRecordCommandsThenDisconnects() {
        StandInMeter meter = connect("B41T");
        MultimeterRecordSettingActivity setting = openRecordMenu(R.id.open_record_setting, MultimeterRecordSettingActivity.class);

        // With the interval and length fields still empty, start is refused with the can't-be-zero
        // toast.
        tap(setting, R.id.recordsettingStart);
        assertEquals(app.getString(R.string.record_setting_hint_canot_zero), lastToast());

        // Each entry is clamped as soon as it is typed: 0 rises to 1, 5000000 falls to 4200000,
        // and a length of 20000 falls to 10000.
        type(setting, R.id.settingInterval, "0");
        assertEquals("1", text(setting, R.id.settingInterval));
        type(setting, R.id.settingInterval, "5000000");
        assertEquals("4200000", text(setting, R.id.settingInterval));
        type(setting, R.id.settingRecLen, "20000");
        assertEquals("10000", text(setting, R.id.settingRecLen));

        type(setting, R.id.settingInterval, "30");
        type(setting, R.id.settingRecLen, "121");
        // The forecast counts the gaps between records: 121 records at 30 s have 120 gaps, which
        // is 3600 s, shown as 1H 0Min 0Sec.
        assertEquals(app.getString(R.string.record_setting_hint_cost_sec) + "  1H 0Min 0Sec", text(setting, R.id.forecastTimeTv));

        tap(setting, R.id.recordsettingStart);
        assertTrue(meter.recording);
        assertEquals(30, meter.recordInterval);
        assertEquals(121, meter.recordCount);
        // clock[1] holds the two-digit year sent with the record command, so the expected value is
        // the current year modulo 100.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, meter.clock[1]);
        assertEquals(app.getString(R.string.record_setting_toast_start), lastToast());
        assertTrue(meter.isConnected());
        // The link is still up right after start and is closed one second later; after that, the
        // hint and the left channel title report it.
        later(1);
        assertFalse(meter.isConnected());
        assertEquals(app.getString(R.string.record_setting_hint_connect_closed), text(setting, R.id.recordSettingHint));
        assertEquals(app.getString(R.string.no_device), text(main.findViewById(R.id.channel_left), R.id.title));
    }

    @Test
    public void recordsAreReadIntoACsvAndDisplayedInTheChart() throws Exception {
        StandInMeter meter = connect("B41T");
        // The start time and the 5-second interval are set on the meter before the read screen
        // opens; each CSV row's time and date columns are derived from them.
        meter.recordStart = new byte[] {20, 26, 12, 13, 9, 30, 0};
        meter.recordInterval = 5;
        meter.measure(0xF022, 1234, 0x8005);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MultimeterRecordReadActivity read = openRecordMenu(R.id.open_record_read, MultimeterRecordReadActivity.class);
        idle();
        // The size line expects " 6 bytes" for the three words given to measure.
        assertEquals(" 6 bytes", text(read, R.id.readDeviceInfo));
        assertEquals(View.GONE, read.findViewById(R.id.recordDisplayData).getVisibility());

        type(read, R.id.filename, "bench_run");
        tap(read, R.id.recordreadstart);
        // The last command written after start is 0xA5, 4; once the read ends, the display button
        // is visible and the progress dialog is closed.
        assertArrayEquals(new byte[] {(byte) 0xA5, 4}, meter.written.get(meter.written.size() - 1));
        assertEquals(View.VISIBLE, read.findViewById(R.id.recordDisplayData).getVisibility());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "multimeter/OfflineFiles").listFiles();
        assertEquals(1, saved.length);
        // Saved name: "[Offline]_", the typed name, two six-digit groups, then ".csv".
        assertTrue(saved[0].getName().matches("\\[Offline\\]_bench_run_\\d{6}_\\d{6}\\.csv"));
        List<String> rows = Files.readAllLines(saved[0].toPath());
        // Columns are split by comma and tab: index, function, value, unit, time, date. The second
        // row's time is the first plus the 5-second interval.
        String[] first = rows.get(0).split(",\t");
        String[] second = rows.get(1).split(",\t");
        assertEquals(Arrays.asList("0", "DC", "12.34", "V"), Arrays.asList(first).subList(0, 4));
        assertEquals(Arrays.asList("1", "DC", "-0.05", "V"), Arrays.asList(second).subList(0, 4));
        assertEquals("2026-12-13", first[5]);
        assertEquals(LocalTime.parse(first[4]).plusSeconds(5), LocalTime.parse(second[4]));

        tap(read, R.id.recordDisplayData);
        MultimeterChartActivity chart = next(read, MultimeterChartActivity.class);
        // The chart gets the saved file's absolute path in the extra_open_file_path extra.
        assertEquals(saved[0].getAbsolutePath(), chart.getIntent().getStringExtra("extra_open_file_path"));
    }

    @Test
    public void abortDropsTheRead() {
        StandInMeter meter = connect("B35T");
        meter.measure(0xF022, 1234);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MultimeterRecordReadActivity read = openRecordMenu(R.id.open_record_read, MultimeterRecordReadActivity.class);
        // performClick plus a single looper task starts the read without draining the rest of the
        // queue, so the client is caught mid-transfer before the abort button is pressed.
        read.findViewById(R.id.recordreadstart).performClick();
        ShadowLooper.runMainLooperOneTask();
        assertTrue(MultimeterActivity.getClient(ADDRESS).isOnFlashTransmit());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(meter.isConnected());
        // listFiles gives null because no OfflineFiles directory was made, and the display button
        // then reports the file as lost.
        assertNull(new File(Environment.getExternalStorageDirectory(), "multimeter/OfflineFiles").listFiles());
        tap(read, R.id.recordDisplayData);
        assertEquals(app.getString(R.string.record_read_file_lost), lastToast());
    }

    @Test
    public void illegalFileNameCharacterIsRefused() {
        connect("B35T");
        MultimeterRecordReadActivity read = openRecordMenu(R.id.open_record_read, MultimeterRecordReadActivity.class);
        type(read, R.id.filename, "run");
        ((EditText) read.findViewById(R.id.filename)).append("/1");
        assertEquals("run", text(read, R.id.filename));
        assertEquals(app.getString(R.string.record_read_illegal_char), lastToast());
    }

    @Test
    public void meterThatIsRecordingAsksToKeepOrStop() {
        StandInMeter meter = new StandInMeter(ADDRESS, "Bench meter", "B35T");
        // The meter reports recording before the pick, so the prompt comes up during the connect
        // itself.
        meter.recording = true;
        main = launch();
        pick(main, main.findViewById(R.id.connect_device), meter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_msg_is_go_on_record), shadowOf(dialog).getMessage());
        // The negative answer stops the recording with command 0xA5, 6 while the meter stays
        // connected.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(meter.recording);
        assertArrayEquals(new byte[] {(byte) 0xA5, 6}, meter.written.get(meter.written.size() - 1));
        assertTrue(meter.isConnected());
    }

    /**
     * Writes each int as a little-endian 16-bit word: ByteArrayOutputStream.write keeps only the
     * low eight bits, so writing word and then word >> 8 gives the low and then the high byte.
     */
    private static void words(ByteArrayOutputStream out, int... words) {
        for (int word : words) {
            out.write(word);
            out.write(word >> 8);
        }
    }

    @Test
    public void flashDumpRulesMarkersOddBytesGearsSignsAndOverload() throws Exception {
        StandInMeter meter = connect("B35T");
        MultimeterClient client = MultimeterActivity.getClient(ADDRESS);
        // The transmit state is set by hand, so the bytes below are parsed as flash data without
        // going through the read screen.
        client.setTransmitState(MultimeterClient.STATE_TRANSMIT_FLASH);
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        // The dump holds 0xFFFF filler and a lone 0x1234, then the words for three records, then
        // ten more 0xFFFF words; the expected CSV holds just those three records.
        words(dump, 0xFFFF, 0xFFFF, 0xFFFF, 0x1234);
        words(dump, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF);
        words(dump, 12, 0, 0xF022, 0x8005, 0xF027, 0, 0xF129, 123);
        for (int i = 0; i < 10; i++) {
            words(dump, 0xFFFF);
        }
        byte[] bytes = dump.toByteArray();
        // The cuts at bytes 7 and 33 fall inside a word, so that word's low and high bytes arrive
        // in different notifications and have to be joined across them.
        meter.send(Arrays.copyOfRange(bytes, 0, 7), Arrays.copyOfRange(bytes, 7, 12), Arrays.copyOfRange(bytes, 12, 33),
                Arrays.copyOfRange(bytes, 33, bytes.length));
        idle();

        // After the trailing filler, the client has left flash transmit and reports the saved file
        // through getFlashDataFileAsSaved.
        assertFalse(client.isOnFlashTransmit());
        List<String> rows = Files.readAllLines(client.getFlashDataFileAsSaved().toPath());
        // The time and date columns are empty in each of these rows.
        assertEquals(Arrays.asList("0,\tDC,\t-0.05,\tV,\t,\t", "1,\tDC,\tOL,\tV,\t,\t", "2,\tRES,\t12.3,\tK\u03a9,\t,\t"), rows);
    }
}
