package com.qk.right.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.R;

/**
 * Fresco image view that can lay a shadow (a translucent colour over the whole image) with an image
 * in its centre (attribute centerImg, e.g. a play icon) over the picture; setCenterImgShow
 * switches the two on and off together.
 */
public class ShadowImageView extends SimpleDraweeView {

    public boolean centerImgShow = true;
    public int shadowColor = 0x33000000;
    public Drawable centerImg;

    public ShadowImageView(Context context) {
        super(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowImageView);
            centerImg = a.getDrawable(R.styleable.ShadowImageView_centerImg);
            shadowColor = a.getColor(R.styleable.ShadowImageView_shadowColor, shadowColor);
            centerImgShow = a.getBoolean(R.styleable.ShadowImageView_centerImgShow, centerImgShow);
            a.recycle();
        }
    }

    public void setCenterImgShow(boolean show) {
        if (centerImgShow != show) {
            centerImgShow = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!centerImgShow) {
            return;
        }
        canvas.drawColor(shadowColor);
        if (centerImg != null) {
            int w = centerImg.getIntrinsicWidth() > 0 ? centerImg.getIntrinsicWidth() : getWidth() / 4;
            int h = centerImg.getIntrinsicHeight() > 0 ? centerImg.getIntrinsicHeight() : getHeight() / 4;
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            centerImg.setBounds(left, top, left + w, top + h);
            centerImg.draw(canvas);
        }
    }
}
