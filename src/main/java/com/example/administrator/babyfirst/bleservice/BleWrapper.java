/*
 * Wraps a single Bluetooth LE GATT client and reports each outcome through BleWrapperUiCallbacks.
 * Call initialize first, then connect. The GATT callback object drives the rest of the flow. A
 * connection triggers service discovery and a repeating RSSI read on the main looper. A successful
 * characteristic read delivers the value and then subscribes to its notifications. Requests such
 * as reads and writes return at once, and their results come back later through the same callback
 * object.
 */
package com.example.administrator.babyfirst.bleservice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One GATT connection to a device. Every GATT event goes to the screen's callbacks on the thread
 * the Bluetooth stack delivers it on.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleWrapper {
    /**
     * Milliseconds between RSSI reads; the first read also waits one full interval after the
     * connection is made.
     */
    private static final long RSSI_UPDATE_TIME_INTERVAL = 1000;

    private final Activity mParent;
    private final BleWrapperUiCallbacks mUiCallback;
    /**
     * The RSSI timer runs on the main thread, while the connection callbacks that switch it on and
     * off come on the Bluetooth stack's thread. That is why mTimerEnabled is volatile.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mTimerEnabled = false;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;
    private String mDeviceAddress;
    /**
     * Starts as an empty list, so getCachedServices returns an empty list rather than null before
     * discovery. A successful discovery replaces the whole list.
     */
    private volatile List<BluetoothGattService> mBluetoothGattServices = new ArrayList<>();

    public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
        mParent = parent;
        mUiCallback = callback;
    }

    /**
     * False when the phone has no Bluetooth.
     */
    public boolean initialize() {
        // Each lookup runs only while its field is still null, so calling initialize again is
        // cheap and keeps the existing adapter.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Connects, or reconnects the existing connection when the address is the same.
     */
    public boolean connect(String deviceAddress) {
        // Fails until initialize has found an adapter.
        if (mBluetoothAdapter == null || deviceAddress == null) {
            return false;
        }
        // For the same address, the existing BluetoothGatt is asked to reconnect instead of
        // opening a second client object.
        if (mBluetoothGatt != null && deviceAddress.equals(mDeviceAddress)) {
            return mBluetoothGatt.connect();
        }
        mDeviceAddress = deviceAddress;
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        // autoConnect is false, so this is a direct connection attempt. Its outcome arrives in
        // onConnectionStateChange on mBleCallback.
        mBluetoothGatt = mBluetoothDevice.connectGatt(mParent, false, mBleCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Stops the RSSI timer first, so no read is posted against a link that is going down. The
     * BluetoothGatt object is kept, so a later connect to the same address reuses it.
     */
    public void diconnect() {
        stopMonitoringRssiValue();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public List<BluetoothGattService> getCachedServices() {
        return mBluetoothGattServices;
    }

    /**
     * Unlike the other requests, this reports straight back through the callback on the caller's
     * own thread, without any Bluetooth round trip.
     */
    public void getCharacteristicsForService(BluetoothGattService service) {
        if (service == null) {
            return;
        }
        mUiCallback.uiCharacteristicForService(mBluetoothGatt, mBluetoothDevice, service, service.getCharacteristics());
    }

    /**
     * The value arrives in uiNewValueForCharacteristic.
     */
    public void requestCharacteristicValue(BluetoothGattCharacteristic ch) {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(ch);
    }

    /**
     * The outcome arrives in uiSuccessfulWrite or uiFailedWrite.
     */
    public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
        if (mBluetoothGatt == null || ch == null) {
            return;
        }
        // The bytes are stored on the characteristic object itself, and writeCharacteristic sends
        // whatever value that object holds.
        ch.setValue(dataToWrite);
        mBluetoothGatt.writeCharacteristic(ch);
    }

    public void stopMonitoringRssiValue() {
        mTimerEnabled = false;
        mTimerHandler.removeCallbacks(mRssiReader);
    }

    /**
     * Removing any pending run before posting keeps a repeated connect from starting a second
     * chain of reads.
     */
    private void startMonitoringRssiValue() {
        mTimerEnabled = true;
        mTimerHandler.removeCallbacks(mRssiReader);
        mTimerHandler.postDelayed(mRssiReader, RSSI_UPDATE_TIME_INTERVAL);
    }

    private final Runnable mRssiReader = new Runnable() {
        @Override
        public void run() {
            // This check ends the chain when stopMonitoringRssiValue has already run, or when no
            // client exists.
            if (!mTimerEnabled || mBluetoothGatt == null) {
                return;
            }
            mBluetoothGatt.readRemoteRssi();
            // The runnable re-posts itself, so reads continue once per interval. Each result
            // arrives in onReadRemoteRssi.
            mTimerHandler.postDelayed(this, RSSI_UPDATE_TIME_INTERVAL);
        }
    };

    /**
     * A value received from a read or a notification: as text, as a little-endian signed integer
     * of its length (1 to 4 bytes, otherwise 0), raw and with the time it came.
     */
    private void deliverValue(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        byte[] rawValue = ch.getValue();
        // The text form decodes the bytes with the platform's default charset.
        String strValue = new String(rawValue);
        int intValue = 0;
        if (rawValue.length >= 1 && rawValue.length <= 4) {
            // The bytes are assembled from the last one to the first, which makes byte 0 the least
            // significant. For example, {0x34, 0x12} gives 0x1234, which is 4660.
            for (int i = rawValue.length - 1; i >= 0; i--) {
                intValue = (intValue << 8) | (rawValue[i] & 0xff);
            }
            // This sign-extends from the top bit of the value's own length. For {0xFE}, shift is
            // 24, so 0xFE becomes 0xFE000000, and the arithmetic shift right gives -2. An empty
            // value or one longer than 4 bytes leaves 0.
            int shift = 32 - 8 * rawValue.length;
            intValue = (intValue << shift) >> shift;
        }
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        mUiCallback.uiNewValueForCharacteristic(gatt, mBluetoothDevice, ch.getService(), ch, strValue, intValue, rawValue, timestamp);
    }

    /**
     * Once a value has been read, its changes are asked for as notifications.
     */
    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // Characteristics that cannot notify are skipped.
        if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return;
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(BleDefinedUUIDs.Descriptor.CHAR_CLIENT_CONFIG);
        // setCharacteristicNotification only enables local delivery. Writing the client-config
        // descriptor is what asks the peripheral to send changes. Both steps are needed, and the
        // write happens only if the local step succeeds.
        if (descriptor == null || !gatt.setCharacteristicNotification(ch, true)) {
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states, such as connecting or disconnecting, are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mUiCallback.uiDeviceConnected(gatt, mBluetoothDevice);
                // The list of services arrives in onServicesDiscovered.
                gatt.discoverServices();
                startMonitoringRssiValue();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stopMonitoringRssiValue();
                mUiCallback.uiDeviceDisconnected(gatt, mBluetoothDevice);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, the previously cached list stays in place and the screen hears
            // nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGattServices = gatt.getServices();
                mUiCallback.uiAvailableServices(gatt, mBluetoothDevice, mBluetoothGattServices);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                deliverValue(gatt, characteristic);
                // Notifications are therefore enabled only for characteristics the screen has read
                // at least once, and each successful read writes the descriptor again.
                enableNotification(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The screen first learns that a notification came, and then gets the decoded value.
            mUiCallback.uiGotNotification(gatt, mBluetoothDevice, characteristic.getService(), characteristic);
            deliverValue(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mUiCallback.uiSuccessfulWrite(gatt, mBluetoothDevice, characteristic.getService(), characteristic,
                        "Writing to " + characteristic.getUuid() + " succeeded");
            } else {
                mUiCallback.uiFailedWrite(gatt, mBluetoothDevice, characteristic.getService(), characteristic,
                        "Writing to " + characteristic.getUuid() + " failed with status " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // A failed RSSI read is not reported; the next timer tick simply tries again.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mUiCallback.uiNewRssiAvailable(gatt, mBluetoothDevice, rssi);
            }
        }
    };
}
