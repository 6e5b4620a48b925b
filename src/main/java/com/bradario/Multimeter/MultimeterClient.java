/*
 * Forms the base of a Bluetooth multimeter client. It keeps the connection and transmit state,
 * turns raw byte chunks from the meter into MultimeterReceivedData records, appends them to a list
 * and announces each one with a broadcast intent. Subclasses supply connect, disconnect, write and
 * command sending, then feed incoming bytes to one of four parsers: 14-byte B35 frames, 14-byte
 * B33 segment frames, 6-byte common frames or 2-byte flash words. Bytes that do not yet make a
 * full frame are carried to the next call, in one buffer shared by the three real-time parsers and
 * a separate buffer for flash. Real-time records can be written to a CSV file, while flash records
 * live in an OfflineDataModelVariant that saves them when a transfer ends.
 */
package com.bradario.Multimeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.control.PreferenceControl;
import com.bradario.Multimeter.model.data.FuncUnit;
import com.bradario.Multimeter.model.data.OfflineDataModelVariant;
import com.bradario.Multimeter.model.data.RateUnit;
import com.bradario.Multimeter.tools.widgets.CTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instances are identified by their Bluetooth address: hashCode and the address-based equals use
 * only mAddress, and every record broadcast carries the address of the client passed to the parser
 * so receivers can tell meters apart.
 */
public abstract class MultimeterClient {

    /**
     * Debug gates MSG_DEBUG and Info gates MSG_INFO; MSG_ERROR logs regardless of both.
     */
    protected static final boolean Debug = false;
    protected static final boolean Info = true;
    protected String TAG = "MultimeterClient";

    /**
     * Connection states held in mState. This class only stores and returns them through setState
     * and getState, so subclasses decide when each one applies.
     */
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    protected int mState = STATE_DISCONNECTED;
    /**
     * Real time means live readings; flash means stored data is being read back.
     * handleReceivedData_flash sets real time again once the closing marker run of a transfer
     * completes.
     */
    public static final int STATE_TRANSMIT_REAL_TIME = 1;
    public static final int STATE_TRANSMIT_FLASH = 2;
    protected int mTransmitState = STATE_TRANSMIT_REAL_TIME;
    /**
     * Command codes for sendCommand.
     */
    public static final int WRITE_STARTRECORD = 2;
    public static final int WRITE_STOP_RECORD = 5;
    public static final int WRITE_READFLASH = 3;
    public static final int WRITE_READLEN = 4;
    public static final int WRITE_RENAME_CMD = 6;
    public static final int READ_DEVICEINFO = 1;
    /**
     * Reasons for a connection status change.
     */
    public static final int REASON_CONNECT_SUCCESS = 1;
    public static final int REASON_CONNECT_FAIL = 2;
    public static final int REASON_CONNECTION_LOST = 3;
    public static final int REASON_DEVICE_UNAUTHORIZE = 4;
    public static final int REASON_SWITCH_PAGE = 5;
    public static final int REASON_SERIES_UNAUTHORIZE = 6;

    /**
     * Static, so every client shares the Context of the most recently constructed instance; it is
     * used for resource strings, preferences and broadcasts.
     */
    protected static Context mContext;
    /**
     * 设备地址
     */
    protected String mAddress;
    public static final int  ID_VERIFY=0;

    /**
     * 接收到的数据
     */
    protected List<MultimeterReceivedData> mDataList;
    /**
     * Throttles recording in the B35 and common parsers. A frame is kept only when the timer
     * reading reaches IntervalTime, and the timer is restarted only for kept frames, so skipped
     * frames do not push the next kept one further out.
     */
    protected CTimer timer=new CTimer();

    /**
     * Starts disconnected with an empty record list and builds the offline data model from this
     * client and the Context; constructing any client replaces the shared static Context.
     */
    public MultimeterClient(Context c, String address) {
        mContext = c;
        mAddress = address;
        mState = STATE_DISCONNECTED;
        mDataList = new ArrayList<MultimeterReceivedData>();
        offlineDataModel=new OfflineDataModelVariant(this,mContext);
    }

    /**
     * Transport operations left to subclasses; abortReadingFlashData relies on disconnect to end a
     * flash read.
     */
    public abstract boolean connect();
    public abstract boolean disconnect();
    protected abstract void close();
    public abstract boolean cwrite(byte[] out);
    public abstract void sendCommand(int command, byte[] info);
    /**
     * 两次记录数据之间的最小间隔
     */
    private static int IntervalTime;
    /**
     * Static, so one minimum gap applies to all clients at once. It stays 0 until set, and the
     * parsers compare timer.measure() against it.
     */
    public static void setIntervalTime(int iT) {
        MultimeterClient.IntervalTime = iT;
    }

    protected void MSG_DEBUG(String msg) {
        if (Debug)
            Log.d(TAG, "[ " + TAG + " ] $$$:: " + msg);
    }

    /**
     * Logs unconditionally, repeating the tag inside the message as well as using it as the log
     * tag.
     */
    protected void MSG_ERROR(String msg) {
        Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
    }

    protected void MSG_INFO(String msg) {
        if (Info)
            Log.i(TAG, "[ " + TAG + " ] $$$:: " + msg);
    }

    /**
     * Compares address strings only; a null client or a null own address makes the call throw a
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    public boolean equals(MultimeterClient client) {
        if (mAddress.equals(client.getAddress())) {
            return true;
        } else return false;
    }

    /**
     * Only records the value: no listener is notified and the value is not checked against the
     * STATE_ constants.
     */
    public void setState(int newState) {
        MSG_DEBUG("setState, newState = " + newState);
        mState = newState;
    }

    /**
     * Returns the last value passed to setState, or STATE_DISCONNECTED if none was set.
     */
    public int getState() {
        return mState;
    }

    /**
     * Stores any value; only the two known states print a trace line, and isOnFlashTransmit reads
     * the stored value.
     */
    public void setTransmitState(int newState) {
        mTransmitState = newState;

        switch (mTransmitState) {
            case STATE_TRANSMIT_REAL_TIME:
                System.err.println("setTransmitState:REAL_TIME");
                break;
            case STATE_TRANSMIT_FLASH:
                System.err.println("setTransmitState:FLASH");
                break;
        }
    }

    /**
     * True only while the stored transmit state equals STATE_TRANSMIT_FLASH.
     */
    public boolean isOnFlashTransmit() {
        return (mTransmitState == STATE_TRANSMIT_FLASH);
    }

    /**
     * The address given at construction; hashing, equality, file naming and broadcasts all rely on
     * it.
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns the list object itself, so callers see later appends and clears, including the clear
     * done by a successful saveReceivedData.
     */
    public List<MultimeterReceivedData> getReceivedData() {
        return mDataList;
    }

    /**
     * Empties the real-time list without saving; flash records are held by the offline model and
     * are not affected.
     */
    public void clearReceivedData() {
        MSG_DEBUG("clearReceivedData");
        mDataList.clear();
    }

