/*
 * Callbacks for clicking, liking and deleting a CommentInfo; a like also passes a long item id.
 */
package unnamed;

import com.qk.right.info.CommentInfo;

public interface CommentListener {
  void onCommentClicked(CommentInfo data);

  void onCommentLiked(CommentInfo data, long itemId);

  void onCommentDeleted(CommentInfo data);
}
