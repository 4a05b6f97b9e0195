/*
 * Draws a crop frame over its content: the whole view is tinted translucent black, a white border
 * is stroked around frameRect, and the inside of the frame is then erased so the area below shows
 * through. frameRect is centred in the view and sized from whRatio: 0 fills the view, 1 gives 4:3,
 * 2 gives 3:4, 3 gives 1:1 and 4 gives 16:9 (width:height). onSizeChanged recomputes the frame
 * from the stored ratio, and setWhRadio recomputes it from the last known size, so the ratio may
 * be set before or after layout.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import unnamed.LogUtil2;

/**
 * 裁剪框
 */

public class MaskView extends View {
    public String tag = MaskView.class.getSimpleName();
    /**
     * Alpha 59 of 255, roughly 23% opaque black.
     */
    public int maskColor = Color.argb(59, 0, 0, 0);
    public Rect frameRect = new Rect();
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path maskPath = new Path();
    public int viewWidth;
    public int viewHeight;
    /**
     * Values other than 1 to 4 leave the frame covering the whole view.
     */
    public int whRatio = 0;//默认无裁剪

    public MaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        // A software layer is used so that drawing with the CLEAR xfermode in onDraw erases this
        // view's own pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5.0F);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public Rect getFrameRect() {
        // Returns a copy, so callers cannot move the frame by editing the result.
        return new Rect(frameRect);
    }

    public int getWhRatio() {
        return whRatio;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = (frameRect.left + 2);
        int top = (frameRect.top + 2);
        int right = (frameRect.right - 2);
        int bottom = (frameRect.bottom - 2);
        LogUtil2.debug(tag, "left:" + left + "top" + top + "right" + right + "bottom" + bottom);
        // Zero corner radii make buildMaskPath produce a plain rectangle.
        buildMaskPath(left, top, right, bottom, 0, 0);

        // Order matters: tint everything, stroke the border, then clear the path's interior
        // (clearPaint keeps the default fill style), which also erases the inner half of the 5 px
        // stroke and leaves only the part outside the path.
        canvas.drawColor(maskColor);
        canvas.drawPath(maskPath, borderPaint);
        canvas.drawPath(maskPath, clearPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        LogUtil2.debug(tag, "onSizeChanged" + whRatio);
        viewWidth = w;
        viewHeight = h;
        // A square view (w == h) takes the portrait branch.
        if (w > h) {
            int tempW = w, tempH = h;
            if (whRatio == 3) {
                tempW = viewHeight;
                tempH = viewHeight;
            } else if (whRatio == 2) {
                // Integer division happens before multiplying, so a height not divisible by 4
                // loses a little width, e.g. 1081 gives 270 * 3 = 810.
                tempW = viewHeight / 4 * 3;
                tempH = viewHeight;
            } else if (whRatio == 1) {
                // compare the view's aspect ratio with 4:3
                if ((float) viewWidth / viewHeight > 4f / 3) {
                    // Example: 1920x1080 with ratio 1 is wider than 4:3, so the frame is 1440x1080
                    // with left 240 and top 0.
                    tempW = viewHeight * 4 / 3;
                    tempH = viewHeight;
                } else {
                    tempW = viewWidth;
                    tempH = viewWidth / 4 * 3;
                }
            } else if (whRatio == 4) {
                if ((float) viewWidth / viewHeight > 16f / 9) {
                    tempW = viewHeight * 16 / 9;
                    tempH = viewHeight;
                } else {
                    tempW = viewWidth;
                    // A landscape view narrower than 16:9 gives the frame the full width instead.
                    tempH = viewWidth / 16 * 9;
                }
            }
            int left = (viewWidth - tempW) / 2;
            int top = (viewHeight - tempH) / 2;
            frameRect.left = left;
            frameRect.top = top;
            frameRect.right = left + tempW;
            frameRect.bottom = top + tempH;
        } else {
            int tempW = w, tempH = h;
            if (whRatio == 3) {
                tempW = viewWidth;
                tempH = viewWidth;
            } else if (whRatio == 2) {
                // In a portrait view wider than 3:4 the height limits the frame; otherwise the
                // width does.
                if ((float) viewWidth / viewHeight > 3f / 4) {
                    tempW = viewHeight * 3 / 4;
                    tempH = viewHeight;
                } else {
                    tempW = viewWidth;
                    tempH = viewWidth * 4 / 3;
                }
            } else if (whRatio == 1) {
                tempW = viewWidth;
                tempH = viewWidth / 4 * 3;
            } else if (whRatio == 4) {
                tempW = viewWidth;
                // Example: 1080x1920 with ratio 4 gives a height of 1080 / 16 * 9 = 67 * 9 = 603,
                // centred at top (1920 - 603) / 2 = 658.
                tempH = viewWidth / 16 * 9;
            }
            int left = (w - tempW) / 2;
            int top = (h - tempH) / 2;
            frameRect.left = left;
            frameRect.top = top;
            frameRect.right = left + tempW;
            frameRect.bottom = top + tempH;
        }
    }


    public void setWhRadio(int whRatio) {
        try {
            this.whRatio = whRatio;

            // Ratio 0 sets the frame to the full last-known size at once; before the first layout
            // that size is 0x0.
            if (whRatio == 0) {
                frameRect.set(0, 0, viewWidth, viewHeight);
                invalidate();
                return;
            }
            LogUtil2.debug(tag, "设置宽高比：" + whRatio + "w:" + viewWidth + "h" + viewHeight);

            // Before the first onSizeChanged both sizes are 0, which leads to the portrait branch
            // and a zero-sized frame (the float ratio checks become 0/0, which is NaN and compares
            // false); onSizeChanged later rebuilds the frame from the stored ratio.
            int tempW = viewWidth, tempH = viewHeight;

            if (viewWidth > viewHeight) {
                if (whRatio == 3) {
                    tempW = viewHeight;
                    tempH = viewHeight;
                } else if (whRatio == 2) {
                    tempW = viewHeight / 4 * 3;
                    tempH = viewHeight;
                } else if (whRatio == 1) {
                    if ((float) viewWidth / viewHeight > 4f / 3) {
                        tempW = viewHeight * 4 / 3;
                        tempH = viewHeight;
                    } else {
                        tempW = viewWidth;
                        tempH = viewWidth / 4 * 3;
                    }
                } else if (whRatio == 4) {
                    if ((float) viewWidth / viewHeight > 16f / 9) {
                        tempW = viewHeight * 16 / 9;
                        tempH = viewHeight;
                    } else {
                        tempW = viewWidth;
                        tempH = viewWidth / 16 * 9;
                    }
                }
                int left = (viewWidth - tempW) / 2;
                int top = (viewHeight - tempH) / 2;
                frameRect.left = left;
                frameRect.top = top;
                frameRect.right = left + tempW;
                frameRect.bottom = top + tempH;
            } else {
                if (whRatio == 3) {
                    tempW = viewWidth;
                    tempH = viewWidth;
                } else if (whRatio == 2) {
                    if ((float) viewWidth / viewHeight > 3f / 4) {
                        tempW = viewHeight * 3 / 4;
                        tempH = viewHeight;
                    } else {
                        tempW = viewWidth;
                        tempH = viewWidth * 4 / 3;
                    }
                } else if (whRatio == 1) {
                    tempW = viewWidth;
                    tempH = viewWidth / 4 * 3;
                } else if (whRatio == 4) {
                    tempW = viewWidth;
                    tempH = viewWidth / 16 * 9;
                }
                int left = (viewWidth - tempW) / 2;
                int top = (viewHeight - tempH) / 2;
                frameRect.left = left;
                frameRect.top = top;
                frameRect.right = left + tempW;
                frameRect.bottom = top + tempH;
            }

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void buildMaskPath(float left, float top, float right, float bottom, float rx, float ry) {
        maskPath.reset();
        // w and h are the straight edge lengths left after the two corner curves on each side; rx
        // and ry are the corner radii.
        float w = right - left - rx * 2;
        float h = bottom - top - ry * 2;
        // The outline runs clockwise from the left edge just below the top-left corner, and each
        // rQuadTo rounds one corner.
        maskPath.moveTo(left, top + ry);
        maskPath.rQuadTo(0, -ry, rx, -ry);
        maskPath.rLineTo(w, 0);
        maskPath.rQuadTo(rx, 0, rx, ry);
        maskPath.rLineTo(0, h);
        maskPath.rQuadTo(0, ry, -rx, ry);
        maskPath.rLineTo(-w, 0);
        maskPath.rQuadTo(-rx, 0, -rx, -ry);
        maskPath.rLineTo(0, -h);
        maskPath.close();
    }

    public void setListener(OnMaskListener listener) {
    }

    public interface OnMaskListener {
    }
}
