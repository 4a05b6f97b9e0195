/*
 * A Runnable that DownloadHelper posts with runOnUiThread when automatic install fails. It shows a
 * prompt that the browser will be used, and its confirm button opens url through
 * OpenBrowserListener.
 */
package unnamed;

import android.app.Activity;
import com.qk.right.R;

/**
 * 显示失败对话框任务
 */
public final class ShowFailDialogTask implements Runnable {
    /**
     * 应用上下文的活动实例
     */
    public final Activity activity;
    /**
     * url链接
     */
    public final String url;

    /**
     * 显示失败对话框任务
     *
     * @param activity 应用上下文的活动实例
     * @param url      url链接
     */
    public ShowFailDialogTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * 开始运行
     */
    @Override
    public void run() {
        // Creating and showing a dialog requires the UI thread, which is why DownloadHelper posts
        // this task with runOnUiThread.
        new PromptDialog(activity, R.layout.dialog_prompt_confirm, false, "自动安装失败",
                "将使用浏览器下载安装包", "好的", new OpenBrowserListener(this), true).show();
    }
}
