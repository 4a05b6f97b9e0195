/*
 * Draws a heart filled in likedColor or normalColor, centred in the area inside the padding at 80%
 * of its smaller side. playLikeAnimation sets the state first, then runs property animators on
 * scale and on burstProgress. Each burstProgress step redraws the view, and onDraw shows a fading
 * ring only while liked and burstProgress is below 1. One Path object is reused for every draw.
 */
package com.qk.right.view.likebutton;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Like button: a heart drawn filled in the like colour when liked and in the normal colour
 * otherwise. A click only reports to the OnClickListener; the owner
 * decides and then calls setLiked / playLikeAnimation.
 */
public class LikeButton extends View {

    public boolean liked;
    public int likedColor = 0xffff4467;
    public int normalColor = 0xffffffff;
    /**
     * A value of 1 means the ring is finished, so no ring is drawn until a like animation starts
     * it again from 0.
     */
    public float burstProgress = 1f;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint burstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        burstPaint.setStyle(Paint.Style.STROKE);
        setClickable(true);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // The selected state mirrors liked, so state-based drawables and colour lists follow it.
        setSelected(liked);
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Sets the state with an animation: a like pops the icon up with a ring bursting out, an unlike
     * shrinks it shortly.
     */
    public void playLikeAnimation(boolean liked) {
        // The state is set before animating, so the heart is already drawn in its new colour while
        // it scales.
        setLiked(liked);
        AnimatorSet set = new AnimatorSet();
        if (liked) {
            ObjectAnimator sx = ObjectAnimator.ofFloat(this, "scaleX", 0.2f, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(this, "scaleY", 0.2f, 1f);
            // ObjectAnimator finds setBurstProgress through this property name, so renaming the
            // setter stops the ring from animating.
            ObjectAnimator burst = ObjectAnimator.ofFloat(this, "burstProgress", 0f, 1f);
            // Overshoot tension 4 makes the icon grow past full size before it settles.
            sx.setInterpolator(new OvershootInterpolator(4f));
            sy.setInterpolator(new OvershootInterpolator(4f));
            burst.setInterpolator(new DecelerateInterpolator());
            set.playTogether(sx, sy, burst);
            set.setDuration(400);
        } else {
            ObjectAnimator sx = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1f);
            set.playTogether(sx, sy);
            set.setDuration(200);
        }
        set.start();
    }

    /**
     * Property "burstProgress" of the like animation.
     */
    public void setBurstProgress(float progress) {
        burstProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 40dp, for example 120 px at density 3; resolveSize keeps an exact
        // spec and caps the size to an at-most spec.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) * 0.8f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        if (liked && burstProgress < 1f) {
            // 点赞时向外扩散的圆环
            burstPaint.setColor(likedColor);
            // Alpha fades from 255 to 0; at progress 0.5 it is 127.
            burstPaint.setAlpha((int) (255 * (1f - burstProgress)));
            burstPaint.setStrokeWidth(size * 0.08f);
            // The radius grows from 0.3 to 0.65 of size as progress goes from 0 to 1.
            canvas.drawCircle(cx, cy, size / 2f * (0.6f + burstProgress * 0.7f), burstPaint);
        }
        buildPath(cx, cy, size, path);
        paint.setColor(liked ? likedColor : normalColor);
        canvas.drawPath(path, paint);
    }

    /**
     * Outline of the heart, centred at (cx, cy) within a square of side size.
     */
    public static void buildPath(float cx, float cy, float size, Path path) {
        // Reset clears the previous outline, since the same Path is passed in on every draw.
        path.reset();
        float s = size / 2f;
        // Starts at the bottom tip, 0.85 half-sizes below the centre. Each cubic runs up one side
        // to the notch 0.45 half-sizes above the centre, mirrored left and right.
        path.moveTo(cx, cy + s * 0.85f);
        path.cubicTo(cx - s * 1.3f, cy, cx - s * 0.7f, cy - s * 1.0f, cx, cy - s * 0.45f);
        path.cubicTo(cx + s * 0.7f, cy - s * 1.0f, cx + s * 1.3f, cy, cx, cy + s * 0.85f);
        path.close();
    }
}
