package com.bradario.Multimeter.ble.command;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Command frames written to the meter's command characteristic: a head byte, the command code,
 * then its parameters, little-endian. The meter answers on the same characteristic in the same
 * layout. Meter button presses are the plain two-byte {button, press} frames instead.
 */
public class HexCmds {
    public static final byte HEAD = (byte) 0xA5;
    public static final byte RECORD = 1;
    public static final byte DATE = 2;
    public static final byte READ = 3;
    public static final byte READ_WITH_DATE = 4;
    public static final byte READ_LEN = 5;
    public static final byte STOP_RECORD = 6;
    public static final byte RENAME = 7;
    /** Answer only: the meter is recording on its own. */
    public static final byte IN_RECORD = 8;

    /**
     * Starts recording: interval in seconds (4 bytes) and count of records (2 bytes).
     */
    public byte[] getRecordCmd(int interval, int count) {
        // E.g. interval 60, count 100 gives A5 01 3C 00 00 00 64 00. Only the low 16 bits of count
        // are sent.
        return new byte[] {HEAD, RECORD, (byte) interval, (byte) (interval >> 8), (byte) (interval >> 16),
                (byte) (interval >> 24), (byte) count, (byte) (count >> 8)};
    }

    /**
     * Sets the meter's clock to now: century, year, month, day, hour, minute, second, one number
     * each, the layout the meter stamps its records with.
     */
    public byte[] getDateCmd() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Plain binary numbers, e.g. 2026 gives 20 then 26. Calendar months start at 0, hence the
        // +1. The time is the device's local time.
        return new byte[] {HEAD, DATE, (byte) (year / 100), (byte) (year % 100), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
    }

    public byte[] getReadCmd() {
        return new byte[] {HEAD, READ};
    }

    /**
     * Read for series with offline date: the dump starts with the record start time and interval.
     */
    public byte[] getRead1Cmd() {
        return new byte[] {HEAD, READ_WITH_DATE};
    }

    public byte[] getReadLen() {
        return new byte[] {HEAD, READ_LEN};
    }

    public byte[] getStopRecordCmd() {
        return new byte[] {HEAD, STOP_RECORD};
    }

    /**
     * The name's UTF-8 bytes follow the code with no length or terminator, so the frame length is
     * the name length plus 2.
     */
    public byte[] getRenameStringBytes(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] cmd = new byte[text.length + 2];
        cmd[0] = HEAD;
        cmd[1] = RENAME;
        System.arraycopy(text, 0, cmd, 2, text.length);
        return cmd;
    }
}
