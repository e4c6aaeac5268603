/*
 * Splash screen that waits 2000 ms and then opens GuideActivity on first launch or
 * UserLoginActivity on later launches, finishing itself in both cases. onCreate reads the
 * "isFirst" flag from the "firstIn" preferences and posts a delayed GO_GUIDE or GO_LOGIN message
 * to mHandler. It then writes the flag as false, so the guide is chosen only while the stored flag
 * is missing or true.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.statusbarutil.StatusBarUtil;

public class TransitActivity extends AppCompatActivity {

    private static final int GO_LOGIN = 100;
    private static final int GO_GUIDE = 101;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GO_LOGIN:
                    goLogin();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏
        StatusBarUtil.setImmersiveStatusBar(this, false);
        setContentView(R.layout.activity_transit);

        // A missing flag reads as true, so a fresh install counts as first run; commit writes the
        // new value synchronously before the delayed message fires.
        SharedPreferences sp = getSharedPreferences("firstIn",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //isFirst为true时代表应用第一次运行，此时加载引导页
        if (sp.getBoolean("isFirst",true)){
            mHandler.sendEmptyMessageDelayed(GO_GUIDE,2000);
            editor.putBoolean("isFirst",false);
            editor.commit();
        }else {
            mHandler.sendEmptyMessageDelayed(GO_LOGIN,2000);
            editor.putBoolean("isFirst",false);
            editor.commit();
        }
    }

    private void goGuide() {
        Intent intentGuide = new Intent(TransitActivity.this,GuideActivity.class);
        startActivity(intentGuide);
        finish();
    }

    private void goLogin() {
        Intent intentHome = new Intent(TransitActivity.this,UserLoginActivity.class);
        startActivity(intentHome);
        finish();
    }
}
