// Replaces the OkGo library (not served here) on OkHttp 3: the callback base of a request.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public abstract class AbsCallback<T> {

    /** Main thread, before the request is answered. */
    public void onStart(PostRequest<T> request) {
    }

    /** Off the main thread: turns the answer's body into T. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.e("OkGo", response.message(), response.getException());
    }

    public void onFinish() {
    }
}
