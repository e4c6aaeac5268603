/*
 * Reacts to Bluetooth broadcasts from the system. Every received intent first shows a generic
 * toast, and then its action decides what follows. Adapter state changes only add a toast for on
 * and off. Link connect and disconnect events also write the "rssi_w_all" preference, "0" on
 * connect and "1" on disconnect, so anything reading that key sees the latest link event.
 */
package com.example.administrator.babyfirst.db.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;

public class BluetoothBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read for every action, but only the two ACL branches use the device.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        ToastUtils.showToast(context,"监听蓝牙变化");
        switch (action){
            case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙状态改变
                // A missing extra falls back to 0, which matches neither STATE_ON nor STATE_OFF,
                // so it ends in the silent default branch.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON://蓝牙开启
                        ToastUtils.showToast(context,"蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭
                        ToastUtils.showToast(context,"蓝牙关闭");
                        break;
                    default:
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:

                // Stored as a string, not a number; "0" marks a freshly made link.
                SharedPreferencesUtils.setParam(context,"rssi_w_all","0");
                ToastUtils.showToast(context,"蓝牙设备:"+device.getName()+"已链接");

                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // "1" overwrites the value written on connect, so the key always holds the last
                // link event seen.
                SharedPreferencesUtils.setParam(context,"rssi_w_all","1");
                ToastUtils.showToast(context,"蓝牙设备:"+device.getName()+"断开链接");

                break;

            default:

                break;
        }

    }
}
