package unnamed;

/**
 * HTTP/2 SETTINGS values by id (1..9), as sent in a SETTINGS frame (Http2Writer).
 */
public class Http2Settings {

    public final int[] values = new int[10];
    public int setMask;

    public Http2Settings set(int id, int value) {
        if (id >= 0 && id < values.length) {
            setMask |= 1 << id;
            values[id] = value;
        }
        return this;
    }

    public boolean isSet(int id) {
        return (setMask & (1 << id)) != 0;
    }

    public int get(int id) {
        return values[id];
    }
}
