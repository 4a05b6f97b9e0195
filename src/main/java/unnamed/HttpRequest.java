/*
 * Wraps an OkHttp Request. The nested Builder forwards the url, GET and cache control to OkHttp's
 * builder, and build() wraps the result.
 */
package unnamed;

import okhttp3.Request;

/**
 * One HTTP request, made with HttpRequest.Builder.
 */
public class HttpRequest {

    public final Request request;

    public HttpRequest(Request request) {
        this.request = request;
    }

    /**
     * The full URL as OkHttp renders it.
     */
    public String url() {
        return request.url().toString();
    }

    public static class Builder {
        public final Request.Builder builder = new Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder get() {
            builder.get();
            return this;
        }

        /**
         * Uses the OkHttp CacheControl held in the wrapper's cacheControl field.
         */
        public Builder cacheControl(HttpCacheControl cacheControl) {
            builder.cacheControl(cacheControl.cacheControl);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(builder.build());
        }
    }
}
