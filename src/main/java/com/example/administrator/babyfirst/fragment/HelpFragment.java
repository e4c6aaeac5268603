/*
 * Shows the help page inside an embedded WebView. setView names the layout, and init takes the
 * given view, finds the WebView, starts loading a fixed help address and then configures it. The
 * listener, data and back hooks have empty bodies.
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
import com.example.administrator.babyfirst.common.customview.LTHTextView;

/**
 * 帮助
 */
public class HelpFragment extends BaseFragment {

    private LTHTextView lth_use_help;
    private LTHTextView lth_about_us;
    private LTHTextView lth_help_text;
    private LTHTextView lth_detail;
    private WebView web_help;
    private static final String URL = "https://service.example/home/help/index";

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    protected int setView() {
        return R.layout.fragment_help;
    }

    @Override
    protected void init(View view) {
        web_help = (WebView) view.findViewById(R.id.web_help);
        web_help.loadUrl(URL);
        web_help.setWebViewClient(new WebViewClient(){
            // This WebResourceRequest overload is only invoked by WebView on API 21 and later.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each followed link is loaded into this same WebView, and returning true tells
                // WebView the navigation is handled here, so links stay in the fragment instead of
                // going to an external browser.
                web_help.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        //配置WebView  支持javascript
        web_help.getSettings().setJavaScriptEnabled(true);
        //设置缓存
        web_help.getSettings().setAppCacheEnabled(true);
        //设置缓存模式
        web_help.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM storage lets the page's scripts use localStorage and sessionStorage, alongside the
        // JavaScript enabled above.
        web_help.getSettings().setDomStorageEnabled(true);





    }
    @Override
    protected void initListener() {

    }
    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    public void onBackPressed() {

    }
}
