/*
 * Base for animated drawing bound to a View. Subclasses supply draw and createAnimators,
 * captureAnimators stores that list, and runAnimators starts, ends or cancels it. setHostView must
 * run before the size and invalidate helpers, because they dereference hostView.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class AnimatorHost {
    public List<Animator> animators;
    public View          hostView;


    public void setHostView(View view) {
        hostView = view;
    }

    public int getViewHeight() {
        return hostView.getHeight();
    }

    public int getViewWidth() {
        return hostView.getWidth();
    }

    public void invalidateView() {
        // postInvalidate lets an animator listener request a redraw from any thread.
        hostView.postInvalidate();
    }

    public void captureAnimators() {
        animators = createAnimators();
    }

    public void runAnimators(AnimatorCommand animatorCommand) {
        // Before captureAnimators runs, or if createAnimators returned null, every command is a
        // no-op.
        if (animators == null) {
            return;
        }

        int animatorSize = animators.size();
        for (int i = 0; i < animatorSize; ++i) {
            Animator animator = animators.get(i);
            boolean isRunning = animator.isRunning();

            // Each command acts only on animators in the opposite state, so a repeated START does
            // not restart animators that are already running.
            switch (animatorCommand) {
                case START:
                    if (!isRunning) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isRunning) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isRunning) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimators();


    public enum AnimatorCommand {
        START,
        END,
        CANCEL
    }
}
