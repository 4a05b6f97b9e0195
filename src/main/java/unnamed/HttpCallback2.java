package unnamed;

import java.io.IOException;

/**
 * onResponse may throw IOException; onFailure receives the response alongside the exception.
 */
public interface HttpCallback2 {
    void onResponse(HttpRequest request) throws IOException;

    void onFailure(HttpResponse response, IOException ex);
}
