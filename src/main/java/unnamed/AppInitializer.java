/*
 * Connects app-specific code to shared library hooks at startup. Static fields hold anonymous
 * adapters: one forwards session HTTP calls to HttpManager, one reads the user id from MyInfo, one
 * forwards share requests to ShareHelper2, and three add no behaviour. initServices sets the debug
 * flag in AppContext and then registers each adapter with its registry, so none of them takes
 * effect until it runs.
 */
package unnamed;

import android.app.Activity;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.MyApplication;
import com.qk.right.main.account.MyInfo;

import org.json.JSONObject;

public class AppInitializer {


    /**
     * getToken returns HttpManager.getAppHost(). sendRawRequest uses the plain JSON request,
     * sendRequest uses the session-bound one, and transformParams passes the JSON to
     * HttpManager.extractData.
     */
    public static SessionClient sessionApi = new SessionClient() {
        @Override
        public String getToken() {
            return HttpManager.getAppHost();
        }

        @Override
        public String sendRawRequest(String requestUrl, JSONObject params) {
            return HttpManager.requestJson(requestUrl, params);
        }

        @Override
        public String getSessionId() {
            return HttpManager.getSessionId();
        }

        @Override
        public String sendRequest(String requestUrl, JSONObject params) {
            return HttpManager.requestWithSession(requestUrl, params);
        }

        @Override
        public JSONObject transformParams(JSONObject params) {
            return HttpManager.extractData(params);
        }
    };

    /**
     * Reads MyInfo on every call rather than caching a uid.
     */
    public static UserProvider userProvider = new UserProvider() {
        @Override
        public long getUid() {
            return MyInfo.getUid();
        }
    };

    /**
     * These three anonymous classes override nothing (the lifecycle one has an empty onEvent), so
     * their behaviour is whatever their base types define.
     */
    public static Holder noopTracker = new Holder() {
    };

    public static NoopReporter noopReporter = new NoopReporter() {
    };

    public static LifecycleListener lifecycleListener = new LifecycleListener() {

        @Override
        public void onEvent() {
        }
    };

    /**
     * The five overloads differ only in their parameter lists. Each passes its arguments unchanged
     * and in order to one ShareHelper2 method: webpage, music, QQ, Weibo, or full Weibo.
     */
    public static ShareHandler shareCallbacks = new ShareHandler() {
        @Override
        public void share(BaseActivity context, long songId, ShareCallback callback, String channel, String displayName, String title, Object identifier, boolean overlayVisible) {
            ShareHelper2.shareWebpage(context, songId, callback, channel, displayName, title, identifier, overlayVisible);
        }

        @Override
        public void share(BaseActivity context, long songId, ShareCallback callback, String pkg, String displayName, String title, Object identifier, String message, boolean overlayVisible) {
            ShareHelper2.shareMusic(context, songId, callback, pkg, displayName, title, identifier, message, overlayVisible);
        }

        @Override
        public void share(Activity context, long baseActorId, ShareCallback listener, String channel, String pkg, String signId, String identifier, String encryptedId) {
            ShareHelper2.shareToQq(context, baseActorId, listener, channel, pkg, signId, identifier, encryptedId);
        }

        @Override
        public void share(BaseActivity baseActivity, long sort, ShareCallback listener, String title, boolean isTick, String content, Object image) {
            ShareHelper2.shareToWeibo(baseActivity, sort, listener, title, isTick, content, image);
        }

        @Override
        public void share(BaseActivity context, long sort, ShareCallback listener, String title, boolean isTick, String content, Object image, String sign, String encrypt) {
            ShareHelper2.shareToWeiboFull(context, sort, listener, title, isTick, content, image, sign, encrypt);
        }
    };

    /**
     * initAppContext runs first, so AppContext.debugEnabled is set before any listener is
     * registered.
     */
    public static void initServices() {
        initAppContext();
        CommonHttpManager.setHttpListener(sessionApi);
        AppContextHolder.setUserProvider(userProvider);
        UnusedHelper.handle(noopTracker);
        Callbacks.handle(noopReporter);
        LifecycleRegistry.setListener(lifecycleListener);
        ShareManager.setListener(shareCallbacks);
    }

    /**
     * The flag is copied once; later changes in MyApplication are only seen if this runs again.
     */
    public static void initAppContext() {
        AppContext.debugEnabled = MyApplication.isDebugEnabled();
    }
}
