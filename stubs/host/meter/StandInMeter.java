// Stand-in for a Bluetooth LE multimeter (a device, not rebuilt here), on Robolectric's Bluetooth
// shadows: a named meter of a given series at an address, bonded or found by a scan. It answers
// the app's GATT calls (device information, battery, and the meter's data and command
// characteristics), sends the frames it is given as notifications, keeps what the app writes,
// records the readings it is given while recording, and sends them back as a flash dump. Used by
// the tests and the start, never by the app's code.
package meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bradario.Multimeter.ble.BluetoothLeClient;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class StandInMeter {
    private static final byte HEAD = (byte) 0xA5;
    private static final int MTU = 20;

    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic mModel = readable(BluetoothLeClient.CHAR_MODEL_NUMBER);
    private final BluetoothGattCharacteristic mBattery = readable(BluetoothLeClient.CHAR_BATTERY_LEVEL);
    private final BluetoothGattCharacteristic mData = notifying(BluetoothLeClient.CHAR_METER_DATA, 0);
    private final BluetoothGattCharacteristic mCommand = notifying(BluetoothLeClient.CHAR_METER_COMMAND,
            BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final List<BluetoothGattService> mServices = new ArrayList<BluetoothGattService>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;

    /** Every frame the app wrote to the meter, in order. */
    public final List<byte[]> written = new ArrayList<byte[]>();
    public boolean recording;
    public int recordInterval;
    public int recordCount;
    /** The meter's clock as the app set it: century, year, month, day, hour, minute, second. */
    public byte[] clock = {20, 26, 1, 1, 0, 0, 0};
    /** When the records started, in the clock's layout. */
    public byte[] recordStart = clock;
    private final ByteArrayOutputStream mRecords = new ByteArrayOutputStream();

    public StandInMeter(String address, String name, String model) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        mModel.setValue(model.getBytes(StandardCharsets.UTF_8));
        mBattery.setValue(new byte[] {80});
        BluetoothGattCharacteristic firmware = readable(BluetoothLeClient.CHAR_FIRMWARE);
        firmware.setValue("V1.0".getBytes(StandardCharsets.UTF_8));
        mServices.add(service(BluetoothLeClient.SERVICE_DEVICE_INFO, mModel, firmware));
        mServices.add(service(BluetoothLeClient.SERVICE_BATTERY, mBattery));
        mServices.add(service(BluetoothLeClient.SERVICE_METER, mData, mCommand));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothGattCharacteristic readable(UUID id) {
        return new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
    }

    private static BluetoothGattCharacteristic notifying(UUID id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                properties | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BluetoothLeClient.DESCRIPTOR_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static BluetoothGattService service(UUID id, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    /** Pairs the meter with the phone, so the picker lists it. */
    public StandInMeter bond() {
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        return this;
    }

    /** Answers a running scan. */
    public void advertise() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void accept(BluetoothGatt gatt) {
        mGatt = gatt;
        mApp = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        for (BluetoothGattService service : mServices) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).allowCharacteristicNotification(mData);
        shadowOf(gatt).allowCharacteristicNotification(mCommand);
        mHandler.post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    public boolean isConnected() {
        return mGatt != null && shadowOf(mGatt).isConnected();
    }

    /** Sends each frame as one notification of the data characteristic. */
    public void send(byte[]... frames) {
        for (byte[] frame : frames) {
            notifyApp(mData, frame);
        }
    }

    /** A reading in the common protocol: gear, status and value words, little-endian. */
    public static byte[] common(int gear, int status, int value) {
        return new byte[] {(byte) gear, (byte) (gear >> 8), (byte) status, (byte) (status >> 8), (byte) value, (byte) (value >> 8)};
    }

    /** The meter stores a gear word and the value words measured with it while recording. */
    public void measure(int gear, int... values) {
        word(mRecords, gear);
        for (int value : values) {
            word(mRecords, value);
        }
    }

    public void loseLink() {
        shadowOf(mGatt).notifyDisconnection(device.getAddress());
    }

    public void setBattery(int level) {
        mBattery.setValue(new byte[] {(byte) level});
    }

    private void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        if (!isConnected()) {
            return;
        }
        c.setValue(value);
        mApp.onCharacteristicChanged(mGatt, c);
    }

    private static void word(ByteArrayOutputStream out, int word) {
        out.write(word);
        out.write(word >> 8);
    }

    private void answer(byte[] frame) {
        written.add(frame);
        if (frame.length < 2 || frame[0] != HEAD) {
            return;
        }
        switch (frame[1]) {
            case 1:
                recording = true;
                recordInterval = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF) << 16 | (frame[5] & 0xFF) << 24;
                recordCount = (frame[6] & 0xFF) | (frame[7] & 0xFF) << 8;
                recordStart = clock;
                mRecords.reset();
                break;
            case 2:
                clock = Arrays.copyOfRange(frame, 2, 9);
                break;
            case 3:
            case 4:
                sendDump(frame[1] == 4);
                break;
            case 5:
                int size = mRecords.size();
                notifyApp(mCommand, new byte[] {HEAD, 5, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)});
                break;
            case 6:
                recording = false;
                break;
            case 7:
                shadowOf(device).setName(new String(frame, 2, frame.length - 2, StandardCharsets.UTF_8));
                break;
        }
    }

    private void sendDump(boolean withDate) {
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            word(dump, 0xFFFF);
        }
        if (withDate) {
            dump.write(recordStart, 0, recordStart.length);
            dump.write(0);
            word(dump, recordInterval);
            word(dump, recordInterval >> 16);
        }
        int size = mRecords.size();
        word(dump, size);
        word(dump, size >> 16);
        dump.write(mRecords.toByteArray(), 0, size);
        for (int i = 0; i < 10; i++) {
            word(dump, 0xFFFF);
        }
        sendChunks(dump.toByteArray(), 0);
    }

    /** One notification at a time, as the link paces them. */
    private void sendChunks(byte[] bytes, int from) {
        if (from < bytes.length) {
            notifyApp(mData, Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + MTU)));
            mHandler.post(() -> sendChunks(bytes, from + MTU));
        }
    }

    /** The link as the meter sees it: everything goes on to the app, and the meter answers writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            mApp.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            mApp.onCharacteristicWrite(gatt, c, status);
            byte[] frame = c.getValue().clone();
            mHandler.post(() -> answer(frame));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mApp.onDescriptorWrite(gatt, descriptor, status);
            if (descriptor.getCharacteristic() == mCommand && recording) {
                mHandler.post(() -> notifyApp(mCommand, new byte[] {HEAD, 8}));
            }
        }
    }
}
