/*
 * Draws the image drawable clipped to a rounded rectangle the size of the view. The drawable
 * becomes a bitmap, either taken directly from a BitmapDrawable or rendered into a new one. That
 * bitmap is wrapped in a clamped BitmapShader and scaled to cover the view, then painted with
 * drawRoundRect. super.onDraw is never called, so scaleType and padding have no effect on what is
 * drawn.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.qk.lib.common.R;

public class RoundImageView extends AppCompatImageView {
    /**
     * Corner radius in pixels. A value of -1 is replaced in onDraw by half the view's shorter
     * side.
     */
    public float radius;//圆角大小

    /**
     * Rebuilt on every onDraw from the current drawable.
     */
    public BitmapShader shader;//渲染
    public Paint paint;//画笔
    public Matrix matrix;//矩阵

    public RoundImageView(Context context) {this(context, null);}
    public RoundImageView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The radius attribute is read as whole pixels. When it is absent, the fallback is 5px.
        TypedArray ta = context.obtainStyledAttributes(
                attrs, //参数集
                R.styleable.RoundImageView, //自定义属性
                defStyleAttr,
                0 //由style定义的默认属性
        );

        //如果不设置，默认圆角大小为5px
        radius = ta.getDimensionPixelSize(R.styleable.RoundImageView_radius, 5);
        // The TypedArray must be recycled once its values are read.
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        matrix = new Matrix();
    }

    /**
     * 1. 鉴于有多种类型的Drawable 不一定是BitmapDrawable
     *    故根据子类Draawble获取到位图
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable already holds a bitmap, so it is returned without copying.
        if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Drawables with no intrinsic size report a value of 0 or less, so the view's current size
        // is used instead.
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bitmap;
    }


    @Override
    public void onDraw(Canvas canvas) {
        if(getDrawable() == null) {
            return;
        }

        // Each frame converts the drawable again. For a drawable that is not a BitmapDrawable,
        // this means a new bitmap is allocated on every draw.
        Bitmap b = drawableToBitmap(getDrawable());
        shader = new BitmapShader(b, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);

        int vWidth = getWidth();
        int vHeight = getHeight();
        int bWidth = b.getWidth();
        int bHeight = b.getHeight();

        float scale = 1.0f;
        // Scaling by the larger ratio makes the bitmap cover both sides. For a 200x100 bitmap in a
        // 100x100 view, scaleX is 0.5 and scaleY is 1, so the scale is 1. The extra 100px of width
        // falls outside the rect, and because there is no translation the crop is anchored at the
        // top-left.
        if(bWidth != vWidth || bHeight != vHeight) {
            float scaleX = vWidth * 1.0f / bWidth;
            float scaleY = vHeight * 1.0f / bHeight;
            scale = Math.max(scaleX, scaleY); //按大的进行缩放，铺满控件
        }

        // The matrix is reused across frames. setScale resets any earlier transform.
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        //如果没事配置半径，则默认为宽高最小值一半作为半径
        if(radius == -1) {
            // Uses integer halving. A 120x80 view gives 40. The result overwrites the field, so a
            // later size change keeps 40.
            radius = vWidth < vHeight ? vWidth / 2 : vHeight / 2;
        }

        // The rectangle spans the whole view, including any padding area.
        RectF rectF = new RectF(0, 0, getWidth(),getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    public void setRadius(float radius) {this.radius = radius;}
}
