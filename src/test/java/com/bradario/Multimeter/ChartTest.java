/*
 * Drives the chart screen the way a user reaches it: the main screen is launched, a meter is
 * picked when asked for, the chart page is tapped and the chart activity is built from the intent
 * the main screen started. Readings sent by the meter become chart points, a tab and a row list,
 * all looked up by the meter address. Files are opened, renamed, deleted and shared through the
 * file chooser, whose result each test hands back to the chart itself. Loading runs on
 * AddDataThread instances, so tests call settle before they assert.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import com.MCP.MultimeterBLE.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import meter.StandInMeter;

public class ChartTest extends AppTest {
    /**
     * The meter's address is also the key under which the chart keeps that meter's series and
     * rows, so the asserts look them up with it.
     */
    private static final String ADDRESS = "00:11:22:33:44:01";

    private MultimeterActivity main;
    /**
     * Set only by openChart(true) or by a test itself; reading() needs it, so tests opened with
     * openChart(false) must not send readings.
     */
    private StandInMeter meter;

    /** Opens the chart from the main screen; every reading is kept (sampling interval 0). */
    private MultimeterChartActivity openChart(boolean connected) {
        // Written with commit before the launch, so the value is already stored when any screen
        // reads it.
        app.getSharedPreferences("preference_persist", 0).edit().putInt("sampling_interval", 0).commit();
        main = launch();
        if (connected) {
            meter = new StandInMeter(ADDRESS, "Bench meter", "B35T");
            // The meter is connected from the main screen before the chart opens, so the chart
            // starts with a live client.
            pick(main, main.findViewById(R.id.connect_device), meter);
        }
        tap(main, R.id.chart_page);
        MultimeterChartActivity chart = next(main, MultimeterChartActivity.class);
        // Opening the chart can start background loading; settle waits for it so the first assert
        // sees the loaded state.
        settle();
        return chart;
    }

    /** Runs the main looper until the chart has loaded its series. */
    private static void settle() {
        // Polls up to 200 times with 10 ms sleeps, so it gives up after about two seconds and
        // returns even if loading is still running; an interrupt also ends the wait early.
        for (int i = 0; i < 200; i++) {
            idle();
            boolean loading = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Every live thread is checked, and the or-assignment keeps the flag true once any
                // loader is found.
                loading |= thread instanceof AddDataThread;
            }
            if (!loading) {
                // One more pass runs what the finished thread posted to the main looper as it
                // ended.
                idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Sends one common-format frame and idles so the chart handles it before the next line
     * asserts.
     */
    private void reading(int gear, int value) {
        meter.send(StandInMeter.common(gear, 0, value));
        idle();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * mkdirs lets the caller name nested folders; each argument becomes one line, and an existing
     * file of that name is overwritten.
     */
    private static File csv(File dir, String name, String... lines) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    private static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The chart must already have started the chooser for a result, from the open or share menu
     * item, before this is called.
     */
    private FileChooserActivity chooser(MultimeterChartActivity chart) {
        Intent request = shadowOf(chart).getNextStartedActivityForResult().intent;
        return org.robolectric.Robolectric.buildActivity(FileChooserActivity.class, request).setup().get();
    }

    private static PreferenceFragment files(FileChooserActivity chooser) {
        return (PreferenceFragment) chooser.getFragmentManager().findFragmentById(R.id.file_chooser_fragment);
    }

    /**
     * Taps a file row, then picks an entry of the dialog it opens; the tests use entry 0 to choose
     * the file, 1 to rename it and 2 to delete it.
     */
    private static void choose(FileChooserActivity chooser, int row, int action) {
        PreferenceFragment fragment = files(chooser);
        tapRow(fragment, ((PreferenceGroup) fragment.findPreference("file_list")).getPreference(row));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
    }

    /**
     * Rename opens a second dialog with a text field; the name is given without an extension, and
     * the test below expects ".csv" to be added.
     */
    private static void rename(FileChooserActivity chooser, int row, String name) {
        choose(chooser, row, 1);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The chooser's own intent is the request the chart started, so the chart matches the result
     * to it; settle then waits for the file to load.
     */
    private static void answer(Activity chooser, Activity chart) {
        shadowOf(chart).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();
    }

    @Test
    public void eachReadingAddsAPointAndARowToTheMetersTab() {
        MultimeterChartActivity chart = openChart(true);
        // The first reading from a meter creates its tab; the check that follows shows it is still
        // the only one.
        reading(0x0022, 1234);
        TabHost tabs = chart.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getTabWidget().getTabCount());
        reading(0x0022, 1250);
        // Series points and list rows grow in step, one per reading, so index 1 is the second
        // reading.
        assertEquals(2, chart.getXYSeries(ADDRESS).getItemCount());
        assertEquals(12.5, chart.getXYSeries(ADDRESS).getY(1), 1e-9);
        List<HashMap<String, Object>> rows = chart.getDataList(ADDRESS);
        assertEquals(2, rows.size());
        assertEquals("12.50", rows.get(1).get("value"));
        assertEquals("V", rows.get(1).get("unit"));
    }

    /** Whether the chart view draws the series. */
    private static boolean drawn(MultimeterChartActivity chart, XYSeries series) throws Exception {
        ViewGroup layout = chart.findViewById(R.id.chart);
        Field field = GraphicalView.class.getDeclaredField("mDataset");
        field.setAccessible(true);
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) field.get(layout.getChildAt(layout.getChildCount() - 1));
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            if (dataset.getSeriesAt(i) == series) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMeterKeepsOneDrawnSeriesThroughRecreateReconnectAndLoss() throws Exception {
        app.getSharedPreferences("preference_persist", 0).edit().putInt("sampling_interval", 0).commit();
        main = launch();
        tap(main, R.id.chart_page);
        ActivityController<MultimeterChartActivity> controller = Robolectric.buildActivity(MultimeterChartActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The chart is recreated before any meter connects, so the test checks that later readings
        // reach the series of the new instance.
        controller.recreate();
        MultimeterChartActivity chart = controller.get();
        meter = new StandInMeter(ADDRESS, "Bench meter", "B35T");
        // The meter is picked on the main screen even though the chart is open; the chart sees it
        // only through the shared client list.
        pick(main, main.findViewById(R.id.connect_device), meter);
        settle();
        reading(0x0022, 1234);
        assertTrue(drawn(chart, chart.getXYSeries(ADDRESS)));

        // Tapping the channel title and confirming disconnects the meter, after which it is picked
        // again to reconnect.
        main.findViewById(R.id.channel_left).findViewById(R.id.title).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pick(main, main.findViewById(R.id.connect_device), meter);
        settle();
        reading(0x0022, 1250);
        // A reconnect reuses the meter's tab rather than adding a second one.
        assertEquals(1, ((TabHost) chart.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals(12.5, chart.getXYSeries(ADDRESS).getY(chart.getXYSeries(ADDRESS).getItemCount() - 1), 1e-9);

        // A loading thread that finishes after its series is gone finds nothing to refresh.
        meter.loseLink();
        idle();
        chart.mHandler.obtainMessage(MultimeterChartActivity.MESSAGE_ADD_DATA_COMPLETE, 0, 0, ADDRESS).sendToTarget();
        idle();
        // No tab remains after the loss, and the late completion message neither throws nor brings
        // one back.
        assertEquals(0, ((TabHost) chart.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
    }

    @Test
    public void saveDataWritesTheReadingsAsCsvAndClearsTheChart() throws Exception {
        // With both settings at 1 the saved rows use ";" separators, "," decimals and the word
        // "Ohm", unlike the default rows checked in ConnectionTest.
        app.getSharedPreferences("preference_persist", 0).edit().putInt("decimal_symbol", 1).putInt("unit_use", 1).commit();
        MultimeterChartActivity chart = openChart(true);
        reading(0x0122, 1234);
        reading(0x0022, 0x8250);
        // Granted before the menu click, so the save goes ahead without the permission step that
        // the next test refuses.
        grantStorage();
        shadowOf(chart).clickMenuItem(R.id.save_data);
        idle();

        // The saved file is named after the meter, followed by an underscore.
        File[] saved = storage().listFiles((dir, name) -> name.startsWith("Bench meter_"));
        assertEquals(1, saved.length);
        List<String> rows = Files.readAllLines(saved[0].toPath());
        // Each row holds index, function, value, unit, time as hh:mm:ss and date as yyyy-mm-dd,
        // each field followed by a tab after its separator.
        assertTrue(rows.get(0), rows.get(0).matches("0;\tRES;\t12,34;\tOhm;\t\\d\\d:\\d\\d:\\d\\d;\t\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(rows.get(1).startsWith("1;\tDC;\t-05,92;\tV;\t"));
        // Saving also empties the series, the row list and the client's received data, so the next
        // save starts from nothing.
        assertEquals(0, chart.getXYSeries(ADDRESS).getItemCount());
        assertEquals(0, chart.getDataList(ADDRESS).size());
        assertTrue(MultimeterActivity.getClient(ADDRESS).getReceivedData().isEmpty());
    }

    @Test
    public void refusedStoragePermissionShowsItsToast() {
        MultimeterChartActivity chart = openChart(true);
        shadowOf(chart).clickMenuItem(R.id.save_data);
        answerPermission(chart, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertEquals(app.getString(R.string.permission_failed_save_date_manually), lastToast());
        // Refusing the permission leaves no csv file in storage at all.
        assertEquals(0, storage().listFiles((dir, name) -> name.endsWith(".csv")).length);
    }

    @Test
    public void openedFileBecomesASeriesWithItsRows() throws Exception {
        // Only rows with at least three fields become points: the header and the two-field line
        // "9,8" are dropped, which leaves four points, and the three-field row gives point 3 its
        // value of 4.5.
        csv(storage(), "bench.csv",
                "index,\tfunction,\tvalue,\tunit",
                "0,\tDC,\t1.5,\tV,\t10:00:00,\t2026-12-13",
                "1,\tDC,\t2.5,\tV,\t10:00:01",
                "2,\tDC,\t3.5,\tV",
                "3,4.5,V",
                "9,8");
        // The chooser lists files from the storage root and from the OfflineFiles folder; this
        // test expects the offline file in row 0.
        csv(new File(storage(), "multimeter/OfflineFiles"), "[Offline]_meter.csv", "0,\tAC,\t9.0,\tV,\t10:00:00,\t2026-12-13");
        MultimeterChartActivity chart = openChart(false);
        grantStorage();
        shadowOf(chart).clickMenuItem(R.id.open_file);
        FileChooserActivity chooser = chooser(chart);
        PreferenceGroup list = (PreferenceGroup) files(chooser).findPreference("file_list");
        assertEquals(2, list.getPreferenceCount());
        assertEquals("[Offline]_meter.csv", list.getPreference(0).getTitle());
        assertEquals("bench.csv", list.getPreference(1).getTitle());

        choose(chooser, 1, 0);
        answer(chooser, chart);
        // An opened file's series and rows are keyed by its absolute path, not by a meter address.
        String path = new File(storage(), "bench.csv").getAbsolutePath();
        assertEquals(4, chart.getXYSeries(path).getItemCount());
        assertEquals(4.5, chart.getXYSeries(path).getY(3), 1e-9);
        List<HashMap<String, Object>> rows = chart.getDataList(path);
        // Fields are split on commas only, so the tab after each comma stays in the stored text;
        // rows with fewer fields get empty strings for the missing ones.
        assertEquals("\t2026-12-13", rows.get(0).get("date"));
        assertEquals("\t10:00:01", rows.get(1).get("time"));
        assertEquals("", rows.get(2).get("time"));
        assertEquals("", rows.get(3).get("function"));
        // The tab shows the file name without its folder.
        assertEquals("bench.csv", text(((TabHost) chart.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0),
                android.R.id.title));
    }

    @Test
    public void chooserRenamesAndDeletesFiles() throws Exception {
        File first = csv(storage(), "a.csv", "0,1.0,V");
        File second = csv(storage(), "b.csv", "0,2.0,V");
        MultimeterChartActivity chart = openChart(false);
        grantStorage();
        shadowOf(chart).clickMenuItem(R.id.open_file);
        FileChooserActivity chooser = chooser(chart);
        PreferenceGroup list = (PreferenceGroup) files(chooser).findPreference("file_list");
        // The test does not rely on the chooser's row order, so it finds each row by its title.
        int row = list.getPreference(0).getTitle().equals("a.csv") ? 0 : 1;

        rename(chooser, row, "renamed");
        assertFalse(first.exists());
        File renamed = new File(storage(), "renamed.csv");
        assertTrue(renamed.exists());

        // Row positions are looked up again after every rename, since the list is rebuilt.
        int other = list.getPreference(0).getTitle().equals("b.csv") ? 0 : 1;
        // Renaming to a name already taken changes neither file: renamed.csv keeps the first
        // file's line and b.csv keeps its own.
        rename(chooser, other, "renamed");
        assertEquals(Arrays.asList("0,1.0,V"), Files.readAllLines(renamed.toPath()));
        assertEquals(Arrays.asList("0,2.0,V"), Files.readAllLines(second.toPath()));

        other = list.getPreference(0).getTitle().equals("b.csv") ? 0 : 1;
        choose(chooser, other, 2);
        // Deleting asks for confirmation; only after the positive button is the file gone and its
        // row removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        assertEquals(1, list.getPreferenceCount());
        assertEquals("renamed.csv", list.getPreference(0).getTitle());
    }

    @Test
    public void shareSendsTheChosenFileThroughTheFileProvider() throws Exception {
        csv(storage(), "bench.csv", "0,1.0,V");
        MultimeterChartActivity chart = openChart(false);
        shadowOf(chart).clickMenuItem(R.id.share_file);
        FileChooserActivity chooser = chooser(chart);
        choose(chooser, 0, 0);
        answer(chooser, chart);

        // Answering the share request makes the chart start a system chooser wrapping a send
        // intent.
        Intent started = shadowOf(chart).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream is a content URI from the app's file provider, with the file name under its
        // ext root, not a plain file path.
        assertEquals(Uri.parse("content://com.MCP.MultimeterBLE.provider/ext/bench.csv"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
