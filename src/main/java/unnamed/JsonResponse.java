package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON response with a message code and data payload.
 */
public class JsonResponse {
    /**
     * Produces {"msg_code": code, "data": data}. Returns an empty string if building the object
     * fails.
     */
    public static String buildMessage(int code, JSONObject data) {
        String jsonString = "";
        try {
            JSONObject result = new JSONObject();
            result.put("msg_code", code);
            result.put("data", data);
            jsonString = result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
