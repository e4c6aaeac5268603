/*
 * Stores and reads string settings in one private preferences file that every caller shares.
 */
package com.example.administrator.babyfirst.common.util;

import android.content.Context;

/**
 * The app's key/value settings, kept in the "myDate" preferences.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "myDate";

    public static void setParam(Context context, String key, String value) {
        // apply() writes to disk in the background, but a getParam right after already sees the
        // new value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getParam(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
