/*
 * Serves the chart screen. It finds a connected meter client by address in the list held by the
 * main activity, and tells device addresses apart from saved ".csv" recordings. It also opens the
 * settings screen and the exit prompt, and styles the tab strip. It reads chart limits and fill
 * mode from the private preference file "preference_persist". Each of those readers returns a
 * fixed default both when the key is unset and when the read throws, so callers always get a
 * usable value.
 */
package com.bradario.Multimeter.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterActivity;
import com.bradario.Multimeter.MultimeterChartActivity;
import com.bradario.Multimeter.MultimeterClient;
import com.bradario.Multimeter.MultimeterSettingActivity;
import com.bradario.Multimeter.tools.ProcessTool;

import java.util.List;

public class ChartControl {

    /**
     * Chart activity given at construction; the two limit readers use it as their Context.
     */
    MultimeterChartActivity chartAct;

    public ChartControl(MultimeterChartActivity act) {
        this.chartAct = act;
    }

    /**
     * Linear search over the shared client list using exact, case-sensitive String.equals on the
     * address. It returns null for a null address, a missing list or no match, so callers must
     * check the result. If two clients share an address, the first one in list order wins.
     */
    public MultimeterClient getClient(final String address) {
        if (address == null) {
            return null;
        }
        List<MultimeterClient> clients = MultimeterActivity.getClients();
        if (clients == null) {
            return null;
        }
        for (int i = 0; i < clients.size(); i++) {
            MultimeterClient ic = clients.get(i);
            if (ic.getAddress().equals(address)) {
                return ic;
            }
        }
        return null;
    }

    // Saved recordings end in ".csv"; anything else is taken as a device address.
    public boolean isClientAddress(String address) {
        if (address == null) {
            return false;
        }
        return !address.endsWith(".csv");
    }

    /**
     * Only launches the settings activity through the given context; nothing comes back to this
     * class.
     */
    public void openSettingDialog(Context context) {
        Intent intent = new Intent(context, MultimeterSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * OK ends the whole process through ProcessTool rather than just finishing this activity;
     * Cancel does nothing beyond the default dismiss.
     */
    public void exitDialog(final Context mContext) {
        new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.dialog_message_exit))
                .setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProcessTool.killProcess(mContext);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Styles at most as many tabs as COLOR_MATRIX has colours: tab i gets colour i and a centred
     * title of 12 scaled pixels. The current tab gets the gauge drawable and the rest are
     * transparent. With a single tab, count != 1 fails, so it is never highlighted. Example: with
     * 3 tabs and 2 colours, only tabs 0 and 1 are touched.
     */
    public void updateTab(Context context, TabHost tabHost, String fileName) {
        final int[] mColorMatrix = MultimeterChartActivity.COLOR_MATRIX;

        int count = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < count && i < mColorMatrix.length; i++) {
            View v = tabHost.getTabWidget().getChildAt(i);
            // Expects every tab indicator to contain a TextView with the platform title id, since
            // the result is cast and used without a check.
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(12f);
            tv.setTextColor(mColorMatrix[i]);
            tv.setGravity(Gravity.CENTER);
            if (tabHost.getCurrentTab() == i && count != 1) {
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guage));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Upper chart bound, 22000 when "hi_limit" is unset or the read throws; getLowLimit mirrors
     * this with "low_limit" and -22000.
     */
    public int getHiLimit() {
        try {
            SharedPreferences sp = chartAct.getSharedPreferences("preference_persist", Context.MODE_PRIVATE);
            return sp.getInt("hi_limit", 22000);

        } catch (Exception e) {

        }
        return 22000;
    }

    public int getLowLimit() {
        try {
            SharedPreferences sp = chartAct.getSharedPreferences("preference_persist", Context.MODE_PRIVATE);
            return sp.getInt("low_limit", -22000);

        } catch (Exception e) {

        }
        return -22000;
    }

    /**
     * Reads through the activity passed in, not the stored one; false when "fill_mode" is unset or
     * on error.
     */
    public boolean getFillMode(final MultimeterChartActivity act) {

        try {
            SharedPreferences sp = act.getSharedPreferences("preference_persist", Context.MODE_PRIVATE);
            return sp.getBoolean("fill_mode", false);

        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Fixed record count; no preference or argument changes it.
     */
    public int getRecNum() {

        return 500000;
    }
}
