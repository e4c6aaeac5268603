/*
 * Shows the user agreement page in a WebView. initView finds the view, and initData loads the
 * fixed page, then turns on JavaScript, app cache, default cache mode and DOM storage.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;

public class RegisterActivity extends BaseActivity {

// 注册用户协议界面
    private WebView web_zcxy;
    /**
     * This is the fixed page address; every navigation inside the WebView comes back to it.
     */
    private static final String URL="https://agreement-site.example/home/help/agreement";
    @Override
    public int intiLayout() {
        return R.layout.activity_zcxy;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void initView() {
        web_zcxy = findViewById(R.id.web_zcxy);
    }

    @Override
    public void initData() {
        //设置访问路径
        web_zcxy.loadUrl(URL);
        // Any link tapped in the page reloads the agreement page instead, and returning true keeps
        // the WebView from following the link itself.
        web_zcxy.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 二级webView界面中加载相同webView
                web_zcxy.loadUrl(URL);
                return true;

            }
        });
        web_zcxy.getSettings().setJavaScriptEnabled(true);//设置支持js
        web_zcxy.getSettings().setAppCacheEnabled(true);    //开启缓存机制
        web_zcxy.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        web_zcxy.getSettings().setDomStorageEnabled(true);//开启本地存储
    }

    @Override
    public void initListener() {

    }

}
