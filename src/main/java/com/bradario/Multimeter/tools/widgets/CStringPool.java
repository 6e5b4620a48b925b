/*
 * Column names for the settings table that SettingProvider creates, seeds and fills with defaults;
 * UNIT_USE and DECIMAL_SYMBOL are not columns of that table.
 */
package com.bradario.Multimeter.tools.widgets;

import android.provider.BaseColumns;

public class CStringPool {
    /**
     * The id column uses the platform's _id name, which update and delete match against a URI's
     * last path segment.
     */
    public static final String KEY_ID = BaseColumns._ID;
    public static final String KEY_HI_LIMIT = "hi_limit";
    public static final String KEY_LOW_LIMIT = "low_limit";
    public static final String KEY_SAMPLING_INTERVAL = "sampling_interval";
    public static final String KEY_FILL_MODE = "fill_mode";
    public static final String KEY_REC_ON = "record_on";
    public static final String KEY_REC_NUM = "record_number";
    public static final String UNIT_USE = "unit_use";
    public static final String DECIMAL_SYMBOL = "decimal_symbol";
}
