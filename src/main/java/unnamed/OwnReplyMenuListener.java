/*
 * Handles the "delete, reply, cancel" menu for the user's own comment under content they own.
 * Index 0 creates a DeleteReplyTask, index 1 sets the reply target, and cancel matches no case.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.CommentInfo;

public class OwnReplyMenuListener implements ItemClickListener {
    public final BaseActivity activity;
    /**
     * Read by DeleteReplyTask for targetId and the callback.
     */
    public final CommentInputBar owner;
    public final CommentInfo comment;

    public OwnReplyMenuListener(CommentInputBar owner, BaseActivity activity, CommentInfo comment) {
        this.owner = owner;
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onItemClick(int source, int index) {
        switch (index) {
            case 0:
                new DeleteReplyTask(this, this.activity, "正在删除...");
                break;
            case 1:
                this.owner.onReplyTargetChanged(this.comment);
        }

    }
}
