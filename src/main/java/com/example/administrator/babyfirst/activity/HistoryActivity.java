/*
 * Displays the user's history as a web page: the stored user_id is appended to a fixed record URL
 * and loaded in a WebView, and tapped links stay inside that view. JavaScript, DOM storage and the
 * app cache are enabled on the WebView, and the back button just finishes the activity.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private Button iv_back;
    private WebView web_history;
    /**
     * The user id is appended directly after the trailing slash, so id "42" loads .../user_id/42.
     */
    private static final String URL = "https://api.app.example/home/record/index/user_id/";
    String user_id;

    @Override
    public int intiLayout() {
        return R.layout.activity_history;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void initView() {
        iv_back = (Button) findViewById(R.id.iv_back);
        web_history = (WebView) findViewById(R.id.web_history);
    }

    @Override
    public void initData() {
        //从本地读取用户id
        user_id = SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", "");
        Log.e("wode userid", user_id);
        // With no stored user_id the default "" loads the bare base URL.
        web_history.loadUrl(URL + user_id);
        web_history.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                web_history.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        //设置支持javascript脚本
        web_history.getSettings().setJavaScriptEnabled(true);
        //启用应用缓存
        web_history.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached pages while they are valid and the network otherwise.
        web_history.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web_history.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
