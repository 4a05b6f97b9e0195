/*
 * Single-method callback reporting a code, a text and two integer values.
 */
package unnamed;

public interface ResultCallback {
    void onResult(int code, String str, int i, int i2);
}
