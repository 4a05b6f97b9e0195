/*
 * Collects property animators for one or more views and passes playback to the ViewAnimator it was
 * built with. Each property call, such as scaleX or alpha, adds one ObjectAnimator per target view
 * to the shared animators list, and can first convert the values from dp to pixels. The start,
 * duration, listener and view-switching calls are handed to the ViewAnimator, so animators have to
 * be added before start runs.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.IntRange;

import com.qk.right.utils.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class AnimatorBuilder {

    // 视图动画
    public final ViewAnimator viewAnimator;

    public final List<Animator> animators = new ArrayList<>();

    public boolean running;

    public final View[] views;

    public boolean scaleWithDensity = false;

    public Interpolator interpolator = null;

    public AnimatorBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    /**
     * Uses the density of the first view's context, so views must hold at least one view; at
     * density 3, 8 dp gives 24 px.
     */
    public float dpToPx(float dp) {
        return dp * (views[0].getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * With scaling off, the caller's own array is returned unchanged. With scaling on, every value
     * passed to any property is converted: translationY(0, 20) at density 3 becomes 0 and 60, and
     * alpha or scale values are multiplied the same way.
     */
    public float[] scaleValues(float... values) {
        if (!scaleWithDensity) {
            return values;
        }
        float[] scaledValues = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            scaledValues[i] = dpToPx(values[i]);
        }
        return scaledValues;
    }

    public AnimatorBuilder scaleX(float... values) {
        animateProperty("scaleX", values);
        return this;
    }

    public AnimatorBuilder scaleY(float... values) {
        animateProperty("scaleY", values);
        return this;
    }

    public AnimatorBuilder translationX(float... values) {
        animateProperty("translationX", values);
        return this;
    }

    public AnimatorBuilder translationY(float... values) {
        animateProperty("translationY", values);
        return this;
    }

    public AnimatorBuilder alpha(float... values) {
        animateProperty("alpha", values);
        return this;
    }

    /**
     * Each view gets its own ObjectAnimator with the same values, so one call on two views adds
     * two entries to animators.
     */
    public AnimatorBuilder animateProperty(String prpertyName, float... values) {
        for (View view : views) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(view, prpertyName, scaleValues(values));
            animators.add(animator);
        }
        return this;
    }

    public View getTarget() {
        return views[0];
    }

    /**
     * 是否开始运行
     *
     * @return 返回当前动画的运行状态
     */
    public boolean isRunning() {
        return running;
    }

    public ViewAnimator start() {
        viewAnimator.start();
        return viewAnimator;
    }

    public List<Animator> getAnimators() {
        return animators;
    }

    public AnimatorBuilder addViews(View... views) {
        return viewAnimator.addViews(views);
    }

    public AnimatorBuilder targetViews(View... views) {
        return viewAnimator.targetViews(views);
    }

    /**
     * 获取当前的差值器
     *
     * @return 差值器,未设置时为null
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }


    /**
     * 设置动画时长
     *
     * @param duration 时长
     * @return 链式调用者
     */
    public AnimatorBuilder setDuration(@IntRange(from = 1) long duration) {
        viewAnimator.setDuration(duration);
        return this;
    }

    public AnimatorBuilder setListener(Stoppable listener) {
        viewAnimator.setListener(listener);
        return this;
    }

}
