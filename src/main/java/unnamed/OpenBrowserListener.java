/*
 * Click listener for the button in ShowFailDialogTask's dialog. It opens the task's download url
 * with an ACTION_VIEW intent, so a browser or other handler can fetch the APK.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenBrowserListener implements View.OnClickListener {
    /**
     * 所属的显示失败对话框任务
     */
    public final ShowFailDialogTask showFailDialogTask;

    /**
     * 创建打开浏览器的点击监听
     *
     * @param showFailDialogTask 显示失败对话框任务
     * @see #showFailDialogTask
     */
    public OpenBrowserListener(ShowFailDialogTask showFailDialogTask) {
        this.showFailDialogTask = showFailDialogTask;
    }

    /**
     * 当被点击时，用浏览器打开下载链接
     */
    @Override
    public void onClick(View view) {
        // If no app can handle the url, startActivity throws ActivityNotFoundException, which is
        // not caught here.
        ShowFailDialogTask task = showFailDialogTask;
        task.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(task.url)));
    }
}
