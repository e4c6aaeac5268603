/*
 * Seeds stored sensor thresholds and checks the settings screen shows them with units. It then
 * changes the power limit and toggles the ISOFIX switch twice, checking the stored values, the
 * three update requests and the backend's final values.
 */
package com.example.administrator.babyfirst;

import com.example.administrator.babyfirst.activity.SettingActivity;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class SettingTest extends OnPhone {

    @Test
    public void showsTheStoredThresholdsAndStoresAndSendsNewOnes() {
        signedIn("13800138002", "pw1234");
        // Key/value pairs; a state of -1 shows the switch unchecked.
        String[] stored = {"dlx", "12", "wds", "38", "wdx", "3", "sds", "85", "sdx", "25", "hwds", "40", "hwdx", "-5", "state", "-1"};
        for (int i = 0; i < stored.length; i += 2) {
            SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), stored[i], stored[i + 1]);
        }
        phone.start(SettingActivity.class);
        waitFor("btn1: 12%", "btn2: 38℃", "btn3: 3℃", "btn4: 85%RH", "btn5: 25%RH", "btn6: 40℃", "btn7: -5℃", "btn_fox: [ ]");
        phone.tap("rl_power_set");
        // Item 3 of the picker is expected to show 13%.
        phone.item("options_container", 3);
        phone.tap("tv_confirm");
        waitFor("btn1: 13%");
        received("UserSensor/update", 1);
        phone.tap("btn_fox");
        // Each toggle stores the new state at once and sends it: -1 to 0, then back to -1.
        assertEquals("0", pref("state"));
        received("UserSensor/update", 2);
        phone.tap("btn_fox");
        assertEquals("13 -1", pref("dlx") + " " + pref("state"));
        StringBuilder sent = new StringBuilder();
        // Waits for the third request, then joins each form's sensor name and value.
        for (Map<String, String> form : received("UserSensor/update", 3)) {
            sent.append(form.get("sensor_name")).append('=').append(form.get("value")).append(' ');
        }
        assertEquals("电量下限=13 ISOFIX提醒=0 ISOFIX提醒=-1 ", sent.toString());
        Map<String, String> account = backend.profile("13800138002");
        assertEquals("13 -1", account.get("down310100009") + " " + account.get("down310100005"));
    }

    private static String pref(String key) {
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
    }
}
