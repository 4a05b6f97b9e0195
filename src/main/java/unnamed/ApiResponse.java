package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one API call, filled by CommonHttpManager.checkResult/parseResult through DataCallback:
 * the rc code (1 = OK), the server message (or the network error text) and the response JSON.
 * Beans extend it and read their fields from the response in readJson.
 * The fields are transient so Gson (parseResult) and Serializable beans skip them.
 */
public class ApiResponse implements DataCallback {

    public transient String TAG = getClass().getSimpleName();

    public transient int rc;
    public transient String error = "";
    public transient JSONObject data;
    public transient boolean noData;

    @Override
    public void setData(int statusCode, String msg, JSONObject json) {
        rc = statusCode;
        error = msg == null ? "" : msg;
        data = json;
    }

    @Override
    public void setError(String msg) {
        error = msg == null ? "" : msg;
    }

    public String getError() {
        return error;
    }

    public JSONObject getData() {
        return data;
    }

    public int getRC() {
        return rc;
    }

    public void setRC(int rc) {
        this.rc = rc;
    }

    public boolean isOK() {
        return rc == 1;
    }

    /**
     * No message to show: neither the server nor the network check gave one.
     */
    public boolean isDefault() {
        return TextUtils.isEmpty(error);
    }

    public void promptError() {
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.show(error);
        }
    }

    @Override
    public boolean isNoDate() {
        return noData;
    }

    public void setNoDate(boolean noData) {
        this.noData = noData;
    }

    /**
     * Reads the bean's fields from the response data.
     */
    public void readData() throws JSONException {
        readJson(data);
    }

    public void readJson(JSONObject json) throws JSONException {
    }
}
