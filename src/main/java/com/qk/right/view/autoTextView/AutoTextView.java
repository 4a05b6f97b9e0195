/*
 * Shows text in a TextSwitcher whose two child views come from makeView as single-line,
 * left-aligned TextViews, and flips between them with a 3D rotation about the horizontal axis. The
 * constructor reads the text size, then init registers the factory and installs one FlipAnimation
 * for incoming and one for outgoing text, each turning through 90 degrees with a Camera while
 * sliding vertically by half the view's height.
 */
package com.qk.right.view.autoTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.qk.right.R;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    public Context context;
    public FlipAnimation inAnimation;
    public FlipAnimation outAnimation;
    public float textSize;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView);

        // This reads the first styleable attribute as a pixel dimension, with 12sp as the default
        // when it is unset.
        textSize = typedArray.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        typedArray.recycle();

        // textSize and context must be set before init, because setFactory calls makeView right
        // away to build the switcher's two child views.
        this.context = context;
        init();
    }

    public final void init() {
        setFactory(this);

        // Incoming text turns from -90 to 0 degrees and outgoing text from 0 to 90, both
        // ascending, so both slide the same way.
        inAnimation = createAnimation(-90, 0, true, true);
        outAnimation = createAnimation(0, 90, false, true);
        createAnimation(90, 0, true, false);
        createAnimation(0, -90, false, false);

        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }


    @Override
    public View makeView() {

        TextView textView = new TextView(context);

        textView.setGravity(Gravity.LEFT);
        // getDimension already returned pixels, so the size is applied as PX to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        //单行显示
        textView.setSingleLine(true);

        return textView;
    }

    public final FlipAnimation createAnimation(float start, float end, boolean turnIn, boolean ascend) {
        FlipAnimation flipAnimation = new FlipAnimation(start, end, turnIn, ascend);
        flipAnimation.setDuration(300);
        flipAnimation.setFillAfter(false);
        //加速
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        return flipAnimation;
    }

    public class FlipAnimation extends Animation {

        public final float fromDegrees;
        public final float toDegrees;

        public float pivotX, pivotY;
        public final boolean isEntering;
        public final boolean isAscending;
        public Camera camera;

        public FlipAnimation(float from, float to, boolean isEntering, boolean isAscending) {
            fromDegrees = from;
            toDegrees = to;

            this.isEntering = isEntering;
            this.isAscending = isAscending;
        }


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

            camera = new Camera();
            // As an inner class, getHeight and getWidth here are the enclosing AutoTextView's
            // size; integer division puts the pivot at its center, e.g. height 41 gives pivotY 20.
            pivotY = getHeight() / 2;
            pivotX = getWidth() / 2;

        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // For the incoming animation at interpolatedTime 0.5, degrees is -90 + 90 * 0.5 = -45
            // and the shift is pivotY * (0.5 - 1), half the pivot distance, shrinking to zero as
            // the view settles; the outgoing shift grows from zero to pivotY.
            final float degrees = fromDegrees
                    + ((toDegrees - fromDegrees) * interpolatedTime);
            final float px = pivotX;
            final float py = pivotY;
            Camera camera = this.camera;
            final int dir = isAscending? 1 : -1;
            final Matrix matrix = t.getMatrix();

            // save and restore keep one frame's rotation from piling onto the next on the shared
            // Camera.
            camera.save();
            if (isEntering) {
                camera.translate(0, dir * pivotY * (interpolatedTime - 1), 0);
            } else {
                camera.translate(0, dir * pivotY * (interpolatedTime), 0);
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin before the camera matrix and back afterward makes the
            // rotation turn about the view's center instead of its top-left corner.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
    }
}
