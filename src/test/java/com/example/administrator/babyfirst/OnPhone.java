package com.example.administrator.babyfirst;

import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.host.Phone;
import com.example.administrator.babyfirst.host.SeatStandIn;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.fail;

/** The app on the phone host, pointed at an in-process backend, as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnPhone {

    protected Backend backend;
    protected Phone phone;
    private final StringBuilder seen = new StringBuilder();

    @Before
    public void bootPhone() {
        backend = Backend.start(0);
        phone = Phone.boot(url());
    }

    @After
    public void shutDown() throws InterruptedException {
        // screens left open would go on uploading into the next test's backend
        for (int i = 0; i < 10 && phone.activity() != null; i++) {
            phone.activity().finish();
            phone.show();
        }
        // an answer still on its way would reach the next test's phone
        Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        requests.cancelAll();
        for (int i = 0; i < 100 && requests.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        phone.show();
        SeatStandIn.get().stop();
        backend.stop();
    }

    protected String url() {
        return "http://127.0.0.1:" + backend.port() + "/";
    }

    /** Waits on the app's clock until the screen (with the toasts since the last wait) shows every text. */
    protected String waitFor(String... texts) {
        for (int i = 0; i < 100; i++) {
            seen.append(phone.show());
            String screen = seen.toString();
            boolean all = true;
            for (String text : texts) {
                all &= screen.contains(text);
            }
            if (all) {
                seen.setLength(0);
                return screen;
            }
            phone.waitMs(200, 100);
        }
        fail("never shown: " + String.join(", ", texts) + "\n" + seen);
        return null;
    }

    /** Waits on the app's clock until the backend has received n requests at a path ending so; their forms. */
    protected List<Map<String, String>> received(String pathEnd, int n) {
        for (int i = 0; i < 100 && backend.requests(pathEnd).size() < n; i++) {
            phone.waitMs(200, 100);
        }
        return backend.requests(pathEnd);
    }

    /** Posts a form to the backend, as the app would; the answer's body. */
    protected String post(String path, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(url() + "api/" + path).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registered account with the given phone and password; its token and user id stored as a login stores them. */
    protected Map<String, String> signedIn(String number, String password) {
        String token = post("token/token", "appid", "android", "key", "YOUR_TOKEN_KEY").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        post("register/registeredMsg", "token", token, "phone", number, "mark", "Ali", "type", "register");
        post("register/register", "token", token, "phone", number, "password", password,
                "auth_code", backend.lastSmsCode(number), "serialnumber", "SN-0001", "ip", "127.0.0.1");
        Map<String, String> account = backend.profile(number);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "token", token);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "user_id", account.get("user_id"));
        return account;
    }
}
