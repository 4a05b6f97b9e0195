/*
 * Handles the result of setting the customer-service user info. On success it opens the service
 * screen with the task's page URL and title and the member's group id, and schedules a
 * GreetingSender two seconds later when the task has greeting text. On failure it shows a toast,
 * and exceptions are ignored.
 */
package unnamed;

import android.text.TextUtils;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.Unicorn;
import com.qk.right.module.me.QyUserInfo;

public class ConsultCallback implements RequestCallback<Void> {

    public final ConsultTask task;
    public final QyUserInfo userInfo;

    public ConsultCallback(ConsultTask task, QyUserInfo memberInfo) {
        this.task = task;
        this.userInfo = memberInfo;
    }

    @Override
    public void onSuccess(Void param) {
        ConsultSource source = new ConsultSource(task.pageUrl, task.pageTitle, null);
        source.groupId = userInfo.groupId;
        source.robotFirst = true;
        Unicorn.openServiceActivity(task.activity, "即右客服", source);

        if (!TextUtils.isEmpty(task.greetingText)) {
            // 延迟发送消息
            AppPaths.runDelayed(new GreetingSender(this), 2000L);
        }
    }

    @Override
    public void onFailed(int code) {
        ToastUtil.show("跳转失败，请稍后再试");
    }

    @Override
    public void onException(Throwable exception) { }
}