    /**
     * Writes every real-time record as one CSV row in the external storage root, and clears the
     * list only when the write succeeds.
     */
    public void saveReceivedData() {
        // A null or empty list returns before any file is created.
        if (mDataList == null || !(mDataList.size() > 0))
            return;

        MSG_DEBUG("saveReceivedData, DataSize: " + mDataList.size());

        // Timestamp of year, month, day, hour, minute and second, so two saves within the same
        // second target the same file name.
        CharSequence t = DateFormat.format("yyMMdd_kkmmss",
                System.currentTimeMillis());

        String address = getAddress();
        // The device name placed in the file name comes from PreferenceControl for the
        // BluetoothDevice built from this client's address.
        BluetoothDevice clientDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        String deviceName = PreferenceControl.getDeviceName(mContext, clientDevice);

        MSG_DEBUG("saveReceivedData @ " + deviceName + "_" + t.toString() + ".csv");
        try {
            FileOutputStream fos = null;
            File sdCardFile;

            try {
                // The file sits directly in the external storage root, and an existing file of the
                // same name is truncated by the stream.
                sdCardFile = new File(Environment.getExternalStorageDirectory(),
                        deviceName + "_" + t.toString() + ".csv");
                fos = new FileOutputStream(sdCardFile);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                SharedPreferences pref =
                        mContext.getSharedPreferences("preference_persist", Context.MODE_PRIVATE);
                // Both preferences default to 0: unit_use 0 keeps full unit names, and
                // decimal_symbol 0 keeps dots in values and commas in separators.
                int unitPref = pref.getInt(
                        "unit_use",
                        0);
                int numPref = pref.getInt(
                        "decimal_symbol",
                        0);
                String splits = ",\t";

                // Only the value 1 switches the separator to a semicolon, while the dot
                // replacement below applies to any non-zero value.
                if (numPref == 1)
                    splits = ";\t";

                String strOhm = mContext.getString(R.string.unit_ohm);
                String strOhmShort = mContext.getString(R.string.unit_ohm_abbr);
                String strCentigrade = mContext.getString(R.string.unit_centigrade);
                String strCentigradeShort = mContext.getString(R.string.unit_centigrade_abbr);
                String strFahrenheit = mContext.getString(R.string.unit_fahrenheit);
                String strFahrenheitShort = mContext.getString(R.string.unit_fahrenheit_abbr);

                for (int i = 0; i < mDataList.size(); i++) {
                    MultimeterReceivedData d = mDataList.get(i);
                    String stringAppend;
                    String source = d.ValueString;
                    String append = d.Unit;

                    // With unit_use set, any ohm text inside the unit is swapped for its
                    // abbreviation, so a kilo-ohm unit keeps its prefix.
                    if (unitPref != 0) {
                        if (append.contains(strOhm)) {
                            append = append.replace(strOhm, strOhmShort);
                        }

                        // Temperature names are replaced only on an exact match, so a temperature
                        // unit carrying a prefix stays as it is.
                        if (append.equals(strCentigrade)) {
                            append = strCentigradeShort;
                        }

                        if (append.equals(strFahrenheit)) {
                            append = strFahrenheitShort;
                        }
                    }

                    // Example: the value 12.34 is written as 12,34 when decimal_symbol is
                    // non-zero, and the semicolon separator keeps that comma from splitting the
                    // column.
                    stringAppend = numPref == 0 ? source : source.replace(".", ",");
                    // Columns are list position, function, value, unit, time and date, joined by
                    // the separator and ended by CRLF. The first column is the loop position i,
                    // not record.Index.
                    osw.write(i + splits + d.Func + splits
                            + stringAppend + splits + append + splits + d.Time + splits + d.Date + "\r\n");
                }

                // The writer is closed before the stream so its buffered characters reach the
                // file; an exception before this point returns with the list kept.
                osw.close();
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "saveReceivedData: " + e.toString());
                MSG_ERROR("Create file: " + deviceName + "_" + t.toString()
                        + ".csv fail");
                return;
            }
        } catch (IOException e) {
            MSG_ERROR("Write file: " + deviceName + "_" + t.toString()
                    + ".csv  fail");
            return;
        }
        // Reached only after both closes succeed.
        mDataList.clear();
    }

    @Override
    public int hashCode() {
        // Uses only the address, matching the address equals above; a null address throws.
        return mAddress.hashCode();
    }

    // Checking received data format is correct or not when it is A SERIAS
    // product.
    private static final int ERROR_NONE = 0;
    /**
     * Result codes for handleReceivedData_B35. A non-zero code stops parsing for that call and is
     * logged before the method returns.
     */
    private static final int ERROR_INCORRECT_SIGN_BYTE = 1;
    private static final int ERROR_INCORRECT_SPACE_BYTE = 2;
    private static final int ERROR_INCORRECT_EOF_BYTE = 3;
    private static final int ERROR_INCORRECT_ENTER_BYTE = 4;
    // The data length of one record received from A SERIAS product
    private static final int ONE_DATA_LENGTH = 14;
    // Bytes left unparsed, kept for the next call.
    private byte[] mDataLeft;
    /**
     * Number of carried bytes in mDataLeft. The B35, B33 and common parsers all prepend these
     * bytes to the next chunk, so carried bytes are read as the start of the next frame of
     * whichever of them runs next.
     */
    private int mDataLeftLength = 0;

    @SuppressWarnings("unused")
    // FOR DUMPING RECEIVED DATA FOR DEBUG
    private void dumpData(byte[] in, int length) {
        try {
            File sdCardFile = new File(Environment.getExternalStorageDirectory(),
                    "temp.dat");

            if (!sdCardFile.exists()) {
                sdCardFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(sdCardFile, true);
            fos.write(in, 0, length);
            fos.close();
        } catch (FileNotFoundException e) {
            MSG_ERROR("Create file fail");
            return;
        } catch (IOException e) {
            MSG_ERROR("Write file fail");
            return;
        }
    }

    /**
     * Broadcast data
     */
    private void sendDataBrocast(MultimeterClient client,
                                 MultimeterReceivedData data) {
        // Each record becomes one broadcast with this action. The extras carry the client's
        // address and the record fields, and receivers read them by these exact key strings, so
        // renaming a key breaks them.
        Intent i = new Intent("com.bradario.Multimeter.MultimeterClient.action_data_received");
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", client.getAddress());
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_INDEX", data.Index);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_MODE", data.Mode);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_FUNC", data.Func);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_SOURCE", data.SourceData);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUESTRING", data.ValueString);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_UNIT", data.Unit);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUE", data.Value);
        i.putExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_TIME", data.Time);

        // Sent through the static Context, which belongs to the most recently constructed client.
        mContext.sendBroadcast(i);
    }




    /**
     * Masks over the B35 flag bytes; the trailing number is the bit index. The same mask means
     * different things depending on which flag byte it is tested against. For example, 32 is AUTO
     * in flags1, MAX in flags2, KILO in flags3 and OHM in flags4.
     */
    private static final int BIT_APO = 8; // 3
    private static final int BIT_Z1 = 128; // 7
    private static final int BIT_Z2 = 64; // 6
    private static final int BIT_Z3 = 1; // 0
    private static final int BIT_Z4 = 1; // 0
    private static final int BIT_AMP = 64; // 6
    private static final int BIT_VOLT = 128; // 7
    private static final int BIT_MICRO = 128; // 7
    private static final int BIT_MILLI = 64; // 6
    private static final int BIT_KILO = 32; // 5
    private static final int BIT_MILLION = 16; // 4
    private static final int BIT_FAHRENHEIT = 1; // 0
    private static final int BIT_CENTIGRADE = 2; // 1
    private static final int BIT_PERCENT = 2; // 1
    private static final int BIT_OHM = 32; // 5
    private static final int BIT_FARAD = 4; // 2
    private static final int BIT_HZ = 8; // 3
    private static final int BIT_HFE = 16; // 4
    private static final int BIT_DIODE = 4; // 2
    private static final int BIT_BEEP = 8; // 3
    private static final int BIT_NANO = 2; // 1
    private static final int BIT_HOLD = 2; // 1
    private static final int BIT_REL = 4; // 2
    private static final int BIT_BAT = 4; // 2
    private static final int BIT_MIN = 16; // 4
    private static final int BIT_MAX = 32; // 5
    private static final int BIT_AUTO = 32; // 5
    private static final int BIT_BPN = 1; // 0
    private static final int BIT_AC = 8; // 3
    private static final int BIT_DC = 16; // 4

    /**
     * Parses 14-byte B35 frames: a sign byte, four ASCII digits, a space, a decimal point code,
     * five flag bytes and CR LF. Each good frame yields a value, mode, function and unit. The
     * frame is stored and broadcast when the interval timer allows, and leftover bytes are carried
     * to the next call.
     */
    protected void handleReceivedData_B35(MultimeterClient client, byte[] data, int length) {
        // A null client or data, or a length of zero or less, returns with the carried bytes
        // untouched.
        if (client == null || data == null || !(length > 0)) {
            MSG_ERROR("handleReceivedData, Invalid argument");
            return;
        }

        if (client instanceof BluetoothLeClient) {
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(client.getAddress());
        }

        /* Parse valid data record(s) */
        ByteBuffer buffer = ByteBuffer.allocate(mDataLeftLength + length);
        // Carried bytes go first so a frame split across two notifications is joined. Example: 5
        // carried bytes plus 20 new ones give 25, so one frame is parsed and 11 bytes are carried.
        if (mDataLeftLength > 0 && mDataLeft != null) {
            buffer.put(mDataLeft);
        }
        buffer.put(data, 0, length);
        // From here data refers to the joined buffer, and length counts carried plus new bytes.
        data = buffer.array();
        length += mDataLeftLength;

        int pos = 0;
        int result = ERROR_NONE;
        // Each pass reads exactly 14 bytes from pos, so this check keeps every index inside the
        // buffer.
        while (length >= ONE_DATA_LENGTH) {
            StringBuilder digits = new StringBuilder();
            int negative;
            // A wrong sign byte means the stream is out of step. Instead of dropping everything,
            // the bytes from the next plus or minus sign onward are kept so parsing restarts there
            // on the next call. If no sign byte follows, nothing is carried.
            if (data[pos] == '+') {
                negative = 0;
            } else if (data[pos] == '-') {
                negative = 1;
            } else {
                MSG_ERROR("handleReceivedData, Unexpected sign byte: " + (int) data[pos]);
                mDataLeft = null;
                mDataLeftLength = 0;
                // Keep the bytes from the next sign byte on for the next call
                int total = data.length;
                for (int k = pos; k < total; k++) {
                    if (data[k] == '+' || data[k] == '-') {
                        int rest = total - k;
                        ByteBuffer resave = ByteBuffer.allocate(rest);
                        resave.put(data, k, rest);
                        mDataLeft = resave.array();
                        mDataLeftLength = rest;
                        MSG_ERROR("@@@@@handleReceivedData, Resave[" + k + "]," + (int) data[k] + "tmplen:"
                                + resave.position());
                        break;
                    }
                }
                // The break leads to the early return below, so the resynchronised bytes are not
                // overwritten by the normal leftover save.
                result = ERROR_INCORRECT_SIGN_BYTE;
                break;
            }
            pos++;

            // Digits arrive as ASCII; subtracting the character zero below turns each into 0 to 9.
            int d1 = data[pos++];
            int d2 = data[pos++];
            int d3 = data[pos++];
            int d4 = data[pos++];
            // The space, CR and LF checks confirm frame alignment. On failure the carried bytes
            // are dropped along with the rest of the buffer, while records already added in this
            // call remain.
            if (data[pos] != ' ') {
                MSG_ERROR("handleReceivedData, Unexpected space byte: " + (int) data[pos]);
                mDataLeft = null;
                mDataLeftLength = 0;
                result = ERROR_INCORRECT_SPACE_BYTE;
                break;
            }
            pos++;

            // Position of the decimal point
            byte point = data[pos];
            double value;
            // The point code picks the decimal position: 1 gives d1.d2d3d4, 2 gives d1d2.d3d4, 4
            // gives d1d2d3.d4, and any other code gives an integer. Example: digits 1, 2, 3, 4
            // with point 2 give the value 12.34 and the string 12.34.
            d1 -= '0';
            d2 -= '0';
            d3 -= '0';
            d4 -= '0';
            if (point == '1') {
                value = d1 + d2 * 0.1 + d3 * 0.01 + d4 * 0.001;
                digits.append(d1);
                digits.append(".");
                digits.append(d2);
                digits.append(d3);
                digits.append(d4);
            } else if (point == '2') {
                value = d1 * 10 + d2 + d3 * 0.1 + d4 * 0.01;
                digits.append(d1);
                digits.append(d2);
                digits.append(".");
                digits.append(d3);
                digits.append(d4);
            } else if (point == '4') {
                value = d1 * 100 + d2 * 10 + d3 + d4 * 0.1;
                digits.append(d1);
                digits.append(d2);
                digits.append(d3);
                digits.append(".");
                digits.append(d4);
            } else {
                value = d1 * 1000 + d2 * 100 + d3 * 10 + d4;
                digits.append(d1);
                digits.append(d2);
                digits.append(d3);
                digits.append(d4);
            }
            String valueString = digits.toString();
            String sign;
            // The minus is kept apart from valueString so that an overload below can drop it
            // together with the digits.
            if (negative == 1) {
                value *= -1.0;
                sign = "-";
            } else {
                sign = "";
            }
            // Steps past the point byte, so pos reaches offset 7, the first flag byte.
            pos++;

            byte flags1 = data[pos++];
            byte flags2 = data[pos++];
            byte flags3 = data[pos++];
            byte flags4 = data[pos++];
            pos++; // fifth flag byte is not used
            // CR and LF must sit at offsets 12 and 13 of the frame.
            if (data[pos] != '\r') {
                MSG_ERROR("handleReceivedData, Unexpected EOF byte: " + (int) data[pos]);
                result = ERROR_INCORRECT_EOF_BYTE;
                mDataLeft = null;
                mDataLeftLength = 0;
                break;
            }
            pos++;
            if (data[pos] != '\n') {
                MSG_ERROR("handleReceivedData, Unexpected ENTER byte: " + (int) data[pos]);
                mDataLeft = null;
                mDataLeftLength = 0;
                result = ERROR_INCORRECT_ENTER_BYTE;
                break;
            }
            pos++;

            // Mode precedence is auto with hold, auto, relative, hold, max, min, then manual.
            // Every auto case is taken earlier, so the last else-if always holds and the mode
            // never ends as Null.
            boolean auto = (flags1 & BIT_AUTO) != 0;
            String mode;
            if (auto && (flags1 & BIT_HOLD) != 0) {
                mode = "AUTO,H";
            } else if (auto) {
                mode = "AUTO";
            } else if ((flags1 & BIT_REL) != 0) {
                mode = "REL";
            } else if ((flags1 & BIT_HOLD) != 0) {
                mode = "HOLD";
            } else if ((flags2 & BIT_MAX) != 0) {
                mode = "MAX";
            } else if ((flags2 & BIT_MIN) != 0) {
                mode = "MIN";
            } else if (!auto) {
                mode = "MANUAL";
            } else {
                mode = "Null";
            }

            // The function comes from the DC or AC bit in flags1, the volt or amp bit in flags4,
            // and the milli or micro bit in flags3. Example: BIT_DC in flags1, BIT_VOLT in flags4
            // and BIT_MILLI in flags3 give DCmV. DC or AC without volt or amp leaves Null.
            String func = "Null";
            if ((flags1 & BIT_DC) != 0) {
                if ((flags4 & BIT_VOLT) != 0) {
                    func = (flags3 & BIT_MILLI) != 0 ? "DCmV" : "DCV-";
                } else if ((flags4 & BIT_AMP) != 0) {
                    func = (flags3 & BIT_MILLI) != 0 ? "DCmA"
                            : (flags3 & BIT_MICRO) != 0 ? "DC" + mContext.getString(R.string.unit_micro) + "A"
                            : "DCA-";
                }
            } else if ((flags1 & BIT_AC) != 0) {
                if ((flags4 & BIT_VOLT) != 0) {
                    func = (flags3 & BIT_MILLI) != 0 ? "ACmV" : "ACV~";
                } else if ((flags4 & BIT_AMP) != 0) {
                    func = (flags3 & BIT_MILLI) != 0 ? "ACmA"
                            : (flags3 & BIT_MICRO) != 0 ? "AC" + mContext.getString(R.string.unit_micro) + "A"
                            : "ACA~";
                }
            } else if ((flags4 & BIT_AMP) != 0) {
                func = (flags3 & BIT_MICRO) != 0 ? "CUR" + mContext.getString(R.string.unit_micro) : "CUR";
            } else {
                // The remaining functions are tried in order: frequency, capacitance, diode, beep,
                // duty percent and hFE. After those comes temperature when either temperature bit
                // is set, otherwise resistance or Null.
                func = (flags4 & BIT_HZ) != 0 ? "Hz"
                        : (flags4 & BIT_FARAD) != 0 ? "CAP"
                        : (flags3 & BIT_DIODE) != 0 ? "DIO"
                        : (flags3 & BIT_BEEP) != 0 ? "BEEP"
                        : (flags3 & BIT_PERCENT) != 0 ? "DUT"
                        : (flags4 & BIT_HFE) != 0 ? "hFE"
                        : (flags4 & BIT_CENTIGRADE) == 0 && (flags4 & BIT_FAHRENHEIT) == 0
                        ? ((flags4 & BIT_OHM) != 0 ? "RES" : "Null") : "TEMP";
            }

            // Prefix precedence is nano from flags2, then micro, milli, kilo and mega from flags3.
            // The unit name follows the flags4 order volt, amp, ohm, hFE, Hz, farad, centigrade
            // and fahrenheit, then percent from flags3.
            String prefix = (flags2 & BIT_NANO) != 0 ? mContext.getString(R.string.unit_nano)
                    : (flags3 & BIT_MICRO) != 0 ? mContext.getString(R.string.unit_micro)
                    : (flags3 & BIT_MILLI) != 0 ? mContext.getString(R.string.unit_milli)
                    : (flags3 & BIT_KILO) != 0 ? mContext.getString(R.string.unit_kilo)
                    : (flags3 & BIT_MILLION) != 0 ? mContext.getString(R.string.unit_million) : "";
            String unitName = (flags4 & BIT_VOLT) != 0 ? mContext.getString(R.string.unit_volt)
                    : (flags4 & BIT_AMP) != 0 ? mContext.getString(R.string.unit_ampere)
                    : (flags4 & BIT_OHM) != 0 ? mContext.getString(R.string.unit_ohm)
                    : (flags4 & BIT_HFE) != 0 ? mContext.getString(R.string.unit_hFE)
                    : (flags4 & BIT_HZ) != 0 ? mContext.getString(R.string.unit_Hz)
                    : (flags4 & BIT_FARAD) != 0 ? mContext.getString(R.string.unit_farad)
                    : (flags4 & BIT_CENTIGRADE) != 0 ? mContext.getString(R.string.unit_centigrade)
                    : (flags4 & BIT_FAHRENHEIT) != 0 ? mContext.getString(R.string.unit_fahrenheit)
                    : (flags3 & BIT_PERCENT) != 0 ? mContext.getString(R.string.unit_percent) : "Null";

            // Values above the range limit are shown as overload
            boolean overload = false;
            // Resistance limits scale with the point code: 6, 60, 600 or 6000. Example: digits 9,
            // 9, 9, 9 with point 1 give 9.999, which is above 6.0, so the value is clamped to 6.0
            // and shown as OL.
            if ((flags4 & BIT_OHM) != 0) {
                if (point == '1') {
                    if (value > 6.0) {
                        value = 6.0;
                        overload = true;
                    }
                } else if (point == '2') {
                    if (value > 60.0) {
                        value = 60.0;
                        overload = true;
                    }
                } else if (point == '4') {
                    if (value > 600.0) {
                        value = 600.0;
                        overload = true;
                    }
                } else if (value > 6000.0) {
                    value = 6000.0;
                    overload = true;
                }
            }
            // The beep and diode limits are checked after the resistance clamp, whatever the point
            // code.
            if ((flags3 & BIT_BEEP) != 0 && value > 60.0) {
                value = 60.0;
                overload = true;
            }
            if ((flags3 & BIT_DIODE) != 0 && value > 6.0) {
                value = 6.0;
                overload = true;
            }
            // An overload is shown as OL without a sign, but record.Value still holds the clamped
            // number.
            if (overload) {
                sign = "";
                valueString = "OL";
            }

            // Stop then measure gives the span since the last kept frame. Frames inside the
            // interval are parsed and validated but neither stored nor broadcast.
            timer.stop();
            // With IntervalTime left at 0, any frame whose measured span is not negative is kept.
            if (timer.measure() >= IntervalTime) {
                timer.start();
                MultimeterReceivedData record = new MultimeterReceivedData();
                ByteBuffer bf = ByteBuffer.allocate(ONE_DATA_LENGTH);
                // pos is now just past the frame, so pos minus 14 is its first byte and the raw
                // frame is kept as SourceData.
                bf.put(data, pos - ONE_DATA_LENGTH, ONE_DATA_LENGTH);
                record.SourceData = bf.array();
                record.SourceDataLength = ONE_DATA_LENGTH;
                // Index equals the list position at insertion, so it restarts at 0 after the list
                // is cleared.
                record.Index = mDataList.size();
                record.Mode = mode;
                record.Func = func;
                // Because an overload clears the sign, ValueString is either the signed digits or
                // OL.
                record.ValueString = sign + valueString;
                record.Unit = prefix + unitName;
                // Value goes through unifiedUnit, so for some units it is rounded or scaled by
                // 1000, while ValueString keeps the digits as the meter showed them.
                record.Value = unifiedUnit(value, record.Unit);
                mDataList.add(record);
                sendDataBrocast(client, record);
            }
            // Counts down consumed bytes; pos has already moved 14 bytes inside the frame.
            length -= ONE_DATA_LENGTH;
        }

        // After a parse error the method ends without touching the carry again; only the sign
        // error leaves bytes in it.
        if (result != ERROR_NONE) {
            MSG_ERROR("handleReceivedData, Parse received data fail, result = " + result);
            return;
        }

        /* Save remaining bytes for next parsing */
        if (length > 0) {
            // Fewer than 14 bytes remain from pos; they are copied so the next call can complete
            // the frame.
            buffer = ByteBuffer.allocate(length);
            buffer.put(data, pos, length);
            mDataLeft = buffer.array();
            mDataLeftLength = length;
        } else {
            mDataLeft = null;
            mDataLeftLength = 0;
        }
    }

    /**
     * Looks up the BluetoothDevice for this client's address on the default adapter and asks
     * PreferenceControl for its name, the same name saveReceivedData puts in file names.
     */
    public String getClientDeviceName() {
        String address = getAddress();
        BluetoothDevice clientDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        String deviceName = PreferenceControl.getDeviceName(mContext, clientDevice);
        return deviceName;
    }
    /**
     * Normalises a value by its unit text, compared case-insensitively. mV, microamp, ohm, nF and
     * Hz are rounded half-down to five decimals, so 0.1234567 becomes 0.12346. A, megaohm and MHz
     * are multiplied by 1000, so 1.234 A becomes 1234.0. Anything else is returned unchanged.
     */
    private double unifiedUnit(double originValue, String originUnit) {
        double unifiedValue = originValue;
        if (originUnit.equalsIgnoreCase("mV") || originUnit.equalsIgnoreCase("\u03bcA")
                || originUnit.equalsIgnoreCase("\u03a9") || originUnit.equalsIgnoreCase("nF")
                || originUnit.equalsIgnoreCase("Hz")) {
            BigDecimal b = new BigDecimal(originValue);
            unifiedValue = b.setScale(5, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        } else if (originUnit.equalsIgnoreCase("A") || originUnit.equalsIgnoreCase("M\u03a9") || originUnit.equalsIgnoreCase("MHz")) {
            unifiedValue = originValue * 1000;
        }
        return unifiedValue;
    }

    // Function and unit codes of the B33 data cell
    private final int multiFunSL_diode = 3;
    /**
     * Function codes the B33 parser stores in dataCell.func_type; they select the unit bits and
     * the value handling below.
     */
    private final int multiFunSL_acv = 1;
    private final int multiFunSL_dcv = 2;
    private final int multiFunSL_dca = 7;
    private final int multiFunSL_aca = 6;
    private final int multiFunSL_rs = 8;
    private final int multiFunSL_R = 5;
    private final int multiFunSL_c = 4;
    private final int multiFunSL_reserved = 0;
    /**
     * Unit codes stored in dataCell.unit. They choose the value-building branch, and the reserved
     * code skips it.
     */
    private final int multiUnit_uV = 10;
    private final int multiUnit_mV = 11;
    private final int multiUnit_V = 12;
    private final int multiUnit_uF = 9;
    private final int multiUnit_nF = 8;
    private final int multiUnit_pF = 7;
    private final int multiUnit_kohm = 2;
    private final int multiUnit_Mohm = 3;
    private final int multiUnit_ohm = 1;
    private final int multiUnit_uA = 4;
    private final int multiUnit_mA = 5;
    private final int multiUnit_A = 6;
    private final int multiUnit_RESERVED = 0;

    /**
     * Parses 14-byte B33 frames that mirror the meter display. Flag bits give function, unit and
     * mode, and four digits are rebuilt from seven-segment bits. Every complete frame is stored
     * and broadcast, without the interval timer and without unifiedUnit.
     */
    protected void handleReceivedData_B33(MultimeterClient client, byte[] data, int length) {
        if (client == null || data == null || !(length > 0)) {
            MSG_ERROR("handleReceivedData, Invalid argument");
            return;
        }

        /* Parse valid data record(s) */
        ByteBuffer buffer = ByteBuffer.allocate(mDataLeftLength + length+1);
        // Same carry-over as the B35 parser; the buffer holds one spare byte after the counted
        // length.
        if (mDataLeftLength > 0 && mDataLeft != null) {
            buffer.put(mDataLeft);
        }
        buffer.put(data, 0, length);
        data = buffer.array();
        length += mDataLeftLength;

        int pos = 0;
        // One cell is reused for every frame in this call, so a field not set for a frame keeps
        // the value the cell already held.
        MultimeterDataCell dataCell=new MultimeterDataCell();
        // Frames are counted down by length. After the last pass pos is 14, the first byte past
        // the final frame, which the leftover copy below relies on.
        while (length >= ONE_DATA_LENGTH) {
            // The frame is read from the start of data, so the frames already parsed are dropped.
            data = Arrays.copyOfRange(data, pos, data.length);
            pos = 0;
            String func = "Null";
            String mode = "Null";
            String unit = "Null";
            // Function precedence: diode first, then AC voltage, DC voltage, DC current, AC
            // current, resistance with the extra flag (8), plain resistance (5) and capacitance.
            // Resistance functions leave the function string as "Null".
            if((data[9]&0x01)!=0){
                // Diode is tested first, so a frame with the diode bit is read as diode even when
                // voltage bits are also set.
                dataCell.func_type=multiFunSL_diode;
                func="DIO";
            }else if (((data[0] & 0x04) !=0)&&((data[0] & 0x08) !=0)&&((data[12] & 0x04) !=0)) {
                dataCell.func_type=multiFunSL_acv;
                func="ACV~";
            }else if (((data[0] & 0x08) !=0)&&((data[12] & 0x04) !=0)) {
                dataCell.func_type=multiFunSL_acv;
                func="ACV~";
            }else if (((data[0] & 0x04) != 0)&&((data[12] & 0x04) !=0)) {
                dataCell.func_type=multiFunSL_dcv;
                func="DCV-";
            }else if (((data[0] & 0x04) !=0)&&((data[12] & 0x08) !=0)) {
                dataCell.func_type=multiFunSL_dca;
                func="DCA-";
            }else if (((data[0] & 0x08) !=0)&&((data[12] & 0x08) !=0)) {
                dataCell.func_type=multiFunSL_aca;
                func="ACA~";
            }else if (((data[11] & 0x04) !=0)&&((data[10] & 0x01) !=0)) {
                dataCell.func_type=multiFunSL_rs;
            }else if ((data[11] & 0x04) !=0) {
                dataCell.func_type=multiFunSL_R;
            }else if ((data[11] & 0x08) !=0) {
                dataCell.func_type=multiFunSL_c;
                func="CAP";
            }else dataCell.func_type=multiFunSL_reserved;
            switch(dataCell.func_type){
                case multiFunSL_R:
                case multiFunSL_rs: {
                    // Resistance range: data[9] bit 1 means kilo, then data[10] bit 1 means mega,
                    // otherwise plain ohm.
                    if ((data[9] & 0x02) != 0) {
                        dataCell.unit = multiUnit_kohm;
                        unit =mContext.getString(R.string.unit_kilo)+mContext.getString(R.string.unit_ohm);
                    } else if ((data[10] & 0x02) != 0) {
                        dataCell.unit = multiUnit_Mohm;
                        unit =mContext.getString(R.string.unit_million)+mContext.getString(R.string.unit_ohm);
                    } else {
                        dataCell.unit = multiUnit_ohm;
                        unit =mContext.getString(R.string.unit_ohm);
                    }
                	break;
                }
                case multiFunSL_aca:
                case multiFunSL_dca: {
                    // Current and voltage share one bit layout: data[9] bit 3 means micro,
                    // data[10] bit 3 means milli, otherwise the base unit.
                    if ((data[9] & 0x08) != 0) {
                        dataCell.unit = multiUnit_uA;
                        unit =mContext.getString(R.string.unit_micro)+mContext.getString(R.string.unit_ampere);
                    } else if ((data[10] & 0x08) != 0) {
                        dataCell.unit = multiUnit_mA;
                        unit =mContext.getString(R.string.unit_milli)+mContext.getString(R.string.unit_ampere);
                    } else {
                        dataCell.unit = multiUnit_A;
                        unit =mContext.getString(R.string.unit_ampere);
                    }
                    break;
                }
                case multiFunSL_acv:
                case multiFunSL_dcv:
                case multiFunSL_diode: {
                    if ((data[9] & 0x08) != 0) {
                        dataCell.unit = multiUnit_uV;
                        unit =mContext.getString(R.string.unit_micro)+mContext.getString(R.string.unit_volt);
                    } else if ((data[10] & 0x08) != 0) {
                        dataCell.unit = multiUnit_mV;
                        unit =mContext.getString(R.string.unit_milli)+mContext.getString(R.string.unit_volt);
                    } else {
                        dataCell.unit = multiUnit_V;
                        unit =mContext.getString(R.string.unit_volt);
                    }
                    break;
                }
                // Capacitance checks micro, then nano, then pico. When none of the three bits is
                // set, the unit string stays Null and dataCell.unit keeps whatever it already
                // held.
                case multiFunSL_c: {
                    if ((data[9] & 0x08) != 0) {
                        dataCell.unit = multiUnit_uF;
                        unit =mContext.getString(R.string.unit_micro)+mContext.getString(R.string.unit_farad);
                    } else if ((data[9] & 0x04) != 0) {
                        dataCell.unit = multiUnit_nF;
                        unit =mContext.getString(R.string.unit_nano)+mContext.getString(R.string.unit_farad);
                    } else if ((data[10] & 0x08) != 0) {
                        dataCell.unit = multiUnit_pF;
                        unit =mContext.getString(R.string.unit_pico)+mContext.getString(R.string.unit_farad);
                    }
                    break;
                }
                default: {
                    dataCell.unit = multiUnit_RESERVED;
                    unit = "";
                    break;
                }
            }
            // Seven-segment bits of the four digits
            int digit4SegA = (data[1] & 0x01);
            // Each digit's segments come from a pair of bytes and are packed with a in bit 0
            // through g in bit 6. For digit 4, a is data[1] bit 0, b is data[2] bit 0, c and d are
            // data[2] bits 2 and 3, e is data[1] bit 2, f is data[1] bit 1 and g is data[2] bit 1.
            // Digits 3, 2 and 1 use data[3..4], data[5..6] and data[7..8] the same way.
            int digit4SegB = (((data[2] << 1) & 0x02));
            int digit4SegC = (((data[2] & 0x04)));
            int digit4SegD = (((data[2] & 0x08)));

            int digit4SegE = ((data[1] << 2) & 0x10);
            int digit4SegF = ((data[1] << 4) & 0x20);
            int digit4SegG = ((data[2] << 5) & 0x40);
            int digit3SegA = (data[3] & 0x01);
            int digit3SegB = (((data[4] << 1) & 0x02));
            int digit3SegC = (((data[4] & 0x04)));
            int digit3SegD = (((data[4] & 0x08)));

            int digit3SegE = ((data[3] << 2) & 0x10);
            int digit3SegF = ((data[3] << 4) & 0x20);
            int digit3SegG = ((data[4] << 5) & 0x40);
            int digit2SegA = (data[5] & 0x01);
            int digit2SegB = (((data[6] << 1) & 0x02));
            int digit2SegC = (((data[6] & 0x04)));
            int digit2SegD = (((data[6] & 0x08)));
            int digit2SegE = ((data[5] << 2) & 0x10);
            int digit2SegF = ((data[5] << 4) & 0x20);
            int digit2SegG = ((data[6] << 5) & 0x40);
            int digit1SegA = (data[7] & 0x01);
            int digit1SegB = (((data[8] << 1) & 0x02));
            int digit1SegC = (((data[8] & 0x04)));
            int digit1SegD = (((data[8] & 0x08)));

            int digit1SegE = ((data[7] << 2) & 0x10);
            int digit1SegF = ((data[7] << 4) & 0x20);
            int digit1SegG = ((data[8] << 5) & 0x40);

            // The packed pattern maps to a digit: 0x06 lights b and c and reads as 1, while 0x3F
            // reads as 0. Any other pattern marks the digit disabled with the value 15.
            switch (digit4SegA | digit4SegB | digit4SegC | digit4SegD | digit4SegE
                    | digit4SegF | digit4SegG) {
                case 0x06: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 1;
                }
                break;
                case 0x3F: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 0;
                }
                break;
                case 0x5B: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 2;
                }
                break;
                case 0x4F: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 3;
                }
                break;
                case 0x66: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 4;
                }
                break;
                case 0x6D: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 5;
                }
                break;
                case 0x7D: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 6;
                }
                break;
                case 0x07: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 7;
                }
                break;
                case 0x7F: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 8;
                }
                break;
                case 0x6F: {

                    dataCell.digit4_en = 1;
                    dataCell.digit4 = 9;
                }
                break;
                default:
                    dataCell.digit4_en = 0;
                    dataCell.digit4 = 15;
                    break;
            }
            switch (digit3SegA | digit3SegB | digit3SegC | digit3SegD | digit3SegE
                    | digit3SegF | digit3SegG) {
                case 0x06: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 1;
                }
                break;
                case 0x3F: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 0;
                }
                break;
                case 0x5B: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 2;
                }
                break;
                case 0x4F: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 3;
                }
                break;
                case 0x66: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 4;
                }
                break;
                case 0x6D: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 5;
                }
                break;
                case 0x7D: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 6;
                }
                break;
                case 0x07: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 7;
                }
                break;
                case 0x7F: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 8;
                }
                break;
                case 0x6F: {
                    dataCell.digit3_en = 1;
                    dataCell.digit3 = 9;
                }
                break;
                default: {
                    dataCell.digit3_en = 0;
                    dataCell.digit3 = 15;

                }
                break;
            }
            switch (digit2SegA | digit2SegB | digit2SegC | digit2SegD
                    | digit2SegE | digit2SegF | digit2SegG) {
                case 0x06: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 1;
                }
                break;
                case 0x3F: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 0;
                }
                break;
                case 0x5B: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 2;
                }
                break;
                case 0x4F: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 3;
                }
                break;
                case 0x66: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 4;
                }
                break;
                case 0x6D: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 5;
                }
                break;
                case 0x7D: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 6;
                }
                break;
                case 0x07: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 7;
                }
                break;
                case 0x7F: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 8;
                }
                break;
                case 0x6F: {

                    dataCell.digit2_en = 1;
                    dataCell.digit2 = 9;
                }
                break;
                default:
                    dataCell.digit2_en = 0;
                    dataCell.digit2 = 15;
                    break;
            }
            switch (digit1SegA | digit1SegB | digit1SegC | digit1SegD
                    | digit1SegE | digit1SegF | digit1SegG) {
                case 0x06: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 1;
                }
                break;
                case 0x3F: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 0;
                }
                break;
                case 0x5B: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 2;
                }
                break;
                case 0x4F: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 3;
                }
                break;
                case 0x66: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 4;
                }
                break;
                case 0x6D: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 5;
                }
                break;
                case 0x7D: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 6;
                }
                break;
                case 0x07: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 7;
                }
                break;
                case 0x7F: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 8;
                }
                break;
                case 0x6F: {

                    dataCell.digit1_en = 1;
                    dataCell.digit1 = 9;
                }
                break;
                default:
                    dataCell.digit1_en = 0;
                    dataCell.digit1 = 15;
                    break;
            }
            // dot 1 puts the point after digit4, dot 2 after digit3 and dot 3 after digit2. Example:
            // digit4..digit1 = 1,2,3,4 gives 1.234, 12.34 and 123.4 respectively, and 1234 with no
            // dot.
            if ((data[3] & 0x08) != 0) {
                dataCell.dot = 1;
                dataCell.dot_en = 1;
            }
            else if ((data[5] & 0x8) != 0) {
                dataCell.dot = 2;
                dataCell.dot_en = 1;
            } else if ((data[7] & 0x08) != 0) {
                dataCell.dot = 3;
                dataCell.dot_en = 1;
            }
            else {
                dataCell.dot = 0;
                dataCell.dot_en = 0;
            }

            // Digit 4 is the most significant. With all four digits valid, the dot picks the
            // scale; if any digit is disabled, the value becomes 8888.0. Example: digits 4 to 1 of
            // 0, 1, 2, 3 with dot 2 give 0*10 + 1 + 0.2 + 0.03 = 1.23.
            switch(dataCell.unit){
                case multiUnit_ohm:
                case multiUnit_kohm:
                case multiUnit_Mohm:{
                    if(((dataCell.digit1_en!=0)&&(dataCell.digit2_en!=0)&&(dataCell.digit3_en!=0)&&(dataCell.digit4_en!=0))){
                        switch(dataCell.dot){
                            case 0: dataCell.data_sum=dataCell.digit1+dataCell.digit2*10+dataCell.digit3*100+dataCell.digit4*1000;
                                break;
                            case 1: dataCell.data_sum=dataCell.digit1*0.001+dataCell.digit2*0.01+dataCell.digit3*0.1+dataCell.digit4*1;
                                break;
                            case 2: dataCell.data_sum=dataCell.digit1*0.01+dataCell.digit2*0.1+dataCell.digit3+dataCell.digit4*10;
                                break;
                            case 3: dataCell.data_sum=dataCell.digit1*0.1+dataCell.digit2+dataCell.digit3*10+dataCell.digit4*100;
                                break;
                            default: break;
                        }
                    }else dataCell.data_sum=8888.0;
                    break;
                }
                case multiUnit_uA:
                case multiUnit_mA:
                case multiUnit_A:{
                    // DC and AC current use identical arithmetic; the branches differ only in the
                    // func_type test.
                    if(dataCell.func_type==multiFunSL_dca){
                        if(((dataCell.digit1_en!=0)&&(dataCell.digit2_en!=0)&&(dataCell.digit3_en!=0)&&(dataCell.digit4_en!=0))){
                            switch(dataCell.dot){
                                case 0: dataCell.data_sum=dataCell.digit1+dataCell.digit2*10+dataCell.digit3*100+dataCell.digit4*1000;
                                    break;
                                case 1: dataCell.data_sum=dataCell.digit1*0.001+dataCell.digit2*0.01+dataCell.digit3*0.1+dataCell.digit4*1;
                                    break;
                                case 2: dataCell.data_sum=dataCell.digit1*0.01+dataCell.digit2*0.1+dataCell.digit3+dataCell.digit4*10;
                                    break;
                                case 3: dataCell.data_sum=dataCell.digit1*0.1+dataCell.digit2+dataCell.digit3*10+dataCell.digit4*100;
                                    break;
                                default: break;
                            }
                        }else dataCell.data_sum=8888.0;

                    }else {
                        if(((dataCell.digit1_en!=0)&&(dataCell.digit2_en!=0)&&(dataCell.digit3_en!=0)&&(dataCell.digit4_en!=0))){
                            switch(dataCell.dot){
                                case 0: dataCell.data_sum=dataCell.digit1+dataCell.digit2*10+dataCell.digit3*100+dataCell.digit4*1000;
                                    break;
                                case 1: dataCell.data_sum=dataCell.digit1*0.001+dataCell.digit2*0.01+dataCell.digit3*0.1+dataCell.digit4*1;
                                    break;
                                case 2: dataCell.data_sum=dataCell.digit1*0.01+dataCell.digit2*0.1+dataCell.digit3+dataCell.digit4*10;
                                    break;
                                case 3: dataCell.data_sum=dataCell.digit1*0.1+dataCell.digit2+dataCell.digit3*10+dataCell.digit4*100;
                                    break;
                                default: break;
                            }
                        }else dataCell.data_sum=8888.0;
                    }
                    // data[1] bit 3 is the minus sign. It is applied only to current and voltage,
                    // so resistance and capacitance are never negative, and an 8888.0 placeholder
                    // can become -8888.0.
                    if((data[1] & 0x08) != 0){
                        dataCell.data_sum = -dataCell.data_sum; dataCell.polarity = 1;}
                    else dataCell.polarity= 0;
                    break;
                }
                case multiUnit_pF:
                case multiUnit_nF:
                case multiUnit_uF:{
                    if(((dataCell.digit1_en!=0)&&(dataCell.digit2_en!=0)&&(dataCell.digit3_en!=0)&&(dataCell.digit4_en!=0))){
                        switch(dataCell.dot){
                            case 0: dataCell.data_sum=dataCell.digit1+dataCell.digit2*10+dataCell.digit3*100+dataCell.digit4*1000;
                                break;
                            case 1: dataCell.data_sum=dataCell.digit1*0.001+dataCell.digit2*0.01+dataCell.digit3*0.1+dataCell.digit4*1;
                                break;
                            case 2: dataCell.data_sum=dataCell.digit1*0.01+dataCell.digit2*0.1+dataCell.digit3+dataCell.digit4*10;
                                break;
                            case 3: dataCell.data_sum=dataCell.digit1*0.1+dataCell.digit2+dataCell.digit3*10+dataCell.digit4*100;
                                break;
                            default: break;
                        }
                    }else dataCell.data_sum=8888.0;
                    break;
                }
                case multiUnit_uV:
                case multiUnit_mV:
                case multiUnit_V:{
                    // Diode readings take the DC voltage path, since a voltage unit is set only
                    // for the three voltage functions.
                    if(((dataCell.func_type==multiFunSL_dcv)|(dataCell.func_type==multiFunSL_diode))){
                        if(((dataCell.digit1_en!=0)&&(dataCell.digit2_en!=0)&&(dataCell.digit3_en!=0)&&(dataCell.digit4_en!=0))){
                            switch(dataCell.dot){
                                case 0: dataCell.data_sum=dataCell.digit1+dataCell.digit2*10+dataCell.digit3*100+dataCell.digit4*1000;
                                    break;
                                case 1: dataCell.data_sum=dataCell.digit1*0.001+dataCell.digit2*0.01+dataCell.digit3*0.1+dataCell.digit4*1;
                                    break;
                                case 2: dataCell.data_sum=dataCell.digit1*0.01+dataCell.digit2*0.1+dataCell.digit3+dataCell.digit4*10;
                                    break;
                                case 3: dataCell.data_sum=dataCell.digit1*0.1+dataCell.digit2+dataCell.digit3*10+dataCell.digit4*100;
                                    break;
                                default: break;
                            }
                        }else dataCell.data_sum=8888.0;
                    }else if(dataCell.func_type==multiFunSL_acv){
                        if(((dataCell.digit1_en!=0)&&(dataCell.digit2_en!=0)&&(dataCell.digit3_en!=0)&&(dataCell.digit4_en!=0))){
                            switch(dataCell.dot){
                                case 0: dataCell.data_sum=dataCell.digit1+dataCell.digit2*10+dataCell.digit3*100+dataCell.digit4*1000;
                                    break;
                                case 1: dataCell.data_sum=dataCell.digit1*0.001+dataCell.digit2*0.01+dataCell.digit3*0.1+dataCell.digit4*1;
                                    break;
                                case 2: dataCell.data_sum=dataCell.digit1*0.01+dataCell.digit2*0.1+dataCell.digit3+dataCell.digit4*10;
                                    break;
                                case 3: dataCell.data_sum=dataCell.digit1*0.1+dataCell.digit2+dataCell.digit3*10+dataCell.digit4*100;
                                    break;
                                default: break;
                            }
                        }else dataCell.data_sum=8888.0;

                    }
                    if((data[1] & 0x08) != 0){
                        dataCell.data_sum = -dataCell.data_sum; dataCell.polarity = 1;}
                    else dataCell.polarity= 0;
                    break;
                }
                // The reserved unit leaves data_sum as it was, so value repeats whatever the cell
                // held before.
                case multiUnit_RESERVED:{

                    break;
                }
            }
            // Mode precedence is auto with hold, auto, relative, hold, then manual. The manual
            // test is true whenever it is reached, so the mode never stays Null.
            if (((data[0] & 0x02) != 0)&&((data[11] & 0x01) != 0)) {
                mode = "AUTO,H";
            } else if ((data[0] & 0x02) != 0) {
                mode = "AUTO";
            }else if ((data[11] & 0x02) != 0) {
                mode = "REL";
            }
            else if ((data[11] & 0x01) != 0) {
                mode = "HOLD";
            } else if ((data[0] & 0x02) == 0) {
                mode = "MANUAL";
            }

            // No timer check here, so every complete B33 frame is stored and broadcast.
            double value=dataCell.data_sum;
            // length and pos advance before the record is built; the copy below reads from index
            // 0, not from pos.
            length -= ONE_DATA_LENGTH;
            pos += ONE_DATA_LENGTH;

            // SourceData copies bytes 0 to 13, which after the range copy at the top of the loop
            // are exactly this frame.
            MultimeterReceivedData record = new MultimeterReceivedData();
            ByteBuffer bf = ByteBuffer.allocate(ONE_DATA_LENGTH);
            bf.put(data, 0, ONE_DATA_LENGTH);
            record.SourceData = bf.array();
            record.SourceDataLength = ONE_DATA_LENGTH;
            record.Index = mDataList.size();
            record.Mode = mode;
            record.Func = func;
            // ValueString is the double's text, so 1.23 prints as 1.23 and a whole 1234 prints as
            // 1234.0.
            record.ValueString = String.valueOf(value);
            record.Unit = unit;
            record.Value = value;
            mDataList.add(record);
            sendDataBrocast(client, record);
        }

        /* Save remaining bytes for next parsing */
        if (length > 0) {
            // Copies the incomplete tail after the last frame for the next call.
            buffer = ByteBuffer.allocate(length);
            buffer.put(data, pos, length);
            mDataLeft = buffer.array();
            mDataLeftLength = length;
        } else {
            mDataLeft = null;
            mDataLeftLength = 0;
        }
    }

    /**
     * Parses 6-byte binary frames, each field sent low byte first. A gear word holds point, rate
     * and function fields; a status word's bits become the mode text; a sign-and-magnitude value
     * word holds the reading. The value is scaled by the point code, formatted for the meter
     * series, then stored and broadcast subject to the interval timer.
     */
    protected void handleReceivedData_common(MultimeterClient client, byte[] data, int length) {
        short gear;
        String rString;
        String mode = null;
        String func;
        String unit = null;
        int polarity;
        String valueString;
        double value;

        // Invalid arguments return before the carried bytes are touched.
        if (client == null || data == null || !(length > 0)) {
            MSG_ERROR("handleReceivedData, Invalid argument");
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocate(mDataLeftLength + length);
        if (mDataLeftLength > 0 && mDataLeft != null) {
            buffer.put(mDataLeft);
        }
        buffer.put(data, 0, length);
        data = buffer.array();
        length += mDataLeftLength;
        int pos = 0;
        // Example: a 14-byte buffer yields two frames and carries 2 bytes.
        for (; length >= COMMON_ONE_DATA_LENGTH; length -= COMMON_ONE_DATA_LENGTH) {
            StringBuilder modes = new StringBuilder();

            // Each field arrives low byte first, so the pair is swapped when combined.
            byte gearLSB = data[pos++];
            byte gearMSB = data[pos++];
            // Gear bits 3 to 5 give the rate prefix, bits 6 to 9 the function and bits 0 to 2 the
            // decimal point. Example: gear 0x0062 has rate 4 (no prefix), function 1 (AC volts)
            // and point 2.
            gear = twoBytesToShort(gearMSB, gearLSB);
            switch ((gear & 0x38) >> 3) {
                case 0:
                    rString = RateUnit.p.toString();
                    break;// 0.000 000 000 001
                case 1:
                    rString = RateUnit.n.toString();
                    break;// 0.000 000 001
                case 2:
                    rString = RateUnit.u.toString();
                    break;// 0.000 001
                case 3:
                    rString = RateUnit.m.toString();
                    break;// 0.001
                case 4:
                    rString = RateUnit.None.toString();
                    break;// 1
                case 5:
                    rString = RateUnit.K.toString();
                    break;// 1000
                case 6:
                    rString = RateUnit.M.toString();
                    break;// 1000 000
                case 7:
                    rString = RateUnit.G.toString();
                    break;// 1000 000 000 /1B
                default:
                    rString = "?";
                    break;
            }
            MSG_DEBUG("unit: "+((gear & 0x3c0) >> 6));
            // The function field is four bits wide, so codes 14 and 15 fall to the default and
            // give Null for both function and unit.
            switch ((gear & 0x3c0) >> 6) {
                case 0:
                    func = FuncUnit.DC.toString();
                    unit = mContext.getString(R.string.unit_volt);
                    unit = rString + unit;
                    break;
                case 1:
                    func = FuncUnit.AC.toString();
                    unit = mContext.getString(R.string.unit_volt);
                    unit = rString + unit;
                    break;
                case 2:
                    func = FuncUnit.DC.toString();
                    unit = mContext.getString(R.string.unit_ampere);
                    unit = rString + unit;
                    break;
                case 3:
                    func = FuncUnit.AC.toString();
                    unit = mContext.getString(R.string.unit_ampere);
                    unit = rString + unit;
                    break;
                case 4:
                    func = FuncUnit.OHM.toString();
                    unit = mContext.getString(R.string.unit_ohm);
                    unit = rString + unit;
                    break;
                case 5:
                    func = FuncUnit.F.toString();
                    unit = mContext.getString(R.string.unit_farad);
                    unit = rString + unit;
                    break;
                case 6:
                    func = FuncUnit.Hz.toString();
                    unit = mContext.getString(R.string.unit_Hz);
                    unit = rString + unit;
                    break;
                // Percent is the one unit that ignores the rate prefix; HFEC and code 13 use the
                // function name itself as the unit.
                case 7:
                    func = FuncUnit.Percent.toString();
                    unit = mContext.getString(R.string.unit_percent);
                    break;
                case 8:
                    func = FuncUnit.Centigrade.toString();
                    unit = mContext.getString(R.string.unit_centigrade);
                    unit = rString + unit;
                    break;
                case 9:
                    func = FuncUnit.Fahrenheit.toString();
                    unit = mContext.getString(R.string.unit_fahrenheit);
                    unit = rString + unit;
                    break;
                case 10:
                    func = FuncUnit.Diode.toString();
                    unit = mContext.getString(R.string.unit_volt);
                    unit = rString + unit;
                    break;
                case 11:
                    func = FuncUnit.Continuity.toString();
                    unit = mContext.getString(R.string.unit_ohm);
                    unit = rString + unit;
                    break;
                case 12:
                    func = FuncUnit.HFEC.toString();
                    unit = FuncUnit.HFEC.toString();
                    break;
                case 13:
                    // The cast requires client to be a BluetoothLeClient. The series decides
                    // whether code 13 is NCV or ADP, and NCV later changes how the value is shown.
                    if (((BluetoothLeClient) client).getBleSeries().isOW18()) {
                        func = FuncUnit.NCV.toString();
                        unit = func;
                    } else {
                        func = FuncUnit.ADP.toString();
                        unit = func;
                    }


                    break;
                default:
                    func = "Null";
                    unit = "Null";
                    break;
            }
            // The status word follows, again low byte first.
            byte statusLSB = data[pos++];/* 数据状态 */
            byte statusMSB = data[pos++];

            short status = twoBytesToShort(statusMSB, statusLSB);

            // The binary string is right-aligned against the enum list, so status bit n sets the
            // constant whose order is n. Example: status 0x0005 yields "AUTO,HOLD,", since bit 2
            // is AUTO and bit 0 is HOLD.
            char[] statusBits = Integer.toBinaryString(status).toCharArray();
            // values() is in declaration order, VBAR first and HOLD last, so a constant's position
            // is 13 minus its order.
            Status vStatus[] = Status.values();
            int statusLen = vStatus.length;
            int statusBitsLength = statusBits.length;
            int c = 0;
            // When status is 0 the binary string is a single 0, so no flag is added and the mode
            // is an empty string.
            for (int i = 0; i < statusLen; i++) {
                if (i >= statusLen - statusBitsLength) {
                    if (statusBits[c] == '1') {
                        modes.append(vStatus[i].name());
                        modes.append(",");
                        if(onCommonPrint)System.out.println("Status: " + vStatus[i].name()+","+statusBits[c]+"("+i+")"+",");
                    }
                    c++;
                }
            }
            // The mode text lists the set flags from VBAR toward HOLD, each followed by a comma,
            // trailing comma included.
            mode = modes.toString();



            // The value word follows: its top bit is the sign and the other 15 bits are the
            // magnitude.
            byte dataLSB = data[pos++];	// 数值
            byte dataMSB = data[pos++];

            short data1 = twoBytesToShort(dataMSB, dataLSB);

            // Shifting the signed byte right by 7 gives -1 when its top bit is set and 0
            // otherwise, so polarity is 1 only for a set sign bit. Example: bytes 0xD2 then 0x84
            // give polarity 1 and magnitude 0x04D2, which is 1234.
            polarity = (dataMSB >> 7) != 0 ? 1 : 0;
            // Clears the sign bit, so data1 is a magnitude from 0 to 32767.
            data1 &= 0x7fff;
            value = data1;

            String pointFormat;
            // Point codes 0 to 4 divide by 10 to that power, and 6 and 7 mark underload and
            // overload. Example: 1234 with point 2 becomes 12.34.
            switch (gear & 0x0007) {
                case 0:
                    pointFormat = "00000";
                    break;
                case 1:
                    value /= 10;
                    pointFormat = "0000.0";
                    break;
                case 2:
                    value /= 100;
                    pointFormat = "000.00";
                    break;
                case 3:
                    value /= 1000;
                    pointFormat = "00.000";
                    break;
                case 4:
                    value /= 10000;
                    pointFormat = "0.0000";
                    break;
                case 6:
                    pointFormat = "UL";
                    break;
                case 7:
                    pointFormat = "OL";
                    break;
                // Code 5 leaves value unscaled, and its text below is the raw number.
                default:
                    pointFormat = "err point";
            }

            // UL and OL replace the number text, while value keeps the unscaled magnitude.
            boolean isErr = pointFormat.equals("UL") || pointFormat.equals("OL");
            if (isErr) {
                valueString = pointFormat;
            } else valueString = String.valueOf(value);
            // For NCV, values 0 to 4 become EF or one to four dashes; other values keep the text
            // already set.
            if (func.equalsIgnoreCase(FuncUnit.NCV.toString())) {
                switch ((int) value) {
                    case 0:
                        valueString = "EF";
                        break;
                    case 1:
                        valueString = "-";
                        break;
                    case 2:
                        valueString = "- -";
                        break;
                    case 3:
                        valueString = "- - -";
                        break;
                    case 4:
                        valueString = "- - - -";
                        break;
                }
            }else
                if(((BluetoothLeClient) client).getBleSeries().isB41()) {
                    // The series check casts client as well, so every non-NCV frame needs a
                    // BluetoothLeClient. B41 meters zero-pad to five digits and others to four
                    // before the point is inserted. Example: 1234 with point 2 gives 012.34 on B41
                    // and 12.34 otherwise. Codes 0, 5, 6 and 7 keep the earlier text.
                    int decimals=(gear & 7);
                    switch (decimals) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            String tmp = String.format("%05d", data1);
                            int index= 5-decimals;
                            valueString = tmp.substring(0, index) + "." + tmp
                                    .substring(index);
                            break;
                    }
                }
                else {
                    switch (gear & 7) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            String tmp = String.format("%04d", data1);
                            int index= 4-(gear & 7);
                            valueString = tmp.substring(0, index) + "." + tmp
                                    .substring(index);
                            break;
                    }
                }

            // The sign is applied after formatting, so a negative overload reads -OL and value is
            // negated as well.
            if (polarity != 0) {
                value = -value;
                valueString = "-" + valueString;
            }
            // onCommonPrint gates a console dump of each decoded field.
            if(onCommonPrint){
                System.out.println("倍率："+rString);
                System.out.println("单位："+unit);
                System.out.println(statusLen+","+statusBitsLength);
                System.out.println("正负: "+(polarity != 0 ? "-" : "+"));
                System.out.println("小数点："+pointFormat);
                System.out.println("数值: "+value);
                System.out.println("数值串: "+valueString);
                System.err.println("#Gear: " + Integer.toBinaryString(gear&0x0000FFFF));
                System.err.println("#Status: " + Integer.toBinaryString(status));
                System.err.println("#Data1: " + Integer.toBinaryString(dataMSB));
                System.err.println("#Data2: " + Integer.toBinaryString(data1&0x0000FFFF));

            }

            // Same interval gating as the B35 parser: frames inside the interval are decoded but
            // not stored or broadcast.
            timer.stop();
            if(timer.measure()>=IntervalTime)
            {
                timer.start();
                MultimeterReceivedData record = new MultimeterReceivedData();
                ByteBuffer bf = ByteBuffer.allocate(COMMON_ONE_DATA_LENGTH);
                // pos is just past the frame, so the copy holds the 6 raw bytes of this frame.
                bf.put(data, pos - COMMON_ONE_DATA_LENGTH, COMMON_ONE_DATA_LENGTH);
                record.SourceData = bf.array();
                record.SourceDataLength = COMMON_ONE_DATA_LENGTH;
                record.Index = mDataList.size();
                record.Mode = mode;
                record.Func = func;
                record.ValueString = valueString;
                record.Unit = unit;
                record.Value = value;
                mDataList.add(record);
                sendDataBrocast(client, record);
            }
        }


        /* Save remaining bytes for next parsing */
        if (length > 0) {
            // Up to 5 leftover bytes from pos are carried in the shared mDataLeft.
            buffer = ByteBuffer.allocate(length);
            buffer.put(data, pos, length);
            mDataLeft = buffer.array();
            mDataLeftLength = length;
        } else {
            mDataLeft = null;
            mDataLeftLength = 0;
        }
    }

    /**
     * Alternative flash path that hands the bytes straight to the offline data model, bypassing
     * the marker and gear logic below.
     */
    protected void handleReceivedData_flash2(MultimeterClient client, byte[] data, int length) {
        offlineDataModel.handleData(client,data,length);
    }

    /**
     * Bytes received since the last opening marker; it only appears in log lines.
     */
    private int readbytescount=0;
    /**
     * Reads flash memory as 2-byte words, low byte first. A run of 0xFFFF marker words opens and
     * closes the transfer. Inside it, the first two data words form a length header; words whose
     * high byte is 0xF0 to 0xF3 set the gear; other words are values decoded with the latest gear.
     * Records go to the offline model's list, and the end of the transfer triggers saving.
     */
    protected void handleReceivedData_flash(MultimeterClient client, byte[] data, int length) {
        if (client == null || data == null || !(length > 0)) {
            MSG_ERROR("handleReceivedData, Invalid argument");
            return;
        }

        readbytescount+=length;

        // Uses its own carry buffer, so flash words and real-time frames never share leftover
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(mDataLeftLength_flash + length);
        if (mDataLeftLength_flash > 0 && mDataLeft_flash != null) {
            buffer.put(mDataLeft_flash);
        }
        buffer.put(data, 0, length);
        data = buffer.array();
        length += mDataLeftLength_flash;

        byte lowByte, highByte;
        int pos;
        pos = 0;

        // Example: 5 bytes give two words and carry one byte.
        while (length >= FLASH_ONE_DATA_LENGTH) {

            lowByte = data[pos++];
            highByte = data[pos++];
            length -= FLASH_ONE_DATA_LENGTH;

            lastGetting = onGetting;
            // A marker is a word with both bytes equal to 0xFF.
            onMark = (((lowByte & 0x00ff) == 0xff) && ((highByte & 0x00ff) == 0xff));
            // Markers count up while idle and down while receiving. Data words leave the count
            // unchanged, so the markers need not be consecutive. Example: the tenth marker takes
            // the count to 10 and starts receiving, and ten further markers bring it back to 0 and
            // end it.
            if (onMark && (onGetting == false)) {
                MSG_INFO("nowMark:" + onMark + "，c:" + markCount);
                markCount++;
                readbytescount=0;
            } else if (onMark && (onGetting == true)) {
                MSG_INFO("nowMark:" + onMark + "，c:" + markCount);
                markCount--;
            }
            // Counts from 1 to 9 keep the current state, so a short marker run does not toggle it.
            if ((markCount >= 10))
                onGetting = true;
            else if (markCount <= 0)
                onGetting = false;

            // 闪存数据传输结束
            if (lastGetting&&(onGetting == false)) {
                // On the marker that brings the count to 0, lastGetting is still true, so these
                // end steps run once per transfer: back to real time, end broadcast, then saving.
                setTransmitState(STATE_TRANSMIT_REAL_TIME);
                // Resetting LenPt makes the next transfer collect a fresh length header.
                LenPt = 0;
                MSG_INFO("Flash data transmit over ,send broadcast to saveData");
                Intent intent = new Intent("action_read_progress_end");
                mContext.sendBroadcast(intent);
                // Saving happens inside the parse loop, so words after the closing markers in the
                // same chunk are then handled in the idle state.
                saveFlashReceivedData();
            }
            // Only data words inside a transfer are decoded, and each one also reports progress.
            if (onGetting && (onMark == false)) {
                MSG_INFO("readbytes:"+readbytescount+",high:" + String.format("%02X", (byte) (highByte & 0x0000FF)) + ", low:" + String.format("%02X", (byte) (lowByte & 0x0000FF)));
                {
                    // The first four bytes after the opening markers are stored as the length
                    // header and not decoded.
                    if (LenPt < LenArr.length) {
                        LenArr[LenPt++] = (byte) (lowByte & 0x0000FF);
                        LenArr[LenPt++] = (byte) (highByte & 0x0000FF);
                        MSG_INFO("LenPt:" + LenPt);
                    } else {
                        if (LenPt == LenArr.length) {

                            // Assembled low byte first from the header and only logged. The
                            // increment makes LenPt 5, so this runs once per transfer, and the
                            // current word is still classified below.
                            int value = (LenArr[3] << 24) |
                                    (LenArr[2] << 16) |
                                    (LenArr[1] << 8) |
                                    LenArr[0];
                            MSG_INFO("$$$$$$$$$$$$$$#####"+" LenPt:"+value);
                            LenPt++;
                        }


                        // A high byte from 0xF0 to 0xF3 marks a gear word. It is kept in the gear
                        // field and sets FuncString and unitString for the value words that
                        // follow.
                        if((highByte&0x00fc)==0x00f0){
                            MSG_INFO("$$$$$$$$$$$$$$#####"+" In Gear:");
                            String rString;

                            // Uses the same bit fields as the common parser: bits 3 to 5 rate,
                            // bits 6 to 9 function, bits 0 to 2 point.
                            gear = twoBytesToShort(highByte, lowByte);
                            switch ((gear & 0x38) >> 3) {
                                case 0:
                                    rString = RateUnit.p.toString();
                                    break;// 0.000 000 000 001
                                case 1:
                                    rString = RateUnit.n.toString();
                                    break;// 0.000 000 001
                                case 2:
                                    rString = RateUnit.u.toString();
                                    break;// 0.000 001
                                case 3:
                                    rString = RateUnit.m.toString();
                                    break;// 0.001
                                case 4:
                                    rString = RateUnit.None.toString();
                                    break;// 1
                                case 5:
                                    rString = RateUnit.K.toString();
                                    break;// 1000
                                case 6:
                                    rString = RateUnit.M.toString();
                                    break;// 1000 000
                                case 7:
                                    rString = RateUnit.G.toString();
                                    break;// 1000 000 000 /1B
                                default:
                                    rString = "?";
                                    break;
                            }
                            String unit;
                            // Function and unit text here differ from the common parser: several
                            // cases use a resource string as the function and drop the rate prefix
                            // from the unit.
                            switch ((gear & 0x3c0) >> 6) {
                                case 0:
                                    FuncString = FuncUnit.DC.toString();
                                    unit = mContext.getString(R.string.unit_volt);
                                    unitString = rString + unit;
                                    break;
                                case 1:
                                    FuncString = FuncUnit.AC.toString();
                                    unit = mContext.getString(R.string.unit_volt);
                                    unitString = rString + unit;
                                    break;
                                case 2:
                                    FuncString = FuncUnit.DC.toString();
                                    unit = mContext.getString(R.string.unit_ampere);
                                    unitString = rString + unit;
                                    break;
                                case 3:
                                    FuncString = FuncUnit.AC.toString();
                                    unit = mContext.getString(R.string.unit_ampere);
                                    unitString = rString + unit;
                                    break;
                                // For resistance, the function text is the ohm resource string
                                // itself.
                                case 4:
                                    unit = mContext.getString(R.string.unit_ohm);
                                    FuncString = unit;
                                    unitString = rString + unit;
                                    break;
                                case 5:
                                    FuncString = FuncUnit.F.toString();
                                    unitString = rString + FuncString;
                                    break;
                                case 6:
                                    FuncString = FuncUnit.Hz.toString();
                                    unitString = rString + FuncString;
                                    break;
                                case 7:
                                    FuncString = mContext.getString(R.string.unit_percent);
                                    unitString = FuncString;
                                    break;
                                case 8:
                                    FuncString = mContext.getString(R.string.unit_centigrade);
                                    unitString = FuncString;
                                    break;
                                case 9:
                                    FuncString = mContext.getString(R.string.unit_fahrenheit);
                                    unitString = rString + FuncString;
                                    break;
                                case 10:
                                    FuncString = FuncUnit.Diode.toString();
                                    unitString = rString + FuncString;
                                    break;
                                case 11:
                                    FuncString = FuncUnit.Continuity.toString();
                                    unitString = FuncString;
                                    break;
                                case 12:
                                    FuncString = FuncUnit.HFEC.toString();
                                    unitString = FuncString;
                                    break;
                                case 13:
                                    FuncString = FuncUnit.ADP.toString();
                                    unitString = FuncString;
                                    break;
                                default:
                                    FuncString = unitString = "?";
                                    break;
                            }
                        } else {

                            // Value words use the top bit as the sign and the low 15 bits as the
                            // magnitude. Example: with point 3 in the latest gear, the word 0x04D2
                            // gives 1.234 and 0x84D2 gives -1.234.
                            short data1;
                            int polarity;
                            polarity = (highByte >> 7) != 0 ? 1 : 0;
                            data1 = twoBytesToShort(highByte, lowByte);
                            data1 &= 0x7fff;

                            String valueString;
                            double value = data1;

                            //小数点后的第几位
                            String pointFormat;
                            // Uses the point code of the latest gear word. Since gear is a field,
                            // that word may have arrived in an earlier chunk or transfer.
                            switch (gear & 0x07) {
                                case 0:
                                    pointFormat = "00000";
                                    break;
                                case 1: {
                                    value /= 10;
                                    pointFormat = "0000.0";
                                }
                                break;
                                case 2: {
                                    value /= 100;
                                    pointFormat = "000.00";
                                }
                                break;
                                case 3: {
                                    value /= 1000;
                                    pointFormat = "00.000";
                                }
                                break;
                                case 4: {
                                    value /=10000;
                                    pointFormat = "0.0000";
                                }
                                break;
                                case 6:pointFormat="UL"; break;
                                case 7:pointFormat="OL"; break;
                                default:pointFormat="?";

                            }

                            // UL and OL replace the text, while value keeps the signed raw
                            // magnitude.
                            boolean isErr = pointFormat.equals("UL") || pointFormat.equals("OL");

                            if (polarity != 0) {
                                value = -value;
                            }

                            if (isErr) valueString = pointFormat;
                            else valueString = String.valueOf(value);

                            // Flash records are not throttled by the timer; each value word
                            // becomes a record.
                            MultimeterReceivedData record = new MultimeterReceivedData();
                            ByteBuffer bf = ByteBuffer.allocate(FLASH_ONE_DATA_LENGTH);
                            bf.put(data, pos - FLASH_ONE_DATA_LENGTH, FLASH_ONE_DATA_LENGTH);
                            record.SourceData = bf.array();
                            record.SourceDataLength = FLASH_ONE_DATA_LENGTH;
                            // Index is the position in the offline model's list, and the record is
                            // also broadcast with the client's address.
                            record.Index = getFlashDataList().size();
                            // ModeString is not reassigned here, so every flash record carries its
                            // initial mode text.
                            record.Mode = ModeString;
                            record.Func = FuncString;
                            record.Unit = unitString;
                            record.ValueString = valueString;
                            record.Value = value;
                            MSG_INFO("In number,id:" + record.Index + ",Mode:" + record.Mode + ",Func:" + record.Func + ",Unit:" + record.Unit + ",Vs:" + record.ValueString + ",v:" + record.Value);
                            // Appended to the offline model's list, not mDataList, so
                            // saveReceivedData does not see flash records.
                            getFlashDataList().add(record);
                            sendDataBrocast(client, record);
                        }
                    }
                }
                {
                    // One progress broadcast per data word, with the value 2, equal to the bytes
                    // in a word.
                    Intent intent = new Intent("action_read_progress_value");
                    intent.putExtra("extra_read_progress_value", 2);
                    mContext.sendBroadcast(intent);
                }
            }
        }
        // An odd trailing byte is carried in the flash buffer.
        if (length > 0) {
            buffer = ByteBuffer.allocate(length);
            buffer.put(data, pos, length);
            mDataLeft_flash = buffer.array();
            mDataLeftLength_flash = length;
        } else {
            mDataLeft_flash = null;
            mDataLeftLength_flash = 0;
        }
    }

    /**
     * Frame sizes of the common and flash formats, used for loop steps, source copies and
     * carry-over.
     */
    private static final int COMMON_ONE_DATA_LENGTH = 6;/*COMMON类仪表固定数据长度*/
    private static final int FLASH_ONE_DATA_LENGTH = 2;/*FLASH类仪表固定数据长度*/
    /**
     * Partial flash word carried between calls, kept apart from mDataLeft.
     */
    private byte[] mDataLeft_flash;
    private int mDataLeftLength_flash = 0;
    /**
     * Four header bytes collected at the start of each flash transfer.
     */
    private byte[] LenArr = new byte[4];
    /**
     * Write position into LenArr: 4 means the header is complete, and 5 means it has already been
     * logged.
     */
    private int LenPt = 0;
    /**
     * Console dump switch for the common parser; this class only reads it.
     */
    private boolean onCommonPrint=false;

    /**
     * Asks the offline model to write the parsed flash records and returns its file; also called
     * when a flash transfer ends.
     */
    @SuppressWarnings("unused")
    public File saveFlashReceivedData() {
    	return offlineDataModel.saveFlashDatasAfterParsed(this);
    }

    /**
     * Returns the offline model's list, the one the flash parser appends to and takes indexes
     * from.
     */
    public List<MultimeterReceivedData> getFlashDataList() {
        return offlineDataModel.getFlashDataList();
    }
    /**
     * Drops the collected flash records first, then disconnects through the subclass.
     */
    public void abortReadingFlashData(){
    	offlineDataModel.clearDataList();
    	disconnect();
    }

    /**
     * Passes a file name to the offline model ahead of saving.
     */
    public void preSetFileName(String fileName){
    	offlineDataModel.preSetFileName(fileName);
    }
    /**
     * Built in the constructor with this client, so every flash method here delegates to it.
     */
    private OfflineDataModelVariant offlineDataModel;

    /**
     * Returns the file the offline model reports for saved flash data.
     */
    public File getFlashDataFileAsSaved(){
    	return offlineDataModel.getFlashDataFile();
    }

    /**
     * Flash marker state kept across calls: the marker count, whether a transfer is running, its
     * value before the current word, and whether the current word is a marker.
     */
    private int markCount = 0;
    private boolean lastGetting = false, onGetting = false, onMark = false;
    /**
     * Gear shared by successive flash words. The initial value is 0xF000 as a short, so until a
     * gear word arrives the rate, function and point fields are all 0.
     */
    private short gear=-4096;
    /**
     * Texts used for flash records until a gear word replaces the function and unit.
     */
    private String ModeString="FLM",FuncString="FLF",unitString="FLU";

    /**
     * Masks each byte with 0xFF so a negative low byte does not spill sign bits into the high
     * byte. Example: high 0x84 and low 0xD2 give 0x84D2, a negative short.
     */
    private short twoBytesToShort(byte high, byte low) {
        return (short) (
                (low & 0xFF) | ((high &0xFF)<< 8));
    }

    /**
     * Mode flags of the common status word; order is the status bit index. The parser relies on
     * declaration order running from bit 13 down to bit 0, so a new constant must keep that order.
     */
    public enum Status {
        VBAR(13), LPF1(12), LPF0(11), UL(10),
        PMAX(9), PMIN(8),
        RMR(7),
        OL(6), MAX(5), MIN(4), Bat(3),
        AUTO(2), REL(1), HOLD(0);

        private boolean on = false;
        private int order = -1;

        /**
         * Stores the bit index; the parser reads names and positions rather than this field.
         */
        Status(int order) {
            this.order = order;
        }
    }

}
