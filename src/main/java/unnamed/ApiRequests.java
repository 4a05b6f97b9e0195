package unnamed;

import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.qk.lib.common.BaseApplication;
import com.qk.right.location.LocationInfo;
import com.qk.right.main.account.MyInfo;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    public static final String[] EMPTY_ARRAY = {};

    /** The Weibo host that shortens links. */
    public static String sinaShortUrlApi = "http://api.t.sina.com.cn/";

    /**
     * Returns the shortened link, or longUrl unchanged when anything fails: an exception, an empty
     * reply, an unparsable reply, or a missing or empty url_short. The reply is read as a JSON
     * array whose first object holds url_short; for example [{"url_short":"s"}] yields "s", while
     * [] throws inside the inner try and keeps the long URL.
     */
    public static String getSinaShortUrl(String longUrl) {
        String url = longUrl;
        try {
            final String URL_BODY = sinaShortUrlApi + "short_url/shorten.json?source="
                    + "YOUR_SINA_APP_KEY" + "&url_long=";
            // The long URL is percent-encoded as UTF-8 so that its own query characters do not
            // break the outer query; for example a=1&b=2 becomes a%3D1%26b%3D2.
            String requestUrl = URL_BODY + URLEncoder.encode(longUrl, "UTF-8");

            // Sent through HttpClientUtil directly rather than through HttpManager, so no version
            // info or session goes with this request.
            String resultStr = HttpClientUtil.doGet(requestUrl, "", 0);
            LogUtil2.info("HttpRequest", "getSinaWebUrl:" + resultStr);
            if (!TextUtils.isEmpty(resultStr)) {
                JSONArray arr;
                // JSON errors are caught here so that they only leave url as the original value;
                // the outer catch handles anything else, such as the encoding step.
                try {
                    arr = new JSONArray(resultStr);
                    String shortUrl = arr.getJSONObject(0).getString("url_short");
                    if (!TextUtils.isEmpty(shortUrl)) {
                        url = shortUrl;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getAuthCallback(String bizId){
        try {
            // The bizId is added on top of the version-info fields and sent over the session
            // channel.
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("biz_id", bizId);

            return HttpManager.requestWithSession("profile/auth_callback", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sent with requestJson, like the other register/ calls here, with the phone as the only added
     * key.
     */
    public static String getRegisterVcode(String phone) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", phone);
            return HttpManager.requestJson("register/get_vcode", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getNewUserGift() {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            return HttpManager.requestJson("register/get_new_user_gift", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The uid is the only key added to the version info; the reply is returned as is, and any
     * exception gives "".
     */
    public static String logoutUser(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            return HttpManager.requestWithSession("user/logout",params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSimpleUserInfo(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            return HttpManager.requestWithSession("me/get_simple_user_info", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getProfileCoverList(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            return HttpManager.requestWithSession("profile/get_profile_cover_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMyMobile(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            return HttpManager.requestWithSession("profile/get_my_mobile", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String syncConfig(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            return HttpManager.requestJson("system/sync_config", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends a heartbeat-style activity report: uid, optional location, device info under mobile,
     * and the push client id from the push SDK's PushManager under push_token. The full parameter
     * object is logged before sending.
     */
    public static String reportUserActive(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);

            // When getLocation() returns false, the lng, lat, province and city keys are left out
            // completely rather than sent empty.
            if (LocationInfo.getInstance().getLocation()) {
                params.put("lng", LocationInfo.getInstance().lon);
                params.put("lat", LocationInfo.getInstance().lat);
                params.put("province", LocationInfo.getInstance().province);
                params.put("city", LocationInfo.getInstance().city);
            }

            // mobile carries whatever CommonHttpManager.buildDeviceInfo() returns, nested as a
            // value and not spread into params.
            params.put("mobile", CommonHttpManager.buildDeviceInfo());

            params.put("push_token", PushManager.getInstance().getClientid(BaseApplication.appContext));

            LogUtil2.info("HttpRequest", "userActive : " + params.toString());

            return HttpManager.requestWithSession("system/user_activity", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String reportUserStatus(long uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);

            return HttpManager.requestWithSession("useraction/report_status", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The target user's id is sent under the uid key, not des_uid.
     */
    public static String cancelMeFollow(long des_uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", des_uid);
            return HttpManager.requestWithSession("user/cancel_me", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The uid sent here comes from MyInfo.getUid(), not from a parameter; id and page_src come
     * from the caller.
     */
    public static String getWorksInfo(long id, int page_src) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", MyInfo.getUid());
            params.put("id", id);
            params.put("page_src", page_src);
            return HttpManager.requestWithSession("community/get_works_info", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only the version-info fields are sent, through requestJson.
     */
    public static String getVisitorUid() {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();

            return HttpManager.requestJson("user/get_visitor_uid", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * No endpoint-specific keys are added; the session channel alone identifies the caller.
     */
    public static String queryBanner() {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            return HttpManager.requestWithSession("system/query_banner", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getWorkSimilar(long work_id, int destruction_page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("work_id", work_id);
            params.put("destruction_page", destruction_page);
            return HttpManager.requestWithSession("community/work_similar", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * uid is the viewer and des_uid the profile owner, with page selecting the slice of the list.
     */
    public static String getWorksList(long uid, long des_uid, int page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("des_uid", des_uid);
            params.put("page", page);
            return HttpManager.requestWithSession("profile/get_works_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Goes to register/check_vcode through requestJson; checkVcode below uses user/check_vcode and
     * adds a type.
     */
    public static String checkRegisterVcode(String phone, String vcode) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", phone);
            params.put("vcode", vcode);
            return HttpManager.requestJson("register/check_vcode", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both reasons are sent as given; org.json's put drops a key whose value is null, so a null
     * reason_write is simply absent.
     */
    public static String reportUser(long des_uid, String reason_select, String reason_write) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("des_uid", des_uid);
            params.put("reason_select", reason_select);
            params.put("reason_write", reason_write);
            return HttpManager.requestWithSession("profile/report_user", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPraiseContentList(long uid,long des_uid,int page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("des_uid", des_uid);
            params.put("page", page);
            return HttpManager.requestWithSession("profile/get_praise_content_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String checkVcode(String phone, String vcode, int type) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", phone);
            params.put("vcode", vcode);
            params.put("type", type);
            return HttpManager.requestJson("user/check_vcode", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The caller's object is nested whole under action_params instead of being merged into the top
     * level, so its keys cannot overwrite uid or the version fields.
     */
    public static String webAction(long uid, JSONObject params) {
        try {
            JSONObject result = CommonHttpManager.buildVersionInfo();
            result.put("uid", uid);
            result.put("action_params", params);

            return HttpManager.requestWithSession("useraction/web_action", result);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUserStatus(long des_uid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("des_uid", des_uid);

            return HttpManager.requestWithSession("profile/get_user_status", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends the identity details for verification; the image URL travels under the account key and
     * the card number under id_number.
     */
    public static String authProfile(String phone, String name, String idCardNumber, String idCardImageUrl) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", phone);
            params.put("account", idCardImageUrl);
            params.put("id_number", idCardNumber);
            params.put("name", name);

            return HttpManager.requestWithSession("profile/auth", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A content_id of 0 means none: the key is omitted, so for example (uid, type, id, 0) sends
     * only uid, type and id.
     */
    public static String getTopContent(long uid, int type, long id, long content_id) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("id", id);
            if (content_id != 0) {
                params.put("content_id", content_id);
            }

            return HttpManager.requestWithSession("community/top_content", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String registerUser(int type, String phone, String pwd, String unionId, String bindPhone,
                                      String bindPwd, String name, String srcHead, String head, String birthday,
                                      int gender, String vcode) {
        // The synced time is read once and used for both the ctime key and the signature, so the
        // two always carry the same timestamp.
        long ctime = DeviceTimeManager.getInstance().getSyncedTime();
        if (type == 0 && !TextUtils.isEmpty(pwd)) {
            pwd = LoginManager.getInstance().obfuscateToken(HashUtil.hash(pwd), true);
        }
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("type", type);
            params.put("phone", phone);
            params.put("pwd", pwd);
            if (!TextUtils.isEmpty(unionId)) {
                params.put("unionid", unionId);
            }

            if (!TextUtils.isEmpty(bindPhone)) {
                params.put("bind_phone", bindPhone);
                // bind_pwd and vcode are sent as given; org.json drops a key when its value is
                // null.
                params.put("bind_pwd", bindPwd);
                params.put("vcode", vcode);
            }

            params.put("name", name == null ? "" : name);
            params.put("src_head", srcHead == null ? "" : srcHead);
            params.put("head", head == null ? "" : head);
            params.put("birthday", birthday == null ? "1997-07-01" : birthday);
            params.put("gender", gender);
            params.put("channel", DebugFlags.getChannel());
            params.put("ctime", ctime);

            // The signature is the hash of the HTTP key followed by phone, the processed pwd, "2",
            // device id and ctime; for example phone "p", pwd "w", device "d" and ctime 1000 hash
            // the key followed by "pw2d1000".
            String encrypt = HttpManager.getHttpKey() + phone + pwd + "2" + DeviceInfo.getDeviceId() + ctime;
            params.put("encrypted_key", HashUtil.hash(encrypt));

            // The push client id goes under pt here, while the login and activity calls use
            // push_token.
            params.put("pt", PushManager.getInstance().getClientid(BaseApplication.appContext));

            return HttpManager.requestJson("register/register", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * type and id identify the reported item, and reason is sent as free text.
     */
    public static String reportContent(long uid, int type, long id, String reason) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("id", id);
            params.put("reason", reason);

            return HttpManager.requestWithSession("community/report_content", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * tms and page are both passed on for paging the list.
     */
    public static String getBlackList(long uid, long tms, long page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("tms", tms);
            params.put("page", page);

            return HttpManager.requestWithSession("setting/get_black_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * content is sent only when viewType is 1; for any other view type only view_type and user_id
     * are added.
     */
    public static String reportPageView(long content, int viewType, long userId) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("view_type", viewType);

            if (viewType == 1) {
                params.put("content", content);
            }

            params.put("user_id", userId);

            return HttpManager.requestWithSession("system/report_page_view", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * src_type is added only when srcType is positive, so 0 or a negative value leaves it out.
     */
    public static String getVcodeWithType(String phone, int type, int srcType) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", phone);
            params.put("type", type);

            if (srcType > 0) {
                params.put("src_type", srcType);
            }

            return HttpManager.requestJson("user/get_vcode", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String loginUser(int type, String account, String pwd, String unionId, boolean autoLogin) {
        long ctime = DeviceTimeManager.getInstance().getSyncedTime();

        if (type == 0 && !autoLogin) {
            pwd = LoginManager.getInstance().obfuscateToken(HashUtil.hash(pwd), true);
        }

        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            if (autoLogin) {
                // This runs after the password step and before the signature, so the signature
                // covers the hashed account and not the caller's account argument.
                account = HashUtil.hash(String.valueOf(UserPrefs.getLoginUid()) + String.valueOf(ctime) + DeviceInfo.getDeviceId());
            }
            params.put("account", account);
            params.put("type", type);
            params.put("pwd", pwd);
            // auto_login tells the server which of the two account forms is being sent.
            params.put("auto_login", autoLogin);
            params.put("ctime", ctime);
            if (!TextUtils.isEmpty(unionId)) {
                params.put("unionid", unionId);
            }

            String encrypt = HttpManager.getHttpKey() + account + pwd + "2" + DeviceInfo.getDeviceId() + ctime;
            params.put("encrypted_key", HashUtil.hash(encrypt));
            params.put("push_token", PushManager.getInstance().getClientid(BaseApplication.appContext));

            return HttpManager.requestJson("user/login", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPraiseMsgList(long tms, long page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", tms);
            params.put("tms", page);

            return HttpManager.requestWithSession("message/get_praise_msg_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFollowFansInfo(long des_uid, long tms, int flow_type) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("des_uid", des_uid);
            params.put("page", tms);
            params.put("flow_type", flow_type);

            return HttpManager.requestWithSession("profile/get_follow_fans_info", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSubCommentList(long uid, long id, long comment_id, int page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("id", id);
            params.put("tms", comment_id);
            params.put("page", page);

            return HttpManager.requestWithSession("community/get_sub_comment_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String resetPassword(String account, String vcode, String newPwd) {
        String pwd = HashUtil.hash(newPwd);
        pwd = LoginManager.getInstance().obfuscateToken(pwd, true);

        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", account);
            params.put("vcode", vcode);
            params.put("pwd", LoginManager.getInstance().obfuscateToken(pwd, true));

            return HttpManager.requestJson("user/reset_pwd", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses HttpManager.buildVersionParams() instead of CommonHttpManager.buildVersionInfo(), like
     * the upload and work-release calls below.
     */
    public static String getSubtitleEffectList() {
        try {
            JSONObject params = HttpManager.buildVersionParams();

            return HttpManager.requestWithSession("community/get_subtitle_effect_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFollowPageInfo(long uid, long ms, int page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("ms", ms);
            params.put("page", page);

            return HttpManager.requestWithSession("home/get_follow_page_info", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPopupRecommend(long tms) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("tms", tms);

            return HttpManager.requestWithSession("system/popup_recommend", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The caller's tms is sent under ms, reload under auto and isNewUser under first_browse.
     */
    public static String getHomeRecommend(int page, long tms, boolean isNewUser, boolean reload) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();

            params.put("ms", tms);
            params.put("page", page);
            params.put("auto", reload);
            params.put("first_browse", isNewUser);

            return HttpManager.requestWithSession("home/home_recommend_v1", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The uid comes from MyInfo.getUid(), and searchType is sent under type.
     */
    public static String searchKeysResult(String keyword, int page, int searchType) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", MyInfo.getUid());
            params.put("keyword", keyword);
            params.put("page", page);
            params.put("type", searchType);

            return HttpManager.requestWithSession("search/get_search_keys_result", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Along with the uid from MyInfo, the device id is sent under did, with page, page_size and
     * count passed on as given.
     */
    public static String getVisitorHistory(int page, int pageSize, int count) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", MyInfo.getUid());
            params.put("page", page);
            params.put("page_size", pageSize);
            params.put("did", DeviceInfo.getDeviceId());
            params.put("count", count);

            return HttpManager.requestWithSession("profile/user_vistor_history", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * idList is nested as a JSON array; is_del_all is sent either way, so the server receives both
     * the list and the flag.
     */
    public static String deleteVisitorHistory(JSONArray idList, boolean isDelAll) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", MyInfo.getUid());
            params.put("id_list", idList);
            params.put("is_del_all", isDelAll);

            return HttpManager.requestWithSession("profile/del_user_vistor_history", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String updateProfile(long uid, JSONObject profile) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("profile", profile);
            return HttpManager.requestWithSession("profile/update_profile", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Single or batch follow action on profile/flow: a null desUidList sends descUid as des_uid,
     * otherwise only des_uid_list is sent and descUid is not used. flowRefer is sent under scene.
     */
    public static String flowToUsers(long uid, long descUid, JSONArray desUidList, int type, int flowRefer) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            if (desUidList == null) {
                params.put("des_uid", descUid);
            } else {
                params.put("des_uid_list", desUidList);
            }
            params.put("type", type);
            params.put("scene", flowRefer);
            return HttpManager.requestWithSession("profile/flow", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Uses the same profile/flow endpoint as flowToUsers, mapping action true to type 3 and false
     * to type 4.
     */
    public static String flowToUser(long uid, long des_uid, boolean action) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("des_uid", des_uid);
            params.put("type", action ? 3 : 4);
            return HttpManager.requestWithSession("profile/flow", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The content's id is sent under id, and action is sent as a JSON boolean.
     */
    public static String praiseContent(long uid, boolean action, int type, long content_id) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("action", action);
            params.put("type", type);
            params.put("id", content_id);
            return HttpManager.requestWithSession("community/praise_content", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * content_id follows the same rule as in getTopContent: 0 leaves the key out.
     */
    public static String deleteContent(long uid, int type, long id, long content_id) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("id", id);
            if (content_id != 0) {
                params.put("content_id", content_id);
            }
            return HttpManager.requestWithSession("community/delete_content", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String bindMyMobile(long uid, String mobile, String code) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("phone", mobile);
            params.put("vcode", code);
            return HttpManager.requestWithSession("user/bind_my_mobile", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String updatePassword(long uid, int pwdType, String oldPwd, String newPwd) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", pwdType);
            params.put("old_pwd", LoginManager.getInstance().obfuscateToken(HashUtil.hash(oldPwd), true));
            params.put("new_pwd", LoginManager.getInstance().obfuscateToken(HashUtil.hash(newPwd), true));
            return HttpManager.requestWithSession("setting/update_pwd", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * mid is added only when it is non-null; the full parameters are logged before sending.
     */
    public static String reportUserAction(int action, String mid) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            if (mid != null) {
                params.put("mid", mid);
            }
            params.put("type", action);

            LogUtil2.info("HttpRequest", "userAction : " + params.toString());

            return HttpManager.requestWithSession("system/report_user_action", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The reply is discarded and failures are only printed, so callers get no sign of whether the
     * report arrived.
     */
    public static void reportExposure(JSONArray recordsArray) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("work_id_list", recordsArray);

            HttpManager.requestWithSession("system/exposure_report", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh JSONObject instead of using the version info, and posts it with
     * HttpClientUtil to the plug host's update document, outside the session channel.
     */
    public static String getUpdateInfo() {
        try {
            JSONObject params = new JSONObject();
            params.put("ak", "YOUR_APP_KEY");
            params.put("cv", DeviceInfo.versionName);
            params.put("channel", DebugFlags.getChannel());

            return HttpClientUtil.doPost(HttpManager.getPlugHost() + "doc/update/update.json", params.toString(), null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCommentMsgList(long uid, long tms) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("tms", tms);
            return HttpManager.requestWithSession("message/get_comment_msg_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getProfile(long uid, long desUid, long tms) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("des_uid", desUid);
            params.put("tms", tms);

            return HttpManager.requestWithSession("profile/get_profile", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFollowList(long uid, int type, long tms) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("tms", tms);

            return HttpManager.requestWithSession("record/get_follow_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String releaseComment(long uid, int type, long id, String content) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("type", type);
            params.put("id", id);
            params.put("content", content);

            return HttpManager.requestWithSession("community/release_comment", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCommentList(long uid, long id, long comment_id, int page) {
        try {
            JSONObject params = CommonHttpManager.buildVersionInfo();
            params.put("uid", uid);
            params.put("id", id);
            params.put("comment_id", comment_id);
            params.put("page", page);

            return HttpManager.requestWithSession("community/get_comment_list", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses HttpManager.buildVersionParams(), with only the uid added.
     */
    public static String getAliOssSignature(long uid) {
        try {
            JSONObject params = HttpManager.buildVersionParams();
            params.put("uid", uid);

            return HttpManager.requestWithSession("file/get_ali_oss_signature", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a work release. audio_dur is sent only with a non-empty audio_url, dry_audio_url only
     * when non-empty, subtitle_list only when it has entries, and the effect ids only when
     * positive. bgm_id is sent under sound_effect_id and music_info under ext. subtitleList must
     * be non-null: length() on null throws, and the catch returns "".
     */
    public static String releaseWorks(long uid, String des, String audio_url, int audio_dur, JSONArray image_list, String drayAudioUrl, JSONArray subtitleList, long subtitle_effect_id, String subtitle_effect_samples_id, long bgm_id, JSONObject music_info, String cover) {
        try {
            JSONObject params = HttpManager.buildVersionParams();
            params.put("uid", uid);
            params.put("des", des);
            if (!TextUtils.isEmpty(audio_url)) {
                params.put("audio_url", audio_url);
                params.put("audio_dur", audio_dur);
            }
            if (!TextUtils.isEmpty(drayAudioUrl)) {
                params.put("dry_audio_url", drayAudioUrl);
            }
            // image_list and cover are always put; org.json drops a key whose value is null.
            params.put("image_list", image_list);
            if (subtitleList.length() > 0) {
                params.put("subtitle_list", subtitleList);
            }

            if (bgm_id > 0) {
                params.put("sound_effect_id", bgm_id);
            }

            if (subtitle_effect_id > 0) {
                params.put("subtitle_effect_id", subtitle_effect_id);
            }

            if (!TextUtils.isEmpty(subtitle_effect_samples_id)) {
                params.put("subtitle_effect_samples_id", subtitle_effect_samples_id);
            }

            params.put("ext", music_info);

            params.put("cover", cover);

            return HttpManager.requestWithSession("community/release_works", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only JSONException is caught, so an unchecked exception from the request reaches the caller
     * instead of becoming "".
     */
    public static String getBgmList(long uid, int page) {
        try {
            JSONObject params = HttpManager.buildVersionParams();
            params.put("uid", uid);
            params.put("page", page);
            return HttpManager.requestWithSession("community/get_bgm_list", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
