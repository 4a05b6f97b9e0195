package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of parsed items that also keeps the response it came from. CommonHttpManager.checkResult
 * fills rc, message and the response JSON through DataCallback; the caller then parses the items
 * from getJson() and adds them. isNoDate() is true when no item was added, which the screens treat
 * as "no (more) content".
 * Profile covers also carry the selected cover id and the user's own cover URL.
 */
public class CoverList<T> extends ArrayList<T> implements DataCallback {

    public int rc;
    public String error = "";
    public transient JSONObject json;
    public int selectId;
    public String coverUrl;

    @Override
    public void setData(int statusCode, String msg, JSONObject data) {
        rc = statusCode;
        error = msg == null ? "" : msg;
        json = data;
    }

    @Override
    public void setError(String msg) {
        error = msg == null ? "" : msg;
    }

    @Override
    public boolean isNoDate() {
        return isEmpty();
    }

    /**
     * The response JSON, or an empty object before a response was set.
     */
    public JSONObject getJson() {
        return json == null ? new JSONObject() : json;
    }

    public JSONObject getData() {
        return getJson();
    }

    public String getError() {
        return error;
    }

    /** The array text the items were parsed from; nothing reads it. */
    public void setRawJson(String rawJson) {
    }

    public int getCoverId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * The user's own cover URL from the response ("custom_url"); it is the cover URL shown.
     */
    public void setCustomUrl(String customUrl) {
        this.coverUrl = customUrl;
    }
}
