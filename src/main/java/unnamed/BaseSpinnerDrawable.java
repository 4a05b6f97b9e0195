/*
 * draw places eight circles at 45° steps on a ring, reading the per-dot scaleFactors and alphas
 * arrays that the animators write. createAnimators makes sixteen repeating animators, a scale
 * animator and an alpha animator for each dot, both with that dot's start delay. Each animator's
 * update listener stores its value in the dot's slot and calls invalidateView, so every frame draw
 * picks up the latest values.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Eight dots on a circle that shrink and fade one after the other, so the bright spot runs round
 * (indicator style 22 of AVLoadingIndicatorView). Subclasses may draw other shapes at the same
 * eight places with the same scaleFactors and alphas.
 */
public class BaseSpinnerDrawable extends AnimatorHost {

    public static final float SCALE = 1.0f;
    public static final int ALPHA = 255;

    public float[] scaleFactors = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE};
    public int[] alphas = new int[]{ALPHA, ALPHA, ALPHA, ALPHA, ALPHA, ALPHA, ALPHA, ALPHA};

    public int getWidth() {
        return getViewWidth();
    }

    public int getHeight() {
        return getViewHeight();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // getWidth() / 10 is integer division, so a width of 105 gives a radius of 10. With a
        // width of 100 the ring radius is 50 - 10 = 40, so an unscaled dot just touches the edge
        // at 50.
        float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            // Canvas y grows downward, so i = 2 (π/2) sits below the centre and rising indices run
            // clockwise.
            Point point = computeOffset(getWidth(), getHeight(), getWidth() / 2 - radius, i * (Math.PI / 4));
            canvas.translate(point.x, point.y);
            // Scaling after the translate shrinks the dot about its own centre, not about the
            // canvas origin.
            canvas.scale(scaleFactors[i], scaleFactors[i]);
            // The shared paint keeps the last dot's alpha after draw returns.
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // Start delays rise in 120 ms steps up to 720, then by 60 ms, so neighbouring dots peak
        // one after another.
        int[] delays = {0, 120, 240, 360, 480, 600, 720, 780, 840};
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // Each cycle goes 1 → 0.4 → 1 in 1000 ms; a repeat count of -1 repeats it forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFactors[index] = (float) animation.getAnimatedValue();
                    invalidateView();
                }
            });

            // Alpha follows the same 1000 ms cycle and delay as the scale, dropping from 255 to 77
            // and back.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }

    /**
     * Point at the given angle (radians) on a circle of the given radius round the centre of a
     * width x height area.
     */
    public Point computeOffset(int width, int height, float radius, double angle) {
        // Example: width = height = 100, radius 40, angle π/2 gives x ≈ 0 and y = 40, so the point
        // is (50, 90).
        float x = (float) (radius * Math.cos(angle));
        float y = (float) (radius * Math.sin(angle));
        return new Point(width / 2 + x, height / 2 + y);
    }

    public static final class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
