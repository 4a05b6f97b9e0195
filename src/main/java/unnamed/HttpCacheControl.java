package unnamed;

import okhttp3.CacheControl;

/**
 * Cache directives of an HttpRequest; noCache makes every request go to the server.
 */
public class HttpCacheControl {

    public final CacheControl cacheControl;

    public HttpCacheControl(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    public static class Builder {
        public final CacheControl.Builder builder = new CacheControl.Builder();

        public Builder noCache() {
            builder.noCache();
            return this;
        }

        public HttpCacheControl build() {
            return new HttpCacheControl(builder.build());
        }
    }
}
