/*
 * String checks: a mobile-number pattern, null-or-empty, and null-or-whitespace.
 */
package com.example.administrator.babyfirst.common.util;

import java.util.regex.Pattern;

public class StrUtils {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /**
     * A mainland mobile number: 11 digits, a 1 followed by 3 to 9.
     */
    public static boolean checkMobile(String phone) {
        // matches() needs the whole string to fit, so a 12-digit "138001380001" fails.
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
