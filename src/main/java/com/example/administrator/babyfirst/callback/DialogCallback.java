/*
 * Adds a blocking spinner dialog to the JSON callback. The dialog is built in the constructor,
 * shown when the request starts, and dismissed when it finishes.
 */
package com.example.administrator.babyfirst.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.request.PostRequest;

/**
 * 请求网络时显示进度对话框的回调（传入Activity时）
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {

    private Activity activity;
    private ProgressDialog dialog;

    /**
     * With no activity there is no dialog, so onStart and onFinish do nothing.
     */
    public DialogCallback() {
    }

    public DialogCallback(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        // Touches outside the dialog cannot dismiss it while the request runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请求网络中...");
    }

    @Override
    public void onStart(PostRequest<T> request) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        // The dismiss is skipped once the activity is finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
