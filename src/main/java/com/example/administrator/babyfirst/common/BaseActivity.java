/*
 * Provides the template for the app's activities. onCreate stores the context, sets the layout
 * that the subclass returns, and then calls the subclass's view, data and listener hooks in that
 * fixed order. It also offers default logging for responses and error handling with a toast.
 */
package com.example.administrator.babyfirst.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.lzy.okgo.model.Response;

/**
 * Template of the app's screens: sets the layout, then initView, initData and initListener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The tag is the concrete subclass's simple name, so each screen logs under its own tag.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before initView, because initView looks up views inside it.
        setContentView(intiLayout());
        initView();
        // initListener comes last, so the listeners can use the views and data that are already in
        // place.
        initData();
        initListener();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    protected <T> void handleResponse(Response<T> response) {
        Log.d(TAG, "response: " + response.body());
    }

    protected <T> void handleError(Response<T> response) {
        // The response's own message is preferred; the exception's message is used only when that
        // is null.
        String message = response.message();
        Throwable exception = response.getException();
        if (message == null && exception != null) {
            message = exception.getMessage();
        }
        // The error is always logged, but the toast appears only when some message text exists.
        Log.e(TAG, "request failed: " + message, exception);
        if (message != null) {
            ToastUtils.showToast(this, message);
        }
    }
}
