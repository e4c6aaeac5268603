/*
 * Drives the main screen through the inherited phone and backend helpers after signing an account
 * in, checking what the home and mine tabs show, what they write to shared preferences and which
 * screens or intents their buttons open. The profile test first writes a height through
 * register_two. It then opens the profile and checks that choosing a sex is sent back as a
 * key/value pair and is read back when the screen is started again.
 */
package com.example.administrator.babyfirst.account;

import com.example.administrator.babyfirst.MainActivity;
import com.example.administrator.babyfirst.OnPhone;
import com.example.administrator.babyfirst.activity.UserInfoActivity;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class HomeMineTest extends OnPhone {

    /**
     * Reads a stored preference with a null default, so a missing key fails the equality checks
     * instead of matching an empty string.
     */
    private static String stored(String key) {
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, null);
    }

    @Test
    public void homeGreetsStoresThresholdsAndPeriodAndShowsBluetoothAndSeat() {
        signedIn("13700000004", "pw4");
        phone.start(MainActivity.class);
        // The greeting depends on the local hour: under 11, under 13, under 18, else evening; at
        // hour 12 the expected text ends in 中午好.
        int hour = new Date().getHours();
        waitFor("lth_send: Hi" + (hour < 11 ? "上午好" : hour < 13 ? "中午好" : hour < 18 ? "下午好" : "晚上好"),
                "tv_bluetooth_open: 蓝牙:已打开");
        assertEquals("35", stored("wds"));
        assertEquals("20", stored("sdx"));
        assertEquals("10", stored("dlx"));
        assertEquals("5000", stored("datatime"));
        // The bluetooth label is expected to follow the adapter state while the screen stays open.
        phone.bluetooth(false);
        waitFor("tv_bluetooth_open: 蓝牙:未打开");
        phone.tap("tv_facility_link");
        waitFor("popup:", "lth_open");
        phone.tap("lth_cancle");
        phone.tap("tv_smart_seat");
        waitFor("popup:", "智能座椅V1.19");
        // Opening the smart seat popup is expected to fetch about/about exactly once in this test.
        assertEquals(1, backend.requests("about/about").size());
    }

    @Test
    public void mineShowsThePhoneStoresTheSerialAndOpensItsScreens() {
        signedIn("13700000005", "pw5");
        phone.start(MainActivity.class);
        phone.tap("lth_mine");
        waitFor("lth_user_num: 13700000005");
        assertEquals("SN-0001", stored("serialnumber"));
        // each screen as shown once loaded: a back while the profile's loading dialog shows closes only the dialog
        String[][] buttons = {{"lth_tv_info", "UserInfoActivity", "lth_phone: 13700000005"},
                {"lth_tv_history", "HistoryActivity", "web_history: https://"}, {"peidu_b", "PeiDuiActivity", "btn_pd: "}};
        // Each row holds the button id, the screen name and a text that shows the screen has
        // finished loading.
        for (String[] button : buttons) {
            phone.tap(button[0]);
            waitFor("screen: " + button[1], button[2]);
            phone.back();
            waitFor("screen: MainActivity");
        }
        phone.tap("lth_call_phone");
        waitFor("intent: android.intent.action.DIAL tel:");
    }

    @Test
    public void userInfoShowsTheProfileSendsTheSexAndLogsOff() {
        Map<String, String> account = signedIn("13700000006", "pw6");
        String token = stored("token");
        // The height is stored on the server before the profile opens, so the 95 shown must come
        // from the backend.
        post("register/register_two", "token", token, "user_id", account.get("user_id"), "key", "height", "value", "95");
        phone.start(UserInfoActivity.class);
        waitFor("lth_phone: 13700000006", "lth_tv_serial: SN-0001", "lth_baby_height: 95");
        phone.tap("lth_baby_sex");
        phone.tap("lth_sex_nv");
        waitFor("lth_baby_sex: 女");
        List<Map<String, String>> sent = backend.requests("register/register_two");
        // Only the last register_two request is checked, because the earlier one is the height
        // post; choosing 女 must send key sex with value 2.
        assertEquals("sex=2", sent.get(sent.size() - 1).get("key") + "=" + sent.get(sent.size() - 1).get("value"));
        // Starting the screen again checks that the sex is read back rather than left in the view.
        phone.start(UserInfoActivity.class);
        waitFor("lth_baby_sex: 女", "lth_phone: 13700000006");
        phone.tap("lth_log_off");
        waitFor("screen: UserLoginActivity");
    }
}
