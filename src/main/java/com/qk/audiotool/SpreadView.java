/*
 * Animates rings spreading out from the view's centre over a fixed dark background. Two parallel
 * lists hold each ring's radius and alpha at the same index. Each onDraw pass draws every ring,
 * grows and fades the live ones, and adds a fresh ring once the newest is past halfway. It drops
 * the oldest ring when six are present, then schedules the next frame after delayMilliseconds.
 * onSizeChanged supplies the centre point.
 */
package com.qk.audiotool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;

public class SpreadView extends View {
    public float centerX, centerY;
    public Paint centerPaint;// 中间小圆圈的画笔
    public Paint spreadPaint;// 扩散圆的画笔
    public int spreadRadius = 40;
    public int spreadDistance = 5;
    public int maxRadius = 80;
    public List<Integer> radii = new ArrayList<Integer>();// 半径列表
    public List<Integer> alphas = new ArrayList<Integer>();// 透明度列表
    /**
     * Example: growing from radius 40 to 80 in steps of 5 takes 8 steps, giving an alpha step of
     * 255 / 8 = 31 per frame.
     */
    public int alphaStep = 0; //(255 / step)表示透明度变化的步长
    public int stepCount = 0;
    public int delayMilliseconds = 33;

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpreadView,
                defStyleAttr, 0);
        spreadRadius = a.getDimensionPixelSize(R.styleable.SpreadView_spread_radius,
                spreadRadius);
        maxRadius = a.getDimensionPixelSize(R.styleable.SpreadView_spread_max_radius,
                maxRadius);
        int centerColor = a.getColor(R.styleable.SpreadView_spread_center_color,
                ContextCompat.getColor(context, R.color.theme));
        int spreadColor = a.getColor(R.styleable.SpreadView_spread_spread_color,
                ContextCompat.getColor(context, R.color.theme));
        spreadDistance = a.getDimensionPixelSize(R.styleable.SpreadView_spread_distance,
                spreadDistance);
        delayMilliseconds = a.getInt(R.styleable.SpreadView_spread_delay_milliseconds, delayMilliseconds);
        a.recycle();
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.STROKE);
        alphas.add(255);
        radii.add(spreadRadius);
        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
        spreadPaint.setStyle(Paint.Style.STROKE);
        spreadPaint.setStrokeWidth(DensityUtils.dp2px(context, 1f));
        // Both divisions are guarded. A zero distance, or a max radius not above the start radius,
        // leaves stepCount or alphaStep at 0 instead of dividing by zero, and with alphaStep 0 the
        // rings never fade.
        if (spreadDistance > 0) {
            stepCount = (maxRadius - spreadRadius) / spreadDistance;
        }
        if (stepCount > 0) {
            alphaStep = 255 / stepCount;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xff0c1424);

        // 绘制扩散的圆
        for (int i = 0; i < radii.size(); i++) {
            int alphaNow = alphas.get(i);
            spreadPaint.setAlpha(alphaNow);
            int radiusNow = radii.get(i);
            canvas.drawCircle(centerX, centerY, radiusNow, spreadPaint);
            // 当圆的透明度大于0且半径不大于maxRadius时进行扩散
            if (alphaNow > 0 && radiusNow <= maxRadius) {
                // Alpha floors at 1, not 0, so a faded ring still passes the alphaNow > 0 test and
                // keeps growing until its radius exceeds maxRadius.
                alphaNow = (alphaNow - alphaStep) > 0 ? (alphaNow - alphaStep) : 1;
                alphas.set(i, alphaNow);
                radiusNow += spreadDistance;
                radii.set(i, radiusNow);
            }
        }

        // 管理扩散圆列表
        // 最后一个圆扩散过半时加入新的圆
        if (radii.get(radii.size() - 1) >= maxRadius - (maxRadius - spreadRadius) / 2) {
            radii.add(spreadRadius);
            alphas.add(255);
        }
        // 当列表中圆的个数达到或超过六个时删除第一个
        if (radii.size() >= 6) {
            alphas.remove(0);
            radii.remove(0);
        }
        // Re-posting from onDraw makes every frame schedule the next one, so the animation runs
        // for as long as the view keeps being drawn.
        postInvalidateDelayed(delayMilliseconds);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The division is done in integers before the float assignment, so a width of 101 gives a
        // centre of 50.
        centerX = w / 2;
        centerY = h / 2;
    }
}
