package unnamed;

import com.qk.right.main.account.MyInfo;

import org.json.JSONObject;

/**
 * USER
 */
public class ApiClient extends BaseRepository {

    public static ApiClient instance;

    /**
     * Lazily created singleton. The method is synchronized so that concurrent first calls create a
     * single instance.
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
        // isLive maps to 1 for live and 2 otherwise.
        String result = RequestParams.flowToUsers(MyInfo.getUid(), room_id, null, isLive ? 1 : 2, type);
        int status = HttpClient.getResultCode(result);
        // -90101 is returned as soon as it is seen, before checkResultSimple runs.
        if (status == -90101) {
            return -90101;
        }
        if (HttpClient.checkResultSimple(result, true) && isLive) {
            JSONObject json = JsonUtils.parseJsonObject(result);
            boolean both = json.optBoolean("both");
            int live_red_packet = json.optInt("live_red_packet");
        }
        // Otherwise the raw result code from the response is returned.
        return status;
    }

    /**
     * @param type
     */
    public boolean submitRecord(int type, long data_id, long user_id) {
        String response = RequestParams.getTopContent(MyInfo.getUid(), type, data_id, user_id);
        return HttpClient.checkResultSimple(response, true);
    }

    /**
     * 提交状态
     */
    public boolean fetchStatus() {
        String response = RequestParams.reportUserStatus(MyInfo.getUid());
        return HttpClient.checkResultSimple(response, true);
    }


    /**
     * 关注、取关用户
     */
    public boolean requestState(long userId, boolean isAction) {
        String response = RequestParams.flowToUser(MyInfo.getUid(), userId, isAction);
        return HttpClient.checkResultSimple(response, true);
    }

    /**
     * 举报用户
     */
    public boolean submitWithText(long user_id, String content, String image_url) {
        String response = RequestParams.reportUser(user_id, content, image_url);
        return HttpClient.checkResultSimple(response, true);
    }

    /**
     * isShowMsg is passed through to checkResultSimple. The other methods always pass true.
     */
    public boolean submitJson(JSONObject jsonObject, boolean isShowMsg) {
        String response = RequestParams.webAction(MyInfo.getUid(), jsonObject);
        return HttpClient.checkResultSimple(response, isShowMsg);
    }

    public boolean submitFlag(boolean isAction, int type, long data_id) {
        String response = RequestParams.praiseContent(MyInfo.getUid(), isAction, type, data_id);
        return HttpClient.checkResultSimple(response, true);
    }

    public boolean submitIds(int type, long data_id, long user_id) {
        String response = RequestParams.deleteContent(MyInfo.getUid(), type, data_id, user_id);
        return HttpClient.checkResultSimple(response, true);
    }

    public boolean submitNote(int type, long data_id, String content) {
        String response = RequestParams.reportContent(MyInfo.getUid(), type, data_id, content);
        return HttpClient.checkResultSimple(response, true);
    }

    /**
     * This repository holds no state to release.
     */
    @Override
    public void clean() {

    }
}
