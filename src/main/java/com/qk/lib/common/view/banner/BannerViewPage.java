/*
 * Shows a list of page views as an endlessly looping pager with dot indicators, click detection
 * and timed auto-advance. The constructor wires the loop adapter, a page-change listener that
 * recolors dots and reports the real index, and a touch listener that tracks the gesture. Touches,
 * the shared static ban flag and the skip flag all decide whether a scheduled tick moves the page.
 * Scroll speed is changed by swapping the pager's internal scroller through reflection, with one
 * speed while dragging and another when idle. Auto-play starts on attach and stops on detach.
 */
package com.qk.lib.common.view.banner;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.BannerEventListener;
import unnamed.DensityUtils2;
import unnamed.LogUtil2;

public class BannerViewPage extends ViewPager {
    public static final String TAG = BannerViewPage.class.getName();
    /**
     * Static, so setting it pauses auto-advance in every banner at once, though the timer keeps
     * ticking.
     */
    public static boolean banChange = false;
    /**
     * Scroller durations in ms: dragDuration is applied when a drag starts and idleDuration once
     * scrolling settles; a value of 0 or less leaves the current duration unchanged.
     */
    public int dragDuration, idleDuration;
    // 自动轮播相关
    public int autoPlayInterval;
    public Handler autoPlayHandler;
    public List<View> pageViews;
    public BannerEventListener listener;
    public boolean touching;
    /**
     * Set when a touch ends so the next auto tick is skipped once; this keeps the page from
     * jumping right after the user lets go.
     */
    public boolean skipAutoChange;
    public ScrollerWithDuration scroller;

