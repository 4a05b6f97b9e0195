package unnamed;

/**
 * HTTP/2 SETTINGS values by id (1..9), as sent in a SETTINGS frame (Http2Writer).
 */
public class Http2Settings {

    public final int[] values = new int[10];

    public Http2Settings set(int id, int value) {
        if (id >= 0 && id < values.length) {
            values[id] = value;
        }
        return this;
    }

    public int get(int id) {
        return values[id];
    }
}
