/*
 * Runs HttpsUtils against a local HttpServer and checks the signed form it posts and the parsed
 * reply. With no active network, it checks that getData and getEncryptData both report failure
 * through the listener. listener writes either the result or "fail: " plus the message into the
 * one-slot answer array. await runs the main looper until that slot fills, so the slot must be
 * cleared between two calls in one test.
 */
package com.example.administrator.babyfirst.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.example.administrator.babyfirst.common.bean.CodeBean;
import com.example.administrator.babyfirst.common.util.ParamUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpsUtilsTest {

    /**
     * A one-element array lets the anonymous listener store the value that await reads.
     */
    private final Object[] answer = new Object[1];

    @Test
    public void postsSignedDataAndParsesTheReply() throws Exception {
        Map<String, String> form = new HashMap<>();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter reads the whole body as one token; each pair is split at its first
            // = only, then URL-decoded.
            for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] reply = "{\"token\":\"t-1\",\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone", "13800138000");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/token/token";
            // The phone param is expected to go out as Base64 JSON in a data field, with time and
            // sign fields beside it.
            new HttpsUtils(RuntimeEnvironment.getApplication()).getData(url, new CodeBean(), params, listener());
            CodeBean bean = (CodeBean) await();
            assertEquals("t-1", bean.token);
            assertEquals("ok", bean.msg);
        } finally {
            server.stop(0);
        }
        // Checked after the server stops: data decodes to the params as JSON, and sign equals
        // ParamUtils.getSign over time and data. time is in seconds and within 60 of now.
        assertEquals("{\"phone\":\"13800138000\"}", new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8));
        assertEquals(ParamUtils.getSign(form.get("time"), form.get("data")), form.get("sign"));
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(form.get("time")), 60);
    }

    @Test
    public void withoutNetworkItFails() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is expected to produce the listener's failure message instead of a
        // connection to port 9.
        shadowOf(manager).setActiveNetworkInfo(null);
        new HttpsUtils(RuntimeEnvironment.getApplication()).getData("http://127.0.0.1:9/", new CodeBean(), new HashMap<>(), listener());
        assertEquals("fail: \u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u540e\u518d\u8bd5", await());
        // Clearing the slot makes the second await wait for the second call's answer instead of
        // returning the first.
        answer[0] = null;
        new HttpsUtils(RuntimeEnvironment.getApplication()).getEncryptData("http://127.0.0.1:9/", new CodeBean(), new HashMap<>(), new CodeBean[0], listener());
        assertEquals("fail: \u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u540e\u518d\u8bd5", await());
    }

    private HttpsUtils.OnResonseListener<Object> listener() {
        return new HttpsUtils.OnResonseListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void onFail(String error) {
                answer[0] = "fail: " + error;
            }
        };
    }

    private Object await() {
        // Up to 200 rounds of 50 ms, about ten seconds; each round runs pending main-looper tasks,
        // so a callback posted to the main thread gets to run.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Returns null if nothing arrived in time, which the caller's assertions then fail on.
        return answer[0];
    }
}
