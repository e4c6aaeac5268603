/*
 * Fills every field of the baby registration screen for a signed-in account. It checks that each
 * value shows and reaches the backend, and that the register button counts down into the login
 * screen.
 */
package com.example.administrator.babyfirst;

import com.example.administrator.babyfirst.activity.BabyRegisterActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BabyRegisterTest extends OnPhone {

    @Test
    public void eachFieldReachesTheBackendAndFinishCountsDownToTheLogin() {
        signedIn("13800138001", "pw1234");
        phone.start(BabyRegisterActivity.class);
        phone.tap("lth_choose_sex");
        phone.tap("lth_sex_nv");
        phone.tap("lth_date_birth");
        phone.date("date_picker", "2018-05-06");
        phone.tap("button1");
        phone.tap("lth_city_live");
        waitFor("screen: GetProviceActivity");
        phone.item("lv_area", 18);
        phone.item("lv_area", 2);
        phone.tap("lth_tv_height");
        // Per the expected text, height item 45 shows 95cm and weight item 9 shows 12KG.
        phone.item("options_container", 45);
        phone.tap("tv_confirm");
        phone.tap("lth_tv_weight");
        phone.item("options_container", 9);
        phone.tap("tv_confirm");
        waitFor("lth_choose_sex: 女", "lth_date_birth: 2018-05-06", "lth_city_live: 广东省-深圳市",
                "lth_tv_height: 95cm", "lth_tv_weight: 12KG");
        // Each field goes up in its own request, so exactly five arrive.
        assertEquals(5, received("register/register_two", 5).size());
        Map<String, String> p = backend.profile("13800138001");
        assertEquals("2 2018-05-06 广东省-深圳市 95cm 12KG", p.get("sex") + " " + p.get("birthday") + " "
                + p.get("address") + " " + p.get("height") + " " + p.get("weight"));
        phone.tap("lth_baby_register");
        // The countdown starts at 3S while this screen is still showing.
        waitFor("screen: BabyRegisterActivity", "lth_second: 3S");
        waitFor("screen: UserLoginActivity");
    }
}
