/*
 * Builds customer-service user data and starts the consult flow. openConsult makes a user-info
 * object keyed by the current uid and a ConsultTask for it. buildUserInfoArray produces the JSON
 * array of labelled fields that ConsultTask stores on that object, and buildField makes each
 * entry, adding optional keys only when they are set.
 */
package unnamed;

import android.text.TextUtils;

import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.main.account.MyInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiyuHelper {

    public static JSONArray buildUserInfo(String memberName, String phone, String memberVip) {
        return buildUserInfoArray(memberName, phone, memberVip);
    }

    public static void openConsult(BaseActivity activity, String pageUrl, String pageTitle) {
        openConsult(activity, pageUrl, pageTitle, null);
    }

    public static void openConsult(BaseActivity activity, String pageUrl, String pageTitle, String greetingText) {
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = String.valueOf(MyInfo.getUid());
        // The activity is passed twice: once for the ActivityTask superclass and once for opening
        // the service screen.
        new ConsultTask(activity, userInfo, pageUrl, pageTitle, activity, greetingText);

    }

    /**
     * hidden is written only when true, index only when zero or more, and label and href only when
     * non-empty; a null value leaves the value key out, because JSONObject.put removes the key for
     * null. For example, ("uid", 42, false, 1, "ID", null) gives
     * {"key":"uid","value":42,"index":1,"label":"ID"}. Returns null on JSONException.
     */
    public static JSONObject buildField(String key, Object value, boolean hidden, int index, String label, String href) {
        try {

            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("value", value);

            if (hidden)
                json.put("hidden", true);
            if (index >= 0)
                json.put("index", index);
            if (!TextUtils.isEmpty(label))
                json.put("label", label);
            if (!TextUtils.isEmpty(href))
                json.put("href", href);

            return json;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Seven entries in fixed order with indices 1 to 7: uid, name, VIP level, phone, client type,
     * app version and device model.
     */
    public static JSONArray buildUserInfoArray(String memberName, String phone, String memberVip) {
        JSONArray jsonArray = new JSONArray();

        JSONObject uidField = buildField("uid", MyInfo.getUid(), false, 1, "ID", null);
        jsonArray.put(uidField);

        JSONObject trueNameField = buildField("name", memberName, false, 2, "昵称", null);
        jsonArray.put(trueNameField);

        JSONObject vipLevelField = buildField("vip_level", memberVip, false, 3, "VIP等级", null);
        jsonArray.put(vipLevelField);

        JSONObject phoneField = buildField("phone", phone, false, 4, "手机号", null);
        jsonArray.put(phoneField);

        // Client type is always the literal "Android".
        JSONObject clientField = buildField("client", "Android", false, 5, "客户端类型", null);
        jsonArray.put(clientField);

        JSONObject versionField = buildField("cv", DeviceInfo.versionName, false, 6, "软件版本号", null);
        jsonArray.put(versionField);

        JSONObject modelField = buildField("device", DeviceInfo.deviceModel, false, 7, "机型设备", null);
        jsonArray.put(modelField);

        return jsonArray;
    }
}
