/*
 * Runs each meter link as a chain of GATT steps, each started from the callback of the one before:
 * connect, discover services, read the model number, enable data notifications, then command
 * notifications, then read the firmware. Each state change is broadcast with the meter's address
 * and a reason, so screens can follow several meters. mState, which both the public calls and the
 * callbacks read and set, decides how a drop is reported and whether writes go through. mSeries is
 * fixed once per link by the model read and steers the parsing of every data notification after
 * that.
 */
package com.bradario.Multimeter.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.bradario.Multimeter.MultimeterClient;
import com.bradario.Multimeter.ble.command.HexCmds;
import com.bradario.Multimeter.control.SPool;
import com.bradario.Multimeter.tools.EndianUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bluetooth LE meter connection. After service discovery it reads the meter's model number to
 * learn its series, enables notifications of the meter's data and command characteristics, and
 * hands each data notification to the frame parser of the series, or to the flash parser while a
 * record dump is read. Commands are written to the command characteristic, which also carries the
 * meter's answers.
 */
public class BluetoothLeClient extends MultimeterClient {

    public interface Callback {
        void onSetSeries();
    }

    /**
     * Standard Bluetooth SIG services and characteristics are built from their 16-bit numbers
     * through uuid16; the meter's own three share one 128-bit base.
     */
    public static final UUID SERVICE_DEVICE_INFO = uuid16(0x180A);
    public static final UUID CHAR_MODEL_NUMBER = uuid16(0x2A24);
    public static final UUID CHAR_FIRMWARE = uuid16(0x2A26);
    public static final UUID SERVICE_BATTERY = uuid16(0x180F);
    public static final UUID CHAR_BATTERY_LEVEL = uuid16(0x2A19);
    public static final UUID DESCRIPTOR_CONFIG = uuid16(0x2902);
    public static final UUID SERVICE_METER = UUID.fromString("5c6a0001-1f3e-4b8e-9d5a-3e8f0c1b2a47");
    public static final UUID CHAR_METER_DATA = UUID.fromString("5c6a0002-1f3e-4b8e-9d5a-3e8f0c1b2a47");
    public static final UUID CHAR_METER_COMMAND = UUID.fromString("5c6a0003-1f3e-4b8e-9d5a-3e8f0c1b2a47");

    private BluetoothGatt mGatt;
    private BleSeries mSeries = BleSeries.UNKNOWN;
    private Callback mCallback;

    /**
     * Expands a 16-bit number into the Bluetooth base UUID, e.g. 0x2A24 gives
     * "00002a24-0000-1000-8000-00805f9b34fb"; %04x pads to four lowercase hex digits.
     */
    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    public BluetoothLeClient(Context context, String address) {
        super(context, address);
        TAG = "BluetoothLeClient";
    }

    public BleSeries getBleSeries() {
        return mSeries;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean connect() {
        // CONNECTING is set before connectGatt so that a drop reported during the attempt is
        // classed as REASON_CONNECT_FAIL in onConnectionStateChange, not as a lost connection.
        setConnectionState(STATE_CONNECTING, 0);
        mGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress).connectGatt(mContext, false, mGattCallback);
        // Without a GATT object no callback will follow, so the failure has to be broadcast here.
        if (mGatt == null) {
            setConnectionState(STATE_DISCONNECTED, REASON_CONNECT_FAIL);
            return false;
        }
        return true;
    }

    /**
     * The state is set before the link is dropped, so the link's own callback does not report a
     * lost connection.
     */
    @Override
    public boolean disconnect() {
        // A second call sends no broadcast and touches no link.
        if (mState == STATE_DISCONNECTED) {
            return false;
        }
        setConnectionState(STATE_DISCONNECTED, 0);
        if (mGatt != null) {
            mGatt.disconnect();
        }
        return true;
    }

    @Override
    protected void close() {
        // Nulling mGatt makes cwrite and sendCommand find no characteristic afterwards, since
        // characteristic() accepts a null gatt.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    @Override
    public boolean cwrite(byte[] out) {
        // The lookup runs before the state test and tolerates a null mGatt, so a closed client
        // fails here with false, not with an exception.
        BluetoothGattCharacteristic command = characteristic(mGatt, SERVICE_METER, CHAR_METER_COMMAND);
        if (mState != STATE_CONNECTED || command == null) {
            MSG_ERROR("cwrite, not connected");
            return false;
        }
        command.setValue(out);
        // The result only says whether Android queued the write; Android refuses it while another
        // GATT operation is still pending.
        return mGatt.writeCharacteristic(command);
    }

    @Override
    public void sendCommand(int command, byte[] info) {
        switch (command) {
            // The level comes back in onCharacteristicRead and is broadcast there; info is not
            // used for this command.
            case READ_DEVICEINFO:
                BluetoothGattCharacteristic battery = characteristic(mGatt, SERVICE_BATTERY, CHAR_BATTERY_LEVEL);
                if (battery != null) {
                    mGatt.readCharacteristic(battery);
                }
                break;
            case WRITE_READFLASH:
                // The transmit state is set before the write so that the first dump notifications
                // already go to the flash parser in onCharacteristicChanged.
                setTransmitState(STATE_TRANSMIT_FLASH);
                cwrite(info);
                break;
            default:
                cwrite(info);
                break;
        }
    }

    /**
     * Reason 0 marks a change this client made itself, as connect and disconnect do.
     */
    private void setConnectionState(int state, int reason) {
        setState(state);
        Intent i = new Intent(SPool.ACTION_CLIENT_STATE_CHANGED);
        i.putExtra(SPool.EXTRA_CLIENT, mAddress);
        i.putExtra(SPool.EXTRA_STATE, state);
        i.putExtra(SPool.EXTRA_REASON, reason);
        mContext.sendBroadcast(i);
    }

    /**
     * DISCONNECTED is set first, so a disconnect callback for this link fails the state test in
     * onConnectionStateChange and is not reported a second time.
     */
    private void reject(BluetoothGatt gatt, int reason) {
        setConnectionState(STATE_DISCONNECTED, reason);
        gatt.disconnect();
        gatt.close();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID id) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(id);
    }

