/*
 * Shows toasts from anywhere, using the application-wide context.
 */
package com.example.administrator.babyfirst.common.util;

import android.widget.Toast;

import com.example.administrator.babyfirst.application.MyApplication;

/**
 * A short toast on the application's context.
 */
public class AppToast {

    public static void ShowToast(String message) {
        Toast.makeText(MyApplication.getInstanceDaLi(), message, Toast.LENGTH_SHORT).show();
    }
}
