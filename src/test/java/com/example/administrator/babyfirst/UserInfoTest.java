/*
 * Checks the profile screen's pickers for an account that already has a weight. Each confirmed
 * choice shows on screen and reaches the backend, the city picker moves between provinces and
 * cities, and a cancelled picker sends nothing. openWithWeight posts the starting weight itself,
 * and sent reads the app's own requests after it.
 */
package com.example.administrator.babyfirst;

import com.example.administrator.babyfirst.activity.UserInfoActivity;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class UserInfoTest extends OnPhone {

    private static final String PHONE = "13800138003";

    // the profile screen of an account whose weight is on the backend; the app's own requests follow it
    private void openWithWeight() {
        String userId = signedIn(PHONE, "pw1234").get("user_id");
        String token = SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", "");
        // This is request 0 at register_two, so the app's first request is number 1.
        post("register/register_two", "token", token, "user_id", userId, "key", "weight", "value", "12KG");
        phone.start(UserInfoActivity.class);
        waitFor("lth_baby_weight: 12KG");
    }

    private String sent(int n) {
        // Waits for n + 1 requests so that index n exists; sent(1) is the app's first.
        Map<String, String> form = received("register/register_two", n + 1).get(n);
        return form.get("key") + "=" + form.get("value");
    }

    @Test
    public void heightPickerReachesTheBackendAndShows() {
        openWithWeight();
        phone.tap("lth_baby_height");
        phone.item("options_container", 45);
        phone.tap("tv_confirm");
        waitFor("lth_baby_height: 95cm");
        assertEquals("height=95cm", sent(1));
        assertEquals("95cm", backend.profile(PHONE).get("height"));
    }

    @Test
    public void cityPickerBackedOutKeepsTheScreenGoesBackToProvincesAndReturnsProvinceAndCity() {
        openWithWeight();
        phone.tap("lth_city_live");
        waitFor("screen: GetProviceActivity", "tv_title: 选择省份");
        // Backing out of the province list returns to this screen unchanged.
        phone.back();
        waitFor("screen: UserInfoActivity");
        phone.tap("lth_city_live");
        phone.item("lv_area", 2);
        waitFor("tv_title: 河北省", "lv_area[0]: 石家庄市");
        // Back from a city list returns to the provinces, not to this screen.
        phone.back();
        waitFor("screen: GetProviceActivity", "tv_title: 选择省份");
        phone.item("lv_area", 10);
        phone.item("lv_area", 1);
        waitFor("screen: UserInfoActivity", "lth_city_live: 浙江省-宁波市");
        assertEquals("address=浙江省-宁波市", sent(1));
        assertEquals("浙江省-宁波市", backend.profile(PHONE).get("address"));
    }

    @Test
    public void pickerCancelSendsNothingAndIndexesPickTheirItems() {
        openWithWeight();
        phone.tap("lth_baby_weight");
        phone.item("options_container", 5);
        phone.tap("tv_all");
        // Cancel (tv_all) sends nothing, so the backend still holds 12KG.
        assertEquals("12KG", backend.profile(PHONE).get("weight"));
        phone.tap("lth_baby_weight");
        phone.tap("tv_confirm");
        // Confirming without scrolling picks item 0, shown as 3KG; item 33 below shows 36KG, so
        // item n shows n + 3 KG.
        waitFor("lth_baby_weight: 3KG");
        // Had the cancel sent its value, it would be request 1 and this check would fail.
        assertEquals("weight=3KG", sent(1));
        phone.tap("lth_baby_weight");
        phone.item("options_container", 33);
        phone.tap("tv_confirm");
        waitFor("lth_baby_weight: 36KG");
        assertEquals("weight=36KG", sent(2));
        assertEquals("36KG", backend.profile(PHONE).get("weight"));
    }
}
