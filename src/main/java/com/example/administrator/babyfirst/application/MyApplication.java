/*
 * Process-wide Application that, in onCreate, stores itself in four static fields exposed through
 * static getters. It then calls LoadedApkHuaWei.hookHuaWeiVerifier with the base context, reads
 * the package version name as a double, and loads four typefaces from the assets folder. Views
 * obtain the shared instance through a static getter and then read a font or the version from it.
 * Every value here is filled only in onCreate, so all getters return null, or 0.0 for the version,
 * before that runs.
 */
package com.example.administrator.babyfirst.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.example.administrator.babyfirst.activity.Utils;
import com.example.administrator.babyfirst.common.util.LoadedApkHuaWei;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MyApplication extends Application {

    /**
     * onCreate points all four fields at the same object, while each setter replaces only its own
     * field.
     */
    private static MyApplication instanceDaLi;  //全局的Application
    private static MyApplication instanceZXH;
    private static MyApplication instanceLTH;
    private static MyApplication instancePSH;
    private IWXAPI mApi;
    private Typeface typefaceDaLi;  //全局的typeface
    private Typeface typefaceZXH;  //字体
    private Typeface typefaceLTH;
    private Typeface typefacePSH;
    /**
     * Stays 0.0 when the version lookup throws NameNotFoundException.
     */
    private double app_version;  //版本号

    public void setApp_version(double app_version) {
        this.app_version = app_version;
    }

    public double getApp_version() {
        return app_version;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast holds because an app that declares this class in its manifest gets this
        // instance back as its application context.
        instanceDaLi = (MyApplication) getApplicationContext();
        instanceZXH = (MyApplication) getApplicationContext();
        instanceLTH = (MyApplication) getApplicationContext();
        instancePSH = (MyApplication) getApplicationContext();

        //华为设备的兼容性处理
        LoadedApkHuaWei.hookHuaWeiVerifier(getBaseContext());

        try {
            // The version name is parsed as a number, so "1.5" becomes 1.5. Only
            // NameNotFoundException is caught here.
            app_version = Double.parseDouble(Utils.getVersionName(MyApplication.this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Each font file is read once at startup, so views can share one Typeface rather than
        // reloading the asset.
        typefaceDaLi = Typeface.createFromAsset(instanceDaLi.getAssets(), "fonts/FZDaLTJ_Xian.TTF");
        typefaceZXH = Typeface.createFromAsset(instanceZXH.getAssets(), "fonts/FZZXHJW.TTF");
        typefaceLTH = Typeface.createFromAsset(instanceLTH.getAssets(), "fonts/FZLTXHJW_0.TTF");
        typefacePSH = Typeface.createFromAsset(instancePSH.getAssets(), "fonts/FZPSHJT.TTF");
    }


    /**
     * Null until onCreate has loaded the fonts; the other three typeface getters behave the same.
     */
    public Typeface getTypefaceDaLi() {
        return typefaceDaLi;
    }

    public Typeface getTypefaceZXH() {
        return typefaceZXH;
    }

    public Typeface getTypefaceLTH() {
        return typefaceLTH;
    }

    public Typeface getTypefacePSH() {
        return typefacePSH;
    }

    /**
     * 大力，获取当前实例
     */
    public static MyApplication getInstanceDaLi() {

        // Assigned in onCreate, so callers running before it get null.
        return instanceDaLi;
    }

    /**
     * Overwrites only this field; the other three instance fields keep the object set in onCreate.
     */
    public static void setInstanceDaLi(MyApplication instanceDaLi) {
        MyApplication.instanceDaLi = instanceDaLi;
    }


    /**
     * 获取实例
     */
    public static MyApplication getInstanceZXH() {
        return instanceZXH;
    }

    public static void setInstanceZXH(MyApplication instanceZXH) {
        MyApplication.instanceZXH = instanceZXH;
    }

    public static MyApplication getInstanceLTH() {
        return instanceLTH;
    }

    public static void setInstanceLTH(MyApplication instanceLTH) {
        MyApplication.instanceLTH = instanceLTH;
    }

    public static MyApplication getInstancePSH() {
        return instancePSH;
    }

    public static void setInstancePSH(MyApplication instancePSH) {
        MyApplication.instancePSH = instancePSH;
    }
}
