package com.bradario.Multimeter.tools;

public class EndianUtil {

    /**
     * Reads the little-endian int that starts at start, e.g. 0x10 0x27 0x00 0x00 gives 10000.
     */
    public static int nextIntL(byte[] buf, int start) {
        // Needs four bytes from start. Masking each byte keeps sign bits out of the higher bytes.
        return (buf[start] & 0xFF) | ((buf[start + 1] & 0xFF) << 8)
                | ((buf[start + 2] & 0xFF) << 16) | ((buf[start + 3] & 0xFF) << 24);
    }
}
