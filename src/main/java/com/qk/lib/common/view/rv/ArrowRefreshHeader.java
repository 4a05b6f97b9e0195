/*
 * Pull-to-refresh header whose visible height is driven by drag offsets and animations, with a
 * text prompt and an arrow image per state. States are ints: 0 idle or pulling, 1 release to
 * refresh, 2 refreshing, 3 finished. onMove grows or shrinks the header and flips between 0 and 1
 * around headerHeight; releaseRefresh decides whether the drag triggers a refresh; refreshComplete
 * and reset collapse it and return to state 0. The height lives in the inner view's layout params,
 * not in measured size.
 */
package com.qk.lib.common.view.rv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.lib.common.R;

import unnamed.ImageUtils;
import unnamed.RefreshHeader;

public class ArrowRefreshHeader extends LinearLayout implements RefreshHeader {

    public LinearLayout headerView;

    public TextView promptView;
    public ImageView arrowView;

    public int headerHeight;
    /**
     * Starts at -1 so the first setState call always takes effect.
     */
    public int state = -1;

    public ArrowRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * init header view
     */
    public final void initView() {
        // 初始情况，设置下拉刷新view高度为0
        headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.common_xlistview_header, null);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, 0, 0, 0);
        this.setLayoutParams(layoutParams);
        this.setPadding(0, 0, 0, 0);

        // The inner header starts at height 0, so nothing shows until the user pulls.
        this.addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        this.setGravity(Gravity.BOTTOM); // 内容靠底部显示

        arrowView = findViewById(R.id.iv_refresh);
        promptView = findViewById(R.id.tv_prompt);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // headerHeight is the trigger threshold: pulling past it means release will refresh.
        headerHeight = getMeasuredHeight();
    }

    @Override
    public void refreshComplete() {
        reset();
        // State 3 lands at about 200 ms and state 0 at about 300 ms from reset, so the finished
        // image is cleared before the idle prompt returns.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setState(3);
            }
        }, 200);
    }

    @Override
    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    @Override
    public void setProgressStyle(int style) {

    }

    public boolean releaseRefresh() {
        //需要刷新返回true,不需要刷新返回false
        boolean isOnRefresh = false;
        final int height = getVisibleHeight();
        // Triggers only when pulled past the threshold and not already refreshing; then the header
        // settles at headerHeight, otherwise it collapses to 0.
        if (height > headerHeight && state < 2) {
            setState(2);
            isOnRefresh = true;
        }

        int destHeight = 0; // default: scroll back to dismiss header.
        if (state != 2) {
            animateHeight(destHeight);
        }

        if (state == 2) {
            destHeight = headerHeight;
            animateHeight(destHeight);
        }
        return isOnRefresh;
    }

    @Override
    public void reset() {
        animateHeight(0);
        // The 300 ms delay matches the collapse animation, so the prompt resets once the header is
        // hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(0);
            }
        }, 300);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getVisibleHeight() {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        return lp.height;
    }

    @Override
    public void setState(int newState) {

        // Repeating the current state is ignored, so images and text are not reset on every move
        // event.
        if (newState == state) return;

        switch (newState) {
            case 0: // 正常 或下拉刷新
                ImageUtils.setImageResId(arrowView, R.drawable.common_anim_pull_refresh);
                promptView.setText(getResources().getString(R.string.common_pull_refresh_prompt));

                break;
            case 1: // 释放刷新
                if (state != 1) {
                    promptView.setText("松开刷新");
                }
                break;
            case 2: // 刷新中
                promptView.setText("正在刷新...");
                break;
            case 3: // 刷新结束
                ImageUtils.clearImage(arrowView);
                break;
            default:
        }

        state = newState;
    }

    @Override
    public void onMove(float offset) {
        // Acts only while the header is already showing or the finger moves down; with
        // headerHeight 120, height 100 and offset 30 the height becomes 130 and the state becomes
        // 1.
        if (getVisibleHeight() > 0 || offset > 0) {
            setVisibleHeight(((int) offset) + getVisibleHeight());
            if (state <= 1) { // 未处于刷新状态，更新箭头
                if (getVisibleHeight() > headerHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    @Override
    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, so an upward drag cannot push past hidden.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    @Override
    public void animateHeight(int height) {
        // Animates from the current height to the target over 300 ms, writing each value through
        // setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

}
