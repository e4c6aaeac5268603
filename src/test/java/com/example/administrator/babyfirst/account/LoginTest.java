/*
 * Exercises the login screen against the inherited backend: the successful path and what it
 * stores, the checks on phone number and password, a wrong password, a stopped backend, the
 * runtime permission request, the version check dialog, and the QQ and WeChat buttons. openLogin
 * waits for the version check text, so each test starts after that check has answered. logIn fills
 * both fields before tapping login.
 */
package com.example.administrator.babyfirst.account;

import android.Manifest;

import com.example.administrator.babyfirst.OnPhone;
import com.example.administrator.babyfirst.activity.ResetPasswordActivity;
import com.example.administrator.babyfirst.activity.UserLoginActivity;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends OnPhone {

    private void openLogin() {
        phone.start(UserLoginActivity.class);
        waitFor("screen: UserLoginActivity", "已经是最新版本");
    }

    private void logIn(String number, String password) {
        phone.type("lth_et_phone", number);
        phone.type("lth_et_password", password);
        phone.tap("lth_login");
    }

    @Test
    public void rightPasswordOpensMainStoresUserIdAndRemembersBothFields() {
        Map<String, String> account = signedIn("13800000001", "secret1");
        // Clearing user_id first proves that the login itself writes it back.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "user_id", "");
        openLogin();
        // Ticking remember before logging in makes the second openLogin prefill both fields and
        // the box.
        phone.tap("cb_remember_password");
        logIn("13800000001", "secret1");
        waitFor("screen: MainActivity", "登录成功");
        assertEquals(account.get("user_id"), SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "user_id", ""));
        openLogin();
        waitFor("lth_et_phone: 13800000001", "lth_et_password: secret1", "cb_remember_password: [x]");
    }

    @Test
    public void loginRefusals() {
        signedIn("13800000001", "secret1");
        openLogin();
        // Ten digits keep the button disabled. Eleven digits starting 12 are refused with a toast.
        // A valid number enables the button even with the password empty.
        phone.type("lth_et_phone", "1380000000");
        assertFalse(phone.find("lth_login").isEnabled());
        phone.type("lth_et_phone", "12345678901");
        waitFor("toast: 请输入正确手机号");
        assertFalse(phone.find("lth_login").isEnabled());
        phone.type("lth_et_phone", "13800000001");
        assertTrue(phone.find("lth_login").isEnabled());
        // With no password, the tap reaches the app's own empty-field check.
        phone.tap("lth_login");
        waitFor("toast: 手机号密码不能为空");
        // A known user_id is set before the wrong password, to show that a refused login leaves it
        // untouched.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "user_id", "7");
        phone.type("lth_et_password", "wrong");
        phone.tap("lth_login");
        // The text returned by waitFor is expected to begin with the current screen, so this shows
        // that the refusal kept the login screen open.
        assertTrue(waitFor("toast: 密码错误").startsWith("screen: UserLoginActivity"));
        assertEquals("7", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "user_id", ""));
        // With the backend stopped the request fails to connect, and the button must return to its
        // 登录 label and be enabled again.
        backend.stop();
        phone.tap("lth_login");
        waitFor("toast: Failed to connect", "lth_login: 登录");
        assertTrue(phone.find("lth_login").isEnabled());
    }

    @Test
    public void permissionsAreAskedWhenTheScreenOpensNotOnEachReturn() {
        // Denying camera makes the screen ask for permissions; a second request on return would
        // replace the last requested object and fail assertSame.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        openLogin();
        Object asked = shadowOf(phone.activity()).getLastRequestedPermission();
        assertNotNull(asked);
        phone.start(ResetPasswordActivity.class);
        phone.back();
        waitFor("screen: UserLoginActivity");
        assertSame(asked, shadowOf(phone.activity()).getLastRequestedPermission());
    }

    @Test
    public void newerVersionOffersTheDownloadLink() {
        // A newest version of 2.0 must be above the app's own for the upgrade dialog to show;
        // button1 is the dialog's positive button.
        backend.setNewestVersion(2.0);
        phone.start(UserLoginActivity.class);
        waitFor("dialog: 版本升级");
        phone.tap("button1");
        waitFor("intent: android.intent.action.VIEW http://", "/download/babyfirst-2.0.apk");
    }

    @Test
    public void qqLoginWorksOnceANormalLoginBoundTheQqAccount() {
        signedIn("13800000001", "secret1");
        openLogin();
        phone.tap("lth_qq_login");
        // Before binding, QQ login is refused with a prompt to log in by phone. The normal login
        // afterwards records type qq on the profile.
        waitFor("toast: 该账号未绑定手机号，请先用手机号登录");
        logIn("13800000001", "secret1");
        waitFor("screen: MainActivity");
        assertEquals("qq", backend.profile("13800000001").get("type"));
        openLogin();
        phone.tap("lth_qq_login");
        waitFor("screen: MainActivity", "toast: 登录成功");
    }

    @Test
    public void weChatLoginWithoutWeChatSaysSo() {
        openLogin();
        // No WeChat app is present on the test phone, so the tap ends in the not-installed toast.
        phone.tap("lth_wx_login");
        waitFor("toast: 用户未安装微信");
    }
}
