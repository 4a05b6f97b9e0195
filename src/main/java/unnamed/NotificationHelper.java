/*
 * Cancels the app's status bar notifications through the system NotificationManager, and does
 * nothing when the application context is not yet set.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.qk.lib.common.BaseApplication;

public class NotificationHelper {

	/**
	 * Id of the message notification, which cancelNotifications cancels by this id.
	 */
	private static final int MESSAGE_NOTIFICATION_ID = 1;

	public static void showNotification(int pushType, String content, String contentId,
			String title, String contentType, String url) {

	}

	/**
	 * Cancel所有的通知
	 */
	public static void cancelNotifications() {
		Context context = BaseApplication.appContext;
		if (null != context) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll(); //取消我们定义的所有通知栏通知
			nm.cancel(MESSAGE_NOTIFICATION_ID);
		}
	}
}
