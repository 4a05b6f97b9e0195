/*
 * Background task that deletes the comment held by an OwnReplyMenuListener. It calls
 * ApiClient.submitIds with 2, the comment id and the bar's targetId. On a true result it toasts
 * and hands the comment to the bar's callback through onCommentClicked.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public class DeleteReplyTask extends ActivityTask {
    public final OwnReplyMenuListener listener;

    public DeleteReplyTask(OwnReplyMenuListener listener, BaseActivity activity, String message) {
        super(activity, message);
        this.listener = listener;
    }

    @Override
    public Object doInBackground() {
        return ApiClient.getInstance().submitIds(2, this.listener.comment.id, CommentInputBar.getTargetId(this.listener.owner));
    }

    @Override
    public void onSuccess(View view, Object result) {
        // The result must be a Boolean; a null result throws when unboxed.
        if ((Boolean) result) {
            ToastUtil.show("已删除");
            if (CommentInputBar.getCallback(this.listener.owner) != null) {
                CommentInputBar.getCallback(this.listener.owner).onCommentClicked(this.listener.comment);
            }
        }

    }
}
