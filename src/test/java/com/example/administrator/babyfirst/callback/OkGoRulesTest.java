/*
 * Sends OkGo posts through JsonCallback to the inherited backend and records each outcome as a
 * string in results. awaitResults polls results while the phone runs. One test compares a
 * multipart body with a URL-encoded one. The other checks that an HTTP 500 and an unreachable
 * server both end in onError.
 */
package com.example.administrator.babyfirst.callback;

import com.example.administrator.babyfirst.OnPhone;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OkGoRulesTest extends OnPhone {

    private final List<String> results = new ArrayList<>();

    private void send(String path, boolean multipart) {
        // The key value mixes a space, & , = and Chinese, so both encodings must escape it; the
        // int and double params check how numbers become text.
        OkGo.<LzyResponse>post("https://app-api.example/api/" + path)
                .params("appid", "android").params("key", "k 1&2=中文").params("sys", 1).params("version_number", 1.5)
                .isMultipart(multipart)
                .execute(new JsonCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        results.add("success " + response.body().code);
                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        results.add("error " + response.message());
                    }
                });
    }

    private void awaitResults(int n) {
        // Waits up to 50 rounds of 100 ms; asserting the exact count also catches a callback that
        // fires twice.
        for (int i = 0; i < 50 && results.size() < n; i++) {
            phone.waitMs(100, 100);
        }
        assertEquals(n, results.size());
    }

    @Test
    public void multipartAndUrlEncodedFormsReachTheServerAlike() {
        List<String> types = new ArrayList<>();
        // The interceptor records each request body's content type on top of the client from
        // Redirect.client(url()).
        OkGo.getInstance().setOkHttpClient(Redirect.client(url()).newBuilder().addInterceptor(chain -> {
            types.add(chain.request().body().contentType().type() + "/" + chain.request().body().contentType().subtype());
            return chain.proceed(chain.request());
        }).build());
        send("token/token", true);
        awaitResults(1);
        send("token/token", false);
        awaitResults(2);
        assertEquals(Arrays.asList("success 1", "success 1"), results);
        assertEquals(Arrays.asList("multipart/form-data", "application/x-www-form-urlencoded"), types);
        List<Map<String, String>> got = backend.requests("token/token");
        assertEquals("k 1&2=中文", got.get(0).get("key"));
        assertEquals("1", got.get(0).get("sys"));
        assertEquals("1.5", got.get(0).get("version_number"));
        // Both encodings must decode to the same form on the server.
        assertEquals(got.get(0), got.get(1));
    }

    @Test
    public void serverErrorAndServerDownCallOnError() {
        // about/about is expected to answer with status 500, and the callback must report it
        // through onError.
        send("about/about", false);
        awaitResults(1);
        assertTrue(results.get(0), results.get(0).startsWith("error HTTP 500"));
        // Nothing is expected to listen on loopback port 1, so the second request fails to
        // connect.
        OkGo.getInstance().setOkHttpClient(Redirect.client("http://127.0.0.1:1/"));
        send("token/token", true);
        awaitResults(2);
        assertTrue(results.get(1), results.get(1).startsWith("error "));
    }
}
