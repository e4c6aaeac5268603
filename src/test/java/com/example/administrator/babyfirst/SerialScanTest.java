/*
 * Checks that the scan button opens the scanner, that cancelling leaves the typed serial as it
 * was, and that a code shown to the camera replaces it.
 */
package com.example.administrator.babyfirst;

import com.example.administrator.babyfirst.activity.UserRegisterNewActivity;

import org.junit.Test;

public class SerialScanTest extends OnPhone {

    @Test
    public void scanButtonOpensTheScannerAndTheSeenCodeFillsTheSerial() {
        phone.start(UserRegisterNewActivity.class);
        phone.type("lth_et_serial", "SN-OLD");
        phone.tap("iv_scan_serial");
        waitFor("screen: CaptureActivity");
        phone.tap("btn_cancel");
        waitFor("screen: UserRegisterNewActivity", "lth_et_serial: SN-OLD");
        phone.tap("iv_scan_serial");
        waitFor("screen: CaptureActivity");
        // The scanned text replaces the field rather than adding to it.
        phone.camera("BF-2019-000123");
        waitFor("screen: UserRegisterNewActivity", "lth_et_serial: BF-2019-000123");
    }
}
