package unnamed;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat app id/secret and the shared IWXAPI. init (from MyApplication.initSdks) creates the API
 * and registers the app; login and share check it through checkApi/isApiReady first.
 */
public class WeChatConfig {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static IWXAPI api;
    /**
     * registerApp succeeded, so requests can be sent.
     */
    public static boolean registered;

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    public static synchronized void init(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        }
        if (!registered) {
            registered = api.registerApp(APP_ID);
        }
    }

    /**
     * Creates/registers the API when needed; true when WeChat requests can be sent.
     */
    public static boolean isApiReady(Context context) {
        init(context);
        return registered;
    }

    public static boolean checkApi(Activity activity) {
        return isApiReady(activity);
    }

    /**
     * Whether WeChat is installed; when not, showToast tells the user.
     */
    public static boolean isWeChatInstalled(Context context, boolean showToast) {
        init(context);
        boolean installed = api.isWXAppInstalled();
        if (!installed && showToast) {
            ToastUtil.show("您还未安装微信客户端");
        }
        return installed;
    }

    public static boolean checkInstalled(Activity activity, boolean showToast) {
        return isWeChatInstalled(activity, showToast);
    }
}
