/*
 * Opens a request through a given proxy, in plain or secure form, and returns the response.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;

public interface ConnectionFactory {
    public HttpResponse openConnection(Proxy proxy, HttpRequest request) throws IOException;

    public HttpResponse openSecureConnection(Proxy proxy, HttpRequest request) throws IOException;
}
