/*
 * Callback interface with one method that receives the LikeButton involved.
 */
package unnamed;

import com.qk.right.view.likebutton.LikeButton;

public interface LikeClickListener {
    void onLike(LikeButton button);
}
