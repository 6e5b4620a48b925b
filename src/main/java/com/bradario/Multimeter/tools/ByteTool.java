package com.bradario.Multimeter.tools;

public class ByteTool {

    /**
     * Combines the bytes into a short as high·256 + low, e.g. high 0xF1, low 0x22 gives 0xF122.
     */
    public static short twoBytesToShort(byte high, byte low) {
        // Masking keeps a negative low byte from filling the high bits with ones.
        return (short) ((low & 0xFF) | ((high & 0xFF) << 8));
    }
}
