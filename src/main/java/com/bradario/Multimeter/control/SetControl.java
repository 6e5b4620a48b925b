/*
 * Supplies the settings screens with summary text and stored values. It formats recording periods
 * and sampling intervals as readable strings and maps decimal-symbol and unit-style choices to
 * localized labels. It reads the record period, sampling interval and record switch from the
 * preference file "preference_persist". Each read has a fixed default, used when the key is unset
 * or the read throws. It also saves received data for every client in the main activity's shared
 * list. Finally, it shows a prompt that either disconnects one client or sends it the stop-record
 * command.
 */
package com.bradario.Multimeter.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterActivity;
import com.bradario.Multimeter.MultimeterClient;
import com.bradario.Multimeter.ble.command.HexCmds;

import java.util.List;

public class SetControl {

    /**
     * Splits whole minutes into hours and a remainder: 135 gives "2 H : 15 M". Negative input
     * yields negative parts, because Java integer division truncates toward zero (-75 gives -1 and
     * -15).
     */
    public static String getPeriodSummary(int min) {
        int hours = min / 60;
        int minutes = min % 60;
        return hours + " H : " + minutes + " M";
    }

    /**
     * Input is in milliseconds, and anything under one second shows the default label. Example:
     * 125000 becomes 125 seconds, shown as "2 M : 5 S".
     */
    public static String getSampSummary(Context context, int send_intervals) {
        if (send_intervals < 1000) {
            return context.getResources().getString(R.string.setting_samplingdefault);
        }
        int minutes = send_intervals / 1000 / 60;
        int seconds = send_intervals / 1000 % 60;
        return minutes + " M : " + seconds + " S";
    }

    /**
     * Only 0 selects the point label; every other value, including unknown ones, shows the comma
     * label.
     */
    public static String getDecimalSymbolSummary(Context context, int style) {
        if (style == 0) {
            return context.getResources().getString(R.string.setting_decimal_symbol_point_text);
        }

        return context.getResources().getString(R.string.setting_decimal_symbol_comma_text);
    }

    /**
     * Only 0 selects the standard unit symbol; any other value shows the abbreviated label.
     */
    public static String getUnitUseSummary(Context context, int style) {
        if (style == 0) {
            return context.getResources().getString(R.string.setting_unit_symbol_standard_text);
        }

        return context.getResources().getString(R.string.setting_unit_symbol_abbr_text);
    }

    /**
     * Period in minutes from "record_number", 10 when unset or when the read throws.
     */
    public static int loadPeriodAsMinute(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_BASE, Context.MODE_PRIVATE);
            return sp.getInt("record_number", 10);

        } catch (Exception e) {

        }
        return 10;

    }

    /**
     * Same file name that ChartControl reads its limits and fill mode from.
     */
    public static final String PREFERENCE_BASE = "preference_persist";

    public static final int DefaultInterval = 0;

    /**
     * Sampling interval from "sampling_interval", 500 when unset or when the read throws.
     */
    public static int getInterval(Context context) {

        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_BASE, Context.MODE_PRIVATE);
            return sp.getInt("sampling_interval", 500);

        } catch (Exception e) {

        }
        return 500;

    }

    /**
     * Record switch from "record_on", false by default or on error.
     */
    public static boolean isOnPeriod(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_BASE, Context.MODE_PRIVATE);
            return sp.getBoolean("record_on", false);

        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Asks each client to save its received data. Then, if a context is given, it shows a toast
     * naming the external storage root. A null client list saves nothing and shows no toast, but
     * an empty list still shows the toast.
     */
    public static void saveData(Context context) {

        List<MultimeterClient> clients = MultimeterActivity.getClients();

        if (clients != null) {
            for (int i = 0; i < clients.size(); i++) {
                MultimeterClient ic = clients.get(i);
                ic.saveReceivedData();
            }

            if (context != null) {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.lable_toast_save_at) + Environment.getExternalStorageDirectory(),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows the prompt only for the client whose address matches; otherwise nothing happens.
     * setCancelable(false) means back or an outside touch cannot dismiss it, so one of the two
     * buttons must be chosen.
     */
    public static void displayInterdictDialog(Context con, final MultimeterClient mClient, String address) {
        if (mClient != null && mClient.getAddress().equals(address)) {

            new AlertDialog.Builder(con).setMessage(con.getString(R.string.dialog_msg_is_go_on_record))
                    .setPositiveButton(con.getString(R.string.dialog_btn_keep_record), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The keep-recording choice only disconnects; no stop command is sent
                            // to the client.
                            mClient.disconnect();
                        }
                    })
                    .setNegativeButton(con.getString(R.string.dialog_btn_stop_record), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Stop record" sends the stop command and stays connected.
                            byte[] data = new HexCmds().getStopRecordCmd();
                            if (mClient != null) {
                                mClient.sendCommand(MultimeterClient.WRITE_STOP_RECORD, data);
                            }
                        }
                    }).setCancelable(false).create().show();

        }

    }

}