    /**
     * Notifications need both the local switch and a write of the configuration descriptor; that
     * write ends in onDescriptorWrite, which starts the next step of setup.
     */
    private void enableNotification(BluetoothGatt gatt, UUID id) {
        BluetoothGattCharacteristic c = characteristic(gatt, SERVICE_METER, id);
        BluetoothGattDescriptor config = c == null ? null : c.getDescriptor(DESCRIPTOR_CONFIG);
        if (config == null || !gatt.setCharacteristicNotification(c, true)) {
            reject(gatt, REASON_SERIES_UNAUTHORIZE);
            return;
        }
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(config);
    }

    /**
     * Answers of the meter on the command characteristic.
     */
    private void handleAnswer(byte[] answer) {
        // Short answers or answers without the head byte are dropped; any other code is ignored.
        if (answer.length < 2 || answer[0] != HexCmds.HEAD) {
            return;
        }
        // The length test guards the four-byte read at offset 2, e.g. A5 05 10 27 00 00 broadcasts
        // 10000 as the progress maximum.
        if (answer[1] == HexCmds.READ_LEN && answer.length >= 6) {
            mContext.sendBroadcast(new Intent(SPool.ACTION_READ_PROGRESS_MAX)
                    .putExtra(SPool.EXTRA_READ_PROGRESS_MAX, EndianUtil.nextIntL(answer, 2)));
        } else if (answer[1] == HexCmds.IN_RECORD) {
            mContext.sendBroadcast(new Intent(SPool.ACTION_NOTIFY_IN_FLASH_RECORD).putExtra(SPool.EXTRA_CLIENT, mAddress));
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            MSG_INFO("onConnectionStateChange, status: " + status + ", newState: " + newState);
            // Discovery only starts once the link is up and the status is success.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                setConnectionState(STATE_CONNECTED, REASON_CONNECT_SUCCESS);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mState != STATE_DISCONNECTED) {
                setConnectionState(STATE_DISCONNECTED,
                        mState == STATE_CONNECTING ? REASON_CONNECT_FAIL : REASON_CONNECTION_LOST);
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The model number gates the whole link: without the device-info service, the
            // characteristic or a started read, the meter is rejected before any meter
            // notification is enabled.
            BluetoothGattCharacteristic model = characteristic(gatt, SERVICE_DEVICE_INFO, CHAR_MODEL_NUMBER);
            if (status != BluetoothGatt.GATT_SUCCESS || model == null || !gatt.readCharacteristic(model)) {
                reject(gatt, REASON_SERIES_UNAUTHORIZE);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            // Failed or empty reads broadcast nothing.
            if (status != BluetoothGatt.GATT_SUCCESS || value == null) {
                return;
            }
            if (CHAR_MODEL_NUMBER.equals(c.getUuid())) {
                // e.g. "B35T" gives B35T, which uses the common frame; any model not listed gives
                // UNKNOWN and is rejected.
                mSeries = BleSeries.fromModel(new String(value, StandardCharsets.UTF_8));
                MSG_INFO("series: " + mSeries);
                if (mSeries == BleSeries.UNKNOWN) {
                    reject(gatt, REASON_SERIES_UNAUTHORIZE);
                } else {
                    // Only data notifications start here; command notifications wait for this
                    // descriptor write to finish, since Android allows one GATT operation at a
                    // time.
                    enableNotification(gatt, CHAR_METER_DATA);
                }
            } else if (CHAR_FIRMWARE.equals(c.getUuid())) {
                mContext.sendBroadcast(new Intent(SPool.ACTION_VIEW_FIRMWARE_UPDATE)
                        .putExtra(SPool.EXTRA_CLIENT, new String(value, StandardCharsets.UTF_8).trim()));
            } else if (CHAR_BATTERY_LEVEL.equals(c.getUuid())) {
                // Masking keeps the level unsigned, e.g. byte 0xFF is 255, not -1.
                mContext.sendBroadcast(new Intent(SPool.ACTION_BATTARY_UPDATE).putExtra(SPool.EXTRA_BATTARY_VALUE, value[0] & 0xFF));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The data descriptor's write leads on to the command one; the command descriptor's
            // write ends setup.
            if (CHAR_METER_DATA.equals(descriptor.getCharacteristic().getUuid())) {
                enableNotification(gatt, CHAR_METER_COMMAND);
                return;
            }
            // By now mSeries is final and both notifications are on, so listeners can query the
            // series and send commands.
            if (mCallback != null) {
                mCallback.onSetSeries();
            }
            BluetoothGattCharacteristic firmware = characteristic(gatt, SERVICE_DEVICE_INFO, CHAR_FIRMWARE);
            if (firmware != null) {
                gatt.readCharacteristic(firmware);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (CHAR_METER_COMMAND.equals(c.getUuid())) {
                handleAnswer(value);
            } else if (isOnFlashTransmit()) {
                handleReceivedData_flash2(BluetoothLeClient.this, value, value.length);
            } else if (mSeries.mFrame == BleSeries.Frame.B35) {
                handleReceivedData_B35(BluetoothLeClient.this, value, value.length);
            } else if (mSeries.mFrame == BleSeries.Frame.B33) {
                handleReceivedData_B33(BluetoothLeClient.this, value, value.length);
            } else {
                handleReceivedData_common(BluetoothLeClient.this, value, value.length);
            }
        }
    };
}
