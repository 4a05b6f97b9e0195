/*
 * Static helpers for the logged-in session, the two logout flows, count labels, reading sizes back
 * from image file names, and the follow and report actions. Both logout flows sign out of Unicorn
 * and show a loading message on the caller's thread. They then run LoginManager logout and
 * AppPaths.waitOn on a TaskExecutor thread and hide the loading message. logoutWithDelay then
 * clears activities, while logoutAndNotify records a close event first and ends in kickOutRelogin.
 * Every count formatter delegates to formatCount with a different fallback text.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qiyukf.unicorn.api.Unicorn;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.base.MyActivity;
import com.qk.right.main.LauncherTransparent;
import com.qk.right.main.account.MyInfo;

import java.util.HashMap;

public class AppActions {
    public static boolean isLoggedIn() {
        // Both conditions must hold: a non-empty session id from HttpManager and a true result
        // from MyInfo.getLocationProfile(). kickOutRelogin clears the session id, which makes this
        // false afterwards.
        return !TextUtils.isEmpty(HttpManager.getSessionId()) && MyInfo.getLocationProfile();
    }

    public static void logoutWithDelay(final MyActivity activity) {
        Unicorn.logout();
        activity.showLoadingMessage("正在退出，请稍候...");
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginManager.getInstance().logout();
                    // An exception from logout or from this wait is only printed; control still
                    // reaches cancelLoading, so the loading message is dismissed either way.
                    AppPaths.waitOn(this, 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.cancelLoading();
                BaseActivityManager.clearActivities();
            }
        });
    }

    public static String formatLikeCount(int count) {
        return formatCount(count, "点赞");
    }

    public static String formatCountOrZero(int count) {
        return formatCount(count, "0");
    }

    public static void logoutAndNotify(final MyActivity activity) {
        Unicorn.logout();
        HashMap<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(1));
        params.put("msg", "成功");
        EventTracker.recordEventWithParams("response_app_close", params);
        activity.showLoadingMessage("正在退出，请稍候...");
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginManager.getInstance().logout();
                    AppPaths.waitOn(this, 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.cancelLoading();
                // Code 2 reaches TcpManager.close, and the empty extra becomes the "relogin" extra
                // of the restarted launcher intent.
                AppActions.kickOutRelogin(2, "");
            }
        });
    }

    /**
     * Reads the digits between the first "_" and the next "." after it, e.g. "a_12.jpg" gives 12.
     * A "_" at index 0, a missing "_" or ".", or nothing between them gives 0; non-numeric text
     * between them makes Integer.parseInt throw NumberFormatException.
     */
    public static int parseLeadingNumber(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int start = name.indexOf("_");
        if (start > 0) {
            ++start;
            int end = name.indexOf(".", start);
            if (end > start) {
                return Integer.parseInt(name.substring(start, end));
            }
        }

        return 0;
    }

    public static synchronized void kickOutRelogin(final int code, final String extra) {
        AppPaths.runOnMainThread(new Runnable() {
            public void run() {
                HttpManager.setSessionId("");
                LogUtil2.info("Tcp", "close by relogin");
                TcpManager.close(code);
                NotificationHelper.cancelNotifications();
                // With no kept activity, the session and connection are still torn down but no
                // screen is restarted. Otherwise index 0 is treated as the root: every other
                // activity is finished, the launcher is started from the root with the "relogin"
                // extra, and then the root itself finishes.
                if (BaseActivityManager.hasKeptActivity()) {
                    Activity rootActivity = BaseActivityManager.activities.get(0);
                    BaseActivityManager.finishAllExceptRoot();
                    Intent intent = new Intent(rootActivity, LauncherTransparent.class);
                    String reloginExtra = extra != null ? extra : "";
                    rootActivity.startActivity(intent.putExtra("relogin", reloginExtra));
                    rootActivity.finish();
                }

            }
        });
    }

    public static String formatCountNullable(int count) {
        return formatCount(count, null);
    }

    /**
     * 从url中获取 宽
     */
    public static int parseWidthFromName(String name) {
        // Reads the digits between the last "_" and the next "x" after it, the layout
        // buildSizeSuffix writes, so "pic_640x480.jpg" gives 640. Missing markers, a "_" at index
        // 0 or an empty span give 0.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int i = name.lastIndexOf("_");
        int j;
        if (i > 0) {
            j = i + 1;
            int k = name.indexOf("x", j);
            if (k > j) {
                return Integer.parseInt(name.substring(j, k));
            }
        }
        return 0;
    }

    /**
     * Picks a label by range. A count of 0 or below gives defText, or "0" when defText is null. 1
     * to 9999 is printed as is, and 10000 to 99499 is shown in 万 with one decimal, e.g. 12345
     * gives "1.2万". 99500 to 99999 is fixed at "10万". Counts up to 9999999 use integer division,
     * e.g. 123456 gives "12万", and anything larger is capped at "999万".
     */
    public static String formatCount(int count, String defText) {
        if (count <= 0) {
            if (defText == null) {
                defText = "0";
            }
            return defText;
        } else if (count < 10000) {
            return Integer.toString(count);
        } else if (count < 99500) {
            double d = count;
            Double.isNaN(d);
            return String.format("%.1f", new Object[]{Double.valueOf(d / 10000.0D)}) + "万";
        } else if (count < 100000) {
            return "10万";
        } else {
            if (count < 10000000) {
                int i = count / 10000;
                return i + "万";
            } else {
                return "999万";
            }
        }
    }

    public static String formatCommentCount(int count) {
        return formatCount(count, "评论");
    }

    /**
     * 添加尺寸
     */
    public static String buildSizeSuffix(int width, int height, String name) {
        // Produces "_<width>x<height>" followed by name, e.g. (640, 480, ".jpg") gives
        // "_640x480.jpg". parseWidthFromName reads that back as 640 and parseHeightFromName as
        // 480.
        return "_" + width + "x" + height + name;
    }

    /**
     * Reads the digits between the last "x" and the last ".", e.g. "pic_640x480.jpg" gives 480. An
     * "x" after the last "." or right before it fails the check below and gives 0.
     */
    public static int parseHeightFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int i = name.lastIndexOf(".");
        int j;
        int k;
        if (i > 0) {
            j = name.lastIndexOf("x");
            if ((j > 0) && (j + 1 < i)) {
                k = j + 1;
                return Integer.parseInt(name.substring(k, i));
            }
        }
        return 0;
    }

    /**
     * 关注
     */
    public static void toggleFollow(final BaseActivity activity, final long userId, final boolean follow, final int type,
                                    final Runnable onFollow, final Runnable onUnfollow, boolean checkNetwork) {
        if (activity == null) {
            if (DebugFlags.debug) {
                ToastUtil.show("activity null");
            }
            return;
        }
        if (!checkNetwork && !KeyboardUtils.isNetworkAvailable(activity, true)) {
            return;
        }
        String msg = follow ? "正在关注，请稍候..." : "正在取消关注，请稍候...";
        new ActivityTask(activity, checkNetwork, msg) {
            @Override
            public Object doInBackground() {
                // The result must be an Integer, and only 1 counts as success; any other value
                // ends with no toast and no callback.
                return ApiClient.getInstance().requestRedPacket(userId, follow, type);
            }

            @Override
            public void onSuccess(View view, Object result) {
                if (((Integer) result).intValue() == 1) {
                    if (follow) {
                        ToastUtil.show("关注成功");
                        if (onFollow != null) {
                            onFollow.run();
                        }
                    } else {
                        ToastUtil.show("已取消关注");
                        if (onUnfollow != null) {
                            onUnfollow.run();
                        }
                    }
                }
            }
        };
    }

    public static void showReportDialog(final BaseActivity activity, int type, long userId, String reason, final ItemClickListener listener) {
        TaskExecutor.executeTimed(new LogoutRunnable(type, activity, listener));
    }

}
