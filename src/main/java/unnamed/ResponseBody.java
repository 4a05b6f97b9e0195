package unnamed;

/**
 * Base of response bodies (RealResponseBody): an OkHttp ResponseBody, which gives contentType,
 * contentLength and source, and from them bytes(), string() and byteStream().
 */
public abstract class ResponseBody extends okhttp3.ResponseBody {
}
