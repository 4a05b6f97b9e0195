package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

/**
 * App configuration switches and the version update check. The developer switches (login options,
 * debug entry) are kept in the "app_config" preferences and loaded by init.
 */
public class AppConfig {

    public static final String TAG = "AppConfig";
    public static final String PREFS = "app_config";

    /**
     * Verbose HTTP logging; follows DebugFlags.debug.
     */
    public static boolean debug;
    /**
     * This build is the "right" app (added to the web view's user agent).
     */
    public static boolean isRightApp = true;
    /**
     * Sharing to QQ/Weibo only shows a toast.
     */
    public static boolean shareRestricted;
    public static boolean hideLoginOptions;
    public static boolean hideSocialLogin;
    public static boolean showDebugEntry;

    public static void init(Context context) {
        debug = DebugFlags.debug;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean loginEnabled = prefs.getBoolean("login_enabled", true);
        hideLoginOptions = !loginEnabled;
        hideSocialLogin = !loginEnabled;
        showDebugEntry = prefs.getBoolean("debug_entry", DebugFlags.debug);
    }

    /**
     * Shows or hides the third-party and password login entries.
     */
    public static void setLoginEnabled(Context context, boolean enabled) {
        hideLoginOptions = !enabled;
        hideSocialLogin = !enabled;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("login_enabled", enabled).apply();
        ToastUtil.show(enabled ? "已开启其他登录方式" : "已关闭其他登录方式");
    }

    /**
     * Shows or hides the debug switch entry on the login page.
     */
    public static void setSwitchVisible(Context context, boolean visible) {
        showDebugEntry = visible;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("debug_entry", visible).apply();
        ToastUtil.show(visible ? "调试入口已显示" : "调试入口已隐藏");
    }

    /**
     * Fetches the update info in the background. With update == 1 the update dialog is shown and
     * the callback gets true when it closes; otherwise the callback gets false at once.
     */
    public static void checkUpdate(Activity activity, UpdateCallback callback) {
        fetchAndShowUpdate(activity, callback, true);
    }

    /**
     * Fetches the update info and shows the dialog for it.
     */
    public static void showUpdateDialog(Activity activity, UpdateCallback callback) {
        fetchAndShowUpdate(activity, callback, false);
    }

    /**
     * Fetches the update info in the background and shows the dialog for it (with onlyNewer, only
     * when its update is 1); otherwise the callback gets false.
     */
    private static void fetchAndShowUpdate(final Activity activity, final UpdateCallback callback, final boolean onlyNewer) {
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final JSONObject info = fetchUpdateInfo();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && (!onlyNewer || info.optInt("update") == 1) && !activity.isFinishing()) {
                            showUpdateDialog(activity, info, callback);
                        } else if (callback != null) {
                            callback.onFinish(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * The reply's data, or null when the request failed.
     */
    public static JSONObject fetchUpdateInfo() {
        String resp = ApiRequests.getUpdateInfo();
        if (CommonHttpManager.checkResultSimple(resp, false)) {
            return HttpManager.parseJsonObject(resp);
        }
        return null;
    }

    /**
     * "更新" downloads the apk at info.url in the background and opens the installer.
     */
    public static void showUpdateDialog(final Activity activity, final JSONObject info, final UpdateCallback callback) {
        String content = info.optString("content");
        final String url = info.optString("url");
        BaseDialog dialog = new BaseDialog(activity, true, com.qk.lib.common.R.layout.common_dialog_prompt, false, 0,
                "发现新版本" + info.optString("version"), TextUtils.isEmpty(content) ? "有新版本可以更新" : content, null, true,
                "以后再说", null, "立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show("更新地址为空");
                    return;
                }
                ToastUtil.show("开始下载新版本");
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DownloadHelper.downloadApk(activity, null, url, "update_" + info.optString("version"), true, 3);
                    }
                });
            }
        }, false);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                if (callback != null) {
                    callback.onFinish(true);
                }
            }
        });
        dialog.show();
    }
}
