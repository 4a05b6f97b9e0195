/*
 * Static entry points that open app screens. openProfile, openShortAudio and openBindMobile each
 * build an ActivityTask. Its doInBackground fetches data and its onSuccess uses the result to
 * choose or fill the screen to open. openReportUser starts the report screen directly for a
 * result. The later methods are aliases that pass their arguments straight through.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.module.community.ShortAudioPageActivity;
import com.qk.right.module.profile.ProfileActivity;
import com.qk.right.module.report.ReportUserActivity;
import com.qk.right.module.setting.SettingBindMobileActivity;
import com.qk.right.module.setting.SettingBindMobileChangeActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationHelper {
    /**
     * context must be a BaseActivity, or the cast throws. isVerified's Boolean decides the
     * outcome: true opens ProfileActivity with "uid", and false only shows a toast.
     */
    public static void openProfile(Context context, final long uid) {
        new ActivityTask((BaseActivity) context, false) {
            @Override
            public Object doInBackground() {
                return ProfileManager.getInstance().isVerified(uid);
            }

            @Override
            public void onSuccess(View view, Object obj) {
                boolean flag = ((Boolean) obj).booleanValue();
                if (flag) {
                    context.startActivity(new Intent(context, ProfileActivity.class).putExtra("uid", uid));
                } else {
                    ToastUtil.show("用户已注销");
                }
            }
        };
    }

    /**
     * The fetched ShortAudioInfo is wrapped in a one-item list and posted as a sticky
     * MessageEvent2 with code 1001 and the given position. This happens before
     * ShortAudioPageActivity starts, so the event is already there when the page looks for it. A
     * null result opens nothing.
     */
    public static void openShortAudio(BaseActivity baseactivity, final long shortAudioId, final int position) {
        new ActivityTask(baseactivity, false) {
            @Override
            public Object doInBackground() {
                return WorkDataRepository.getInstance().getAudioDetail(shortAudioId, 4);
            }

            @Override
            public void onSuccess(View view, Object obj) {
                if (obj != null) {
                    List list = new ArrayList();
                    list.add((ShortAudioInfo) obj);
                    EventPoster.getInstance().postSticky(new MessageEvent2(1001, position, 0, list));
                    baseactivity.startActivityPage(ShortAudioPageActivity.class);
                }
            }
        };
    }

    /**
     * While the phone number loads, the task is given "请稍候..." as its text. A non-empty number
     * opens SettingBindMobileActivity with that number. An empty one opens
     * SettingBindMobileChangeActivity with type 1. Each path records the tap with its own type
     * label.
     */
    public static void openBindMobile(final MyActivity myactivity) {
        new ActivityTask(myactivity, "请稍候...") {
            @Override
            public Object doInBackground() {
                return UserService.getInstance().getPhone();
            }

            @Override
            public void onSuccess(View view, Object obj) {
                String number = (String) obj;
                if (!TextUtils.isEmpty(number)) {
                    EventTracker.recordEventWithParam("click_my_setting_account_binding_phone", "type", "修改手机号");
                    Activity activity = myactivity;
                    activity.startActivity(new Intent(activity, SettingBindMobileActivity.class).putExtra("number", number));
                } else {
                    EventTracker.recordEventWithParam("click_my_setting_account_binding_phone", "type", "绑定手机号");
                    Activity activity = myactivity;
                    activity.startActivity(new Intent(activity, SettingBindMobileChangeActivity.class).putExtra("type", 1));
                }
            }
        };
    }

    /**
     * context only builds the intent. The result returns to fragment's onActivityResult with
     * requestCode.
     */
    public static void openReportUser(Fragment fragment, Context context, long desUid, int requestCode) {
        Intent intent = new Intent(context, ReportUserActivity.class);
        intent.putExtra("desUid", desUid);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the profile page of uid (same as openProfile).
     */
    public static void openUserPage(Context context, long uid) {
        openProfile(context, uid);
    }

    /**
     * Same as openProfile, like openUserPage, navigateToProfile and toUserPage.
     */
    public static void openUserProfile(Context context, long uid) {
        openProfile(context, uid);
    }

    public static void navigateToProfile(Context context, long uid) {
        openProfile(context, uid);
    }

    public static void toUserPage(Context context, long uid) {
        openProfile(context, uid);
    }

    /**
     * Opens the audio page of a work (same as openShortAudio).
     */
    public static void navigateToContent(BaseActivity activity, long shortAudioId, int position) {
        openShortAudio(activity, shortAudioId, position);
    }

    /**
     * Opens the bind or change mobile page (same as openBindMobile).
     */
    public static void toBindMobile(MyActivity activity) {
        openBindMobile(activity);
    }

    /**
     * Opens the report page for desUid (same as openReportUser).
     */
    public static void openReport(Fragment fragment, Context context, long desUid, int requestCode) {
        openReportUser(fragment, context, desUid, requestCode);
    }
}
