/*
 * Drives the B35, common and B33 real-time parsers end to end. Each test launches the main
 * activity and connects a StandInMeter of the matching model. It then pushes raw notification
 * bytes through the meter, lets the main looper run, and checks the mode, function, value text and
 * unit of each reading stored by the client for that address. The readings helper fixes that call
 * order, and b35 only shapes bytes.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;

import com.MCP.MultimeterBLE.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import meter.StandInMeter;

/**
 * The frame rules of the three real-time parsers, through a connected stand-in meter.
 */
public class ParserTest extends AppTest {

    /**
     * Connecting has to come before send, and idle has to run after it, because parsed readings
     * reach the client only when the queued main-looper work runs; the list is then looked up by
     * the meter's address.
     */
    private List<MultimeterReceivedData> readings(StandInMeter meter, byte[]... frames) {
        MultimeterActivity main = launch();
        pick(main, main.findViewById(R.id.connect_device), meter);
        meter.send(frames);
        idle();
        return MultimeterActivity.getClient(meter.device.getAddress()).getReceivedData();
    }

    /**
     * Builds a fourteen-byte frame from the seven characters of digits, five spaces and CR LF,
     * then overwrites bytes 7 to 10 with the four flag bytes. Digits must be exactly seven
     * characters, as in "-0123 1", for the flags to sit between the digits and the last space.
     */
    private static byte[] b35(String digits, int flags1, int flags2, int flags3, int flags4) {
        byte[] frame = (digits + "     \r\n").getBytes();
        frame[7] = (byte) flags1;
        frame[8] = (byte) flags2;
        frame[9] = (byte) flags3;
        frame[10] = (byte) flags4;
        return frame;
    }

    private static void assertReading(MultimeterReceivedData data, String mode, String func, String value, String unit) {
        assertEquals(mode, data.Mode);
        assertEquals(func, data.Func);
        assertEquals(value, data.ValueString);
        assertEquals(unit, data.Unit);
    }

    @Test
    public void b35ResyncsOnTheNextSignByteAfterABadOne() {
        StandInMeter meter = new StandInMeter("00:11:22:33:44:01", "B35 meter", "B35");
        byte[] frame = b35("-0123 1", 0, 0, 0x40, 0x80);
        // Three junk bytes come before a whole frame, so the parser starts out of step with the
        // frame that begins at offset 3.
        byte[] noise = new byte[frame.length + 3];
        noise[0] = 'x';
        noise[1] = 'y';
        noise[2] = 'z';
        System.arraycopy(frame, 0, noise, 3, frame.length);
        List<MultimeterReceivedData> data = readings(meter, noise);
        // Nothing is stored yet, even though a complete frame followed the junk.
        assertEquals(0, data.size());

        // The list returned by readings is the one the client keeps filling, as the size check
        // below relies on: this second frame makes the first reading appear along with its own, in
        // arrival order.
        meter.send(b35("+0456 1", 0, 0, 0x40, 0x80));
        idle();
        assertEquals(2, data.size());
        assertReading(data.get(0), "MANUAL", "Null", "-0.123", "mV");
        assertReading(data.get(1), "MANUAL", "Null", "0.456", "mV");
    }

    @Test
    public void b35ShowsOverloadAndPicksTheModeByPrecedence() {
        // Several frames set more than one flag bit, so the expected mode strings fix what is
        // reported when flags combine; the first frame's digits come back as OL rather than a
        // number.
        List<MultimeterReceivedData> data = readings(new StandInMeter("00:11:22:33:44:01", "B35 meter", "B35"),
                b35("+6500 1", 0x20 | 0x02, 0, 0, 0x20),
                b35("+0650 2", 0x04 | 0x02, 0, 0x20, 0x20),
                b35("+1000 4", 0x02, 0x20, 0, 0x08),
                b35("+0010 4", 0x08, 0x10, 0, 0x80));
        assertReading(data.get(0), "AUTO,H", "RES", "OL", "\u03a9");
        assertReading(data.get(1), "REL", "RES", "06.50", "K\u03a9");
        assertReading(data.get(2), "HOLD", "Hz", "100.0", "Hz");
        assertReading(data.get(3), "MIN", "ACV~", "001.0", "V");
    }

