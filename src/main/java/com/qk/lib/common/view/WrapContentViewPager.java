/*
 * A ViewPager that sizes its height to one child. It measures that child with unlimited height and
 * then pins its own height to the result.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import unnamed.DensityUtils2;

public class WrapContentViewPager extends ViewPager {

    /**
     * Index among the pager's current child views, which is not necessarily a page number.
     */
    public int measureChildIndex = 0;

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            View childAt = getChildAt(measureChildIndex);
            if (childAt != null) {
                // UNSPECIFIED lets the child report its natural height.
                childAt.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int h = childAt.getMeasuredHeight();

                // A child reporting zero height is given 300dp instead.
                if(h == 0) {
                    h = DensityUtils2.dp2px(300.0F);
                }

                // EXACTLY fixes the pager's height to the measured value, whatever the parent
                // offered.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If there is no child at the index, or the measure throws, the parent's original height
        // spec is used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
