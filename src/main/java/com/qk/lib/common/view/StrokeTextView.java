package com.qk.lib.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DensityUtils2;

/**
 * A second TextView, built from the same attributes, is drawn behind this one. It must share this
 * view's text, specs and bounds.
 */
public class StrokeTextView extends AppCompatTextView
{
    public TextView strokeView = null;  //镂空字体层

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        strokeView= new TextView(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The back layer is drawn first so this view's own text sits on top of it.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The back layer is never added to a parent, so it only gets bounds through this call.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The text is copied into the back layer before both are measured with the same specs, so
        // they wrap identically.
        CharSequence text = strokeView.getText();
        if(null == text || !text.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The back layer follows the text even when no new measure pass is triggered. It is still
     * null while the super constructor sets the text from the attributes.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if(strokeView != null) {
            strokeView.setText(getText());
            invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    /**
     * The back layer follows the typeface, so its outline keeps matching the text. It is still
     * null while the super constructor sets the typeface from the attributes.
     */
    @Override
    public void setTypeface(Typeface tf)
    {
        super.setTypeface(tf);
        if(strokeView != null) {
            strokeView.setTypeface(tf);
            requestLayout();
        }
    }

    /**
     * 描边颜色，如 "#000000"：镂空字体层只画轮廓
     */
    public void setBorderColor(String color)
    {
        Paint paint = strokeView.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils2.dp2px(2));
        strokeView.setTextColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * 文字颜色，如 "#FFFFFF"
     */
    public void setNewTextColor(String color)
    {
        setTextColor(Color.parseColor(color));
    }

}
