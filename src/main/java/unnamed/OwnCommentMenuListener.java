/*
 * Handles the "delete, reply, cancel" menu for the user's own comment. Index 0 creates a
 * DeleteCommentTask, index 1 makes the comment the reply target, and the cancel index matches no
 * case.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.CommentInfo;

public class OwnCommentMenuListener implements ItemClickListener {
    public final BaseActivity activity;
    /**
     * Read by DeleteCommentTask for targetId and the callback.
     */
    public final CommentInputBar owner;
    public final CommentInfo comment;

    public OwnCommentMenuListener(CommentInputBar owner, BaseActivity activity, CommentInfo comment) {
        this.owner = owner;
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onItemClick(int source, int index) {
        switch (index) {
            case 0:
                new DeleteCommentTask(this, this.activity, "正在删除...");
                break;
            case 1:
                this.owner.onReplyTargetChanged(this.comment);
        }

    }
}
