/*
 * Singleton repository for account actions: password change, phone lookup and binding, a paged
 * user list, and clearing local message caches. Network methods pass the string ApiRequests
 * builds, usually for MyInfo's uid, through CommonHttpManager and reduce the result to a boolean,
 * a string or a list.
 */
package unnamed;

import com.qk.right.info.UserInfo;
import com.qk.right.main.account.MyInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class UserService extends BaseRepository {
    public static UserService instance;

    public UserService() {
    }

    public static synchronized UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * Only type 0 stores the new password in UserPrefs. The success toast is shown for every type
     * once the request passes.
     */
    public boolean changePassword(int type, String oldPassword, String newPassword) {
        if (!CommonHttpManager.checkResultSimple(ApiRequests.updatePassword(MyInfo.getUid(), type, oldPassword, newPassword), true)) {
            return false;
        }
        if (type == 0) {
            UserPrefs.setLoginPwd(newPassword);
        }
        ToastUtil.show("新密码已生效");
        return true;
    }

    /**
     * Local only and sends no request: empties the chat, vip and system message stores, then
     * reloads the record list cache.
     */
    public void clearCache() {
        MsgRepository.clearChatMsgs();
        MsgRepository.clearVipMsgs();
        MsgRepository.clearSysMsgs();
        RecordListCache.getInstance().reload();
    }

    /**
     * The phone field is parsed again from the same response string; a failed check returns null.
     */
    public String getPhone() {
        String clearUserCounter = ApiRequests.getMyMobile(MyInfo.getUid());
        return CommonHttpManager.checkResultSimple(clearUserCounter, true) ? HttpManager.parseJsonObject(clearUserCounter).optString("phone") : null;
    }

    /**
     * The result is just whether the cancelMeFollow request for the current uid passes
     * checkResultSimple.
     */
    public boolean isPhoneBound() {
        return CommonHttpManager.checkResultSimple(ApiRequests.cancelMeFollow(MyInfo.getUid()), true);
    }

    /**
     * Entries that fail to parse or have uid 0 or less are skipped. A response without "list"
     * gives an empty list, and only a failed request returns null.
     */
    public CoverList<UserInfo> fetchUserList(long offset, long count) {
        CoverList<UserInfo> userInfoCoverList = new CoverList<>();
        if (CommonHttpManager.checkResult(userInfoCoverList, ApiRequests.getBlackList(MyInfo.getUid(), offset, count), true)) {
            JSONArray data = userInfoCoverList.getJson().optJSONArray("list");
            if (data != null) {
                for (int index = 0; index < data.length(); index++) {
                    try {
                        UserInfo userInfo = new UserInfo();
                        userInfo.getBaseInfo(data.getJSONObject(index));
                        if (userInfo.uid > 0) {
                            userInfoCoverList.add(userInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return userInfoCoverList;
            }
            return userInfoCoverList;
        }
        return null;
    }

    /**
     * Uses the uid argument rather than MyInfo's uid.
     */
    public boolean bindPhone(long uid, String phone, String code) {
        String bindMyMobile = ApiRequests.bindMyMobile(uid, phone, code);
        return CommonHttpManager.checkResultSimple(bindMyMobile, true);
    }
}
