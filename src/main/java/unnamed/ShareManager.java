/*
 * Static entry point that forwards share requests to a single ShareHandler installed with
 * setListener. Every share overload checks for the handler first. If none is set, it logs an error
 * and returns without calling the callback, so a caller waiting on the callback gets nothing. The
 * overloads differ only in the content they pass: a URL and image bytes, an extra image path, H5
 * and encoded URLs with an image URL, or the niming flag with optional detail and program URLs.
 */
package unnamed;

import android.app.Activity;

import com.qk.lib.common.base.BaseActivity;

public class ShareManager {

    /**
     * Static, so the handler set last applies everywhere and stays referenced until it is
     * replaced.
     */
    public static ShareHandler listener;

    public static void setListener(ShareHandler listener) {
        ShareManager.listener = listener;
    }

    public static void share(BaseActivity activity, final long qid, final ShareCallback callback,
                             String title, String content, String url, Object urlImageBytes,
                             boolean showAll) {
        if(listener == null){
            LogUtil2.error("CommonShareManager", "ShareManagerListener is null");
            return;
        }

        listener.share(activity, qid, callback, title, content, url, urlImageBytes, showAll);
    }

    public static void share(BaseActivity activity, final long qid, final ShareCallback callback,
                             String title, String content, String url, Object urlImageBytes,
                             String imagePath, boolean showAll) {

        if(listener == null){
            LogUtil2.error("CommonShareManager", "ShareManagerListener is null");
            return;
        }

        listener.share(activity, qid, callback, title, content, url, urlImageBytes, imagePath, showAll);

    }

    /**
     * The only overload that takes a plain Activity rather than a BaseActivity.
     */
    public static void share(Activity activity, final long qid, final ShareCallback callback,
                             String title, String content, String h5Url, String encodeUrl,
                             String imageUrl) {
        if(listener == null){
            LogUtil2.error("CommonShareManager", "ShareManagerListener is null");
            return;
        }

        listener.share(activity, qid, callback, title, content, h5Url, encodeUrl, imageUrl);
    }

    public static void share(BaseActivity activity, final long qid, final ShareCallback callback,
                             String title, boolean niming, String content, Object urlImageBytes) {
        if(listener == null){
            LogUtil2.error("CommonShareManager", "ShareManagerListener is null");
            return;
        }

        listener.share(activity, qid, callback, title, niming, content, urlImageBytes);
    }

    /**
     * Extends the niming overload with shareDetailUrl and programShareUrl.
     */
    public static void share(BaseActivity activity, final long qid, final ShareCallback callback,
                             String title, boolean niming, String content, Object urlImageBytes,
                             String shareDetailUrl, String programShareUrl) {
        if(listener == null){
            LogUtil2.error("CommonShareManager", "ShareManagerListener is null");
            return;
        }

        listener.share(activity, qid, callback, title, niming, content, urlImageBytes, shareDetailUrl, programShareUrl);

    }

}
