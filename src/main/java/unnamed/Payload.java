/*
 * Holds a public byte array, which getData returns as is.
 */
package unnamed;

public class Payload {
    public byte[] data;

    public final void setTag(String tag) {

    }

    public final byte[] getData() {

        return data;
    }
}
