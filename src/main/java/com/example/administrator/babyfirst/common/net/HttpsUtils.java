/*
 * Sends HTTP requests through one OkHttp client shared by every instance and hands the JSON reply,
 * parsed with Gson, to a listener on the main thread. Each getData or getEncryptData call stores
 * its listener and prototype objects in the instance, then builds a GET request, a signed form
 * POST (fields data, time and sign from ParamUtils) or a multipart upload, and enqueues it. The
 * OkHttp callback dismisses the optional progress dialog and chooses the array or object prototype
 * by the body's first character. It then posts onSuccess or onFail through the main-looper
 * Handler. Listener, prototypes and current call are single fields, so each new request replaces
 * those of the one before, and cancel reaches only the latest. setCertificates is a separate
 * static helper that turns certificate streams into an SSLSocketFactory.
 */
package com.example.administrator.babyfirst.common.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.example.administrator.babyfirst.common.bean.BaseData;
import com.example.administrator.babyfirst.common.util.HttpUtil;
import com.example.administrator.babyfirst.common.util.ParamUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 管理请求及取消、回调
 */
public class HttpsUtils {

    /**
     * Used for the connectivity check before every request and as the owner of the progress
     * dialog.
     */
    private Context context;

    /**
     * Replaced by every request, and read only when a posted Runnable runs. Results therefore go
     * to whichever listener was set most recently, not necessarily the one passed with that
     * request.
     */
    private OnResonseListener onResonseListener;
    /**
     * Prototype whose runtime class tells Gson which type to build. After a successful object
     * response it is replaced by the parsed instance.
     */
    private BaseData mBaseData;
    /**
     * Array prototype used the same way for responses whose body starts with "[".
     */
    private BaseData[] mBaseDataArray;

    /**
     * Static, so all instances share one connection pool and one set of timeouts. The first
     * constructor to find it null creates it.
     */
    private static OkHttpClient client = null;
    /**
     * Bound to the main looper because OkHttp runs its callbacks on a worker thread, while
     * listener code usually touches views.
     */
    private Handler mHandler;
    /**
     * Only the most recently enqueued call is remembered; cancel() acts on it.
     */
    private Call newCall;//当前请求

    /**
     * Stays null unless loading was requested, the network was up and a message was given;
     * dismissDialog then does nothing.
     */
    private ProgressDialog pd;

    /**
     * getData builds a request only for these two method values.
     */
    public static final int HTTPGET = 0x0000001;
    public static final int HTTPPOST = 0x0000002;
    /**
     * Form-data field name under which a multipart upload sends the file.
     */
    private String FILE_KEY = "b";

    /**
     * Plain constructor with no progress dialog.
     */
    public HttpsUtils(Context context) {
        this(context, null, false);
    }

