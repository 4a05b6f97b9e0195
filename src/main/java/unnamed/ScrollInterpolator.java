/*
 * Maps animation progress through either an ease-out curve or a normalized overscroll curve, and
 * also holds static helpers for scrolling views. getInterpolation picks the curve from mode.
 * overscrollCurve, together with the constants derived from it when the class loads, defines the
 * default shape. The other helpers convert between dp and px using the system density, scroll or
 * fling views across API levels, and walk a view tree under a touch point with hitTestChild and
 * canScrollCompat to decide whether the touched content can still scroll up or down.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ScrollingView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * 滚动差值器，附带滚动相关的工具方法
 */
public class ScrollInterpolator implements Interpolator {

    /**
     * 默认模式的值
     */
    public static int MODE_NORMAL;
    /**
     * 缓出效果的值
     */
    public static int MODE_EASE_OUT = 1;

    /**
     * Any value other than MODE_EASE_OUT, including MODE_NORMAL (0 by default), selects the
     * overscroll curve.
     */
    public int mode;

    /**
     * Read once from the system resources when the class loads, not from any particular context.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density; // 屏幕密度
    /**
     * @param dp it will be perceived as dp pixel
     * @return pixel value according to current density scale
     * dp转换为px
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 2.75 is 8.25 + 0.5 = 8.75, which gives 8.
        return (int) (dp * density + 0.5f);
    }

    /**
     * @param px the pixel value in current density
     * @return dp value according to current density scale
     */
    public static float pxToDp(int px) {
        return px / density;
    }

    /**
     * 构造函数，可配置特定模式
     * @param mode 差值器模式
     */
    public ScrollInterpolator(int mode) {
        this.mode = mode;
    }



    /**
     * scroll a listView
     */
    public static void scrollListByCompat(@NonNull AbsListView listView, int offset) {
        // API 19 and later has scrollListBy. Below that, a ListView is re-anchored at its first
        // visible item moved up by offset, so a top of -10 and an offset of 30 give -40, and it
        // returns without scrolling when no item or child is visible. Other lists use
        // smoothScrollBy with zero duration.
        if (Build.VERSION.SDK_INT >= 19) {
            listView.scrollListBy(offset);
        }
        else if (listView instanceof ListView) {
            int firstPosition = listView.getFirstVisiblePosition();
            if (firstPosition == ListView.INVALID_POSITION) { return; }
            View firstView = listView.getChildAt(0);
            if (firstView == null) { return; }
            int newTop = firstView.getTop() - offset;
            ((ListView) listView).setSelectionFromTop(firstPosition, newTop);
        }
        else {
            listView.smoothScrollBy(offset, 0);
        }
    }

    /**
     * 是否可以滚动
     */
    public static boolean isScrollable(View target) {
        return (target instanceof AbsListView
                || target instanceof ScrollView
                ||  target instanceof ScrollingView
                ||  target instanceof WebView
                ||  target instanceof NestedScrollingChild);
    }

