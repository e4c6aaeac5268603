/*
 * Drives the seat features end to end: sign in, open the home screen, scan for the seat
 * SeatStandIn advertises, and connect. Readings pushed through phone.seat are then checked against
 * the backend thresholds via colours, icons, notifications, dialogs, the alarm service and
 * uploads. openHome posts any sensor thresholds as name/value pairs, starts the main screen and
 * opens the link list. openSeat also taps the first device and waits for the first readings. Timed
 * behaviour is tested by advancing phone.waitMs, while uploads waits in real time.
 */
package com.example.administrator.babyfirst.seat;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.example.administrator.babyfirst.MainActivity;
import com.example.administrator.babyfirst.OnPhone;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.activity.KernelNewActivity;
import com.example.administrator.babyfirst.activity.PeiDuiActivity;
import com.example.administrator.babyfirst.activity.PlayService;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.host.SeatStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeatTest extends OnPhone {

    /**
     * Set by openHome and read by the upload test to match the user_id sent.
     */
    private Map<String, String> account;

    private void openHome(String... thresholds) {
        account = signedIn("13800000001", "pw123456");
        // thresholds is read in pairs of sensor name and value, so it must hold an even count.
        for (int i = 0; i < thresholds.length; i += 2) {
            post("UserSensor/update", "token", token(), "user_id", account.get("user_id"),
                    "sensor_name", thresholds[i], "value", thresholds[i + 1]);
        }
        phone.start(MainActivity.class);
        phone.waitMs(2000, 100); // from its second second on, Home listens to the seat's link coming and going
        phone.tap("tv_facility_link");
    }

    private String openSeat(String... thresholds) {
        openHome(thresholds);
        waitFor("rv_link[0]: BabyFirst");
        phone.item("rv_link", 0);
        // Waits for the default readings 25℃ and 50%RH before any test pushes its own, and returns
        // the shown text for callers to inspect.
        return waitFor("screen: KernelNewActivity", "psh_seat_tem: 25℃", "psh_env_hum: 50%RH", "toast: 蓝牙设备:BabyFirst已链接");
    }

    private static String token() {
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", "");
    }

    private void assertColor(int color, String... ids) {
        for (String id : ids) {
            assertEquals(id, ContextCompat.getColor(RuntimeEnvironment.getApplication(), color),
                    ((TextView) phone.find(id)).getCurrentTextColor());
        }
    }

    // as after a restart of the app: the stored settings are read back from the phone's storage
    private static void readSettingsBackFromStorage() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes pending changes synchronously, so the file on disk holds the latest values
        // before it is copied.
        app.getSharedPreferences("myDate", Context.MODE_PRIVATE).edit().commit();
        Path file = new File(app.getDataDir(), "shared_prefs/myDate.xml").toPath();
        byte[] stored = Files.readAllBytes(file);
        // Deleting the preferences drops the loaded copy; writing the saved bytes back makes the
        // next read load them from the file.
        app.deleteSharedPreferences("myDate");
        Files.write(file, stored);
    }

    /**
     * The alarm counts as playing while PlayService runs.
     */
    private boolean alarmPlaying() {
        return phone.running(PlayService.class);
    }

    private boolean scanning() {
        // Scanning means at least one LE scan callback is registered on the default adapter.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    // this test's uploads (screens left open by earlier tests upload too), polled in real time as the upload loop sleeps so
    private List<Map<String, String>> uploads(int count, String token) {
        for (int i = 0; i < 300; i++) {
            List<Map<String, String>> sent = new ArrayList<>();
            for (Map<String, String> form : backend.requests("Sensor/postdata_two")) {
                // Uploads sent with the token expired are counted too, because this test sets that
                // value itself.
                if (form.get("token").equals(token) || form.get("token").equals("expired")) {
                    sent.add(form);
                }
            }
            if (sent.size() >= count) {
                return sent;
            }
            // Up to 300 rounds of 100 ms, about 30 seconds, before failing with every upload the
            // backend saw.
            phone.show();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("fewer than " + count + " uploads: " + backend.requests("Sensor/postdata_two"));
    }

    @Test
    public void scanListsTheSeatStopsAfterTenSecondsAndATapOpensIt() {
        openHome();
        // The listed row shows name, address and signal; while scanning, the button reads 取消.
        waitFor("rv_link[0]: BabyFirst | " + SeatStandIn.ADDRESS + " | 信号：-60", "lth_link_cancle: 取消");
        assertTrue(scanning());
        // After ten seconds of phone time the scan stops and the button turns back to 扫描.
        phone.waitMs(10000, 100);
        waitFor("lth_link_cancle: 扫描");
        assertFalse(scanning());
        phone.item("rv_link", 0);
        String shown = waitFor("screen: KernelNewActivity", "lth_test: -60", "psh_seat_vol: 80%", "psh_env_tem: 26℃", "toast: 蓝牙设备:BabyFirst已链接");
        // Splitting with limit -1 counts occurrences, so exactly one connected toast must appear.
        assertEquals(1, shown.split("toast: 蓝牙设备:BabyFirst已链接", -1).length - 1);
        // The connected seat's address is stored in the device preferences.
        assertEquals(SeatStandIn.ADDRESS, RuntimeEnvironment.getApplication()
                .getSharedPreferences("device", 0).getString("address", null));
    }

    @Test
    public void withNoSeatNearTheScanSaysNoneFoundAndScansAgainOnTap() {
        // With SeatStandIn stopped, nothing is found during the ten-second scan.
        SeatStandIn.get().stop();
        openHome();
        phone.waitMs(10000, 100);
        waitFor("lth_text: 未找到设备", "lth_link_cancle: 扫描");
        assertFalse(scanning());
        phone.tap("lth_link_cancle");
        waitFor("lth_link_cancle: 取消");
        assertTrue(scanning());
    }

    @Test
    public void readingsShowRedOutsideTheStoredThresholdsGrayInside() {
        // Only the seat temperature upper limit is lowered to 30, so 31 turns red against it; the
        // other three readings are pushed outside the stored defaults.
        openSeat("夹层温度上限", "30");
        assertColor(R.color.ml_gray, "psh_seat_tem", "psh_seat_vol", "psh_env_tem", "psh_env_hum");
        phone.seat("seattemp", "31", "battery", "5", "cabintemp", "-3", "humidity", "90");
        waitFor("psh_seat_tem: 31℃", "psh_seat_vol: 5%", "psh_env_tem: -3℃", "psh_env_hum: 90%RH");
        assertColor(R.color.red, "psh_seat_tem", "psh_seat_vol", "psh_env_tem", "psh_env_hum");
        phone.back();
        waitFor("screen: MainActivity");
    }

    @Test
    public void thresholdBoundsAreInclusive() {
        openSeat();
        // Values on the limits, 35, 10, 0 and 20, stay gray, so each comparison includes its
        // bound; one step past each limit turns red.
        phone.seat("seattemp", "35", "battery", "10", "cabintemp", "0", "humidity", "20");
        waitFor("psh_seat_tem: 35℃", "psh_seat_vol: 10%", "psh_env_tem: 0℃", "psh_env_hum: 20%RH");
        assertColor(R.color.ml_gray, "psh_seat_tem", "psh_seat_vol", "psh_env_tem", "psh_env_hum");
        phone.seat("seattemp", "36", "battery", "9", "cabintemp", "36", "humidity", "19");
        waitFor("psh_seat_tem: 36℃", "psh_seat_vol: 9%", "psh_env_tem: 36℃", "psh_env_hum: 19%RH");
        assertColor(R.color.red, "psh_seat_tem", "psh_seat_vol", "psh_env_tem", "psh_env_hum");
        // A push may update only some sensors; -1 turns the seat temperature red, while 80 keeps
        // humidity gray.
        phone.seat("seattemp", "-1", "humidity", "80");
        waitFor("psh_seat_tem: -1℃", "psh_env_hum: 80%RH");
        assertColor(R.color.red, "psh_seat_tem");
        assertColor(R.color.ml_gray, "psh_env_hum");
    }

    @Test
    public void statusBitsRaiseIconsAndNotificationsAndSeatedTwentySecondsShowsTheLeaveDialog() {
        openSeat();
        // Flag 0x01 marks the support leg, 0x02 ISOFIX and 0x20 the seated state, as shown by the
        // icons each one changes.
        phone.seat("flags", "0x01");
        waitFor("lth_support_leg: icon_leg_warning", "sound: m_5s");
        // Each warning's notification is awaited after a further reading, here a small humidity
        // change.
        phone.seat("humidity", "51");
        waitFor("notification: 报警提示： / 座椅的支撑腿发生异常");
        phone.seat("flags", "0x02");
        // A new flag value clears the previous bit, whose icon goes back to blue.
        waitFor("lth_isofix: icon_isofix_warning", "lth_support_leg: icon_leg_blue");
        phone.seat("humidity", "52");
        waitFor("notification: 报警提示： / 座椅的ISOFIX发生异常");
        phone.seat("flags", "0x20");
        waitFor("lth_state_seat: icon_state_warning", "lth_isofix: icon_isofix_blue");
        phone.seat("humidity", "53");
        waitFor("notification: 报警提示： / 儿童入座发生异常");
        // Counting from 0x20, no leave dialog shows at 15 seconds, and it appears by 20.
        phone.waitMs(15000, 100);
        assertFalse(phone.show().contains("离座提醒"));
        phone.waitMs(5000, 100);
        waitFor("dialog: 离座提醒 / 儿童已离座，即将退出APP");
    }

    @Test
    public void isofixSwitchedOffStaysGrayAndLeavingCancelsTheCountdown() {
        // An ISOFIX threshold of -1 keeps that icon gray and suppresses its warning under flags
        // 0x22, while the seated bit still warns.
        openSeat("ISOFIX", "-1");
        phone.seat("flags", "0x22");
        waitFor("lth_isofix: icon_isofix_gray", "lth_state_seat: icon_state_warning");
        phone.seat("humidity", "51");
        String shown = waitFor("notification: 报警提示： / 儿童入座发生异常");
        assertFalse(shown, shown.contains("isofix_warning") || shown.contains("ISOFIX发生异常"));
        phone.waitMs(10000, 100);
        // Clearing the seated flag 10 seconds in must cancel the countdown, so 15 more seconds
        // pass without the dialog.
        phone.seat("flags", "0");
        waitFor("lth_state_seat: icon_state_blue");
        phone.waitMs(15000, 100);
        assertFalse(phone.show().contains("离座提醒"));
    }

    @Test
    public void weakSignalWarnsAndTheLostLinkSoundsTheForgottenChildAlarmUntilOk() {
        openSeat();
        // A weak signal with the seat empty raises the forgotten-child dialog and icon.
        phone.seat("rssi", "-90");
        waitFor("dialog: 遗忘提醒 / 儿童被遗忘在座椅上，请立即检查座椅", "lth_forget_remind: icon_remind_warning");
        // Losing the link does not start the alarm at once; it is playing after five seconds, and
        // the dialog text still appears only once.
        phone.seat("range", "out");
        waitFor("toast: 蓝牙设备:BabyFirst断开链接");
        assertFalse(alarmPlaying());
        phone.waitMs(5000, 1000);
        assertTrue(alarmPlaying());
        String shown = waitFor("遗忘提醒");
        assertEquals(shown, shown.indexOf("遗忘提醒"), shown.lastIndexOf("遗忘提醒"));
        // OK on the dialog must both close it and stop the alarm service.
        phone.tap("button1");
        assertFalse(phone.show().contains("遗忘提醒"));
        assertFalse(alarmPlaying());
    }

    @Test
    public void aLostLinkIsReportedAt180And360SecondsAndAt540TheSeatScreenCloses() throws IOException {
        openSeat();
        phone.seat("range", "out");
        // The stored settings are reloaded mid-test, so the lost-link timing below runs on the
        // saved values.
        readSettingsBackFromStorage();
        waitFor("toast: 蓝牙设备:BabyFirst断开链接");
        // There is no report at 170 seconds, one by 190 and a second by 370.
        phone.waitMs(170000, 1000);
        assertEquals(0, backend.requests("BluetoothSensor/postdata").size());
        phone.waitMs(20000, 1000);
        assertEquals(1, received("BluetoothSensor/postdata", 1).size());
        phone.waitMs(180000, 1000);
        assertEquals(2, received("BluetoothSensor/postdata", 2).size());
        phone.waitMs(180000, 1000);
        List<String> types = new ArrayList<>();
        // By 550 seconds there are four reports, three of type 2 and one of type 3, and the seat
        // screen has closed back to MainActivity.
        for (Map<String, String> report : received("BluetoothSensor/postdata", 4)) {
            types.add(report.get("type"));
        }
        // Sorted because the order of the reports is not part of the check.
        Collections.sort(types);
        assertEquals(Arrays.asList("2", "2", "2", "3"), types);
        waitFor("screen: MainActivity");
    }

    @Test
    public void signalIsAveragedOverThreeReadingsFromMinus88AndOnlyWithTheSeatEmpty() {
        openSeat();
        phone.seat("rssi", "-100");
        phone.waitMs(1000, 100);
        phone.seat("rssi", "-60");
        String shown = waitFor("lth_test: -73");
        // -87 is above -88 and shows as is, with no dialog. With the seat occupied (0x20), even
        // -95 raises none. -88 with the seat empty raises the dialog.
        phone.seat("rssi", "-87");
        shown += waitFor("lth_test: -87", "lth_forget_remind: icon_remind_blue");
        phone.seat("flags", "0x20", "rssi", "-95");
        shown += waitFor("lth_test: -95", "lth_forget_remind: icon_remind_blue");
        phone.waitMs(2000, 100);
        shown += phone.show();
        assertFalse(shown, shown.contains("遗忘提醒"));
        phone.seat("flags", "0", "rssi", "-88");
        waitFor("lth_test: -88", "dialog: 遗忘提醒");
    }

    @Test
    public void readingsAreUploadedEachSensorOnceAndKeptUntilAccepted() {
        openSeat();
        phone.seat("seattemp", "50");
        waitFor("psh_seat_tem: 50℃");
        String token = token();
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "token", "expired");
        phone.waitMs(3500, 100);
        // With the expired token the backend refuses, and the same data is sent again, so two
        // uploads carry identical data.
        List<Map<String, String>> sent = uploads(2, token);
        assertEquals(sent.get(0).get("data"), sent.get(1).get("data"));
        String data = sent.get(0).get("data");
        // Each sensor code appears exactly once per upload, and 310100002 carries 50 with warning
        // 1.
        for (String code : new String[]{"310100001", "310100002", "310100003", "310100004", "310100005",
                "310100006", "310100008", "310100009"}) {
            assertEquals(data, 1, data.split("\"sensor_code\":" + code + ",").length - 1);
        }
        assertTrue(data, data.contains("{\"sensor_code\":310100002,\"value\":50,\"warning\":1}"));
        assertEquals("android", sent.get(0).get("sys"));
        assertEquals(account.get("user_id"), sent.get(0).get("user_id"));
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "token", token);
        // With the real token back, the held data is accepted on the third upload, and the fourth
        // carries only the signal reading of -60.
        uploads(3, token);
        phone.waitMs(1000, 100);
        sent = uploads(4, token);
        assertEquals("[{\"sensor_code\":310100008,\"value\":-60,\"warning\":0}]", sent.get(3).get("data"));
    }

    @Test
    public void seatScreenButtonsOpenSettingsAndHistoryUnlockClosesHelpUseShowsHelp() throws Exception {
        openSeat();
        List<MediaPlayer> players = new ArrayList<>();
        // The four players are read by reflection before leaving, so the test can check that
        // opening settings released each one (state END).
        for (String name : new String[]{"mediaPlayer", "mediaPlayer1", "mediaPlayer_isofix", "mediaPlayer_foot"}) {
            Field field = KernelNewActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            players.add((MediaPlayer) field.get(phone.activity()));
        }
        phone.tap("lth_setting");
        waitFor("screen: SettingActivity");
        phone.back();
        waitFor("screen: KernelNewActivity");
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        phone.tap("lth_history");
        waitFor("screen: HistoryActivity");
        phone.back();
        // Unlocking returns to the main screen, and the seat can then be reconnected from the link
        // list.
        phone.tap("lth_unlock_device");
        waitFor("screen: MainActivity", "tv_facility_link");
        phone.tap("tv_facility_link");
        waitFor("rv_link[0]: BabyFirst");
        phone.item("rv_link", 0);
        waitFor("screen: KernelNewActivity");
        phone.tap("lth_help_use");
        // Help use closes the seat screen and shows the help page inside MainActivity.
        waitFor("screen: MainActivity", "web_help: https://service.example/home/help/index");
    }

    @Test
    public void pairingEnablesOnTheSecondAdvertWritesThePairingCommandThenDisconnects() {
        List<Intent> dropped = new ArrayList<>();
        // Collects ACL disconnect broadcasts to see that pairing ends by dropping the link.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dropped.add(intent);
            }
        }, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        phone.start(PeiDuiActivity.class);
        // The button starts disabled while searching and is enabled once the seat is found.
        assertTrue(phone.show().contains("btn_pd: 正在查找设置 (disabled)"));
        waitFor("btn_pd: 找到设备,一键配对");
        // The found state is expected to hold through ten seconds before the tap.
        phone.waitMs(10000, 100);
        phone.tap("btn_pd");
        waitFor("btn_pd: 座椅蓝光闪烁，10S内请按压座椅支撑腿的底部开关。当座椅的底座和椅背配对成功后，蓝灯立即关闭 (disabled)");
        // Polls up to five seconds for the seat to receive a write, which must be the single byte
        // 0x83.
        for (int i = 0; i < 50 && SeatStandIn.get().lastWrite() == null; i++) {
            phone.waitMs(100, 100);
        }
        assertArrayEquals(new byte[]{(byte) 0x83}, SeatStandIn.get().lastWrite());
        for (int i = 0; i < 50 && dropped.isEmpty(); i++) {
            phone.waitMs(100, 100);
        }
        assertFalse(dropped.isEmpty());
    }

    @Test
    public void pairingScansOnceLocationIsGranted() {
        // Without coarse location no scan starts; granting it and delivering the grant as the
        // result of request 1 starts the scan that finds the seat.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.start(PeiDuiActivity.class);
        phone.waitMs(1000, 100);
        assertFalse(scanning());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.activity().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("btn_pd: 找到设备,一键配对");
    }
}
