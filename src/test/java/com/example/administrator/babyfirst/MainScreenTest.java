/*
 * Drives the main screen of a signed-in account. It covers tab colours and icons, the start tab
 * chosen by an intent extra and kept across a trip to another screen, a Bluetooth disconnect, the
 * fonts of text views, and how each web view handles a tapped link. openMain and assertLinkLoads
 * hold the shared steps.
 */
package com.example.administrator.babyfirst;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.administrator.babyfirst.activity.HistoryActivity;
import com.example.administrator.babyfirst.activity.RegisterActivity;
import com.example.administrator.babyfirst.application.MyApplication;
import com.example.administrator.babyfirst.common.customview.DaLiTextView;
import com.example.administrator.babyfirst.common.customview.PSHTextView;
import com.example.administrator.babyfirst.common.customview.ZXHTextView;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends OnPhone {

    /**
     * Registers a fresh account, stores its token and user id, opens the main screen, and returns
     * the account's profile map.
     */
    private Map<String, String> openMain() {
        Map<String, String> account = signedIn("13800138000", "secret1");
        phone.start(MainActivity.class);
        return account;
    }

    @Test
    public void webTabTurnsBlueAndBackOnHomeAsksForASecondPress() {
        openMain();
        phone.tap("lth_web");
        TextView web = (TextView) phone.find("lth_web");
        assertEquals(ContextCompat.getColor(web.getContext(), R.color.text_cam_blue), web.getCurrentTextColor());
        // The top compound drawable must come from the blue web icon resource.
        assertEquals(R.mipmap.icon_web_azury, shadowOf(web.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(web.getContext(), R.color.cam_gray), ((TextView) phone.find("lth_home")).getCurrentTextColor());
        waitFor("webview: https://www.brand.example/");
        phone.tap("lth_home");
        // Pressing back on the home tab shows a toast instead of closing the app.
        phone.back();
        waitFor("toast: 再按一次退出程序");
        assertFalse(phone.ended());
    }

    @Test
    public void openedOnHelpItKeepsItsPagesAndOnReturnTheChosenTab() {
        signedIn("13800138000", "secret1");
        // Extra id 2 selects the help tab at start.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", 2));
        waitFor("web_help: https://service.example/home/help/index", "lth_help: 帮助 [text_cam_blue]");
        phone.tap("lth_home");
        waitFor("tv_facility_link: 设备连接");
        phone.tap("lth_mine");
        phone.start(HistoryActivity.class);
        phone.back();
        // Returning from History must keep the tab picked before leaving, with help back to grey.
        waitFor("screen: MainActivity", "lth_mine: 我的 [text_cam_blue]", "lth_help: 帮助 [cam_gray]");
    }

    @Test
    public void bluetoothBroadcastsToastOnceAfterReturnsToHomeAndSetTheFarFlag() {
        openMain();
        // Leaving and returning twice before the disconnect checks that repeated returns do not
        // make the toast show more than once.
        phone.waitMs(2500, 100);
        for (int i = 0; i < 2; i++) {
            phone.start(HistoryActivity.class);
            phone.back();
            waitFor("screen: MainActivity");
        }
        BluetoothDevice seat = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(seat).setName("BabyFirst");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, seat));
        String shown = waitFor("toast: 蓝牙设备:BabyFirst断开链接");
        // Counts the toast in the text gathered since the last wait. With limit -1, trailing empty
        // parts are kept, so "x断开链接" splits into two parts and counts one; without it the count
        // would be zero.
        assertEquals(shown, 1, shown.split("断开链接", -1).length - 1);
        // The disconnect stores "1" under rssi_w_all.
        assertEquals("1", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "rssi_w_all", ""));
        phone.bluetooth(false);
        waitFor("toast: 蓝牙关闭");
    }

    @Test
    public void viewsDrawWithTheirFonts() {
        openMain();
        Activity main = phone.activity();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // assertSame requires the views to reuse the application's Typeface objects, not equal
        // copies.
        assertSame(app.getTypefaceLTH(), ((TextView) phone.find("lth_home")).getTypeface());
        assertSame(app.getTypefaceDaLi(), new DaLiTextView(main).getTypeface());
        assertSame(app.getTypefaceZXH(), new ZXHTextView(main).getTypeface());
        assertSame(app.getTypefacePSH(), new PSHTextView(main).getTypeface());
    }

    @Test
    public void webPagesLoadAndATappedLinkOpensOnlyOutsideTheAgreement() {
        // The history page URL ends with this account's user id.
        String userId = openMain().get("user_id");
        phone.tap("lth_web");
        assertLinkLoads("webview", "https://www.brand.example/", "https://elsewhere.example/a");
        phone.tap("lth_help");
        String help = "https://service.example/home/help/index";
        assertLinkLoads("web_help", help, "https://elsewhere.example/a");
        phone.start(RegisterActivity.class);
        String agreement = "https://agreement-site.example/home/help/agreement";
        // In the agreement view, the last load after the tap must be the agreement itself, not the
        // tapped link.
        assertLinkLoads("web_zcxy", agreement, agreement);
        phone.start(HistoryActivity.class);
        String history = "https://api.app.example/home/record/index/user_id/" + userId;
        assertLinkLoads("web_history", history, "https://elsewhere.example/a");
    }

    private void assertLinkLoads(String id, String page, String loaded) {
        WebView web = (WebView) phone.find(id);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Loading another page first makes the last URL change, so a client that loads nothing on
        // the tap fails the final check.
        web.loadUrl("https://elsewhere.example/");
        // True means the client handled the link itself instead of leaving it to the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://elsewhere.example/a")));
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
    }

    private static WebResourceRequest link(String url) {
        // A minimal main-frame GET with a user gesture, as a tapped link arrives; this reaches the
        // request-taking override.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
