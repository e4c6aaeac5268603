/*
 * Covers registration and password reset: requesting an SMS code, reading that code back from the
 * backend, submitting the form, and checking what the backend stored. One test checks the order in
 * which the submit button validates its fields. The reset test then posts to login_2 directly to
 * show that the new password is accepted and the old one is refused.
 */
package com.example.administrator.babyfirst.account;

import com.example.administrator.babyfirst.OnPhone;
import com.example.administrator.babyfirst.activity.ResetPasswordActivity;
import com.example.administrator.babyfirst.activity.UserLoginActivity;
import com.example.administrator.babyfirst.activity.UserRegisterNewActivity;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends OnPhone {

    @Test
    public void smsCodeThenRegisterOpensTheBabyProfile() {
        phone.start(UserLoginActivity.class);
        waitFor("已经是最新版本");
        phone.tap("lth_register");
        phone.type("lth_et_phone", "13900000002");
        phone.tap("lth_tv_code");
        // Once a code is requested, the button shows a resend countdown and stays disabled.
        waitFor("screen: UserRegisterNewActivity", "秒后可重发");
        assertFalse(phone.find("lth_tv_code").isEnabled());
        // The code typed is whatever the backend last generated for this number.
        phone.type("lth_et_code", backend.lastSmsCode("13900000002"));
        phone.type("lth_et_password", "pw2");
        phone.type("lth_et_serial", "SN-7");
        phone.tap("cb_choose");
        phone.tap("lth_tv_next");
        waitFor("screen: BabyRegisterActivity", "toast: 注册成功");
        Map<String, String> account = backend.profile("13900000002");
        assertEquals("pw2", account.get("password"));
        assertEquals("SN-7", account.get("serialnumber"));
    }

    @Test
    public void submitChecksAgreementThenPasswordThenSerialAndARefusalKeepsTheUserId() {
        phone.start(UserRegisterNewActivity.class);
        // Checks run agreement, then password, then serial; each toast appears once the field
        // before it is filled, and none of them sends register/register.
        phone.tap("lth_tv_next");
        waitFor("toast: 请同意《用户注册协议》");
        phone.tap("cb_choose");
        phone.tap("lth_tv_next");
        waitFor("toast: 密码不能为空");
        phone.type("lth_et_password", "pw2");
        phone.tap("lth_tv_next");
        waitFor("toast: 序列号不能为空");
        assertTrue(backend.requests("register/register").isEmpty());
        // user_id is seeded so the registration the backend refuses with token无效 can be shown to
        // leave it unchanged.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "user_id", "7");
        phone.type("lth_et_serial", "SN-7");
        phone.tap("lth_tv_next");
        waitFor("screen: UserRegisterNewActivity", "toast: token无效");
        assertEquals("7", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "user_id", ""));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        signedIn("13900000003", "old3");
        phone.start(ResetPasswordActivity.class);
        phone.type("let_num_phone", "13900000003");
        phone.tap("lth_get_code");
        waitFor("秒后可重发");
        List<Map<String, String>> sent = backend.requests("register/registeredMsg");
        // The code request from the reset screen must carry type forget.
        assertEquals("forget", sent.get(sent.size() - 1).get("type"));
        phone.type("let_auth_code", backend.lastSmsCode("13900000003"));
        phone.type("let_password", "new3");
        phone.type("let_serial_num", "new3");
        phone.tap("lth_commit");
        waitFor("toast: 密码重置成功", "screen: UserLoginActivity");
        String token = SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", "");
        // Posting straight to login_2 with the stored token checks the server side: code 1 for the
        // new password and 密码错误 for the old one.
        assertTrue(post("login/login_2", "token", token, "user_phone", "13900000003", "user_pass", "new3").contains("\"code\":1"));
        assertTrue(post("login/login_2", "token", token, "user_phone", "13900000003", "user_pass", "old3").contains("密码错误"));
    }
}
