/*
 * Builds the share sheet and the list dialogs for content actions and report reasons. Each share
 * button logs a click, closes the dialog, then passes the ShareInfo fields to ShareManager,
 * choosing a variant that takes musicUrl when one is set. Every logged click goes through
 * reportShareClick to trackShareClick, which sends the channel code, record id and recommend flag
 * as one event. showContentMenu and showReportDialog build string lists and pair each with
 * ContentMenuListener or ReportDialogListener, which read the same lists back by position.
 */
package unnamed;

import com.qk.right.R;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.ShareInfo;
import com.qk.right.main.account.MyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper3 {

	/**
	 * Copy appears only when info is given; without info the share buttons only close the dialog.
	 * A type of 1 is tracked as recommend "true".
	 */
	public static BaseDialog createShareDialog(BaseActivity activity, ShareCallback callback, int type, long record, ShareInfo info) {
		// The anonymous click listeners below read these final copies.
		final BaseActivity activity2 = activity;
		final ShareCallback callback2 = callback;
		final ShareInfo info2 = info;
		final int type2 = type;
		final long record2 = record;
		final BaseDialog dialog = new BaseDialog(activity, true, R.style.Base_Dialog_Theme_Dim);
		// The int above is the dialog theme (BaseDialog.isStyle), so the views come from this layout.
		dialog.setContentView(R.layout.common_dialog_share);
		dialog.setPosition(0.3f, true);
		// 0.6 is the window dim amount, on Android's 0 to 1 scale for the backdrop behind the
		// dialog.
		dialog.getWindow().setDimAmount(0.6f);
		dialog.init();

		View copy = dialog.findViewById(R.id.copy);
		if (info != null) {
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copy logs channel code 5; the other buttons log 1 (share_wechat), 2
					// (share_moment), 4 (share_qq) and 3 (share_weibo), each sent as the type
					// parameter.
					reportShareClick(String.valueOf(5), String.valueOf(record2), type2);
					// The dialog is cancelled before the text is copied, so it is already closed
					// if copying throws.
					dialog.cancel();
					KeyboardUtils.copyText(activity2, info2.copy, true);
				}
			});
			copy.setVisibility(View.VISIBLE);
		} else {
			copy.setVisibility(View.INVISIBLE);
		}
		dialog.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShareClick(String.valueOf(1), String.valueOf(record2), type2);
				dialog.cancel();
				// With a null ShareInfo this button only logs the click and closes the dialog.
				if (info2 == null) {
					return;
				}
				// A non-empty musicUrl selects the call that also takes it; the last boolean is
				// false here and true in the share_moment handler, which is otherwise the same.
				if (!TextUtils.isEmpty(info2.musicUrl)) {
					ShareManager.share(activity2, record2, callback2, info2.webUrl, info2.title, info2.content, info2.imageUrl, info2.musicUrl, false);
				} else {
					ShareManager.share(activity2, record2, callback2, info2.webUrl, info2.title, info2.content, info2.imageUrl, false);
				}
			}
		});
		dialog.findViewById(R.id.share_moment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShareClick(String.valueOf(2), String.valueOf(record2), type2);
				dialog.cancel();
				if (info2 == null) {
					return;
				}
				if (!TextUtils.isEmpty(info2.musicUrl)) {
					ShareManager.share(activity2, record2, callback2, info2.webUrl, info2.title, info2.content, info2.imageUrl, info2.musicUrl, true);
				} else {
					ShareManager.share(activity2, record2, callback2, info2.webUrl, info2.title, info2.content, info2.imageUrl, true);
				}
			}
		});
		dialog.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShareClick(String.valueOf(4), String.valueOf(record2), type2);
				dialog.cancel();
				if (info2 == null) {
					return;
				}
				if (!TextUtils.isEmpty(info2.musicUrl)) {
					// This handler passes the sina field instead of title and content, and passes
					// title only in the music variant, after musicUrl.
					ShareManager.share(activity2, record2, callback2, info2.webUrl, false, info2.sina, info2.imageUrl, info2.musicUrl, info2.title);
				} else {
					ShareManager.share(activity2, record2, callback2, info2.webUrl, false, info2.sina, info2.imageUrl);
				}
			}
		});
		dialog.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShareClick(String.valueOf(3), String.valueOf(record2), type2);
				dialog.cancel();
				if (info2 == null) {
					return;
				}
				// Unlike the other handlers this one has a single call that always passes
				// musicUrl, empty or not.
				ShareManager.share(activity2, record2, callback2, info2.webUrl, info2.title, info2.content, info2.imageUrl, info2.musicUrl);
			}
		});
		return dialog;
	}

	/**
	 * Click handlers call this, and it only forwards to trackShareClick.
	 */
	public static void reportShareClick(String type, String content_id, int recommend) {
		trackShareClick(type, content_id, recommend);

	}

	public static void trackShareClick(String type, String content_id, int recommend) {
		// Every value is a string, so callers convert the channel code and record id with
		// String.valueOf before calling.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("content_id", content_id);
		// Only exactly 1 gives true; for example 0 or 2 sends false.
		if (recommend == 1) {
			params.put("recommend", "true");
		} else {
			params.put("recommend", "false");
		}
		EventTracker.reportEventWithParams("click_details_share_type", params);
	}

	public static void showContentMenu(final BaseActivity activity, long uid, final int contentType, final long contentId, final Deletable item) {
		List<String> menuItems = new ArrayList<String>();
		// Someone else's content gets only the report entry and the caller's own content only
		// delete, so the list has two entries either way, with cancel last; ContentMenuListener
		// matches these same strings.
		if (uid != MyInfo.getUid()) {
			menuItems.add("举报");
		}
		if (uid == MyInfo.getUid()) {
			menuItems.add("删除");
		}
		menuItems.add("取消");
		// The listener receives this same list so it can read the tapped entry's text by position.
		Dialog dialog = ListDialogFactory.showListDialog(activity, true, 0, menuItems, new ContentMenuListener(menuItems, activity, contentType, contentId, item));
		dialog.show();
	}

	public static void showReportDialog(final BaseActivity activity, final int contentType, final long contentId) {
		String[] arr = { "涉及政治敏感", "恶意诋毁，人身攻击", "发布色情等不良信息", "发布广告" };
		// Arrays.asList gives a fixed-size list backed by arr, from which ReportTask later takes
		// the reason text at the tapped position.
		final List<String> reasons = Arrays.asList(arr);
		Dialog dialog = ListDialogFactory.showListDialog(activity, true, 0, reasons, new ReportDialogListener(activity, contentType, contentId, reasons));
		dialog.show();
	}

}
