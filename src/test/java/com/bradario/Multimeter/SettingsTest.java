/*
 * Checks the settings screen, the period-record service, the settings content provider and the
 * summary helpers of SetControl. The screen test opens settings through the chart page's menu,
 * changes each preference through its dialog, and reads the result back from the
 * preference_persist store and the preference summary. The service test starts CPeriodService from
 * the intent the main activity issued, then advances the clock to see readings saved to a file.
 * The provider test goes through the ContentResolver, and the summary test calls the static
 * helpers directly.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.NumberPicker;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.control.SetControl;
import com.bradario.Multimeter.service.CPeriodService;
import com.bradario.Multimeter.tools.widgets.SettingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import meter.StandInMeter;

public class SettingsTest extends AppTest {

    private SharedPreferences stored() {
        // Mode 0 is Context.MODE_PRIVATE; the settings screen writes this store, and the main
        // activity acts on it at launch.
        return app.getSharedPreferences("preference_persist", 0);
    }

    private PreferenceFragment openSettings() {
        MultimeterActivity main = launch();
        tap(main, R.id.chart_page);
        MultimeterChartActivity chart = next(main, MultimeterChartActivity.class);
        shadowOf(chart).clickMenuItem(R.id.settings);
        MultimeterSettingActivity settings = next(chart, MultimeterSettingActivity.class);
        // The preference fragment is reached through its container id in the settings activity.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.multimeter_setting_fragment);
    }

    /** Spins the two columns of the dialog's time picker and presses the button. */
    private static void pickTime(int left, int right, int button) {
        // The dialog's two columns are the platform time picker's hour and minute wheels, used
        // here for minutes and seconds or for hours and minutes; idle lets the button's callback
        // run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(com.android.internal.R.id.hour)).setValue(left);
        ((NumberPicker) dialog.findViewById(com.android.internal.R.id.minute)).setValue(right);
        dialog.getButton(button).performClick();
        idle();
    }

    private static void chooseItem(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks a list row and confirms with the positive button; the row index is the value that
        // gets stored.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void eachSettingIsStoredAndShownInItsSummary() {
        PreferenceFragment settings = openSettings();

        Preference interval = settings.findPreference("sampling_interval_key");
        tapRow(settings, interval);
        // 101 min 30 s is stored in milliseconds: (101 × 60 + 30) × 1000 = 6090000, and the
        // summary shows the minutes and seconds.
        pickTime(101, 30, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6090000, stored().getInt("sampling_interval", -1));
        assertEquals("101 M : 30 S", interval.getSummary());
        tapRow(settings, interval);
        // Cancelling with the negative button leaves both the stored value and the summary
        // unchanged.
        pickTime(2, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6090000, stored().getInt("sampling_interval", -1));
        assertEquals("101 M : 30 S", interval.getSummary());

        tapRow(settings, settings.findPreference("fillmode_key"));
        assertTrue(stored().getBoolean("fill_mode", false));

        Preference period = settings.findPreference("record_number_key");
        // The period row stays disabled until period record is switched on, and it is disabled
        // again when record is switched off.
        assertFalse(period.isEnabled());
        tapRow(settings, settings.findPreference("record_on_key"));
        assertTrue(stored().getBoolean("record_on", false));
        assertTrue(period.isEnabled());
        tapRow(settings, period);
        // The period is stored in minutes: 26 × 60 + 5 = 1565.
        pickTime(26, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1565, stored().getInt("record_number", -1));
        assertEquals("26 H : 5 M", period.getSummary());
        tapRow(settings, period);
        pickTime(1, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1565, stored().getInt("record_number", -1));
        assertEquals("26 H : 5 M", period.getSummary());
        tapRow(settings, settings.findPreference("record_on_key"));
        assertFalse(stored().getBoolean("record_on", true));
        assertFalse(period.isEnabled());
        // A zero period switches period record off, and that is stored too.
        tapRow(settings, settings.findPreference("record_on_key"));
        tapRow(settings, period);
        pickTime(0, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored().getBoolean("record_on", true));
        assertFalse(period.isEnabled());

        tapRow(settings, settings.findPreference("decimal_symbol_key"));
        // Row 1 is stored as 1 and shown as the comma summary; the unit list below works the same
        // way.
        chooseItem(1);
        assertEquals(1, stored().getInt("decimal_symbol", 0));
        assertEquals(app.getString(R.string.setting_decimal_symbol_comma_text), settings.findPreference("decimal_symbol_key").getSummary());

        tapRow(settings, settings.findPreference("unit_use_key"));
        chooseItem(1);
        assertEquals(1, stored().getInt("unit_use", 0));
        assertEquals(app.getString(R.string.setting_unit_symbol_abbr_text), settings.findPreference("unit_use_key").getSummary());
    }

    @Test
    public void periodRecordSavesReadingsEveryPeriodUntilSwitchedOff() {
        // With period record on and a 2-minute period already stored, launching the main activity
        // starts CPeriodService with the period in its extra.
        stored().edit().putBoolean("record_on", true).putInt("record_number", 2).commit();
        MultimeterActivity main = launch();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CPeriodService.class.getName(), start.getComponent().getClassName());
        assertEquals(2, start.getIntExtra("com.bradario.Multimeter.CPeriodService.extra.PERIOD", 0));
        // Robolectric only records the start request, so the service is built, created and started
        // here from that same intent.
        ServiceController<CPeriodService> service = Robolectric.buildService(CPeriodService.class, start).create().startCommand(0, 1);

        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        pick(main, main.findViewById(R.id.connect_device), meter);
        meter.send(StandInMeter.common(0x0022, 0, 1234));
        idle();
        // The save comes due at 120 s, the 2-minute period: at 119 s nothing is written; one
        // second later one file appears and the client's readings are emptied.
        later(119);
        assertEquals(0, saved().length);
        later(1);
        assertEquals(1, saved().length);
        assertTrue(MultimeterActivity.getClient(meter.device.getAddress()).getReceivedData().isEmpty());

        meter.send(StandInMeter.common(0x0022, 0, 1250));
        idle();
        // After the service is destroyed, 300 more seconds pass and the new reading stays in the
        // client, so no further save has run.
        service.destroy();
        later(300);
        assertEquals(1, MultimeterActivity.getClient(meter.device.getAddress()).getReceivedData().size());
    }

    private static File[] saved() {
        // Saved files sit at the root of external storage, named with the meter's name and an
        // underscore.
        return Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("Bench meter_"));
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesRows() {
        ContentResolver resolver = app.getContentResolver();
        // The provider starts with one row, whose sampling_interval is 500 and record_number is
        // 60.
        try (Cursor cursor = resolver.query(SettingProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("500", cursor.getString(cursor.getColumnIndex("sampling_interval")));
            assertEquals("60", cursor.getString(cursor.getColumnIndex("record_number")));
        }
        ContentValues values = new ContentValues();
        values.put("hi_limit", "1000");
        // A row inserted with only hi_limit gets the other columns filled in: low_limit -22000,
        // sampling_interval 10 and record_number 500, which differ from the first row's values.
        Uri row = resolver.insert(SettingProvider.CONTENT_URI, values);
        long id = ContentUris.parseId(row);

        try (Cursor cursor = resolver.query(SettingProvider.CONTENT_URI, null, "_id=?", new String[] {"" + id}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1000", cursor.getString(cursor.getColumnIndex("hi_limit")));
            assertEquals("-22000", cursor.getString(cursor.getColumnIndex("low_limit")));
            assertEquals("10", cursor.getString(cursor.getColumnIndex("sampling_interval")));
            assertEquals("500", cursor.getString(cursor.getColumnIndex("record_number")));
        }

        ContentValues change = new ContentValues();
        change.put("sampling_interval", "250");
        // Update and delete by row URI return the number of rows changed, so a second delete of
        // the same row returns 0.
        assertEquals(1, resolver.update(row, change, null, null));
        try (Cursor cursor = resolver.query(SettingProvider.CONTENT_URI, new String[] {"sampling_interval"}, "_id=?", new String[] {"" + id}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("250", cursor.getString(0));
        }

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(0, resolver.delete(row, null, null));
        try (Cursor cursor = resolver.query(SettingProvider.CONTENT_URI, null, "_id=?", new String[] {"" + id}, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void summariesFollowTheStoredValues() {
        // Period summaries split minutes into hours and minutes, so 125 gives 2 H : 5 M. Sampling
        // summaries take milliseconds: 999 gives the default text, and 90500 shows as 1 M : 30 S,
        // dropping the half second.
        assertEquals("2 H : 5 M", SetControl.getPeriodSummary(125));
        assertEquals("0 H : 0 M", SetControl.getPeriodSummary(0));
        assertEquals(app.getString(R.string.setting_samplingdefault), SetControl.getSampSummary(app, 999));
        assertEquals("1 M : 30 S", SetControl.getSampSummary(app, 90500));
        assertEquals(app.getString(R.string.setting_decimal_symbol_point_text), SetControl.getDecimalSymbolSummary(app, 0));
        // Both 1 and 2 give the comma summary for the decimal symbol.
        assertEquals(app.getString(R.string.setting_decimal_symbol_comma_text), SetControl.getDecimalSymbolSummary(app, 2));
        assertEquals(app.getString(R.string.setting_unit_symbol_standard_text), SetControl.getUnitUseSummary(app, 0));
        assertEquals(app.getString(R.string.setting_unit_symbol_abbr_text), SetControl.getUnitUseSummary(app, 1));
    }
}
