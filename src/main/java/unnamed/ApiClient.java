/*
 * Wraps the app's user and content server calls in a lazily created singleton. Each instance
 * method sends one ApiRequests call, usually with the current user's id from MyInfo.getUid(), and
 * reduces the raw response to a result through CommonHttpManager. Most methods return a boolean
 * from checkResultSimple. requestRedPacket instead returns the numeric status code. The static
 * buildParams and post methods build a statistics payload and send it through HttpManager without
 * needing the instance.
 */
package unnamed;

import com.qk.right.main.account.MyInfo;

import org.json.JSONObject;

/**
 * USER
 */
public class ApiClient extends BaseRepository {

    public static ApiClient instance;

    /**
     * Synchronized so that threads calling this for the first time at once share one instance
     * instead of each creating their own.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 领取红包
     *
     * @param type
     */
    public int requestRedPacket(long room_id, boolean isLive, int type) {
        // isLive is sent as 1 for live and 2 otherwise, and the third argument is always null
        // here.
        String result = ApiRequests.flowToUsers(MyInfo.getUid(), room_id, null, isLive ? 1 : 2, type);
        int status = CommonHttpManager.getResultCode(result);
        // This code is returned before checkResultSimple runs, so the simple check is skipped for
        // it.
        if (status == -90101) {
            return -90101;
        }
        if (CommonHttpManager.checkResultSimple(result, true) && isLive) {
            JSONObject json = HttpManager.parseJsonObject(result);
            boolean both = json.optBoolean("both");
            int live_red_packet = json.optInt("live_red_packet");
        }
        // The status comes from getResultCode, so callers get the code whether or not the simple
        // check passed.
        return status;
    }

    /**
     * @param type
     */
    public boolean submitRecord(int type, long data_id, long user_id) {
        String response = ApiRequests.getTopContent(MyInfo.getUid(), type, data_id, user_id);
        return CommonHttpManager.checkResultSimple(response, true);
    }

    /**
     * 提交状态
     */
    public boolean fetchStatus() {
        String response = ApiRequests.reportUserStatus(MyInfo.getUid());
        return CommonHttpManager.checkResultSimple(response, true);
    }


    /**
     * 关注、取关用户
     */
    public boolean requestState(long userId, boolean isAction) {
        String response = ApiRequests.flowToUser(MyInfo.getUid(), userId, isAction);
        return CommonHttpManager.checkResultSimple(response, true);
    }

    /**
     * 举报用户
     */
    public boolean submitWithText(long user_id, String content, String image_url) {
        // Unlike the other calls here, this one is not given MyInfo.getUid().
        String response = ApiRequests.reportUser(user_id, content, image_url);
        return CommonHttpManager.checkResultSimple(response, true);
    }

    /**
     * Only this method lets the caller choose the isShowMsg flag for checkResultSimple; the others
     * always pass true.
     */
    public boolean submitJson(JSONObject jsonObject, boolean isShowMsg) {
        String response = ApiRequests.webAction(MyInfo.getUid(), jsonObject);
        return CommonHttpManager.checkResultSimple(response, isShowMsg);
    }

    public boolean submitFlag(boolean isAction, int type, long data_id) {
        String response = ApiRequests.praiseContent(MyInfo.getUid(), isAction, type, data_id);
        return CommonHttpManager.checkResultSimple(response, true);
    }

    public boolean submitIds(int type, long data_id, long user_id) {
        String response = ApiRequests.deleteContent(MyInfo.getUid(), type, data_id, user_id);
        return CommonHttpManager.checkResultSimple(response, true);
    }

    public boolean submitNote(int type, long data_id, String content) {
        String response = ApiRequests.reportContent(MyInfo.getUid(), type, data_id, content);
        return CommonHttpManager.checkResultSimple(response, true);
    }

    @Override
    public void clean() {

    }

    /**
     * Parameters of a statistics request: the version block, plus the device block when
     * withDevice is true (the init call). A device block that can't be built is left out.
     */
    public static JSONObject buildParams(boolean withDevice) {
        JSONObject params = HttpManager.buildVersionParams();
        if (withDevice) {
            try {
                // A failure in building or adding the device block is caught, so callers still get
                // the version block.
                params.put("device", CommonHttpManager.buildDeviceInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Posts params as JSON to the app server's accessPath and returns the raw response.
     */
    public static String post(String accessPath, JSONObject params) {
        return HttpManager.requestJson(accessPath, params);
    }
}
