/*
 * Tests the single-channel screen, opened from the main activity after one or more StandInMeters
 * are connected. Its buttons send commands to the shown meter, prev and next switch meters,
 * battery updates and speech run on timers, and the layout changes by model. The enlarge button
 * opens a full-screen view, and a rename is kept per address. openSingle connects the meters in
 * order and opens the screen; last reads the newest command a meter received; withSpeech passes
 * the text-to-speech data check before a test uses speech.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.control.SPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import meter.StandInMeter;

public class SingleChannelTest extends AppTest {

    /**
     * Kept by openSingle so the rename test can open the single page again from the same main
     * activity.
     */
    private MultimeterActivity main;

    private MultimeterSingleChannelActivity openSingle(StandInMeter... meters) {
        main = launch();
        for (StandInMeter meter : meters) {
            pick(main, main.findViewById(R.id.connect_device), meter);
        }
        tap(main, R.id.single_page);
        return next(main, MultimeterSingleChannelActivity.class);
    }

    /**
     * The command bytes this meter received most recently.
     */
    private static byte[] last(StandInMeter meter) {
        return meter.written.get(meter.written.size() - 1);
    }

    @Test
    public void meterButtonsReachTheMeter() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = openSingle(meter);
        meter.send(StandInMeter.common(0x0022, 0x0004, 1234));
        idle();
        // Gear word 0x0022 with value 1234 shows 12.34, and the title is the meter's name.
        assertEquals("12.34", text(single, R.id.value));
        assertEquals("Bench meter", text(single, R.id.title));

        tap(single, R.id.Range);
        // A range tap sends 2, 1; a long press on hold sends 3, 0 once the looper runs; a max/min
        // tap sends 6, 1.
        assertArrayEquals(new byte[] {2, 1}, last(meter));
        single.findViewById(R.id.holdbtn).performLongClick();
        idle();
        assertArrayEquals(new byte[] {3, 0}, last(meter));
        tap(single, R.id.max_min);
        assertArrayEquals(new byte[] {6, 1}, last(meter));
    }

    @Test
    public void longPressOnRelAsksBeforeSending() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = openSingle(meter);
        int sent = meter.written.size();
        single.findViewById(R.id.Real).performLongClick();
        idle();
        // The long press alone sends nothing; command 4, 0 goes out only after the dialog is
        // confirmed.
        assertEquals(sent, meter.written.size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new byte[] {4, 0}, last(meter));
    }

    @Test
    public void prevAndNextMoveBetweenMeters() {
        StandInMeter first = new StandInMeter("00:11:22:33:44:01", "First meter", "B35T");
        StandInMeter second = new StandInMeter("00:11:22:33:44:02", "Second meter", "B41T");
        MultimeterSingleChannelActivity single = openSingle(first, second);
        // Meters appear in the order they were connected: next moves to the second one and prev
        // goes back to the first.
        assertEquals("First meter", text(single, R.id.title));
        tap(single, R.id.nextdev);
        assertEquals("Second meter", text(single, R.id.title));
        tap(single, R.id.predev);
        assertEquals("First meter", text(single, R.id.title));
    }

    @Test
    public void batteryIsReadEverySixSeconds() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = openSingle(meter);
        // The battery view stays hidden, but a battery-update broadcast goes out every six
        // seconds, so advancing six seconds adds exactly one.
        assertEquals(View.GONE, single.findViewById(R.id.battary).getVisibility());
        int reads = batteryBroadcasts();
        later(6);
        assertEquals(reads + 1, batteryBroadcasts());
    }

    private int batteryBroadcasts() {
        int count = 0;
        // Counts every broadcast sent so far with the battery-update action, whatever its extras.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SPool.ACTION_BATTARY_UPDATE.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void ow18AndB33ChangeTheButtons() {
        StandInMeter ow18 = new StandInMeter("00:11:22:33:44:01", "OW18 meter", "OW18");
        StandInMeter b33 = new StandInMeter("00:11:22:33:44:02", "B33 meter", "B33");
        MultimeterSingleChannelActivity single = openSingle(ow18, b33);
        // OW18, connected first, is shown first: hold is hidden, the frequency button reads
        // Δ/Hz/Duty, and the max/min button turns into Hold, which sends 3, 1.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.holdbtn).getVisibility());
        assertEquals("Δ/Hz/Duty", text(single, R.id.hz));
        assertEquals("Hold", text(single, R.id.max_min));
        tap(single, R.id.max_min);
        assertArrayEquals(new byte[] {3, 1}, last(ow18));

        tap(single, R.id.nextdev);
        idle();
        // On the B33 the hold button is back, the frequency label has no Δ, and the max/min button
        // is blank and sends nothing.
        assertEquals(View.VISIBLE, single.findViewById(R.id.holdbtn).getVisibility());
        assertEquals("Hz/Duty", text(single, R.id.hz));
        assertEquals("", text(single, R.id.max_min));
        int sent = b33.written.size();
        tap(single, R.id.max_min);
        assertEquals(sent, b33.written.size());
    }

    private MultimeterSingleChannelActivity withSpeech(StandInMeter meter) {
        // The screen asks the speech engine to check its voice data through an activity result;
        // the test answers with CHECK_VOICE_DATA_PASS, and US English is made available first so
        // engine setup can succeed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MultimeterSingleChannelActivity single = openSingle(meter);
        Intent check = shadowOf(single).getNextStartedActivityForResult().intent;
        shadowOf(single).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        idle();
        return single;
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void speechSpeaksTheNewestReadingEveryFiveSecondsUntilOff() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = withSpeech(meter);
        meter.send(StandInMeter.common(0x0022, 0, 1234));
        idle();
        tap(single, R.id.tts);
        // Turning speech on speaks the newest reading at once, with function, value and unit word
        // run together.
        assertEquals("DC12.34voltage", spoken());

        meter.send(StandInMeter.common(0x0022, 0, 0x8250));
        // Five seconds later the newest reading is spoken; a negative value is read with the word
        // "negative", and 0x8250 gives 05.92 as its value text.
        later(5);
        assertEquals("DCnegative05.92voltage", spoken());

        tap(single, R.id.tts);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        // With speech off and the last text cleared, ten seconds pass and nothing is spoken.
        later(10);
        assertNull(spoken());
    }

    @Test
    public void spokenTextDropsTrailingZerosAndSaysPrefixes() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = withSpeech(meter);
        meter.send(StandInMeter.common(0x0019 | 4 << 6, 0, 2500));
        idle();
        tap(single, R.id.tts);
        // Trailing zeros of the value are dropped and the unit prefix is spoken as a word, so 3000
        // on the last gear is spoken as 3 kiloampere.
        assertEquals("250milliohm", spoken());

        meter.send(StandInMeter.common(0x0023 | 3 << 6, 0, 0x8500));
        later(5);
        assertEquals("ACnegative1.28ampere", spoken());

        meter.send(StandInMeter.common(0x002B | 2 << 6, 0, 3000));
        later(5);
        assertEquals("DC3kiloampere", spoken());
    }

    @Test
    public void enlargeShowsTheMeterFullScreenAndShrinkReturns() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = openSingle(meter);
        meter.send(StandInMeter.common(0x0022, 0, 1234));
        idle();
        tap(single, R.id.enlarge);
        MultimeterFullscreenActivity full = next(single, MultimeterFullscreenActivity.class);
        MultimeterChannelView channel = full.findViewById(R.id.multimeter_full_screen_activity);
        // The full-screen channel view is bound to the same client, so it shows the same 12.34.
        assertEquals(MultimeterActivity.getClient(meter.device.getAddress()), channel.getClient());
        assertEquals("12.34", text(full, R.id.value));
        tap(full, R.id.shrink);
        // Shrink finishes the full-screen activity and returns to the single page.
        assertTrue(full.isFinishing());
    }

    @Test
    public void renameIsKeptForTheAddressAndSentToARenamingMeter() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T");
        MultimeterSingleChannelActivity single = openSingle(meter);
        single.findViewById(R.id.title).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title_edit)).setText("Lab 3");
        // Confirming the dialog renames the title and the device, and stores the name in the
        // MachineList store keyed by the device address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Lab 3", text(single, R.id.title));
        assertEquals("Lab 3", meter.device.getName());
        assertEquals("Lab 3", app.getSharedPreferences("MachineList", 0).getString(meter.device.getAddress(), null));
        // After the screen closes, opening it again from main shows the stored name instead of the
        // name the meter connected with.
        single.finish();
        tap(main, R.id.single_page);
        assertEquals("Lab 3", text(next(main, MultimeterSingleChannelActivity.class), R.id.title));
    }
}
