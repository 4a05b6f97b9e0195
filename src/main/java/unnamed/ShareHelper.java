package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.third.sina.SinaShareActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;

/**
 * Sharing to Sina Weibo. shareToWeibo/shareToWeiboFull hand the content to SinaShareActivity,
 * which calls share/shareWithImage. Those pass the content to the Weibo client as the SDK's message
 * (text, image file) through the activity's share handler; the result comes back to the activity
 * from Weibo. Without the Weibo client the share fails at once (the activity's onWbShareFail).
 */
public class ShareHelper {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Whether the Weibo client was found by the last initWeiboSdk. */
    public static boolean weiboInstalled;

    /**
     * Looks the Weibo client up; called before login or share.
     */
    public static void initWeiboSdk(Activity activity) {
        weiboInstalled = isWeiboInstalled(activity);
    }

    static boolean isWeiboInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares the text with the link (and thumbnail) through SinaShareActivity.
     */
    public static void shareToWeibo(BaseActivity activity, ShareCallback callback, String url, String text, Bitmap thumb) {
        shareToWeiboFull(activity, callback, text, url, thumb, null, null);
    }

    /**
     * Shares title, description, the image file and the page link through SinaShareActivity.
     */
    public static void shareToWeiboFull(BaseActivity activity, ShareCallback callback, String title, String description,
                                        Bitmap thumb, String imagePath, String webpageUrl) {
        SinaShareActivity.shareCallback = callback;
        SinaShareActivity.shareTitle = title;
        SinaShareActivity.shareDescription = description;
        SinaShareActivity.shareThumb = thumb;
        SinaShareActivity.shareImagePath = imagePath;
        SinaShareActivity.shareWebpageUrl = webpageUrl;
        activity.startActivity(new Intent(activity, SinaShareActivity.class));
    }

    /**
     * Text share: "title description" to the Weibo client.
     */
    public static void share(Activity activity, WbShareHandler handler, String title, String description, Bitmap thumb) {
        send(activity, handler, joinText(title, description), null);
    }

    /**
     * Image share: "title description link" with the image file to the Weibo client.
     */
    public static void shareWithImage(Activity activity, WbShareHandler handler, String title, String description,
                                      Bitmap thumb, String imagePath, String webpageUrl) {
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        send(activity, handler, joinText(joinText(title, description), webpageUrl),
                image != null && image.isFile() ? image : null);
    }

    static String joinText(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b == null ? "" : b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return a + " " + b;
    }

    private static void send(Activity activity, WbShareHandler handler, String text, File image) {
        if (handler == null || !handler.registerApp()) {
            ToastUtil.show("未安装微博客户端");
            if (activity instanceof WbShareCallback) {
                ((WbShareCallback) activity).onWbShareFail();
            }
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = text;
        if (image != null) {
            message.imageObject = new ImageObject();
            message.imageObject.imagePath = image.getPath();
        }
        handler.shareMessage(message, false);
    }
}
