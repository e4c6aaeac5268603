// Stand-in for the BLE library (cn.com.heaton.blelibrary), not served here.
package cn.com.heaton.blelibrary.spp;

/**
 * Only the log tag the app uses.
 */
public class BtManager {

    public static final String TAG = "BtManager";
}
