package com.example.administrator.babyfirst.bleservice;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of the connected device, in the order they were added, each once.
 */
public class ServicesListUtil {
    private final List<BluetoothGattService> mServices = new ArrayList<>();

    public ServicesListUtil(Context context) {
    }

    public void addService(BluetoothGattService service) {
        if (!mServices.contains(service)) {
            mServices.add(service);
        }
    }

    public BluetoothGattService getService(int position) {
        return mServices.get(position);
    }
}
