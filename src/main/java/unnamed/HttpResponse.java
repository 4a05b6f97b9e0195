package unnamed;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The reply to an HttpCall: status code and body (bytes(), byteStream(), contentLength()).
 */
public class HttpResponse {

    public final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body();
    }
}
