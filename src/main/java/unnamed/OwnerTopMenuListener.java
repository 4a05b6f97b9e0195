/*
 * Handles the "pin, reply, delete, cancel" menu shown to the content owner on their own comment.
 * Index 0 creates OwnerTopTask, 1 sets the reply target, 2 creates OwnerDeleteTask, and cancel
 * matches no case.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.CommentInfo;

public class OwnerTopMenuListener implements ItemClickListener {
    public final BaseActivity activity;
    /**
     * Read by both tasks for targetId and the callback.
     */
    public final CommentInputBar owner;
    public final CommentInfo comment;

    public OwnerTopMenuListener(CommentInputBar owner, BaseActivity activity, CommentInfo comment) {
        this.owner = owner;
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onItemClick(int source, int index) {
        switch (index) {
            case 0:
                new OwnerTopTask(this, this.activity, "正在置顶...");
                break;
            case 1:
                this.owner.onReplyTargetChanged(this.comment);
                break;
            case 2:
                new OwnerDeleteTask(this, this.activity, "正在删除...");
        }

    }
}