    /**
     * The spinner is shown here, before any request is sent, and is dismissed by the first
     * response or failure callback.
     */
    public HttpsUtils(Context context, String message, boolean isShowLoading) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper());
        if (isShowLoading) {
            if (HttpUtil.isNetworkConnected(context) && message != null) {
                pd = new ProgressDialog(context);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(message);
                pd.show();
            }
        }

        // Built once with 60 * 1000 ms = 60 s connect, read and write timeouts. Later instances
        // reuse it unchanged.
        if (client == null) {
            synchronized (HttpsUtils.class) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)//连接超时时间，以毫秒为单位
                        .readTimeout(60 * 1000L, TimeUnit.MILLISECONDS)//读取超时时间，以毫秒为单位
                        .writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)//写入超时时间，以毫秒为单位
                        .build();
            }
        }
    }

    /**
     * Shortcut for a form POST that parses the reply into the given object prototype.
     */
    public void getData(String url, BaseData mBaseData, HashMap<String, Object> map, OnResonseListener onResonseListener) {
        getData(url, HTTPPOST, mBaseData, map, null, null, onResonseListener);
    }

    /**
     * Lets the caller choose GET or POST; no file and no array prototype.
     */
    public void getData(String url, int method, BaseData mBaseData,
                        HashMap<String, Object> map, OnResonseListener onResonseListener) {
        getData(url, method, mBaseData, map, null, null, onResonseListener);
    }

    /**
     * POST whose expected reply is a JSON array shaped like the given array prototype.
     */
    public void getData(String url, HashMap<String, Object> map, BaseData[] mBaseDataArray, OnResonseListener onResonseListener) {
        getData(url, HTTPPOST, null, map, null, mBaseDataArray, onResonseListener);
    }

    /**
     * Takes both prototypes, so either reply shape can be parsed; no file.
     */
    public void getData(String url, int method, BaseData mBaseData,
                        HashMap<String, Object> map, BaseData[] mBaseDataArray, OnResonseListener onResonseListener) {
        getData(url, method, mBaseData, map, null, mBaseDataArray, onResonseListener);
    }

    /**
     * @param url            请求地址
     * @param method         get方法或Post
     * @param mBaseData      原型对象
     * @param map            要发送的参数
     * @param file           上传的文件
     * @param mBaseDataArray 原型对象数组
     */

    public void getData(String url, int method, BaseData mBaseData,
                        HashMap<String, Object> map, File file, BaseData[] mBaseDataArray, OnResonseListener onResonseListener) {
        // The listener is stored before the connectivity check so the offline error below can
        // still reach it.
        this.onResonseListener = onResonseListener;
        if (!HttpUtil.isNetworkConnected(context)) {
            handlerError("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u540e\u518d\u8bd5");
            return;
        }

        this.mBaseData = mBaseData;
        this.mBaseDataArray = mBaseDataArray;

        Request request = null;

        // For GET the map is ignored, so any parameters must already be in the url. noStore and
        // noCache make OkHttp neither read nor write its cache.
        if (method == HTTPGET) {
            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            cacheBuilder.noStore().noCache();
            CacheControl cache = cacheBuilder.build();
            request = new Request.Builder().cacheControl(cache).url(url).build();
        } else if (method == HTTPPOST) {
            // Without a file the whole map is Base64-encoded into one "data" field. "sign" is
            // derived from time and data, so the server can check both together.
            if (file == null) {
                FormBody.Builder builder = new FormBody.Builder();
                //参数编码
                String data = ParamUtils.mapToBase64(map);
                String time = ParamUtils.getTime();

                //参数的拼接（添加表单的参数，里面写的都是key/value）
                builder.add("data", data);
                builder.add("time", time);
                builder.add("sign", ParamUtils.getSign(time, data));

                // Built only for logging; it mirrors the form fields as a query string.
                String print = "?data=" + data + "&time=" + time
                        + "&sign=" + ParamUtils.getSign(time, data);
                Log.i("Url-data",data);
                Log.i("Url-time",time);
                Log.i("Url-sign", ParamUtils.getSign(time, data));
                Log.i("Url", url + print);
                //将builder对象转中request的对象requestBody中
                RequestBody formBody = builder.build();
                request = new Request.Builder().url(url).post(formBody).build();
            } else {
                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

                RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);

                //添加文件 参数key/请求文件名/body
                requestBody.addFormDataPart(FILE_KEY, file.getName(), body);

                //如果应用有参数，一并添加进去
                if (map != null) {
                    Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        String key = entry.getKey();
                        // String.valueOf turns each value into text unencoded, so a null value is
                        // sent as the text "null" and the integer 5 as "5"; no data, time or sign
                        // fields are added on this path.
                        String value = String.valueOf(entry.getValue());
                        requestBody.addFormDataPart(key, value);
                    }
                }
                request = new Request.Builder().url(url).post(requestBody.build()).build();
            }
        }

        // enqueue returns at once; the callbacks below run later on an OkHttp thread.
        newCall = client.newCall(request);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs first on both outcomes so the spinner closes whether the call fails or
                // succeeds.
                dismissDialog();
                e.printStackTrace();
                handlerError("\u8054\u7f51\u5931\u8d25");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                // Reads the whole body into memory. The HTTP status is not consulted, so any
                // non-empty body goes through the same parsing.
                String result = response.body().string();

                // A null or empty body is reported as a failure instead of being parsed.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Object  object;
                        // Shape is chosen by the first character only: "[{...}]" uses the array
                        // prototype and "{\"code\":0}" uses the object one. A body with leading
                        // whitespace, such as " [..]", falls to the object branch.
                        if (result.startsWith("[")) {
                            Gson gson = new Gson();
                            // The target type comes from the runtime class of this call's array
                            // argument; for example, passing new Foo[0] yields a Foo[] result.
                            HttpsUtils.this.mBaseDataArray = gson.fromJson(result, mBaseDataArray.getClass());
                            object = HttpsUtils.this.mBaseDataArray;
                        } else {
                            Gson gson = new Gson();
                            // Unlike the array branch, this reads the field, so its class is the
                            // object prototype set by the most recent request.
                            HttpsUtils.this.mBaseData = gson.fromJson(result, HttpsUtils.this.mBaseData.getClass());
                            object = HttpsUtils.this.mBaseData;
                        }

                        // Delivers the parsed object on the main thread. onSuccess receives the
                        // array itself in the array case, so the caller must cast to the matching
                        // type.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (HttpsUtils.this.onResonseListener != null) {
                                    HttpsUtils.this.onResonseListener.onSuccess(object);
                                }
                            }
                        });

                    } catch (JsonSyntaxException e) {
                        handlerError("\u6570\u636e\u683c\u5f0f\u4e0d\u5bf9");
                        e.printStackTrace();
                    } catch (Exception e) {
                        handlerError("\u6570\u636e\u5f02\u5e38");
                        e.printStackTrace();
                    }

                } else {
                    handlerError("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                }
            }
        });
    }

    /**
     * Sends a prebuilt data/time/sign triple and expects an object reply.
     */
    public void getData(String url, BaseData mBaseData, String data, String time, String sign, OnResonseListener onResonseListener) {
        getData(url, mBaseData, null, data, time, sign, onResonseListener);
    }

    /**
     * Same prebuilt triple, expecting an array reply.
     */
    public void getData(String url, BaseData[] mBaseDataArray, String data, String time, String sign, OnResonseListener onResonseListener) {
        getData(url, null, mBaseDataArray, data, time, sign, onResonseListener);
    }

    //使用已生成的data、time、sign发送请求
    public void getData(String url, BaseData mBaseData, BaseData[] mBaseDataArray, String data, String time, String sign, OnResonseListener onResonseListener) {
        // The three values are sent exactly as given; no encoding or signing happens here, so the
        // caller must supply a matching triple.
        this.onResonseListener = onResonseListener;
        if (!HttpUtil.isNetworkConnected(context)) {
            handlerError("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u540e\u518d\u8bd5");
            return;
        }

        this.mBaseData = mBaseData;
        this.mBaseDataArray = mBaseDataArray;
        //请求map
        FormBody.Builder builder = new FormBody.Builder();
        //添加参数
        builder.add("data", data);
        builder.add("time", time);
        builder.add("sign", sign);
        String print = "?data=" + data + "&time=" + time
                + "&sign=" + sign;
        Log.i("Url", url + print);
        //将builder对象转中request的对象requestBody中
        RequestBody formBody = builder.build();
        // States the form encoding explicitly as a header, on top of the body's own content type.
        Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded").post(formBody).build();

        newCall = client.newCall(request);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                e.printStackTrace();
                handlerError("\u8054\u7f51\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                String result = response.body().string();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        Object  object;
                        // One Gson instance serves both branches; the array-versus-object dispatch
                        // matches the main getData.
                        Gson gson = new Gson();
                        if (result.startsWith("[")) {
                            HttpsUtils.this.mBaseDataArray = gson.fromJson(result, mBaseDataArray.getClass());
                            object = HttpsUtils.this.mBaseDataArray;
                        } else {
                            HttpsUtils.this.mBaseData = gson.fromJson(result, HttpsUtils.this.mBaseData.getClass());
                            object = HttpsUtils.this.mBaseData;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (HttpsUtils.this.onResonseListener != null) {
                                    HttpsUtils.this.onResonseListener.onSuccess(object);
                                }
                            }
                        });
                    } catch (JsonSyntaxException e) {
                        handlerError("\u6570\u636e\u683c\u5f0f\u4e0d\u5bf9");
                        e.printStackTrace();
                    } catch (Exception e) {
                        handlerError("\u6570\u636e\u5f02\u5e38");
                        e.printStackTrace();
                    }
                } else {
                    handlerError("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                }
            }
        });
    }

    /**
     * Always a signed form POST built from the map, whatever the reply shape. sign is computed
     * once and reused for the form and the log line.
     */
    public void getEncryptData(String url, BaseData mBaseData, HashMap<String, Object> map,
                               BaseData[] mBaseDataArray, OnResonseListener onResonseListener) {
        this.onResonseListener = onResonseListener;
        if (!HttpUtil.isNetworkConnected(context)) {
            handlerError("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u540e\u518d\u8bd5");
            return;
        }

        this.mBaseData = mBaseData;
        this.mBaseDataArray = mBaseDataArray;

        FormBody.Builder builder = new FormBody.Builder();
        String time = ParamUtils.getTime();
        String data = ParamUtils.mapToBase64(map);
        String sign = ParamUtils.getSign(time, data);
        builder.add("data", data);
        builder.add("time", time);
        builder.add("sign", sign);

        // Logging only; the values travel in the form body, not in the URL.
        String print = "?data=" + data + "&time=" + time + "&sign=" + sign;
        Log.i("Url", url + print);

        RequestBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        newCall = client.newCall(request);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                e.printStackTrace();
                handlerError("\u8054\u7f51\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Object object;
                        Gson gson = new Gson();
                        // Same first-character dispatch as getData: "[" selects the array
                        // prototype, anything else the object prototype.
                        if (result.startsWith("[")) {
                            HttpsUtils.this.mBaseDataArray = gson.fromJson(result, mBaseDataArray.getClass());
                            object = HttpsUtils.this.mBaseDataArray;
                        } else {
                            HttpsUtils.this.mBaseData = gson.fromJson(result, HttpsUtils.this.mBaseData.getClass());
                            object =  HttpsUtils.this.mBaseData;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (HttpsUtils.this.onResonseListener != null) {
                                    HttpsUtils.this.onResonseListener.onSuccess(object);
                                }
                            }
                        });
                    } catch (JsonSyntaxException e) {
                        handlerError("\u6570\u636e\u683c\u5f0f\u4e0d\u5bf9");
                        e.printStackTrace();
                    } catch (Exception e) {
                        handlerError("\u6570\u636e\u5f02\u5e38");
                        e.printStackTrace();
                    }
                } else {
                    handlerError("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                }
            }
        });
    }

    /**
     * Posts to the main thread so onFail runs on the UI thread, even when called from an OkHttp
     * worker. With no listener set, the message is dropped.
     */
    private void handlerError(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (HttpsUtils.this.onResonseListener != null) {
                    HttpsUtils.this.onResonseListener.onFail(error);
                }
            }
        });
    }

    /**
     * Public so callers can close the spinner themselves; repeated calls do nothing once it is
     * hidden.
     */
    public void dismissDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * HttpsUtils holds this as a raw type, so T is not checked: onSuccess may receive either a
     * BaseData or a BaseData[].
     */
    public interface OnResonseListener<T> {
        void onSuccess(T result);
        void onFail(String error);
    }

    /**
     * Cancels only the latest call. In OkHttp a cancelled enqueued call normally ends in
     * onFailure, so the listener then gets the failure message.
     */
    public void cancel() {
        if (newCall != null) {
            newCall.cancel();
        }
    }

    /**
     * 设置证书
     */
    public static SSLSocketFactory setCertificates(InputStream... certificates) {
        // Builds a TLS socket factory that trusts exactly the given X.509 certificates. Any
        // exception, or a failure to close a stream, makes it return null.
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty store, which must be done before entries can be added.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are just positions: three streams become "0", "1" and "2".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // Each stream is closed right after its certificate is read, so callers must not
                // reuse the streams.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    return null;
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Seeding the factory with this store makes the listed certificates the only trust
            // anchors.
            trustManagerFactory.init(keyStore);
            // No key managers are passed, so no client certificate is presented.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
