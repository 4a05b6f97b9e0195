package com.qk.right.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.qk.lib.common.R;
import com.qk.lib.common.view.HorizontalMenuView;

import java.util.List;

import unnamed.DensityUtils2;

/**
 * HorizontalMenuView with the app's look: a short rounded indicator line in a two-colour gradient
 * centred under the current tab, and a red dot per tab for news.
 */
public class MyHorizontalMenuView extends HorizontalMenuView {

    public int indicatorStartColor = 0xff1ac8ff;
    public int indicatorEndColor = 0xff0b97ff;
    public int indicatorWidth = DensityUtils2.dp2px(16);
    public final RectF indicatorRect = new RectF();

    public MyHorizontalMenuView(Context context) {
        super(context);
    }

    public MyHorizontalMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param normalColor         未选中文字颜色
     * @param selectedColor       选中文字颜色
     * @param normalTextSize      未选中文字大小(sp)
     * @param selectedTextSize    选中文字大小(sp)
     * @param indicatorStartColor 指示线渐变起始色
     * @param indicatorEndColor   指示线渐变结束色
     * @param indicatorHeightDp   指示线高度(dp)
     * @param indicatorWidthDp    指示线宽度(dp)
     */
    public void setTabs(List<String> titles, int normalColor, int selectedColor, int normalTextSize,
                        int selectedTextSize, int indicatorStartColor, int indicatorEndColor,
                        int indicatorHeightDp, int indicatorWidthDp) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
        this.indicatorStartColor = indicatorStartColor;
        this.indicatorEndColor = indicatorEndColor;
        this.indicatorColor = indicatorEndColor;
        this.indicatorHeight = DensityUtils2.dp2px(indicatorHeightDp);
        this.indicatorWidth = DensityUtils2.dp2px(indicatorWidthDp);
        setTitles(titles);
    }

    public void initMenu(List<String> titles, int normalColor, int selectedColor, int normalTextSize,
                         int selectedTextSize, int indicatorStartColor, int indicatorEndColor,
                         int indicatorHeightDp, int indicatorWidthDp) {
        setTabs(titles, normalColor, selectedColor, normalTextSize, selectedTextSize,
                indicatorStartColor, indicatorEndColor, indicatorHeightDp, indicatorWidthDp);
    }

    /**
     * Shows or hides the dot of tab {@code index}; an index without a tab is ignored.
     */
    public void setDotVisible(int index, boolean visible) {
        if (tabContainer == null || index < 0 || index >= tabContainer.getChildCount()) {
            return;
        }
        View dot = tabContainer.getChildAt(index).findViewById(R.id.v_point);
        if (dot != null) {
            dot.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (tabCount == 0 || tabContainer == null || tabContainer.getChildCount() <= indicatorIndex) {
            return;
        }
        View currentTab = tabContainer.getChildAt(indicatorIndex);
        float center = (currentTab.getLeft() + currentTab.getRight()) / 2f;
        // While the pager is dragged the line moves toward the next tab's centre.
        if (indicatorOffset > 0f && indicatorIndex < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(indicatorIndex + 1);
            float nextCenter = (nextTab.getLeft() + nextTab.getRight()) / 2f;
            center += (nextCenter - center) * indicatorOffset;
        }
        int height = getHeight();
        indicatorRect.set(center - indicatorWidth / 2f, height - indicatorHeight,
                center + indicatorWidth / 2f, height);
        indicatorPaint.setShader(new LinearGradient(indicatorRect.left, 0, indicatorRect.right, 0,
                indicatorStartColor, indicatorEndColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(indicatorRect, indicatorHeight / 2f, indicatorHeight / 2f, indicatorPaint);
    }
}
