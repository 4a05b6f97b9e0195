/*
 * Fetches the member's info in the background, writes it into the user-info object as a JSON array
 * string built by QiyuHelper.buildUserInfo, then hands that object to Unicorn.setUserInfo with a
 * ConsultCallback that opens the consult screen. The activity is given both to the ActivityTask
 * superclass and to its own field, which ConsultCallback uses to open the screen.
 */
package unnamed;

import android.view.View;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qk.lib.common.base.BaseActivity;
import com.qk.right.module.me.QyUserInfo;

public final class ConsultTask extends ActivityTask {
    public final YSFUserInfo userInfo;
    public final String pageUrl;
    public final String pageTitle;
    public final BaseActivity activity;
    public final String greetingText;

    public ConsultTask(BaseActivity activity, YSFUserInfo userInfo, String pageUrl, String pageTitle, BaseActivity activity1, String greetingText) {
        super(activity);
        this.userInfo = userInfo;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
        this.activity = activity1;
        this.greetingText = greetingText;
    }

    @Override
    public Object doInBackground() {
        return MeApi.getInstance().fetchQyUserInfo();
    }

    @Override
    public void onSuccess(View v, Object data) {
        // The cast relies on data being the object that doInBackground returned.
        QyUserInfo memberInfo = (QyUserInfo) data;
        userInfo.data = QiyuHelper.buildUserInfo(memberInfo.name, memberInfo.phone, memberInfo.vipLevel).toString();
        Unicorn.setUserInfo(userInfo, new ConsultCallback(this, memberInfo));
    }
}
