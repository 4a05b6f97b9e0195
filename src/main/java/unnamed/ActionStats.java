/*
 * Sends user-action statistics through AccountBinder and, when DebugFlags.debug is on, echoes each
 * event so it can be inspected. Every public entry point ends in recordAction or recordDetailed.
 * Each of those converts value with String.valueOf, reports it with the application context and
 * then calls showDebugInfo. showDebugInfo reads the shared static logLevel and debugEnabled to
 * choose between a log line only, a log line plus a toast, or a log line plus a dialog on the top
 * activity.
 */
package unnamed;

import android.app.Activity;

import com.qk.lib.common.BaseApplication;

public class ActionStats {

    public static final String TAG = ActionStats.class.getSimpleName();
    // 用户行为统计日志输出等级：NONE, 0；TOAST, 1, 轻提示；ALERT, 2，重提示；
    public static int logLevel;
    /**
     * When true, the log line is written even if logLevel is 0, but no toast or dialog appears.
     */
    public static boolean debugEnabled = false;

    /**
     * 记录行为统计，page 参数为空
     *
     * @see #recordAction(String, String, String, Object, String, String)
     */
    public static void recordSimple(String actionId, String eventId, String eventValue, Object value, String fromView) {
        recordAction(actionId, eventId, eventValue, value, fromView, null);
    }

    /**
     * 上报行为统计，调试开关打开时同时输出统计内容
     */
    public static void recordAction(String actionId, String eventId, String eventValue,
                                    Object value, String fromView, String fromViewIndex) {
        // Any exception from reporting or from the debug display is caught and printed, so callers
        // never see a failure; if the report itself throws, showDebugInfo is skipped.
        try {
            // String.valueOf turns a null value into the text "null" rather than passing null on.
            AccountBinder.report(
                    BaseApplication.appContext, actionId, eventId,
                    eventValue, String.valueOf(value), fromView, fromViewIndex
            );
            if (DebugFlags.debug) {
                showDebugInfo(actionId, eventId, eventValue, String.valueOf(value), fromView, fromViewIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以另一种方式上报行为统计，调试开关打开时同时输出统计内容
     *
     * @see #recordAction(String, String, String, Object, String, String)
     */
    public static void recordDetailed(String actionId, String eventId, String eventValue,
                                      Object value, String fromView, String fromViewIndex) {
        try {
            AccountBinder.reportDetailed(
                    BaseApplication.appContext, actionId, eventId,
                    eventValue, String.valueOf(value), fromView, fromViewIndex
            );
            if (DebugFlags.debug) {
                showDebugInfo(actionId, eventId, eventValue, String.valueOf(value), fromView, fromViewIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDebugInfo(String actionId, String eventId, String eventValue,
                                     String value, String fromView, String fromViewIndex) {

        // Example: logLevel 1 logs and shows a toast, while logLevel 0 with debugEnabled true only
        // logs.
        if (logLevel > 0 || debugEnabled) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("action " + actionId).append("\n");
            buffer.append("event " + eventId).append("\n");
            buffer.append("content " + eventValue).append("\n");
            buffer.append("id " + value).append("\n");
            buffer.append("source " + fromView).append("\n");
            buffer.append("page " + fromViewIndex);

            final String message = buffer.toString();

            LogUtil2.info(TAG, message);

            if (logLevel == 1) {
                ToastUtil.show(message);
            } else if (logLevel == 2) {
                // With no activity on top, the dialog is silently dropped after the log line has
                // already been written.
                final Activity activity = BaseActivityManager.getTopActivity();
                if (null == activity) {
                    return;
                }
                // The dialog is created on the activity's UI thread, whichever thread reported the
                // event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromptDialog dialog = new PromptDialog(activity, true, "动作统计", message, "知道了");
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Same as recordAction.
     */
    public static void report(String actionId, String eventId, String eventValue,
                              Object value, String fromView, String fromViewIndex) {
        recordAction(actionId, eventId, eventValue, value, fromView, fromViewIndex);
    }

    /**
     * Same as recordSimple (no page).
     */
    public static void report(String actionId, String eventId, String eventValue, Object value, String fromView) {
        recordSimple(actionId, eventId, eventValue, value, fromView);
    }

    /**
     * Page enter/leave events; same as recordAction.
     */
    public static void reportPageAction(String actionId, String eventId, String eventValue,
                                        Object value, String fromView, String fromViewIndex) {
        recordAction(actionId, eventId, eventValue, value, fromView, fromViewIndex);
    }
}
