/*
 * Builds Android Intents for app screens and starts them from a given Context. The two web methods
 * put every argument into the Intent as an extra under a fixed snake_case key. They choose between
 * startActivityForResult and startActivity from the request code and the context type. The shorter
 * open methods fill the unused extras with zeros and nulls and pass the sentinel request code, so
 * those pages never return a result. The audio recorder and face screens start only after
 * PermissionHelper reports a grant.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qk.right.base.MyActivity;
import com.qk.right.module.audiotool.ShortAudioToolRecordActivity;
import com.qk.right.module.face.FaceOneStepActivity;
import com.qk.right.module.web.X5WebActivity;

public class AppRouter extends BaseRepository {
    public static AppRouter instance;

    /**
     * Synchronized on the class, so two threads making the first call concurrently still create a
     * single router; later calls return the stored instance.
     */
    public synchronized static AppRouter getInstance() {
        if (null == instance) {
            instance = new AppRouter();
        }
        return instance;
    }


    /**
     * The url, title, type, sub_type and uid extras describe the page, and the jump_* extras carry
     * a second target. X5WebActivity reads them back by these exact keys, so renaming a key here
     * breaks that lookup.
     */
    public void openWebPage(Context context, int requestCode, String url, String title, int type, int subType, long uid,
                               int jumpIconId,String jumpName, String jumpUrl, String jumpTitle, int jumpType, int jumpSubType) {
        Intent intent = new Intent(context, X5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        intent.putExtra("uid", uid);
        intent.putExtra("jump_icon_id", jumpIconId);
        intent.putExtra("jump_name", jumpName);
        intent.putExtra("jump_url", jumpUrl);
        intent.putExtra("jump_title", jumpTitle);
        intent.putExtra("jump_type", jumpType);
        intent.putExtra("jump_sub_type", jumpSubType);
        // A result is only possible for a non-negative code and an Activity context. Example:
        // openUrl passes -1, so it takes the startActivity branch. Code 5 with an application
        // Context also falls through to startActivity, and the result is lost.
        if (requestCode>=0&&context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }else{
            context.startActivity(intent);
        }
    }

    public void openShareWebPage(Context context,int requestCode, String url, String title, int type, int subType, long uid,
                               String shareTitle,String shareDes, String sharePic, String shareUrl) {
        Intent intent = new Intent(context, X5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        intent.putExtra("uid", uid);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_des", shareDes);
        intent.putExtra("share_pic", sharePic);
        intent.putExtra("share_url", shareUrl);
        // This test differs from openWebPage: it compares only against -1. So a code of -2 from an
        // Activity still goes to startActivityForResult here, while openWebPage would start it
        // plainly.
        if (REQUEST_CODE_DONT_START_FOR_RES != requestCode && context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        // Only the url is set; the title and all jump extras are null and the numbers are 0.
        openWebPage(context,REQUEST_CODE_DONT_START_FOR_RES, url, null, 0, 0, 0,0, null, null, null, 0, 0);
    }

    public void openTitledUrl(Context context, String url, String title) {
        openWebPage(context,REQUEST_CODE_DONT_START_FOR_RES, url, title, 0, 0, 0,0, null, null, null, 0, 0);
    }
    /**
     * Opens a titled page from an activity, e.g. the protocol and privacy pages of the first-run
     * dialog, online or from the assets.
     */
    public void openWeb(Activity activity, String url, String title) {
        openTitledUrl(activity, url, title);
    }
    public void openWebPageWithUid(Activity activity,String url, String title, int type, int subType, long uid) {
        openWebPage(activity,REQUEST_CODE_DONT_START_FOR_RES, url, title, type, subType, uid, 0, null, null, null, 0, 0);
    }
    public void openShareUrl(Context context, String url,String title,String shareTitle,String shareDes, String sharePic, String shareUrl) {
        // Type, subType and uid are fixed at 0; only the page and share fields come from the
        // caller.
        openShareWebPage(context,REQUEST_CODE_DONT_START_FOR_RES, url,title,0,0,0,shareTitle,shareDes,sharePic,shareUrl);
    }

    public void openAudioToolRecorder(Context context){
        // The recorder activity is started only inside onGranted; this callback overrides no other
        // method.
        PermissionHelper.getInstance().request(context, new PermissionCallback() {
            @Override
            public void onGranted() {
                context.startActivity(new Intent(context, ShortAudioToolRecordActivity.class));
            }
        });

    }

    public void openFaceOneStep(MyActivity myActivity) {
        PermissionHelper.getInstance().request(myActivity, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The face screen returns its result to myActivity's onActivityResult under
                // request code 1002, so the receiving side must match that number.
                myActivity.startActivityForResult(new Intent(myActivity, FaceOneStepActivity.class),
                        1002);
            }
        });
    }



    /**
     * Sentinel meaning "no result wanted"; openWebPage relies on it being negative.
     */
    private static final int REQUEST_CODE_DONT_START_FOR_RES = -1;

    @Override
    public void clean() {

    }
}
