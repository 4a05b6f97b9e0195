/*
 * Static accessors for named values in PublicDbStore, covering login data, server hosts, socket
 * settings, one-time guide flags and feature switches. Most methods touch one fixed key and give
 * the default at the read site, so a key that was never written returns that default. The login
 * account, password, token, open id, union id and refresh token pass through CipherUtil.encrypt on
 * save, and the readers that exist decrypt them on load. Boolean flags come in two styles:
 * switches that default to true and are turned off by writing false, and one-time markers that
 * default to false and are set to true.
 */
package unnamed;

public class UserPrefs {

    /**
     * isAudioPraise defaults to true, so writing false here is what turns the flag off; this class
     * has no setter that writes true back.
     */
    public static void clearAudioPraise() {
        PublicDbStore.saveBoolean("audio_praise", false);
    }

    /**
     * The key has a capital S, and isAudioScroll uses the identical spelling to read this value.
     */
    public static void clearAudioScroll() {
        PublicDbStore.saveBoolean("audio_Scroll", false);
    }

    public static void clearBoard() {
        PublicDbStore.saveBoolean("board", false);
    }

    public static void clearCreate() {
        PublicDbStore.saveBoolean("create", false);
    }

    public static void clearCrop() {
        PublicDbStore.saveBoolean("crop", false);
    }

    /**
     * Resets the key set by markNewFollowDynamic; isNewFollowDynamic defaults to false, so a
     * cleared flag and a never-set flag read the same.
     */
    public static void clearNewFollowDynamic() {
        PublicDbStore.saveBoolean("new_follow_dynamic", false);
    }

    /**
     * No default is passed, so a missing key returns whatever the store's get yields.
     */
    public static String getCrashError() {
        return PublicDbStore.get("crash_error");
    }

    public static void setCrashError(String crashError) {
        PublicDbStore.save("crash_error", crashError);
    }

    /**
     * Stored as a plain string, unlike the login values, which are encrypted.
     */
    public static String getGuideVersionName() {
        return PublicDbStore.get("guide_version_name");
    }

    public static void setGuideVersionName(String guideVersionName) {
        PublicDbStore.save("guide_version_name", guideVersionName);
    }

    /**
     * The Xs and Xx host, plug and web entries are separate unencrypted strings, and no default is
     * supplied for any of them.
     */
    public static String getHttpHostXs() {
        return PublicDbStore.get("http_host_xs");
    }

    public static void setHttpHostXs(String httpHostXs) {
        PublicDbStore.save("http_host_xs", httpHostXs);
    }

    public static String getHttpHostXx() {
        return PublicDbStore.get("http_host_xx");
    }

    public static void setHttpHostXx(String httpHostXx) {
        PublicDbStore.save("http_host_xx", httpHostXx);
    }

    public static String getHttpPlugXs() {
        return PublicDbStore.get("http_plug_xs");
    }

    public static void setHttpPlugXs(String httpPlugXs) {
        PublicDbStore.save("http_plug_xs", httpPlugXs);
    }

    public static String getHttpWebXs() {
        return PublicDbStore.get("http_web_xs");
    }

    public static void setHttpWebXs(String httpWebXs) {
        PublicDbStore.save("http_web_xs", httpWebXs);
    }

    /**
     * Stored as an int, not a boolean: setHttpXxMock writes 1 for open and 2 for closed, and a
     * missing key reads as 1, the same value it writes for open.
     */
    public static int getHttpXxMock() {
        return PublicDbStore.getInt("http_xx_mock", 1);
    }

    public static void setHttpXxMock(boolean open) {
        PublicDbStore.saveInt("http_xx_mock", open ? 1 : 2);
    }

    public static String getLauncherInfo() {
        return PublicDbStore.get("launcher_info");
    }

    /**
     * login_set_pwd is a plain boolean that defaults to false, unlike the encrypted login strings.
     */
    public static boolean isLoginSetPwd() {
        return PublicDbStore.getBoolean("login_set_pwd", false);
    }

    public static void setLoginSetPwd(boolean loginSetPwd) {
        PublicDbStore.saveBoolean("login_set_pwd", loginSetPwd);
    }

    /**
     * Decrypts what setLoginAccount encrypted; the result for an account that was never saved
     * depends on how CipherUtil.decrypt handles the store's missing value.
     */
    public static String getLoginAccount() {
        return CipherUtil.decrypt(PublicDbStore.get("login_account"));
    }

    public static void setLoginAccount(String username) {
        PublicDbStore.save("login_account", CipherUtil.encrypt(username));
    }

    /**
     * Encrypted like the account; this class has no matching reader.
     */
    public static void setLoginPwd(String loginPwd) {
        PublicDbStore.save("login_pwd", CipherUtil.encrypt(loginPwd));
    }

    public static String getLoginToken() {
        return CipherUtil.decrypt(PublicDbStore.get("login_token"));
    }

    public static void setLoginToken(String token) {
        PublicDbStore.save("login_token", CipherUtil.encrypt(token));
    }

