// Part of the replacement of the app's server for this machine (not part of the app): the OkHttp
// client that sends every request of the app to that server, whatever the host in its URL.
package backend;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Redirect {
    public static OkHttpClient client(String baseUrl) {
        final HttpUrl base = HttpUrl.get(baseUrl);
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }
}
