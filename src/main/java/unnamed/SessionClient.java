/*
 * Declares a client that carries a session id and token and sends JSON parameters to paths.
 */
package unnamed;

import org.json.JSONObject;

public interface SessionClient {
    String getSessionId();

    String getToken();

    String sendRequest(String path, JSONObject params);

    JSONObject transformParams(JSONObject params);

    String sendRawRequest(String path, JSONObject params);
}
