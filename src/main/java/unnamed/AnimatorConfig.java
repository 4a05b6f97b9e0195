/*
 * Declares a chainable animation setup: each setter returns an AnimatorConfig so calls can be
 * chained, createAnimator(style) yields a ValueAnimator for a style, and getHolder exposes a
 * non-null RefreshKernel.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public interface AnimatorConfig {

    AnimatorConfig setDefaults();

    AnimatorConfig setAnimationListener(@NonNull ViewState listener);

    AnimatorConfig setStyle(int style);

    AnimatorConfig configure(int style, boolean disabled);

    AnimatorConfig setCancelable(boolean cancelable);

    AnimatorConfig setTarget(@NonNull AnimationTarget target, int style);

    AnimatorConfig setTargetEnabled(@NonNull AnimationTarget target, boolean disabled);

    ValueAnimator createAnimator(int style);

    @NonNull
    RefreshKernel getHolder();

}
