package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends statistics requests: an init call, and reports of log entries and user events, each placed
 * under a data field. Each method returns the raw response body, or an empty string after logging
 * any exception.
 */
public class StatsPayloads {

  public static String initPayload() {
    try {
      // Only the init call passes true to buildParams; both report calls pass false.
      JSONObject params = ApiClient.buildParams(true);
      String response = ApiClient.post("qkstats/event/init.json", params);
      return response;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public static String reportLog(JSONArray infos) {
    try {
      JSONObject params = ApiClient.buildParams(false);
      params.put("data", infos);
      String response = ApiClient.post("qkstats/event/report_log.json", params);
      return response;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public static String reportUserEvent(JSONArray infos) {
    try {
      JSONObject params = ApiClient.buildParams(false);
      params.put("data", infos);
      String response = ApiClient.post("qkstats/event/report_user_event.json", params);
      return response;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }
}
