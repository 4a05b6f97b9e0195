/*
 * Builds a share request for the Tencent QQ SDK from a URL, a title and an optional summary, image
 * and audio. Depending on whether a QQ package is found, it either hands the request to the SDK
 * directly or starts TencentShareActivity with it. A single Tencent instance is created lazily and
 * reused.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.right.third.qq.TencentShareActivity;
import com.tencent.tauth.Tencent;

public class QqShare {
    /**
     * Set on the first getTencent call; later calls return it and ignore the context they pass.
     */
    public static Tencent tencent;

    public static Tencent getTencent(Context context) {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        return tencent;
    }

    /**
     * QQ分享
     */
    public static void shareToQq(Activity context, ShareCallback shareListener, String url, String title, String summary, String imageUrl, String audioUrl) {
        Bundle params = new Bundle();
        // The request type is 1 when audioUrl is null or empty and 2 otherwise, which matches
        // whether audio_url is added below.
        params.putInt("req_type", TextUtils.isEmpty(audioUrl) ? 1 : 2);
        params.putString("targetUrl", url);
        params.putString("title", title);
        if (!TextUtils.isEmpty(summary)) params.putString("summary", summary);
        if (!TextUtils.isEmpty(imageUrl)) params.putString("imageUrl", imageUrl);
        if (!TextUtils.isEmpty(audioUrl)) {
            params.putString("audio_url", audioUrl);
        }
        if (!isQqInstalled(context, false)) {
            getTencent(context).shareToQQ(context, params, new QqShareListener(shareListener, null));
        } else {
            Intent intent = new Intent(context, TencentShareActivity.class);
            intent.putExtra("params", params);
            // The callback reaches the activity through this static field, not through the Intent,
            // and it is set before startActivity runs.
            TencentShareActivity.shareListener = shareListener;
            context.startActivity(intent);
        }
    }

    public static boolean isQqInstalled(Context context, boolean showToast) {
        boolean isQqInstalled = DownloadHelper.isPackageInstalled(context, "com.tencent.mobileqq")
                || DownloadHelper.isPackageInstalled(context, "com.tencent.qqlite");
        if (!isQqInstalled && showToast) {
            ToastUtil.show("未安装QQ");
        }
        return isQqInstalled;
    }
}
