// Stand-in for the BLE library (cn.com.heaton.blelibrary), not served here.
package cn.com.heaton.blelibrary.ble;

/**
 * A scanned BLE device; the app only names the type.
 */
public class BleDevice {
}