    public BannerViewPage(Context context, BannerEventListener listener, List<View> pageViews, final View[] dots, final int idleDotRes, final int activeDotRes, final boolean pageSwitchEnabled,
            int initialPosition) {
        super(context);

        this.listener = listener;
        this.pageViews = pageViews;
        setAdapter(new LoopPagerAdapter(this.pageViews));
        // Starts deep inside the huge virtual range so the user can swipe back for a long time;
        // with 3 pages the item is 3,000,000, and 3,000,000 % 3 = 0 lands on the first page.
        setCurrentItem((pageViews.size()) * 1000000);

        // Only the first dot starts active; dots past the number of pages are hidden, so 5 dots
        // with 3 pages shows dots 0 to 2.
        boolean flag = true;// 第一个点.用选中的资源
        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                dots[i].setBackgroundResource(flag ? activeDotRes : idleDotRes);
                dots[i].setVisibility(View.VISIBLE);
                flag = false;
            }
            for (int i = pageViews.size(); i < dots.length; i++) {
                dots[i].setVisibility(View.GONE);
            }
        }
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // 静止
                        if (idleDuration > 0) {
                            setScrollDuration(idleDuration);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING: // 开始拖动
                        if (dragDuration > 0) {
                            setScrollDuration(dragDuration);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (dots != null && dots.length > 0) {
                    // Folds the virtual item onto the dot count; item 3,000,004 with 3 dots lights
                    // dot 1.
                    position = position % dots.length;
                    for (int i = 0, s = dots.length; i < s; i++) {
                        dots[i].setBackgroundResource(i == position ? activeDotRes : idleDotRes);
                    }
                }
                if (BannerViewPage.this.listener != null) {
                    BannerViewPage.this.listener.onPageSelected(getCurPosition());
                }

            }
        });
        this.setOnTouchListener(new OnTouchListener() {
            private final float touchSlop = DensityUtils2.dp2px(16);
            private float downX, downY;
            private boolean horizontalSwipe;
            private boolean directionChecked;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        directionChecked = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // The direction is fixed once, from the first move event of the gesture;
                        // later moves reuse it.
                        if (!directionChecked) {
                            directionChecked = true;

                            float dx = Math.abs(event.getX() - downX);
                            float dy = Math.abs(event.getY() - downY);

                            // Counts as horizontal only when the x distance clearly wins: dx 20,
                            // dy 10 gives 14 > 10, horizontal; dx 20, dy 15 gives 14 < 15,
                            // vertical.
                            if (dx * 0.7 > dy) {
                                horizontalSwipe = true;
                            } else {
                                horizontalSwipe = false;
                            }
                        }
                        // Horizontal swipes stop ancestors from stealing the touch; vertical ones
                        // let a scrolling parent take it.
                        requestDisallowInterceptTouchEvent(horizontalSwipe);

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (touching) {
                            touching = false;
                            skipAutoChange = true; // 暂时不需要自动轮播。

                            float upX = event.getX();
                            float upY = event.getY();

                            float dx = Math.abs(upX - downX);
                            float dy = Math.abs(upY - downY);

                            // Movement under 10 px each way is treated as a tap and reported with
                            // the real page index.
                            if (dx < 10 && dy < 10) {
                                if (BannerViewPage.this.listener != null) {
                                    BannerViewPage.this.listener.onBannerClicked(getCurPosition());
                                }
                            } else if (pageSwitchEnabled) {
                                if (dx > touchSlop) {
                                    // A finger moving right (upX > downX) goes to the previous
                                    // item, moving left to the next one.
                                    final int targetPage = getCurrentItem() + (upX > downX ? -1 : +1);
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCurrentItem(targetPage); // 切到目标页面。滚动翻页效果
                                        }
                                    });

                                }
                            }
                        }
                        break;
                    }
                }
                // Returning false lets the pager run its own touch handling after this listener.
                return false;
            }
        });

        setScrollDurations(200, 550);

    }

    public int getCount() {
        return pageViews.size();
    }

    public int getCurPosition() {
        // Maps the virtual item to a real page index; item 3,000,004 with 3 pages gives 1.
        return getCurrentItem() % pageViews.size();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoPlayInterval is 0 until a schedule call sets it, so nothing starts here before that;
        // after a detach and reattach the last interval resumes.
        scheduleAutoPlay(autoPlayInterval);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    public void setScrollDuration(int duration) {
        try {
            if (scroller == null) {
                // The scroller is installed into the pager's private field only on the first call;
                // later calls only change the duration it uses. Reflection errors are printed and
                // the pager keeps its default scroller.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new ScrollerWithDuration(getContext(), new LinearInterpolator());
                scroller.setDuration(duration);
                mScroller.set(this, scroller);
            } else {
                scroller.setDuration(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoPlay() {
        scheduleAutoPlay(5000);
    }

    public void stopAutoPlay() {
        if (autoPlayHandler != null) {
            // The computed position is only logged.
            int position = getCurrentItem();
            position = (position + 1) % 1000000;
            LogUtil2.info(TAG, "stopAutoChange " + position);
            // Cancels pending ticks, then steps one item forward and back, which leaves the
            // current item index unchanged.
            autoPlayHandler.removeCallbacksAndMessages(null);
            setCurrentItem(getCurrentItem() + 1);
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    public void scheduleAutoPlay(final int interval) {
        // A non-positive interval returns early and leaves any running schedule and the stored
        // interval untouched.
        if (interval <= 0) {
            return;
        }

        autoPlayInterval = interval;

        if (autoPlayHandler == null) {
            autoPlayHandler = new Handler();
        } else {
            // Pending ticks are cleared so only one chain of delayed runs exists per banner.
            autoPlayHandler.removeCallbacksAndMessages(null);
        }

        autoPlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts itself first, so the chain keeps running even when this tick is skipped
                // for a touch, the skip flag or the ban.
                scheduleAutoPlay(interval);
                if (touching) {
                    return; // 用户正在操作banner
                }
                if (skipAutoChange) {
                    skipAutoChange = false; // 这一次跳过，下一次再来
                } else {
                    if (isBanChange()) {
                        return;
                    }
                    int position = getCurrentItem();
                    position = (position + 1) % 1000000;
                    LogUtil2.info(TAG, "startAutoChange " + position);
                    setCurrentItem(getCurrentItem() + 1);
                }
            }
        }, interval);
    }

    public static void setBanChange(boolean banChange) {
        BannerViewPage.banChange = banChange;
    }

    public static boolean isBanChange() {
        return banChange;
    }

    public void setScrollDurations(int dragDuration, int idleDuration) {
        this.dragDuration = dragDuration;
        this.idleDuration = idleDuration;
        // The idle duration is applied right away, since the pager starts idle.
        setScrollDuration(idleDuration);
    }

    /**
     * Reports a near-infinite count and maps each virtual position onto the real list with a
     * modulo.
     */
    public class LoopPagerAdapter extends PagerAdapter {
        public List<View> views;

        public LoopPagerAdapter(List<View> views) {
            // A list of exactly two views is copied into a new list; other sizes share the
            // caller's list.
            if (views.size() == 2) {
                this.views = new ArrayList<>();
                this.views.addAll(views);
            } else {
                this.views = views;
            }
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            try {
                position = position % views.size();
                // A view can belong to only one parent, so it is detached from wherever it sits
                // before being added again; errors during this are ignored.
                ViewParent vp = views.get(position).getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(views.get(position));
                }

                container.addView(views.get(position));
            } catch (Exception ignored) {

            }

            return views.get(position);
        }
    }

    /**
     * Ignores the duration passed by the pager and always uses the field set through setDuration,
     * 300 ms until changed.
     */
    public class ScrollerWithDuration extends Scroller {
        public int duration = 300;

        public ScrollerWithDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }


}
