/*
 * Pins two plain rules without an Android runtime: which strings checkMobile accepts as a mobile
 * number, and that CwBean equality depends on all three constructor arguments.
 */
package com.example.administrator.babyfirst.common;

import com.example.administrator.babyfirst.common.bean.CwBean;
import com.example.administrator.babyfirst.common.util.StrUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    @Test
    public void mobileNumbers() {
        assertTrue(StrUtils.checkMobile("13800138000"));
        assertTrue(StrUtils.checkMobile("19912345678"));
        // The length must be exactly 11, with a leading 1 and digits only; second digits 3 and 9
        // pass while 2 and 0 fail, and null returns false without throwing.
        assertFalse(StrUtils.checkMobile("1380013800"));
        assertFalse(StrUtils.checkMobile("138001380001"));
        assertFalse(StrUtils.checkMobile("23800138000"));
        assertFalse(StrUtils.checkMobile("12800138000"));
        assertFalse(StrUtils.checkMobile("10800138000"));
        assertFalse(StrUtils.checkMobile("1380013800a"));
        assertFalse(StrUtils.checkMobile(null));
    }

    @Test
    public void readingsDeduplicate() {
        // Only the repeated (1, 25, 0) collapses; changing any one argument keeps a bean distinct,
        // which gives 4.
        HashSet<CwBean> set = new HashSet<>(Arrays.asList(new CwBean(1, 25, 0), new CwBean(1, 25, 0),
                new CwBean(2, 25, 0), new CwBean(1, 26, 0), new CwBean(1, 25, 1)));
        assertEquals(4, set.size());
    }
}
