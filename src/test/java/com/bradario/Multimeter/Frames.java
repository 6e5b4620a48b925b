package com.bradario.Multimeter;

/**
 * Meter frames built as the meters send them.
 */
final class Frames {
    /** Seven-segment codes of the digits 0 to 9, segment a in bit 0. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A B33 frame in auto range: DC volts, four digits left to right, the dot after digit 1 to 3. */
    static byte[] b33DcVolts(String digits, int dot) {
        byte[] frame = new byte[14];
        // Frame bytes 0 and 12 carry the flags read as AUTO and DCV-.
        frame[0] = 0x04 | 0x02;
        frame[12] = 0x04;
        for (int i = 0; i < 4; i++) {
            int code = SEGMENTS[digits.charAt(i) - '0'];
            // Segments a, f, e go to bits 0 to 2 of a digit's first byte; bit 3 of it is the point
            // before that digit.
            frame[1 + 2 * i] |= (code & 0x01) | (code >> 4 & 0x01) << 2 | (code >> 5 & 0x01) << 1;
            frame[2 + 2 * i] |= (code >> 1 & 0x01) | (code >> 2 & 0x01) << 2 | (code >> 3 & 0x01) << 3 | (code >> 6 & 0x01) << 1;
        }
        // Dot 2 sets bit 3 of frame[5], so 1234 reads 12.34.
        frame[1 + 2 * dot] |= 0x08;
        return frame;
    }
}
