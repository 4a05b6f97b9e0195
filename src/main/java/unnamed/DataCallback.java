/*
 * Callback interface for passing a tagged JSON result with a status code, or a tagged error, to an
 * implementer.
 */
package unnamed;

import org.json.JSONObject;

public interface DataCallback {
    void setData(int statusCode, String tag, JSONObject msg);

    void setError(String tag);

    boolean isNoDate();
}
