/*
 * Defines the events that BleWrapper sends back to the screen that owns it. Each event carries the
 * BluetoothGatt and the device it concerns, together with the service and characteristic involved
 * where relevant.
 */
package com.example.administrator.babyfirst.bleservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BleWrapper reports to its screen. Called on the Bluetooth stack's threads, except
 * uiCharacteristicForService, which runs on the caller of getCharacteristicsForService.
 */
public interface BleWrapperUiCallbacks {

    void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

    void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * RSSI polling has already been stopped when this arrives.
     */
    void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * The same list is what getCachedServices returns afterwards.
     */
    void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

    void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, List<BluetoothGattCharacteristic> chars);

    void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    /**
     * intValue is the little-endian signed reading of rawValue, or 0 when rawValue is empty or
     * longer than 4 bytes. strValue is rawValue decoded as text. timestamp is local time with
     * milliseconds.
     */
    void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp);

    /**
     * For a notification, this comes just before uiNewValueForCharacteristic for the same change.
     */
    void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    /**
     * The description names the characteristic's UUID.
     */
    void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

    /**
     * The description includes the UUID and the GATT status code.
     */
    void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

    /**
     * rssi is in dBm and is sent only for successful reads, once per polling interval.
     */
    void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
