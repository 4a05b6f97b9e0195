/*
 * Configures and runs a one-shot entrance animation on a View. The chained setters fill public
 * fields, and start() then either runs a preset Animator or builds an AnimatorSet from the chosen
 * TransitionStyle. Every style animates the target to its resting state: full opacity, unit scale
 * or zero translation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * An animator builder
 *
 */
public class AnimatorBuilder2 {

    /**
     * This is the default style start() uses when setTransitionStyle is never called.
     */
    public TransitionStyle animType = TransitionStyle.ALPHA;
    public View target;
    public int duration = 300;
    public Interpolator interpolator;
    /**
     * When non-null, start() runs this animator as is, and target, style, duration and
     * interpolator are not applied; no setter here assigns it.
     */
    public Animator animator;


    /**
     * Builds from the type argument, not from animType. Slide distances are read from the view
     * when the call happens, so a SLIDE_FROM_BOTTOM with a measured height of 200 starts at
     * translationY 200, while an unmeasured view (height 0) does not move.
     */
    public final void playAnimation(TransitionStyle type) {
        AnimatorSet builder = new AnimatorSet();

        switch (type) {
            case ALPHA:
                builder.play(ObjectAnimator.ofFloat(target, "alpha", 0.7f, 1f));//透明度变化
                break;
            case SCALE:
                builder.playTogether(//缩放变化
                        ObjectAnimator.ofFloat(target, "scaleX", 0.6f, 1f),
                        ObjectAnimator.ofFloat(target, "scaleY", 0.6f, 1f)
                );
                break;
            case SLIDE_FROM_BOTTOM://从底部移动来显示
                builder.play(ObjectAnimator.ofFloat(target, "translationY", target.getMeasuredHeight(), 0));
                break;
            case SLIDE_FROM_LEFT://从左边移动来显示
                // Starts shifted left by the root view's full width and ends at 0;
                // SLIDE_FROM_RIGHT mirrors it with a positive offset.
                builder.play(ObjectAnimator.ofFloat(target, "translationX", -target.getRootView().getWidth(), 0));
                break;
            case SLIDE_FROM_RIGHT:
                builder.play(ObjectAnimator.ofFloat(target, "translationX", target.getRootView().getWidth(), 0));
                break;
        }

        // The interpolator is replaced only when one was set, otherwise the AnimatorSet default
        // applies.
        if (interpolator != null)
            builder.setInterpolator(interpolator);
        // AnimatorSet.setDuration applies the same length to every child animation, so both scale
        // axes run for the full duration.
        builder.setDuration(duration);
        builder.start();
    }


    public AnimatorBuilder2 setTransitionStyle(TransitionStyle type) {
        this.animType = type;
        return this;
    }

    /**
     * Set custom duration
     */
    public AnimatorBuilder2 setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Set custom interpolator
     */
    public AnimatorBuilder2 setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Set the target to animate
     */
    public AnimatorBuilder2 setTarget(View target) {
        this.target = target;
        return this;
    }

    /**
     * Start the custom animator if set, otherwise animate the target view
     */
    public void start() {
        // The custom animator is checked first; the target is needed only when no animator was
        // given.
        if(animator != null)
            animator.start();
        else if (target != null)
            playAnimation(animType);
        else
            throw new IllegalArgumentException("You must set a target view!");
    }

}
