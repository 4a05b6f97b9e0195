package com.qk.right.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.CropOverlay;
import unnamed.RotatableBitmap;

/**
 * Image view with a crop window (CropOverlay) of a fixed aspect ratio over the image. The window
 * is moved by dragging inside it and resized by dragging its edges; getCroppedBitmap() cuts the
 * window out of the full-size bitmap.
 */
public class CropImageView extends ImageView {

    public RotatableBitmap bitmap;
    public CropOverlay overlay;
    public int aspectX = 1;
    public int aspectY = 1;
    // How the image is placed in the view (FIT_CENTER or CENTER_CROP); drawing uses a matrix.
    public ScaleType displayType;
    public final Matrix baseMatrix = new Matrix();

    public int motionEdge;
    public float lastX;
    public float lastY;

    public CropImageView(Context context) {
        super(context);
        initCrop();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCrop();
    }

    /**
     * Prepares the view for cropping: the image is drawn through our own matrix.
     */
    public void initCrop() {
        if (displayType == null) {
            displayType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            displayType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        layoutImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm == null ? null : new RotatableBitmap(bm);
        layoutImage();
    }

    /**
     * Crop window of aspectX:aspectY, as large as the visible image allows, centred.
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return;
        }
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Places the image in the view and builds a new crop window.
     */
    public final void layoutImage() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (bitmap == null || bitmap.getBitmap() == null || viewWidth == 0 || viewHeight == 0) {
            overlay = null;
            invalidate();
            return;
        }
        float w = bitmap.getRotatedWidth();
        float h = bitmap.getRotatedHeight();
        float scale = displayType == ScaleType.CENTER_CROP
                ? Math.max(viewWidth / w, viewHeight / h)
                : Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.reset();
        baseMatrix.postConcat(bitmap.getRotationMatrix());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        setImageMatrix(baseMatrix);

        // The part of the image that is on screen, in image coordinates.
        Matrix inverse = new Matrix();
        baseMatrix.invert(inverse);
        RectF visible = new RectF(0, 0, viewWidth, viewHeight);
        inverse.mapRect(visible);
        if (!visible.intersect(0, 0, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight())) {
            overlay = null;
            return;
        }
        Rect imageRect = new Rect(Math.round(visible.left), Math.round(visible.top),
                Math.round(visible.right), Math.round(visible.bottom));

        float cropWidth = imageRect.width();
        float cropHeight = cropWidth * aspectY / aspectX;
        if (cropHeight > imageRect.height()) {
            cropHeight = imageRect.height();
            cropWidth = cropHeight * aspectX / aspectY;
        }
        float left = imageRect.left + (imageRect.width() - cropWidth) / 2f;
        float top = imageRect.top + (imageRect.height() - cropHeight) / 2f;
        RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);

        overlay = new CropOverlay(this);
        overlay.init(baseMatrix, imageRect, cropRect, false, true);
        overlay.setEnabled(true);
        invalidate();
    }

    /**
     * The part of the original bitmap under the crop window, or the whole bitmap when there is no
     * window yet; null without a bitmap.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.getBitmap() == null) {
            return null;
        }
        Bitmap source = bitmap.getBitmap();
        if (overlay == null) {
            return source;
        }
        Rect r = overlay.getCropRect();
        r.intersect(0, 0, source.getWidth(), source.getHeight());
        if (r.width() <= 0 || r.height() <= 0) {
            return source;
        }
        return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlay == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 1 = outside the window, 32 = inside (move), other values are edge flags (grow).
                motionEdge = overlay.getHandleAt(event.getX(), event.getY());
                if (motionEdge == 1) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                overlay.setDragMode(motionEdge == 32 ? CropOverlay.DragMode.Move : CropOverlay.DragMode.Grow);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                overlay.dragHandle(motionEdge, event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overlay.setDragMode(CropOverlay.DragMode.None);
                motionEdge = 1;
                return true;
            default:
                return true;
        }
    }
}
