/*
 * Entry points for sharing a webpage or music to WeChat, and a link to QQ or Weibo, where the
 * thumbnail may arrive as an image URL string or as a Bitmap. When slow work is needed, an
 * ActivityTask built with the 请稍候... message does it in doInBackground, and its onComplete passes
 * the resulting Bitmap on to WeChatShare or ShareHelper. The slow work is downloading a string
 * image or, for Weibo, shortening the link. Otherwise the call is forwarded at once with whatever
 * Bitmap was given. The QQ and Weibo paths first check AppConfig.shareRestricted and, when it is
 * set, only show a toast.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;

/**
 * 支持短链接处理步骤可以在非UI线程的版本
 */
public class ShareHelper2 {

    /**
     * thumbData may be a URL string, a Bitmap or anything else; only a String starts the
     * background load, and any other non-Bitmap value reaches WeChatShare as null, which swaps in
     * the default share_thumb image.
     */
    public static void shareWebpage(final BaseActivity activity, long COID, final ShareCallback listener,
                                    final String webpageUrl, final String title, final String description, Object thumbData,
                                    final boolean isToTL) {
        final Object image = thumbData;
        if (image != null && image instanceof String) {
            new ActivityTask(activity, "请稍候...", false) {
                @Override
                public Object doInBackground() {
                    return BitmapLoader.loadBitmap(activity, (String) image, false);
                }

                @Override
                public void onComplete(View view, Object result) {
                    Object object = result;
                    // A failed load arrives as null, so the share still goes out, with the default
                    // thumbnail instead of being dropped.
                    Bitmap bitmap = object != null ? (Bitmap) object : null;
                    WeChatShare.shareWebpage(activity, listener, webpageUrl, title, description, bitmap, isToTL);
                }

                @Override
                public void onSuccess(View view, Object result) {
                }
            };
        } else {
            // Reached for null, Bitmap or any other non-String thumbData; only a Bitmap survives
            // the check, so for example an Integer becomes null here.
            Bitmap bitmap = (image == null || !(image instanceof Bitmap)) ? null : (Bitmap) image;
            WeChatShare.shareWebpage(activity, listener, webpageUrl, title, description, bitmap, isToTL);
        }
    }

    /**
     * Same flow as shareWebpage, with musicDataUrl carried through to WeChatShare.shareMusic.
     */
    public static void shareMusic(final BaseActivity activity, long COID, final ShareCallback listener,
                                  final String musicUrl, final String title, final String description, Object thumbData, final String musicDataUrl,
                                  boolean isToTL) {
        final Object image = thumbData;
        if (image != null && image instanceof String) {
            // http图片
            new ActivityTask(activity, "请稍候...", false) {
                @Override
                public Object doInBackground() {
                    return BitmapLoader.loadBitmap(activity, (String) image, false);
                }

                @Override
                public void onComplete(View view, Object result) {
                    Object object = result;
                    // Null when the download failed; WeChatShare.shareMusic then falls back to the
                    // default thumbnail.
                    Bitmap bitmap = object != null ? (Bitmap) object : null;
                    WeChatShare.shareMusic(activity, listener, musicUrl, title, description, bitmap, musicDataUrl, isToTL);
                }

                @Override
                public void onSuccess(View view, Object result) {
                }
            };
        } else {
            boolean flag1 = image instanceof Bitmap;
            if (flag1) {
                Bitmap bitmap = null;
                if (image != null && flag1) {
                    bitmap = (Bitmap) image;
                }
                WeChatShare.shareMusic(activity, listener, musicUrl, title, description, bitmap, musicDataUrl, isToTL);
            }
        }
    }

    /**
     * QQ takes the picture as a string, so sharePic goes straight to QqShare with no background
     * step.
     */
    public static void shareToQq(Activity activity, long COID, ShareCallback listener, String title,
                                 String description, String webpageUrl, String sharePic, String shareTarget) {
        // With sharing restricted, the toast is the only effect and listener receives no call.
        if (AppConfig.shareRestricted) {
            ToastUtil.show("暂不支持分享到QQ");
            return;
        }
        QqShare.shareToQq(activity, listener, title, description, webpageUrl, sharePic, shareTarget);
    }

