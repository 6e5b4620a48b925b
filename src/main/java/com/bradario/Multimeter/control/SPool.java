/*
 * Holds the string constants that broadcast senders and receivers share. These are intent actions
 * for battery, read progress, flash recording, view switching and client data and state events,
 * plus the extra names that carry their payloads. It also holds the file suffix, folder path and
 * open-path extra used for saved recordings. An intent only matches when sender and receiver use
 * the same string, so a value here must not change on one side alone.
 */
package com.bradario.Multimeter.control;

public class SPool {

    /**
     * Battery broadcast: the action and the extra that carries the battery value.
     */
    public static final String ACTION_BATTARY_UPDATE = "com.bradario.Multimeter.MultimeterChannelView.action_battary_update";
    public static final String EXTRA_BATTARY_VALUE = "com.bradario.Multimeter.MultimeterChannelView.extra_battary_value";

    /**
     * Read-progress broadcasts for end, maximum and current value; the two extras below carry the
     * maximum and current numbers.
     */
    public static final String ACTION_READ_PROGRESS_END_TOSAVE = "action_read_progress_end";
    public static final String ACTION_READ_PROGRESS_MAX = "action_read_progress_max";
    public static final String ACTION_READ_PROGRESS_VALUE = "action_read_progress_value";

    public static final String EXTRA_READ_PROGRESS_MAX = "extra_read_progress_max";
    public static final String EXTRA_READ_PROGRESS_VALUE = "extra_read_progress_value";

    /**
     * Action broadcast while the meter is recording into its own flash.
     */
    public static final String ACTION_NOTIFY_IN_FLASH_RECORD = "com.bradario.Multimeter.MultimeterChannelView.action_in_flash_record";

    /**
     * Actions that switch between full-screen, multi-channel, single-channel and firmware-update
     * views.
     */
    public static final String ACTION_VIEW_FULLSCREEN = "com.bradario.Multimeter.MultimeterClient.action_view_fullscreen";
    public static final String ACTION_VIEW_MULTI_CHANNEL = "com.bradario.Multimeter.MultimeterClient.action_view_multi_channel";
    public static final String ACTION_VIEW_SINGLE_CHANNEL = "com.bradario.Multimeter.MultimeterClient.action_view_single_channel";
    public static final String ACTION_VIEW_FIRMWARE_UPDATE = "MultimeterClient.action_view_firmware_update";

    /**
     * Client events for received data, state change and sent data. The extras that follow carry
     * the raw data, its source, index and length, the new state, the reason and the client.
     */
    public static final String ACTION_DATA_RECEIVED = "com.bradario.Multimeter.MultimeterClient.action_data_received";
    public static final String ACTION_CLIENT_STATE_CHANGED = "com.bradario.Multimeter.MultimeterClient.action_client_state_changed";
    public static final String ACTION_DATA_SEND = "com.bradario.Multimeter.MultimeterClient.action_data_send";
    public static final String EXTRA_DATA = "com.bradario.Multimeter.MultimeterClient.extra.DATA";
    public static final String EXTRA_DATA_SOURCE = "com.bradario.Multimeter.MultimeterClient.extra.DATA_SOURCE";
    public static final String EXTRA_DATA_INDEX = "com.bradario.Multimeter.MultimeterClient.extra.DATA_INDEX";
    public static final String EXTRA_DATA_LENGTH = "com.bradario.Multimeter.MultimeterClient.extra.DATA_LENGTH";
    public static final String EXTRA_STATE = "com.bradario.Multimeter.MultimeterClient.extra.STATE";
    public static final String EXTRA_REASON = "com.bradario.Multimeter.MultimeterClient.extra.REASON";
    public static final String EXTRA_CLIENT = "com.bradario.Multimeter.MultimeterClient.extra.CLIENT";

    /**
     * Extras for one decoded reading: numeric value, unit, display string, mode, time and
     * function.
     */
    public static final String EXTRA_DATA_VALUE = "com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUE";

    public static final String EXTRA_DATA_UNIT = "com.bradario.Multimeter.MultimeterClient.extra.DATA_UNIT";
    public static final String EXTRA_DATA_VALUESTRING = "com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUESTRING";

    public static final String EXTRA_DATA_MODE = "com.bradario.Multimeter.MultimeterClient.extra.DATA_MODE";

    public static final String EXTRA_DATA_TIME = "com.bradario.Multimeter.MultimeterClient.extra.DATA_TIME";
    public static final String EXTRA_DATA_FUNC = "com.bradario.Multimeter.MultimeterClient.extra.DATA_FUNC";

    /**
     * Recording file suffix without the dot; isClientAddress in ChartControl tests the dotted
     * ".csv" form on its own.
     */
    public static final String FilePostfix = "csv";

    /**
     * Folder path for offline recording files.
     */
    public static final String DirPath = "/multimeter/OfflineFiles";

    /**
     * Extra naming the recording file a screen should open.
     */
    public static final String EXTRA_OPEN_FILE_PATH = "extra_open_file_path";

}
