package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HTTP client (OkHttp underneath) for the plain downloads of UrlRouter (route table) and
 * FileDownloader.
 */
public class HttpClient {

    public final OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(client.newCall(request.request));
    }
}
