/*
 * Handles the "pin, reply, report, cancel" menu shown to the content owner on someone else's
 * comment. Index 0 creates a TopCommentTask, 1 sets the reply target, 2 opens the report dialog,
 * and cancel matches no case.
 */
package unnamed;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.CommentInfo;

public class TopMenuListener implements ItemClickListener {

    public final BaseActivity activity;
    /**
     * Read by TopCommentTask for targetId and the callback.
     */
    public final CommentInputBar owner;
    public final CommentInfo comment;

    public TopMenuListener(CommentInputBar owner, BaseActivity activity, CommentInfo comment) {
        this.owner = owner;
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onItemClick(int source, int index) {
        switch (index) {
            case 0:
                new TopCommentTask(this, this.activity, "正在置顶...");
                break;
            case 1:
                this.owner.onReplyTargetChanged(this.comment);
                break;
            case 2:
                ShareHelper3.showReportDialog(this.activity, 2, this.comment.id);
        }

    }
}