    /**
     * Returns 0 when no login type has been saved.
     */
    public static int getLoginType() {
        return PublicDbStore.getInt("login_type", 0);
    }

    public static void setLoginType(int type) {
        PublicDbStore.saveInt("login_type", type);
    }

    /**
     * Returns 0 when no uid has been saved.
     */
    public static long getLoginUid() {
        return PublicDbStore.getLong("login_uid", 0L);
    }

    public static void setLoginUid(long uid) {
        PublicDbStore.saveLong("login_uid", uid);
    }

    /**
     * The open id and union id are encrypted like the account but have no readers in this class.
     */
    public static void setLoginOpenId(String openId) {
        PublicDbStore.save("login_open_id", CipherUtil.encrypt(openId));
    }

    public static void setLoginUnionId(String unionId) {
        PublicDbStore.save("login_unionid", CipherUtil.encrypt(unionId));
    }

    /**
     * Synchronized on the UserPrefs class, so this read and markNewFollowDynamic do not interleave
     * with each other.
     */
    public static synchronized boolean isNewFollowDynamic() {
        return PublicDbStore.getBoolean("new_follow_dynamic", false);
    }

    public static synchronized void markNewFollowDynamic() {
        PublicDbStore.saveBoolean("new_follow_dynamic", true);
    }

    /**
     * Reads 0 until a value is saved; the unit is whatever the caller stored.
     */
    public static long getPopupRecommendTms() {
        return PublicDbStore.getLong("popup_recommend_tms", 0L);
    }

    public static void setPopupRecommendTms(long tms) {
        PublicDbStore.saveLong("popup_recommend_tms", tms);
    }

    public static int getRecognitionType() {
        return PublicDbStore.getInt("recognition_type", 0);
    }

    public static void setRecognitionType(int recognitionType) {
        PublicDbStore.saveInt("recognition_type", recognitionType);
    }

    /**
     * Saved unencrypted, unlike the login token.
     */
    public static String getSession() {
        return PublicDbStore.get("session");
    }

    public static void setSession(String session) {
        PublicDbStore.save("session", session);
    }

    public static String getSinaRedirectUrl() {
        return PublicDbStore.get("sina_redirect_url");
    }

    public static void setSinaRedirectUrl(String url) {
        PublicDbStore.save("sina_redirect_url", url);
    }

    /**
     * Saved as plain text and read with no default argument, while the port next to it defaults to
     * -1.
     */
    public static String getSocketIp() {
        return PublicDbStore.get("socket_ip");
    }

    public static void setSocketIp(String socketIp) {
        PublicDbStore.save("socket_ip", socketIp);
    }

    /**
     * Returns -1 when no port has been saved, which lies outside the valid port range of 0 to
     * 65535.
     */
    public static int getSocketPort() {
        return PublicDbStore.getInt("socket_port", -1);
    }

    public static void setSocketPort(int socketPort) {
        PublicDbStore.saveInt("socket_port", socketPort);
    }

    public static String getSubtitleEffectInfo() {
        return PublicDbStore.get("subtitle_effect_info");
    }

    /**
     * Takes the JSON string as it is; no parsing or validation happens here.
     */
    public static void setSubtitleEffectInfo(String jsonString) {
        PublicDbStore.save("subtitle_effect_info", jsonString);
    }

    public static boolean isAudioPraise() {
        return PublicDbStore.getBoolean("audio_praise", true);
    }

    public static boolean isAudioScroll() {
        return PublicDbStore.getBoolean("audio_Scroll", true);
    }

    /**
     * The setter accepts any int, but only a stored 1 reads as true; 0, 2 or any other value reads
     * as false.
     */
    public static boolean isShowSearch() {
        return 1 == PublicDbStore.getInt("show_search", 0);
    }

    /**
     * Defaults to true until clearBoard writes false; isCreate and isCrop follow the same pattern
     * with their own clear methods.
     */
    public static boolean isBoard() {
        return PublicDbStore.getBoolean("board", true);
    }

    public static boolean isCreate() {
        return PublicDbStore.getBoolean("create", true);
    }

    public static boolean isCrop() {
        return PublicDbStore.getBoolean("crop", true);
    }

    /**
     * This flag, main_publish and the guide_ flags default to false and turn true only through
     * their mark methods; this class never resets them.
     */
    public static boolean isNotificationCheck() {
        return PublicDbStore.getBoolean("notification_check", false);
    }

    /**
     * setShortAudioToolNetworkBgm writes it from a boolean, so unlike the markers it can go back
     * to false.
     */
    public static boolean isShortAudioToolNetworkBgm() {
        return PublicDbStore.getBoolean("short_audio_tool_network_bgm", false);
    }

    public static boolean isShortAudioToolSupportUploadLocal() {
        return PublicDbStore.getBoolean("short_audio_tool_support_upload_local", false);
    }

    public static boolean isMainPublish() {
        return PublicDbStore.getBoolean("main_publish", false);
    }

    public static boolean isGuidePrivacyPolicy() {
        return PublicDbStore.getBoolean("guide_privacy_policy", false);
    }

