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

import unnamed.LikeClickListener;
import unnamed.ReactionType;

/**
 * Like button: a heart (or thumb / star, see ReactionType) drawn filled in the like colour when
 * liked and in the normal colour otherwise. A click only reports to the OnClickListener; the owner
 * decides and then calls setLiked / playLikeAnimation.
 */
public class LikeButton extends View {

    public boolean liked;
    public ReactionType reactionType = ReactionType.Heart;
    public int likedColor = 0xffff4467;
    public int normalColor = 0xffffffff;
    public LikeClickListener likeListener;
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
        setSelected(liked);
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setReactionType(ReactionType type) {
        reactionType = type;
        invalidate();
    }

    public void setOnLikeListener(LikeClickListener listener) {
        likeListener = listener;
    }

    public void setColors(int likedColor, int normalColor) {
        this.likedColor = likedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    /**
     * Sets the state with an animation: a like pops the icon up with a ring bursting out, an unlike
     * shrinks it shortly.
     */
    public void playLikeAnimation(boolean liked) {
        setLiked(liked);
        AnimatorSet set = new AnimatorSet();
        if (liked) {
            ObjectAnimator sx = ObjectAnimator.ofFloat(this, "scaleX", 0.2f, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(this, "scaleY", 0.2f, 1f);
            ObjectAnimator burst = ObjectAnimator.ofFloat(this, "burstProgress", 0f, 1f);
            sx.setInterpolator(new OvershootInterpolator(4f));
            sy.setInterpolator(new OvershootInterpolator(4f));
            burst.setInterpolator(new DecelerateInterpolator());
            set.playTogether(sx, sy, burst);
            set.setDuration(400);
            if (likeListener != null) {
                likeListener.onLike(this);
            }
        } else {
            ObjectAnimator sx = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1f);
            set.playTogether(sx, sy);
            set.setDuration(200);
        }
        set.start();
    }

    public void setBurstProgress(float progress) {
        burstProgress = progress;
        invalidate();
    }

    public float getBurstProgress() {
        return burstProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
            burstPaint.setAlpha((int) (255 * (1f - burstProgress)));
            burstPaint.setStrokeWidth(size * 0.08f);
            canvas.drawCircle(cx, cy, size / 2f * (0.6f + burstProgress * 0.7f), burstPaint);
        }
        buildPath(reactionType, cx, cy, size, path);
        paint.setColor(liked ? likedColor : normalColor);
        canvas.drawPath(path, paint);
    }

    /**
     * Outline of the icon of the given type, centred at (cx, cy) within a square of side size.
     */
    public static void buildPath(ReactionType type, float cx, float cy, float size, Path path) {
        path.reset();
        float s = size / 2f;
        if (type == ReactionType.Star) {
            double step = Math.PI / 5;
            for (int i = 0; i < 10; i++) {
                float r = i % 2 == 0 ? s : s * 0.45f;
                double a = -Math.PI / 2 + i * step;
                float x = cx + (float) (r * Math.cos(a));
                float y = cy + (float) (r * Math.sin(a));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        } else if (type == ReactionType.Thumb) {
            // cuff
            path.addRect(cx - s, cy - s * 0.1f, cx - s * 0.55f, cy + s * 0.9f, Path.Direction.CW);
            // hand with the raised thumb
            path.moveTo(cx - s * 0.45f, cy - s * 0.1f);
            path.lineTo(cx - s * 0.1f, cy - s * 0.9f);
            path.quadTo(cx + s * 0.15f, cy - s * 0.9f, cx + s * 0.05f, cy - s * 0.3f);
            path.lineTo(cx + s * 0.85f, cy - s * 0.3f);
            path.quadTo(cx + s, cy - s * 0.2f, cx + s * 0.9f, cy + s * 0.1f);
            path.lineTo(cx + s * 0.7f, cy + s * 0.8f);
            path.quadTo(cx + s * 0.6f, cy + s * 0.9f, cx + s * 0.45f, cy + s * 0.9f);
            path.lineTo(cx - s * 0.45f, cy + s * 0.9f);
            path.close();
        } else {
            path.moveTo(cx, cy + s * 0.85f);
            path.cubicTo(cx - s * 1.3f, cy, cx - s * 0.7f, cy - s * 1.0f, cx, cy - s * 0.45f);
            path.cubicTo(cx + s * 0.7f, cy - s * 1.0f, cx + s * 1.3f, cy, cx, cy + s * 0.85f);
            path.close();
        }
    }
}
