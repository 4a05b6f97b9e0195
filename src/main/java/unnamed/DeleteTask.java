/*
 * Deletes one content item in the background: doInBackground calls the API client with the
 * listener's type and id, and on a true result onSuccess shows a toast, posts event 1014 with that
 * id, then tells the item to delete itself.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public class DeleteTask extends ActivityTask {
	public final ContentMenuListener menuListener;

	public DeleteTask(ContentMenuListener listener, BaseActivity activity, String message) {
		super(activity, message);
		menuListener = listener;
	}

	@Override
	public Object doInBackground() {
		return ApiClient.getInstance().submitIds(menuListener.contentType, menuListener.contentId, 0L);
	}

	@Override
	public void onSuccess(View mLoadingView, Object obj) {
		if ((Boolean) obj) {
			ToastUtil.showToast("已删除");
			org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent2(1014, menuListener.contentId));
			menuListener.item.delete();
		}
	}
}