    /**
     * longUrlOrShortUrl is used as given unless shouldShortenUrl is true; thumbImg may be a URL
     * string or a Bitmap.
     */
    public static void shareToWeibo(BaseActivity activity, long COID, ShareCallback listener,
                                    String longUrlOrShortUrl, boolean shouldShortenUrl, String text, Object thumbImg) {
        final ShareCallback listener1 = listener;
        final BaseActivity activity1 = activity;
        final String text1 = text;
        final Object image = thumbImg;
        final String longUrl = longUrlOrShortUrl;
        final boolean shouldShortenUrl1 = shouldShortenUrl;

        if (AppConfig.shareRestricted) {
            ToastUtil.show("暂不支持分享到新浪微博");
            return;
        }

        // A task is needed for either slow step, shortening the link or downloading a string
        // image; with neither, the share runs at once.
        if (shouldShortenUrl || (image != null && image instanceof String)) {
            new ActivityTask(activity1, "请稍候...", false) {
                // Carries the link from doInBackground to onComplete: it starts as longUrl and is
                // replaced by the short form only when shortening was asked for.
                public String url = longUrl;

                @Override
                public Object doInBackground() {
                    if (shouldShortenUrl1) {
                        // 转网址为短链接
                        url = ApiRequests.getSinaShortUrl(longUrl);
                    }
                    // A Bitmap here means the task ran only to shorten the link, so the image is
                    // handed back unchanged.
                    if (image instanceof Bitmap) {
                        return image;
                    }
                    // 转图片地址为图片bitmap
                    return BitmapLoader.loadBitmap(activity1, (String) image, false);
                }

                @Override
                public void onComplete(View view, Object result) {
                    // Cast back from the task's Object result; null leaves
                    // ShareHelper.shareToWeibo without a thumbnail.
                    Bitmap bitmap = result != null ? (Bitmap) result : null;
                    ShareHelper.shareToWeibo(activity1, listener1, url, text1, bitmap);
                }

                @Override
                public void onSuccess(View view, Object result) {
                }
            };
        } else {
            Object object = image;
            // No String image can reach this branch, so only a Bitmap is kept and anything else
            // becomes null.
            ShareHelper.shareToWeibo(activity1, listener1, longUrlOrShortUrl, text1, (object != null && (object instanceof Bitmap)) ? (Bitmap) object : null);
        }
    }

    /**
     * Same shape as shareToWeibo, but the task is started by forceText or a string image, and the
     * final call also carries title, des, shareTarget and webUrl.
     */
    public static void shareToWeiboFull(BaseActivity activity, long COID, ShareCallback listener,
                                        String title, boolean forceText, String des, Object image, String shareTarget, String webUrl) {
        final ShareCallback listener1 = listener;
        final BaseActivity activity1 = activity;
        final String title1 = title;
        final Object image1 = image;
        final String des1 = des;
        final String webUrl1 = webUrl;
        final String shareTarget1 = shareTarget;
        final boolean forceText1 = forceText;

        if (AppConfig.shareRestricted) {
            ToastUtil.show("暂不支持分享到新浪微博");
            return;
        }

        if (forceText || (image != null && image instanceof String)) {
            new ActivityTask(activity1, "请稍候...", false) {
                @Override
                public Object doInBackground() {
                    if (forceText1) {
                        // 转网址为短链接
                        ApiRequests.getSinaShortUrl(title1);
                    }
                    // The result is the downloaded bitmap for a URL string, the Bitmap itself, or
                    // null for no image or any other type.
                    if (image1 != null) {
                        if (image1 instanceof String) {
                            // 转图片地址为图片bitmap
                            return BitmapLoader.loadBitmap(activity1, (String) image1, false);
                        } else if (image1 instanceof Bitmap) {
                            return image1;
                        }
                    }
                    return null;
                }

                @Override
                public void onComplete(View view, Object result) {
                    Bitmap bitmap = result != null ? (Bitmap) result : null;
                    // onComplete gets what doInBackground returned and forwards it with the
                    // arguments captured in the final locals above.
                    ShareHelper.shareToWeiboFull(activity1, listener1, title1, des1, bitmap, shareTarget1,
                            webUrl1);
                }

                @Override
                public void onSuccess(View view, Object result) {
                }
            };
        } else {
            // Any non-Bitmap image, null included, is shared without a thumbnail.
            Bitmap bitmap = (image == null || !(image instanceof Bitmap)) ? null : (Bitmap) image;
            ShareHelper.shareToWeiboFull(activity1, listener1, title1, des1, bitmap, shareTarget1, webUrl1);
        }
    }
}