    /**
     * 测量高
     */
    public static int measureHeight(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Views without layout parameters are measured as match-parent width and wrap-content
        // height.
        lp = lp == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : lp;

        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int heightSpec = lp.height > 0 ?  View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, 0);
        target.measure(widthSpec, heightSpec);
        return target.getMeasuredHeight();
    }

    @Override
    public float getInterpolation(float input) {
        // Ease-out is 1 - (1 - x)^2, so 0.5 maps to 0.75.
        if (mode == MODE_EASE_OUT) {
            float t = 1 - input;
            return 1 - t * t;
        }
        // The default curve is scaled to reach about 1 at input 1, the bias adds what rounding
        // leaves over, and an input of 0 stays 0.
        float value = OVERSCROLL_CURVE_NORMALIZATION_FACTOR * overscrollCurve(input);
        return (value > 0) ? value + OVERSCROLL_CURVE_OFFSET_BIAS : value;
    }

    /**
     * 按给定速度进行惯性滚动
     * @param velocity 惯性
     */
    public static void flingCompat(View target, int velocity) {
        // ScrollView is tested first. AbsListView flings only on API 21 and later, and any other
        // view type is left alone.
        if (target instanceof ScrollView) {
            ((ScrollView)target).fling(velocity);
        }
        else if (target instanceof AbsListView) {
            if (Build.VERSION.SDK_INT >= 21) {
                ((AbsListView)target).fling(velocity);
            }
        }
        else if (target instanceof WebView) {
            ((WebView)target).flingScroll(0, velocity);
        }
        else if (target instanceof NestedScrollView) {
            ((NestedScrollView)target).fling(velocity);
        }
        else if (target instanceof RecyclerView) {
            ((RecyclerView)target).fling(0, velocity);
        }
    }

    /**
     * 是否为可滚动或可嵌套滚动的视图
     */
    public static boolean isNestedScrollable(View target) {
        return isScrollable(target)
                || target instanceof ViewPager
                || target instanceof NestedScrollingParent;
    }

    /**
     * 递归判断触摸点下的视图是否已不能向上滚动
     *
     * @param target 目标视图
     * @param touch 接触点
     * @return true 表示不能继续向上滚动
     */
    public static boolean hasScrollableChildAt(
            @NonNull View target, PointF touch) {

        // DIRECTION_PULL_UP asks whether the content can still move toward its top; a visible
        // target that can do so returns false at once.
        if (canScrollCompat(target, DIRECTION_PULL_UP)
                && target.getVisibility() == View.VISIBLE) {
            return false;
        }
        else if (target instanceof ViewGroup && touch != null) {
            ViewGroup vg = (ViewGroup) target;
            int childCount = vg.getChildCount();
            View child;
            boolean scrollable;
            PointF touchChild = new PointF();
            // Children are tested from the last index down, so the topmost drawn child under the
            // point is chosen, and a child tagged fixed or fixed-bottom ends the search with
            // false. The point is shifted into the child's coordinates for the recursion and
            // shifted back afterwards. With no child hit, or no touch point, the result is true.
            while (childCount > 0) {
                child = vg.getChildAt(childCount - 1);
                if (hitTestChild(vg, child, touch.x, touch.y, touchChild)) {
                    if ("fixed".equals(child.getTag()) || "fixed-bottom".equals(child.getTag())) {
                        return false;
                    } else {
                        touch.offset(touchChild.x, touchChild.y);
                        scrollable = hasScrollableChildAt(child, touch);
                        touch.offset(-touchChild.x, -touchChild.y);
                        return scrollable;
                    }
                }
                --childCount;
            }
        }
        return true;
    }

    // 回弹曲线
    public static float overscrollCurve(float input) {
        // The slope factor 8 stretches the input. Below 1, the curve is x - (1 - e^-x), so an
        // input of 0.0625 gives 0.5 - 0.393 = 0.107. From 1 on, it rises from 1/e toward 1, which
        // makes it meet the first branch at 1/e.
        input *= OVERSCROLL_CURVE_SLOPE_AT_ORIGIN;
        if (input < 1) {
            return input - (1 - (float)Math.exp(-input));
        }
        float start = 0.36787944117f;   // 1/e == exp(-1)
        input = 1 - (float)Math.exp(1 - input);
        return start + input * (1 - start);
    }

    // 曲线的归一化参数
    private static final float OVERSCROLL_CURVE_SLOPE_AT_ORIGIN = 8f;
    /**
     * overscrollCurve(1) works on a stretched input of 8 and gives about 0.9994, so this factor is
     * about 1.0006 and the bias is close to 0.
     */
    public static final float OVERSCROLL_CURVE_NORMALIZATION_FACTOR =
            1 / overscrollCurve(1);
    public static final float OVERSCROLL_CURVE_OFFSET_BIAS =
            1 - OVERSCROLL_CURVE_NORMALIZATION_FACTOR * overscrollCurve(1);

    /**
     * 递归判断触摸点下的视图是否已不能向下滚动
     * @param target 目标视图
     * @param touch 触摸点
     * @param endOfEdge 为true时，没有子视图处理则直接返回true
     * @return true if hit edge and no (visible) children to consume fling.
     */
    public static boolean checkEdgeConsumed(@NonNull View target, PointF touch, boolean endOfEdge) {
        // Mirrors hasScrollableChildAt for the downward direction. It only descends into view
        // groups that isScrollable does not recognise, and fixed-top replaces fixed-bottom as the
        // stopping tag.
        if (canScrollCompat(target, DIRECTION_PULL_DOWN)
                && target.getVisibility() == View.VISIBLE) {
            return false;
        }
        else if (target instanceof ViewGroup && touch != null && !isScrollable(target)) {
            ViewGroup vg = (ViewGroup) target;

            int childCount = vg.getChildCount();
            View child;
            PointF touchChild = new PointF();
            boolean childConsumed;
            while (childCount > 0) {
                child = vg.getChildAt(childCount - 1);
                if (hitTestChild(vg, child, touch.x, touch.y, touchChild)) {
                    if ("fixed".equals(child.getTag()) || "fixed-top".equals(child.getTag())) {
                        return false;
                    } else {
                        touch.offset(touchChild.x, touchChild.y);
                        childConsumed = checkEdgeConsumed(child, touch, endOfEdge);
                        touch.offset(-touchChild.x, -touchChild.y);
                        return childConsumed;
                    }
                }
                --childCount;
            }
        }
        // Reached when nothing under the point can scroll down. A true endOfEdge gives true;
        // otherwise the result is whether the target can still scroll up.
        return endOfEdge || canScrollCompat(target, DIRECTION_PULL_UP);
    }

    /**
     * 兼容低版本的垂直滚动判断
     *
     * @param direction 负数检查向上滚动，正数检查向下滚动
     * @return 是否可以在指定方向上滚动
     */
    public static boolean canScrollCompat(@NonNull View target, int direction) {
        // Below API 14, a list view is judged by the positions of its children against its
        // padding, and any other view by scrollY. From API 14 on, View.canScrollVertically
        // decides, where a negative direction means toward the top.
        if (Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView lv = (AbsListView) target;
                final int childCount = lv.getChildCount();
                if (direction > 0) {
                    return childCount > 0 && (lv.getLastVisiblePosition() < childCount - 1
                            || lv.getChildAt(childCount - 1).getBottom() > lv.getPaddingBottom());
                }
                else {
                    return childCount > 0 && (0 < lv.getFirstVisiblePosition()
                            || lv.getChildAt(0).getTop() < lv.getPaddingTop());
                }
            }
            else {
                return direction > 0 ? target.getScrollY() < 0 : target.getScrollY() > 0;
            }
        } else {
            return target.canScrollVertically(direction);
        }
    }

    static final int DIRECTION_PULL_UP = -1;
    static final int DIRECTION_PULL_DOWN = 1;

    /**
     * 碰撞检测
     * @param parent 父视图
     * @param child 子视图
     * @param x 触摸点
     * @param y 触摸点
     * @param offset 距离
     * @return whether hit test hit, true for hit and visible(Visibility.VISIBLE).
     */
    public static boolean hitTestChild(@NonNull View parent, @NonNull View child, float x, float y, PointF offset) {
        // check child visibility
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        float[] newPoint = {x, y};

        // Adds the parent's scroll and subtracts the child's left and top to move the point into
        // the child's own coordinates. For example, x 50 with scrollX 0 and left 20 gives 30,
        // which must be at least 0 and below the child's width.
        newPoint[0] += parent.getScrollX() - child.getLeft();
        newPoint[1] += parent.getScrollY() - child.getTop();

        // hit test
        boolean result = newPoint[0] >= 0 && newPoint[1] >= 0
                && newPoint[0] < (child.getWidth()) && newPoint[1] < (child.getHeight());

        if (result && offset != null) {
            // offset receives only the shift that was applied, so callers can add it and later
            // subtract it again.
            offset.set(newPoint[0] - x, newPoint[1] - y);
        }

        return result;
    }
}
