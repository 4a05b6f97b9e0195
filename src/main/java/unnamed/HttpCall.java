package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A prepared request. enqueue runs it on OkHttp's threads and reports to the callback there; the
 * response is closed after onResponse returns.
 */
public class HttpCall {

    public final Call call;

    public HttpCall(Call call) {
        this.call = call;
    }

    public void enqueue(final HttpCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(HttpCall.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    callback.onResponse(HttpCall.this, new HttpResponse(response));
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        call.cancel();
    }
}
