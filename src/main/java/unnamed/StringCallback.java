/*
 * Declares a one-method callback that receives a string result.
 */
package unnamed;

public interface StringCallback {
    public void onResult(String content);
}