    public static boolean isGuideShortAudioToolAddMusicMarker() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_add_music_marker", false);
    }

    public static boolean isGuideShortAudioToolEditAddBg() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_edit_add_bg", false);
    }

    public static boolean isGuideShortAudioToolEditAddSrt() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_edit_add_srt", false);
    }

    public static boolean isGuideShortAudioToolEditTouch() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_edit_touch", false);
    }

    public static boolean isGuideShortAudioToolRecord() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_record", false);
    }

    public static boolean isGuideShortAudioToolRecordContinueRecord() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_record_continue_record", false);
    }

    public static boolean isGuideShortAudioToolRecordAddBg() {
        return PublicDbStore.getBoolean("guide_short_audio_tool_record_add_bg", false);
    }

    /**
     * Sets main_publish to true, after which isMainPublish returns true on every later read.
     */
    public static void markMainPublish() {
        PublicDbStore.saveBoolean("main_publish", true);
    }

    public static void markGuidePrivacyPolicy() {
        PublicDbStore.saveBoolean("guide_privacy_policy", true);
    }

    public static void markGuideShortAudioToolAddMusicMarker() {
        PublicDbStore.saveBoolean("guide_short_audio_tool_add_music_marker", true);
    }

    public static void markGuideShortAudioToolEditAddBg() {
        PublicDbStore.saveBoolean("guide_short_audio_tool_edit_add_bg", true);
    }

    public static void markGuideShortAudioToolEditAddSrt() {
        PublicDbStore.saveBoolean("guide_short_audio_tool_edit_add_srt", true);
    }

    public static void markGuideShortAudioToolEditTouch() {
        PublicDbStore.saveBoolean("guide_short_audio_tool_edit_touch", true);
    }

    public static void markGuideShortAudioToolRecord() {
        PublicDbStore.saveBoolean("guide_short_audio_tool_record", true);
    }

    public static void markGuideShortAudioToolRecordContinueRecord() {
        PublicDbStore.saveBoolean("guide_short_audio_tool_record_continue_record", true);
    }

    public static void markNotificationCheck() {
        PublicDbStore.saveBoolean("notification_check", true);
    }

    public static void setShortAudioToolNetworkBgm(boolean networkBgm) {
        PublicDbStore.saveBoolean("short_audio_tool_network_bgm", networkBgm);
    }

    public static void setShortAudioToolSupportUploadLocal(boolean supportUploadLocal) {
        PublicDbStore.saveBoolean("short_audio_tool_support_upload_local", supportUploadLocal);
    }

    public static void setShowSearch(int showSearch) {
        PublicDbStore.saveInt("show_search", showSearch);
    }

    /**
     * Generic long access for keys the caller chooses; a key also used by a fixed getter, such as
     * login_uid, reads the same stored value.
     */
    public static long getLongValue(String key) {
        return PublicDbStore.getLong(key, 0L);
    }

    public static void setLongValue(String key, long value) {
        PublicDbStore.saveLong(key, value);
    }

    public static boolean isCheckPhoneState() {
        return PublicDbStore.getBoolean("check_phone_state", false);
    }

    public static void markCheckPhoneState() {
        PublicDbStore.saveBoolean("check_phone_state", true);
    }

    public static boolean isBindPhone() {
        return PublicDbStore.getBoolean("bind_phone", false);
    }

    public static void setBindPhone(boolean bindPhone) {
        PublicDbStore.saveBoolean("bind_phone", bindPhone);
    }

    /**
     * Stored encrypted, like the login token.
     */
    public static void setRefreshToken(String token) {
        PublicDbStore.save("refresh_token", CipherUtil.encrypt(token));
    }

    /**
     * Importing local audio on the record page follows the server's upload-local switch.
     */
    public static boolean isImportEnabled() {
        // Delegates, so it reads short_audio_tool_support_upload_local with its default of false.
        return isShortAudioToolSupportUploadLocal();
    }

    /**
     * True only on the first call ever; the first call marks the entry.
     */
    public static boolean isFirstEnter() {
        // A missing key reads as true; the call then writes false and returns true, so every later
        // call reads the stored false.
        boolean first = PublicDbStore.getBoolean("first_enter", true);
        if (first) {
            PublicDbStore.saveBoolean("first_enter", false);
        }
        return first;
    }

    /**
     * Separate from guide_short_audio_tool_record; the two keys are stored and read independently.
     */
    public static boolean isRecordGuideShown() {
        return PublicDbStore.getBoolean("record_guide_shown", false);
    }

    /**
     * Takes no argument and only ever writes true; no method in this class clears it.
     */
    public static void setRecordGuideShown() {
        PublicDbStore.saveBoolean("record_guide_shown", true);
    }

    /**
     * Follows the same show-once pattern as the record guide: the default is false, and
     * setCoverTipShown writes true.
     */
    public static boolean isCoverTipShown() {
        return PublicDbStore.getBoolean("cover_tip_shown", false);
    }

    public static void setCoverTipShown() {
        PublicDbStore.saveBoolean("cover_tip_shown", true);
    }
}
