/*
 * Keeps a static, ordered registry of activities: addActivity appends, so index 0 is treated as
 * the root and the last entry as the top. The finish methods walk that list, close activities and
 * drop them from it, selecting by position or by the activity's retryCount (2 or 3 kept, 4
 * finished). The list is created lazily on the first add, and every method except startActivity
 * returns quietly while it is still null.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.qk.lib.common.R;
import com.qk.lib.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/*
 *管理Activity的类
 */
public class BaseActivityManager {
    /**
     * Null until the first addActivity; entries appear in add order.
     */
    public static List<BaseActivity> activities;
    /**
     * When set, this overrides the list's last entry in getTopActivity; nothing here resets it to
     * null.
     */
    public static BaseActivity currentActivity;

    public static void addActivity(BaseActivity baseActivity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        // No duplicate check: adding the same activity twice stores two entries, and
        // removeActivity drops only the first.
        activities.add(baseActivity);
        LogUtil2.info("BaseActivityManager", "addActivity " + baseActivity.getClass().getSimpleName() + " curSize " + activities.size());
    }

    public static void removeActivity(BaseActivity baseActivity) {
        if (activities != null) {
            activities.remove(baseActivity);
            LogUtil2.info("BaseActivityManager", "removeActivity " + baseActivity.getClass().getSimpleName() + " curSize " + activities.size());
        }
    }

    public static void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    //移除栈顶之下的所有的activity
    public static void finishAllExceptTop() {
        if (activities != null) {
            // Repeatedly finishes index 0 until one entry remains, so the most recently added
            // activity survives; an empty list is left untouched.
            while (activities.size() > 1) {
                BaseActivity activity = activities.get(0);
                activity.finishSilently();
                activities.remove(activity);
            }
        }
    }

    // 关闭retry不为2或3的activity，并清理空项
    public static void finishStaleActivities() {
        if (activities == null) {
            return;
        }

        // Walks backwards so removing entry i never shifts entries not yet visited. For example,
        // [A(retry 0), B(retry 2), C(retry 4)] finishes C and A and keeps B.
        for (int i = activities.size() - 1; i >= 0; --i) {
            BaseActivity activity = activities.get(i);
            if (activity == null) {
                activities.remove(i);
            } else {
                if (activity.retryCount == 2 || activity.retryCount == 3) {
                    continue;
                }
                activity.finishSilently();
                activities.remove(activity);
            }
        }
    }

    public static BaseActivity getTopActivity() {
        try {
            // With no current activity, a null list throws NullPointerException and an empty list
            // throws on get(-1); both are caught and yield null.
            return currentActivity == null ? activities.get(activities.size() - 1) : currentActivity;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    //清理存活的retry为4的activity
    public static void finishActivitiesWithStatus4() {
        if (activities == null) {
            return;
        }
        // Same backward walk as finishStaleActivities, but only entries with retryCount 4 are
        // finished; null entries are pruned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity == null) {
                activities.remove(i);
            } else {
                if (activity.retryCount == 4) {
                    activity.finishSilently();
                    activities.remove(activity);
                }
            }
        }
    }

    // 从栈顶开始移除activity，只保留栈底的activity
    public static void finishAllExceptRoot() {
        if (activities != null) {
            while (activities.size() > 1) {
                // Takes entries from the top down, so the root at index 0 is the one kept.
                Activity activity = activities.get(activities.size() - 1);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).finishSilently();
                } else {
                    activity.finish();
                    // Finishes without a transition animation by passing the no-op animation for
                    // both enter and exit.
                    activity.overridePendingTransition(R.anim.common_no_anim, R.anim.common_no_anim);
                }
                activities.remove(activity);
            }
        }
    }

    public static void clearActivities() {
        if (activities != null) {
            // Finishes from the top down with plain finish(); null entries are removed without
            // being finished.
            while (activities.size() > 0) {
                Activity activity = activities.get(activities.size() - 1);
                if (activity != null) {
                    activity.finish();
                }
                activities.remove(activity);
            }
            activities.clear();
            LogUtil2.info("BaseActivityManager", "cleanActivity");
        }
    }

    public static boolean isActivityInvalid(Activity activity) {
        // True for null, finishing or destroyed activities; isDestroyed is only consulted on API
        // 17 and above, where that method exists.
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    // 启动Activity，并可以按照Root模式启动
    public static void startActivity(Class<?> cls, boolean rootMode, boolean isFinish) {
        // The launcher is picked before trimming, and it is exactly the entry the trim keeps: the
        // root in rootMode, the top otherwise. Requires a non-empty, initialised list. With
        // isFinish, the launcher is finished too after the new activity starts.
        BaseActivity activity = activities.get(rootMode ? 0 : activities.size() - 1);
        if (rootMode) {
            finishAllExceptRoot();
        } else {
            finishAllExceptTop();
        }
        activity.startActivity(new Intent(activity, cls));
        if (isFinish) {
            activity.finish();
        }
    }

    // 是否保留了2模式的运行界面
    public static boolean hasKeptActivity() {
        // Returns true as soon as any entry has retryCount 2; any exception during the scan
        // results in false.
        try {
            if (activities != null) {
                for (BaseActivity baseActivity : activities) {
                    if (baseActivity != null) {
                        if (baseActivity.retryCount == 2) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

}
