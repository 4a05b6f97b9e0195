package unnamed;

import java.io.IOException;

/**
 * onResponse may throw IOException; onFailure receives the call alongside the exception.
 */
public interface HttpCallback {
    void onResponse(HttpCall call, HttpResponse response) throws IOException;

    void onFailure(HttpCall call, IOException ex);
}