    @Test
    public void commonGearGivesDecimalsMultiplierAndFunction() {
        // The expected text shows the value word's top bit as the sign and the low bits as the
        // magnitude, so 0x8123 is 291, shown as -0.291; on these gears 0 reads as UL and 0x8000 as
        // -OL.
        List<MultimeterReceivedData> data = readings(new StandInMeter("00:11:22:33:44:01", "Bench meter", "B35T"),
                StandInMeter.common(0x0029 | 1 << 6, 0, 1234),
                StandInMeter.common(0x0023 | 2 << 6, 0, 0x8123),
                StandInMeter.common(0x0010 | 5 << 6, 0, 47),
                StandInMeter.common(0x0019 | 7 << 6, 0, 505),
                StandInMeter.common(0x0026 | 4 << 6, 0, 0),
                StandInMeter.common(0x0027 | 4 << 6, 0, 0x8000));
        assertReading(data.get(0), "", "AC", "123.4", "KV");
        assertReading(data.get(1), "", "DC", "-0.291", "A");
        // Value is the parsed double, so the sign and the three decimals hold for the number as
        // well as the text.
        assertEquals(-0.291, data.get(1).Value, 1e-9);
        assertReading(data.get(2), "", "CAP", "47.0", "uF");
        assertReading(data.get(3), "", "DUTY", "050.5", "%");
        assertReading(data.get(4), "", "RES", "UL", "\u03a9");
        assertReading(data.get(5), "", "RES", "-OL", "\u03a9");
    }

    @Test
    public void commonStatusFlagsAndSeriesVariants() {
        // Status words 0x0005 and 0x0062 give "AUTO,HOLD," and "OL,MAX,REL,", so several status
        // flags show together, each followed by a comma.
        List<MultimeterReceivedData> b41 = readings(new StandInMeter("00:11:22:33:44:01", "B41 meter", "B41T"),
                StandInMeter.common(0x0022, 0x0005, 1234),
                StandInMeter.common(0x0022, 0x0062, 1234));
        assertReading(b41.get(0), "AUTO,HOLD,", "DC", "012.34", "V");
        assertEquals("OL,MAX,REL,", b41.get(1).Mode);

        // A second address gets its own client, so OW18 readings stay out of the B41 list; gear 13
        // on OW18 shows NCV with dashes instead of a number.
        List<MultimeterReceivedData> ow18 = readings(new StandInMeter("00:11:22:33:44:02", "OW18 meter", "OW18"),
                StandInMeter.common(0x0020 | 13 << 6, 0, 3));
        assertReading(ow18.get(0), "", "NCV", "- - -", "NCV");
    }

    @Test
    public void b33ReadsEachFrameOfANotificationSignsVoltsAndMarksUnreadableDigits() {
        // Setting bit 0x08 of byte 1 makes the first frame read -0.5, and zeroing bytes 7 and 8 of
        // the second leaves digits that come out as 8888.0.
        byte[] negative = Frames.b33DcVolts("0500", 1);
        negative[1] |= 0x08;
        byte[] blank = Frames.b33DcVolts("1234", 3);
        blank[7] = 0;
        blank[8] = 0;
        // Both 14-byte frames are joined into one 28-byte notification, and one reading comes out
        // per frame.
        byte[] both = Arrays.copyOf(negative, 28);
        System.arraycopy(blank, 0, both, 14, 14);
        List<MultimeterReceivedData> data = readings(new StandInMeter("00:11:22:33:44:01", "B33 meter", "B33"), both);
        assertReading(data.get(0), "AUTO", "DCV-", "-0.5", "V");
        assertReading(data.get(1), "AUTO", "DCV-", "8888.0", "V");
    }
}
