/*
 * Maps the model number a meter reports to one fixed series, and gives each series the frame
 * format its readings are parsed with plus three feature flags. BluetoothLeClient calls fromModel
 * once after reading the model number and rejects a meter that comes back as UNKNOWN.
 */
package com.bradario.Multimeter.ble;

/**
 * The known meter series, told by the model number the meter reports, with the frame format and
 * the functions each one has.
 */
public enum BleSeries {
    UNKNOWN(0, "", Frame.COMMON, false, false, false),
    B35(1, "B35", Frame.B35, false, false, false),
    B33(2, "B33", Frame.B33, false, false, false),
    B35T(3, "B35T", Frame.COMMON, false, true, true),
    B41T(4, "B41T", Frame.COMMON, true, true, true),
    OW18(5, "OW18", Frame.COMMON, true, false, true);

    /**
     * Package-private, as is mFrame, so only the ble package reads it; BluetoothLeClient picks the
     * handleReceivedData parser for each notification by this value.
     */
    enum Frame { B35, B33, COMMON }

    private final int mId;
    private final String mModel;
    final Frame mFrame;
    private final boolean mOfflineDate;
    private final boolean mRename;
    private final boolean mFlashRecord;

    BleSeries(int id, String model, Frame frame, boolean offlineDate, boolean rename, boolean flashRecord) {
        mId = id;
        mModel = model;
        mFrame = frame;
        mOfflineDate = offlineDate;
        mRename = rename;
        mFlashRecord = flashRecord;
    }

    /**
     * The series whose model number this is, or UNKNOWN.
     */
    public static BleSeries fromModel(String model) {
        for (BleSeries series : values()) {
            // Matching is exact apart from case and the trim, so "b35t" gives B35T but "B35" never
            // matches B35T; trim also drops NUL padding, since String.trim removes every char up
            // to U+0020.
            if (series != UNKNOWN && series.mModel.equalsIgnoreCase(model.trim())) {
                return series;
            }
        }
        return UNKNOWN;
    }

    public int getSeriesID() {
        return mId;
    }

    public boolean isB33() {
        return this == B33;
    }

    public boolean isB41() {
        return this == B41T;
    }

    public boolean isOW18() {
        return this == OW18;
    }

    public boolean isSurportOfflineDate() {
        return mOfflineDate;
    }

    public boolean isSupportRenameDevice() {
        return mRename;
    }

    public boolean isSupportFlashRecord() {
        return mFlashRecord;
    }
}
