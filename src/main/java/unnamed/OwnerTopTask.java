/*
 * Pin task used by OwnerTopMenuListener. It calls ApiClient.submitRecord with 2, the comment id
 * and the bar's targetId. On a true result it toasts and passes the comment to the bar's callback
 * through onCommentDeleted.
 */
package unnamed;

import android.view.View;

import com.qk.lib.common.base.BaseActivity;

public class OwnerTopTask extends ActivityTask {
    public final OwnerTopMenuListener listener;

    public OwnerTopTask(OwnerTopMenuListener listener, BaseActivity activity, String message) {
        super(activity, message);
        this.listener = listener;
    }

    @Override
    public Object doInBackground() {
        return ApiClient.getInstance().submitRecord(2, this.listener.comment.id, CommentInputBar.getTargetId(this.listener.owner));
    }

    @Override
    public void onSuccess(View view, Object result) {
        // The result must be a Boolean; a null result throws when unboxed.
        if ((Boolean) result) {
            ToastUtil.show("置顶成功");
            if (CommentInputBar.getCallback(this.listener.owner) != null) {
                CommentInputBar.getCallback(this.listener.owner).onCommentDeleted(this.listener.comment);
            }
        }

    }
}
