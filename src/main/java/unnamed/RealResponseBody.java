/*
 * A response body that streams from a given source. Its media type comes from the Content-Type
 * header and its length from HttpHeaders.contentLength on the same headers.
 */
package unnamed;

import okhttp3.Headers;
import okhttp3.MediaType;
import okio.BufferedSource;

public final class RealResponseBody extends ResponseBody {
    public final Headers headers;
    public final BufferedSource bodySource;

    public RealResponseBody(Headers headers, BufferedSource bodySource) {
        this.headers = headers;
        this.bodySource = bodySource;
    }

    @Override public MediaType contentType() {
        // Null when the header is absent; MediaType.parse also returns null for a malformed value.
        String contentType = headers.get("Content-Type");
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    @Override public long contentLength() {
        return HttpHeaders.contentLength(headers);
    }

    /**
     * Returns the same source object on every call, so all readers share its read position.
     */
    @Override public BufferedSource source() {
        return bodySource;
    }
}
