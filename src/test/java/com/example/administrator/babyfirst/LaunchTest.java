/*
 * Checks the launch path. A first launch shows the transit screen, records that it has run, then
 * opens the guide after about two seconds. Later launches go from the same wait straight to login.
 */
package com.example.administrator.babyfirst;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends OnPhone {

    @Test
    public void launchOpensTheGuideAfterTwoSecondsThenTheLogin() {
        phone.launch();
        assertTrue(phone.show().contains("screen: TransitActivity"));
        // The flag is already false right after launch, before the guide appears.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("firstIn", 0).getBoolean("isFirst", true));
        phone.waitMs(2100, 100);
        waitFor("screen: GuideActivity");
        phone.tap("btn_guide_start");
        waitFor("screen: UserLoginActivity");
    }

    @Test
    public void aLaterLaunchOpensTheLoginAfterTwoSeconds() {
        RuntimeEnvironment.getApplication().getSharedPreferences("firstIn", 0).edit().putBoolean("isFirst", false).commit();
        phone.launch();
        phone.waitMs(2100, 100);
        waitFor("screen: UserLoginActivity");
    }
}
