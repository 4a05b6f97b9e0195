/*
 * Contract for sharing content: five overloads of share take an activity, a long imType, a
 * ShareCallback and a title, and differ in which of description, path, image URL, link, bitmap
 * object and the auto or isBoard flags they carry.
 */
package unnamed;

import android.app.Activity;

import com.qk.lib.common.base.BaseActivity;

public interface ShareHandler {

    /**
     * The only overload that takes a plain Activity and a link, and no bitmap.
     */
    void share(Activity act, long imType, ShareCallback callback, String shareTitle, String shareDesc,
               String path, String imageUrl, String link);

    void share(BaseActivity act, long imType, ShareCallback callback, String shareTitle, String shareDesc,
               String path, Object shareBitmap, String imageUrl, boolean isBoard);

    void share(BaseActivity act, long imType, ShareCallback callback, String shareTitle, boolean auto, String shareDesc,
               Object shareBitmap, String path, String imageUrl);

    void share(BaseActivity act, long imType, ShareCallback callback, String shareTitle, String shareDesc,
               String path, Object shareBitmap, boolean isBoard);

    void share(BaseActivity act, long imType, ShareCallback callback, String shareTitle, boolean auto, String shareDesc,
               Object shareBitmap);
}
