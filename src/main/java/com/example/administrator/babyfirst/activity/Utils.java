/*
 * Reads the app's own version string from the package manager.
 */
package com.example.administrator.babyfirst.activity;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The versionName of the app's manifest.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
