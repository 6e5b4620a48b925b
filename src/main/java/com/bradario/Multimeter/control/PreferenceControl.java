/*
 * Keeps user-chosen device names in the private preference file "MachineList", keyed by Bluetooth
 * address. persistDeviceName writes a name under a client's address. The lookup methods return
 * that stored name, or else fall back to the device's advertised name. A localized unknown-device
 * string is used when no usable name exists.
 */
package com.bradario.Multimeter.control;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterClient;

public class PreferenceControl {

    /**
     * commit writes synchronously and overwrites any earlier name saved for the same address.
     */
    public static void persistDeviceName(Context context, MultimeterClient mClient, String deviceName) {
        String key = mClient.getAddress();
        SharedPreferences.Editor editor = context.getSharedPreferences(MachineList, Context.MODE_PRIVATE).edit();
        editor.putString(key, deviceName);
        editor.commit();
    }

    public static String getOriginalDeviceName(Context context, BluetoothDevice device) {
        String unknown_name = context.getResources().getString(R.string.unknown_device);
        String deviceName = unknown_name;

        if (device != null && device.getName() != null && device.getName().length() > 0) {
            deviceName = device.getName();
        }
        return deviceName;
    }

    /**
     * The fallback is worked out first and a stored name then overrides it. Example: a device
     * advertises one name, but the user saved another under its address, so the saved name is
     * returned. An empty advertised name counts as no name.
     */
    public static String getDeviceName(Context context, BluetoothDevice device) {
        final String MachineList = PreferenceControl.MachineList;
        String unknown_name = context.getResources().getString(R.string.unknown_device);
        String deviceName = unknown_name;

        if (device != null && device.getName() != null && device.getName().length() > 0) {
            deviceName = device.getName();
        }
        // With no device there is no address to look up, so the unknown name is returned.
        if (device == null) {
            return deviceName;
        }
        String key = device.getAddress();
        return context.getSharedPreferences(MachineList, Context.MODE_PRIVATE).getString(key, deviceName);
    }

    @Deprecated
    public static String getDeviceName2(Context context, BluetoothDevice device, MultimeterClient mClient) {
        // With no device, the fallback is the client's address. The key always comes from the
        // client, so mClient must not be null.
        String name = device != null ? device.getName() : mClient.getAddress();
        String key = mClient.getAddress();
        return context.getSharedPreferences(MachineList, Context.MODE_PRIVATE).getString(key, name);
    }

    /**
     * Preference file name shared by the writer and all the lookups.
     */
    public static final String MachineList = "MachineList";

}
