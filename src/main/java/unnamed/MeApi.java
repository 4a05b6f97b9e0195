package unnamed;

import com.qk.right.module.me.QyUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the "me" page: the member info handed to the customer-service (Qiyu) session,
 * from me/get_qy_user_info.
 */
public class MeApi {

    public static MeApi instance;

    public static synchronized MeApi getInstance() {
        if (instance == null) {
            instance = new MeApi();
        }
        return instance;
    }

    /**
     * The member info, or null when the request failed or the reply has no name.
     */
    public Object fetchQyUserInfo() {
        QyUserInfo info = new QyUserInfo();
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            String resp = HttpManager.requestWithSession("me/get_qy_user_info", params);
            if (CommonHttpManager.checkResult(info, resp, true)) {
                info.readData();
                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
