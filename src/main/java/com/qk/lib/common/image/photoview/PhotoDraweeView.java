package com.qk.lib.common.image.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import unnamed.PhotoTapListener;
import unnamed.ViewPositionListener;

/**
 * Fresco image view for browsing a photo: pinch or double tap to zoom (1x to 3x), drag a zoomed
 * photo, a tap on the photo reports to the PhotoTapListener (position relative to the photo, 0..1),
 * a tap beside it to the ViewPositionListener, a long press to the OnLongClickListener.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    public final Matrix drawMatrix = new Matrix();
    public int imageWidth;
    public int imageHeight;
    public PhotoTapListener photoTapListener;
    public ViewPositionListener viewTapListener;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setScaleType(scaleType);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        photoTapListener.onPhotoTap(PhotoDraweeView.this,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                } else if (viewTapListener != null) {
                    viewTapListener.onPositionChanged(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                zoomTo(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > MIN_SCALE) {
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    checkBounds();
                    invalidate();
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // the pager takes over only once the photo's edge is reached
                        RectF rect = getDisplayRect();
                        boolean atEdge = rect == null || rect.left >= 0 && distanceX < 0
                                || rect.right <= getWidth() && distanceX > 0;
                        parent.requestDisallowInterceptTouchEvent(!atEdge);
                    }
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                zoomTo(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setPhotoUri(Uri uri) {
        imageWidth = 0;
        imageHeight = 0;
        drawMatrix.reset();
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            imageWidth = imageInfo.getWidth();
                            imageHeight = imageInfo.getHeight();
                            drawMatrix.reset();
                            invalidate();
                        }
                    }
                })
                .build());
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(ViewPositionListener listener) {
        viewTapListener = listener;
    }

    /**
     * Scale type of the unzoomed photo (FIT_CENTER, CENTER_CROP, CENTER_INSIDE, ...).
     */
    public void setScaleType(ImageView.ScaleType type) {
        scaleType = type;
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            hierarchy.setActualImageScaleType(toFresco(type));
        }
    }

    public static ScalingUtils.ScaleType toFresco(ImageView.ScaleType type) {
        switch (type) {
            case CENTER_CROP:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            default:
                return ScalingUtils.ScaleType.FIT_CENTER;
        }
    }

    public float getScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public final void zoomTo(float factor, float focusX, float focusY) {
        drawMatrix.postScale(factor, factor, focusX, focusY);
        if (getScale() <= MIN_SCALE + 0.001f) {
            drawMatrix.reset();
        }
        checkBounds();
        invalidate();
    }

    /**
     * Where the photo is drawn now, in view coordinates; null before the image is known.
     */
    public RectF getDisplayRect() {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float viewW = getWidth();
        float viewH = getHeight();
        float base;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            base = Math.max(viewW / imageWidth, viewH / imageHeight);
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            base = 1f;
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            base = Math.min(1f, Math.min(viewW / imageWidth, viewH / imageHeight));
        } else {
            base = Math.min(viewW / imageWidth, viewH / imageHeight);
        }
        float w = scaleType == ImageView.ScaleType.FIT_XY ? viewW : imageWidth * base;
        float h = scaleType == ImageView.ScaleType.FIT_XY ? viewH : imageHeight * base;
        float left = scaleType == ImageView.ScaleType.FIT_START ? 0f
                : scaleType == ImageView.ScaleType.FIT_END ? viewW - w : (viewW - w) / 2f;
        float top = scaleType == ImageView.ScaleType.FIT_START ? 0f
                : scaleType == ImageView.ScaleType.FIT_END ? viewH - h : (viewH - h) / 2f;
        RectF rect = new RectF(left, top, left + w, top + h);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps a zoomed photo covering the view where it is larger than it, centred where smaller.
     */
    public final void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    /**
     * Takes all the room it is given, where the photo is fitted (a drawee sized to its content has
     * no size before the photo arrives, and is not measured again when it does).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
