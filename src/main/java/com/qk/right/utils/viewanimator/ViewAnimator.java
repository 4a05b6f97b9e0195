package com.qk.right.utils.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimatorBuilder;
import unnamed.DensityUtils2;
import unnamed.Stoppable;

/**
 * View animations of the app.
 *
 * <p>Chained animations: {@link #animate(View...)} returns a builder of property animations
 * (translationX/Y, alpha, scale) of the given views. On a builder, {@code addViews} adds views
 * that animate at the same time (same step), {@code targetViews} starts a new step that runs
 * after the current one ends. Each step has its own duration (the last setDuration of the step);
 * the listener set with setListener is told when the last step ends; start() runs the chain from
 * its first step.
 *
 * <p>Static one-call animations: animateIn/animateOut slide a panel in from / out to
 * the bottom, show/hide and showAnimated/hideAnimated fade; the "out" ones leave the view GONE.
 */
public class ViewAnimator {

    public static final long DEFAULT_DURATION = 300;

    private final List<AnimatorBuilder> builders = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private Stoppable listener;
    private ViewAnimator prev;
    private ViewAnimator next;

    // ------------------------------------------------------------------ chained animations

    public static AnimatorBuilder animate(View... views) {
        return new ViewAnimator().addViews(views);
    }

    /**
     * Views that animate in this step, together with the ones already in it.
     */
    public AnimatorBuilder addViews(View... views) {
        AnimatorBuilder builder = new AnimatorBuilder(this, views);
        builders.add(builder);
        return builder;
    }

    /**
     * Views that animate in a new step, after this one ends.
     */
    public AnimatorBuilder targetViews(View... views) {
        ViewAnimator nextStep = new ViewAnimator();
        nextStep.prev = this;
        this.next = nextStep;
        return nextStep.addViews(views);
    }

    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Told when the last step of the chain ends.
     */
    public ViewAnimator setListener(Stoppable listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs the chain from its first step.
     */
    public ViewAnimator start() {
        ViewAnimator first = this;
        while (first.prev != null) {
            first = first.prev;
        }
        first.startStep();
        return this;
    }

    private void startStep() {
        List<Animator> animators = new ArrayList<>();
        for (AnimatorBuilder builder : builders) {
            animators.addAll(builder.getAnimators());
            builder.running = true;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimatorBuilder builder : builders) {
                    builder.running = false;
                }
                if (next != null) {
                    next.startStep();
                } else {
                    Stoppable l = findListener();
                    if (l != null) {
                        l.onStop();
                    }
                }
            }
        });
        animatorSet.start();
    }

    /**
     * The listener set on any step; the one of the latest step wins.
     */
    private Stoppable findListener() {
        ViewAnimator step = this;
        while (step != null) {
            if (step.listener != null) {
                return step.listener;
            }
            step = step.prev;
        }
        return null;
    }

    // ------------------------------------------------------------------ one-call animations

    /**
     * Makes the view visible and slides it up from below its own height into place.
     */
    public static void animateIn(View view, int duration) {
        slideIn(view, duration);
    }

    /**
     * Slides the view down by its own height, then makes it GONE and puts it back in place.
     */
    public static void animateOut(View view, int duration) {
        slideOut(view, duration);
    }

    /** Same as {@link #animateIn(View, int)}. */
    public static void animateIn(View view, long duration) {
        slideIn(view, duration);
    }

    /** Same as {@link #animateOut(View, int)}. */
    public static void animateOut(View view, long duration) {
        slideOut(view, duration);
    }

    /** Makes the view visible, fading it in. */
    public static void show(View view, int duration) {
        fadeIn(view, duration);
    }

    /** Fades the view out, then makes it GONE. */
    public static void hide(View view, int duration) {
        fadeOut(view, duration);
    }

    public static void showAnimated(View view, int duration) {
        fadeIn(view, duration);
    }

    public static void hideAnimated(View view, int duration) {
        fadeOut(view, duration);
    }

    private static float slideDistance(View view) {
        return view.getHeight() > 0 ? view.getHeight() : DensityUtils2.screenHeight;
    }

    private static void slideIn(View view, long duration) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(slideDistance(view));
        view.animate().translationY(0).setDuration(duration)
                .setInterpolator(new DecelerateInterpolator()).setListener(null).start();
    }

    private static void slideOut(final View view, long duration) {
        view.animate().cancel();
        view.animate().translationY(slideDistance(view)).setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(goneWhenEnded(view, View.TRANSLATION_Y, 0f)).start();
    }

    private static void fadeIn(View view, long duration) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setListener(null).start();
    }

    private static void fadeOut(final View view, long duration) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration)
                .setListener(goneWhenEnded(view, View.ALPHA, 1f)).start();
    }

    /**
     * When the animation ends without being cancelled, makes the view GONE and puts property back
     * to restValue.
     */
    private static AnimatorListenerAdapter goneWhenEnded(final View view, final Property<View, Float> property,
                                                         final float restValue) {
        return new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (!cancelled) {
                    view.setVisibility(View.GONE);
                    property.set(view, restValue);
                }
            }
        };
    }
}
