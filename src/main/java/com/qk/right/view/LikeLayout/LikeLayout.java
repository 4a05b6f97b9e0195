/*
 * Shows a heart where the user tapped. showLikeAnimation turns screen coordinates into this
 * layout's own, adds a liked LikeButton as a child there, then plays a scale pop-in followed by a
 * rise, fade and grow, and removes the heart when the sequence ends. Each call adds its own heart,
 * so quick repeated taps animate side by side.
 */
package com.qk.right.view.LikeLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qk.right.view.likebutton.LikeButton;

import java.util.Random;

/**
 * Layout over the play page that shows a heart where it was double tapped: the heart pops up,
 * floats upward while fading and is then removed.
 */
public class LikeLayout extends FrameLayout {

    public final Random random = new Random();
    public int heartSize;

    public LikeLayout(Context context) {
        this(context, null);
    }

    public LikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 90dp in pixels; with a density of 3 this is 270 px.
        heartSize = (int) (90 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param rawX screen x of the tap
     * @param rawY screen y of the tap
     */
    public void showLikeAnimation(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        final LikeButton heart = new LikeButton(getContext());
        heart.setLiked(true);
        heart.setClickable(false);
        LayoutParams lp = new LayoutParams(heartSize, heartSize);
        // Subtracting the layout's screen position gives local coordinates. With rawX 500, layout
        // left 0 and heartSize 270, the margin is 365, so the heart is centred on the tap; the top
        // margin puts the heart's bottom edge at the tap.
        lp.leftMargin = (int) (rawX - location[0] - heartSize / 2f);
        lp.topMargin = (int) (rawY - location[1] - heartSize);
        addView(heart, lp);
        // 随机左右倾斜
        heart.setRotation(random.nextInt(50) - 25);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 1.6f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 1.6f, 0.9f, 1f);
        AnimatorSet popIn = new AnimatorSet();
        popIn.playTogether(scaleX, scaleY);
        popIn.setDuration(300);

        // The heart rises by its own height while fading out and growing to 1.8×.
        ObjectAnimator up = ObjectAnimator.ofFloat(heart, "translationY", 0f, -heartSize);
        ObjectAnimator fade = ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f);
        ObjectAnimator growX = ObjectAnimator.ofFloat(heart, "scaleX", 1f, 1.8f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(heart, "scaleY", 1f, 1.8f);
        AnimatorSet floatAway = new AnimatorSet();
        floatAway.playTogether(up, fade, growX, growY);
        floatAway.setDuration(500);
        // The 200 ms delay holds the heart still after the pop-in, so the whole sequence lasts
        // about 1000 ms.
        floatAway.setStartDelay(200);

        AnimatorSet all = new AnimatorSet();
        all.playSequentially(popIn, floatAway);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the heart when the sequence ends keeps finished hearts from piling up
                // as children.
                removeView(heart);
            }
        });
        all.start();
    }
}
