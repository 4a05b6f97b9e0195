/*
 * Hosts the subtitle editing strip. The constructor inflates a layout, sets the subtitle
 * container's height to the waveform height, and keeps references to the subtitle view, the two
 * marker views and the top and bottom lines, which the getters hand out. The height defaults to 50
 * dp and can be overridden by the waveform_height attribute of the WaveformEditView styleable.
 * setIntercept lets a caller take every touch away from those children.
 */
package com.qk.audiotool.v4;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.R;

import unnamed.DensityUtils;

public class SubTitleEditView extends android.widget.LinearLayout {

    public int waveformHeight;

    public RelativeLayout subtitleContainer;

    public SubTitleView subTitleView;

    public MarkerView markerViewLeft;

    public MarkerView markerViewRight;

    public boolean intercept;

    public View lineTop;

    public View lineBottom;

    public SubTitleEditView(Context context) {
        this(context, null, 0);
    }

    public SubTitleEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubTitleEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With splitting off, all pointers of a gesture go to the same child instead of being
        // spread over several children.
        setMotionEventSplittingEnabled(false);
        // 波形图高度
        waveformHeight = DensityUtils.dpToPx(context, 50);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs,
                R.styleable.WaveformEditView, defStyleAttr, 0);
        this.waveformHeight = attributesArray.getDimensionPixelSize(R.styleable.WaveformEditView_waveform_height,
                this.waveformHeight);
        // The TypedArray must be recycled after reading; the height has already been copied out of
        // it.
        attributesArray.recycle();

        // Inflated with no parent, so it has no layout params until addView assigns LinearLayout
        // defaults; the cast below only works after that call.
        this.editLayout = LayoutInflater.from(context).inflate(R.layout.view_short_audio_tool_subtitleview_edit_v4, null);
        addView(this.editLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.editLayout.getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        this.editLayout.setLayoutParams(layoutParams);

        subtitleContainer = (RelativeLayout) this.editLayout.findViewById(R.id.rl_subtitle);
        // Casting to LinearLayout.LayoutParams requires rl_subtitle to sit directly inside a
        // LinearLayout in the inflated layout.
        LinearLayout.LayoutParams probeContainerParams = (LinearLayout.LayoutParams) subtitleContainer.getLayoutParams();
        probeContainerParams.height = this.waveformHeight;
        subtitleContainer.setLayoutParams(probeContainerParams);

        subTitleView = (SubTitleView) this.editLayout.findViewById(R.id.subtitle);
        markerViewLeft = (MarkerView) this.editLayout.findViewById(R.id.start_marker);

        markerViewRight = (MarkerView) this.editLayout.findViewById(R.id.end_marker);

        lineTop = this.editLayout.findViewById(R.id.line_top);
        lineBottom = this.editLayout.findViewById(R.id.line_bottom);
    }

    public MarkerView getMarkerViewLeft() {
        return markerViewLeft;
    }

    public MarkerView getMarkerViewRight() {
        return markerViewRight;
    }

    public View editLayout;

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While intercept is true, every event, including ACTION_DOWN, is taken from the children
        // and sent to this view's own onTouchEvent.
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public SubTitleView getSubTitleView() {
        return subTitleView;
    }

    public View getLineBottom() {
        return lineBottom;
    }

    public View getLineTop() {
        return lineTop;
    }
}
