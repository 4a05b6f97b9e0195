package unnamed;

/**
 * One HTTP/2 header field (name and value) of a HEADERS frame (Http2Writer).
 */
public class Http2Header {

    public final String name;
    public final String value;

    public Http2Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
