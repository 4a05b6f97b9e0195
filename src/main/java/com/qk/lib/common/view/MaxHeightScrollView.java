/*
 * ScrollView whose height never exceeds maxHeight, read from the maxHeight attribute or defaulting
 * to half of DensityUtils2.screenHeight.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.qk.lib.common.R;

import unnamed.DensityUtils2;

public class MaxHeightScrollView extends ScrollView {
    public int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonMaxHeightScrollView);
        maxHeight = a.getDimensionPixelSize(R.styleable.CommonMaxHeightScrollView_maxHeight, DensityUtils2.screenHeight / 2);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight, so even an exact or
        // match_parent height larger than maxHeight is cut to it, while shorter content stays at
        // its own height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
