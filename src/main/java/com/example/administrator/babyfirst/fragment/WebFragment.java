/*
 * Shows a fixed website in an embedded WebView. setView names the layout, and init finds the
 * WebView, starts loading the fixed address, then installs a client and settings. The data,
 * listener and back hooks have empty bodies.
 */
package com.example.administrator.babyfirst.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseFragment;

/**
 * 网页显示
 */
public class WebFragment extends BaseFragment {

    private WebView webview;

    private static final String URL = "https://www.brand.example/";

    public WebFragment() {
        // Required empty public constructor
    }

    @Override
    protected int setView() {
        return R.layout.fragment_web;
    }

    @Override
    protected void init(View view) {
        webview = (WebView) view.findViewById(R.id.webview);
        webview.loadUrl(URL);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each followed link loads into this same WebView, and returning true marks the
                // navigation as handled here, so links never open in an external browser.
                webview.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        //配置WebView  支持javascript
        webview.getSettings().setJavaScriptEnabled(true);
        //设置缓存
        webview.getSettings().setAppCacheEnabled(true);
        //设置缓存模式
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Enables localStorage and sessionStorage for the site's scripts, which need the
        // JavaScript setting above.
        webview.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onBackPressed() {

    }

}
