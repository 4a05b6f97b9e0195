/*
 * Sends analytics events to MobclickAgent and AccountBinder and can echo each event for debugging.
 * Every report or record method first needs BaseApplication.appContext to be set, and does nothing
 * if it is not. It then sends the event with any parameters and, when isLogEnabled allows, builds
 * a text that starts with the id and passes it to showDebugMessage or showDebugDialog. Exceptions
 * from the sends are printed, not thrown to the caller. logLevel and debugEnabled are shared
 * static switches that are read on every call.
 */
package unnamed;

import android.app.Activity;

import com.qk.lib.common.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * Console tag used by both debug display methods.
     */
    public static final String TAG = "lk";

    // 日志展示方式。0.关闭；1.Toast提示；2.对话框提示
    public static int logLevel = 0;

    /**
     * Turns on debug output without any popup. With logLevel 0 it lets isLogEnabled pass, and
     * showDebugMessage then only writes to the console.
     */
    public static boolean debugEnabled = false;

    /**
     * 是否开启日志打印
     */
    public static boolean isLogEnabled() {
        // DebugFlags.debug gates everything. With debug true, logLevel 0 and debugEnabled false,
        // the result is false and no debug text is built.
        return DebugFlags.debug && (logLevel > 0 || debugEnabled);
    }

    /**
     * 记录事件
     */
    public static void reportEvent(String eventId) {
        if (BaseApplication.appContext != null) {
            try {
                // The two receivers are called in this order. If MobclickAgent throws,
                // AccountBinder is skipped and the catch below prints the error.
                MobclickAgent.onEvent(BaseApplication.appContext, eventId);
                AccountBinder.reportEvent(BaseApplication.appContext, eventId);
                if (isLogEnabled()) {
                    showDebugMessage("ID " + eventId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always logs to the console. logLevel 1 adds a toast and 2 adds a dialog on the current top
     * activity, which is skipped if there is none; any other value only logs.
     */
    public static void showDebugMessage(String msg) {
        // 打印到控制台
        LogUtil2.info(TAG, msg);

        if (logLevel > 0) {
            if (logLevel == 1) {
                ToastUtil.show(msg);
            } else if(logLevel == 2) {
                final Activity activity = BaseActivityManager.getTopActivity();
                if(activity != null) {
                    // Posted to the activity's UI thread because events can be reported from any
                    // thread, while the dialog has to be shown from the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 弹出对话框
                            PromptDialog promptDialog = new PromptDialog(activity, true, "埋点信息", msg, "知道了");
                            promptDialog.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * 记录事件
     */
    public static void recordEvent(String eventId) {
        // Differs from reportEvent only in calling AccountBinder.recordEvent instead of
        // AccountBinder.reportEvent.
        if (BaseApplication.appContext != null) {
            try {
                MobclickAgent.onEvent(BaseApplication.appContext, eventId);
                AccountBinder.recordEvent(BaseApplication.appContext, eventId);
                if (isLogEnabled()) {
                    showDebugMessage("ID " + eventId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录一个事件，并附带一个键值对
     */
    public static void reportEventWithParam(String eventId, String key, String value) {
        if (BaseApplication.appContext != null) {
            try {
                // A one-entry map carries the single key and value to both receivers.
                HashMap<String, String> param = new HashMap<String, String>();
                param.put(key, value);
                MobclickAgent.onEvent(BaseApplication.appContext, eventId, param);
                AccountBinder.reportEventWithParams(BaseApplication.appContext, eventId, param);
                if (isLogEnabled()) {
                    // The id and the pair go on separate lines, so ("share", "from", "home") shows
                    // "ID share" above "from home".
                    showDebugMessage("ID " + eventId + "\n" + key + " " + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录一个事件，并附带一个键值对
     */
    public static void recordEventWithParam(String eventId, String key, String value) {
        if (BaseApplication.appContext != null) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put(key, value);
                MobclickAgent.onEvent(BaseApplication.appContext, eventId, param);
                AccountBinder.recordEventWithParams(BaseApplication.appContext, eventId, param);
                if (isLogEnabled()) {
                    showDebugMessage("ID " + eventId + "\n" + key + " " + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录带参数的事件
     */
    public static void reportEventWithParams(String eventId, Map<String, String> param) {
        if (BaseApplication.appContext != null) {
            try {
                MobclickAgent.onEvent(BaseApplication.appContext, eventId, param);
                AccountBinder.recordEventWithParams(BaseApplication.appContext, eventId, param);
                if (isLogEnabled()) {
                    // The inner catch stops a failure while building the debug text from reaching
                    // the outer handler; both receivers have already been called by then.
                    try {
                        StringBuilder bulr = new StringBuilder("ID " + eventId);
                        // Each entry becomes one line after the id, in the map's iteration order,
                        // so a HashMap gives no fixed line order.
                        for(String key : param.keySet()) {
                            bulr.append("\n" + key + " " + param.get(key));
                        }
                        showDebugMessage(bulr.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录带参数的事件
     */
    public static void recordEventWithParams(String eventId, Map<String, String> param) {
        if (BaseApplication.appContext != null) {
            try {
                MobclickAgent.onEvent(BaseApplication.appContext, eventId, param);
                AccountBinder.recordEventWithParams(BaseApplication.appContext, eventId, param);
                if (isLogEnabled()) {
                    try {
                        StringBuilder bulr = new StringBuilder("ID " + eventId);
                        for(String key : param.keySet()) {
                            bulr.append("\n" + key + " " + param.get(key));
                        }
                        showDebugMessage(bulr.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录带参数的事件，调试信息显示在指定的Activity上
     */
    public static void recordEventWithParamsDialog(String eventId, Map<String, String> param, Activity activity) {
        if (BaseApplication.appContext != null) {
            try {
                MobclickAgent.onEvent(BaseApplication.appContext, eventId, param);
                AccountBinder.recordEventWithParams(BaseApplication.appContext, eventId, param);
                if (isLogEnabled()) {
                    try {
                        StringBuilder bulr = new StringBuilder("ID " + eventId);
                        for(String key : param.keySet()) {
                            bulr.append("\n" + key + " " + param.get(key));
                        }
                        // Unlike recordEventWithParams, the text goes to the given activity
                        // instead of the top activity.
                        showDebugDialog(bulr.toString(), activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showDebugDialog(String msg, Activity activity) {
        // 打印到控制台
        LogUtil2.info(TAG, msg);

        if (logLevel > 0) {
            if (logLevel == 1) {
                ToastUtil.show(msg);
            } else if(logLevel == 2 && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 弹出对话框
                        PromptDialog promptDialog = new PromptDialog(activity, true, "埋点信息", msg, "知道了");
                        promptDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Same as recordEvent.
     */
    public static void track(String eventId) {
        recordEvent(eventId);
    }

    /**
     * Same as recordEventWithParam.
     */
    public static void track(String eventId, String key, String value) {
        recordEventWithParam(eventId, key, value);
    }

    /**
     * Same as recordEventWithParams.
     */
    public static void track(String eventId, Map<String, String> param) {
        recordEventWithParams(eventId, param);
    }

    /**
     * Same as reportEventWithParam.
     */
    public static void trackEvent(String eventId, String key, String value) {
        reportEventWithParam(eventId, key, value);
    }
}
