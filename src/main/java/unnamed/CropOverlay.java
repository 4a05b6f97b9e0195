/*
 * Draws a crop window over an image in a View and moves or resizes it from drag input. cropBounds
 * holds the window in image space, and imageMatrix maps it into view pixels as cropRect, which
 * draw and hit-testing use. getHandleAt turns a view-space point into edge bits or the center, and
 * dragHandle takes that value with view-space deltas, scales them to image space and passes them
 * to moveCrop or resizeCrop. Both clamp the window to viewBounds, refresh cropRect and invalidate
 * the view. init must run before any other call, since it sets the matrix, bounds, aspect ratio
 * and paints and loads the handle drawables.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qk.lib.common.R;

public class CropOverlay {
    /**
     * Only Grow changes the drawing, adding edge handles or the circle indicator.
     */
    public enum DragMode {None, Move, Grow}

    /**
     * Smallest crop width in cropBounds units; with a fixed aspect the minimum height is derived
     * from it.
     */
    private static final float MIN_CROP_LENGTH_PX = 25.0f;

    // Hit-test results; the edge values are combined as bit flags.
    private static final int HANDLE_NONE = 1;
    /**
     * HANDLE_NONE is 1, so OR-ing edges onto it keeps that bit: a left-edge hit in the rectangle
     * case returns 3, while the circle case returns a bare 2; dragHandle tests edges by mask, so
     * both work.
     */
    private static final int HANDLE_LEFT = 2;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_TOP = 8;
    private static final int HANDLE_BOTTOM = 16;
    private static final int HANDLE_CENTER = 32;

    /**
     * Supplies resources and the drawing rect, and is invalidated after each change.
     */
    public View view;

    public DragMode dragMode = DragMode.None;
    /**
     * When set, resizeCrop keeps width over height equal to aspectRatio; init forces it on for
     * circular crops.
     */
    public boolean fixedAspect = false;
    public boolean circular = false;
    /**
     * Width over height of cropBounds as given to init, e.g. 400 by 300 gives about 1.333.
     */
    public float aspectRatio;
    /**
     * When false, draw only outlines cropRect in black, with no shading or handles.
     */
    public boolean enabled;
    /**
     * When true, draw paints nothing.
     */
    public boolean hidden;

    /**
     * activePaint shades the area outside the crop shape; borderPaint strokes its outline and gets
     * its color on each draw.
     */
    public final Paint activePaint = new Paint();
    public final Paint inactivePaint = new Paint();
    public final Paint borderPaint = new Paint();

    public Drawable widthHandle;
    public Drawable heightHandle;
    public Drawable indicator;

    /**
     * A copy of the matrix from init, mapping image space to view space.
     */
    public Matrix imageMatrix;
    /**
     * Crop window in image space; this is the RectF passed to init itself, so set and offset
     * change the caller's object too.
     */
    public RectF cropBounds;
    /**
     * cropBounds mapped and rounded to view pixels; resizeCrop, moveCrop and updateCropRect
     * refresh it.
     */
    public Rect cropRect;
    /**
     * Float copy of imageRect from init, compared directly with cropBounds, so it must be in the
     * same space.
     */
    public RectF viewBounds;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Positive deltas grow each side by that amount, so width changes by twice hSizeDelta about
     * the same center. With a fixed aspect a nonzero horizontal delta wins and the vertical one is
     * derived: ratio 2 and h 10 give v 5.
     */
    public void resizeCrop(float hSizeDelta, float vSizeDelta) {
        if (fixedAspect) {
            if (hSizeDelta != 0) vSizeDelta = hSizeDelta / aspectRatio;
            else if (vSizeDelta != 0) hSizeDelta = vSizeDelta * aspectRatio;
        }

        RectF r = new RectF(cropBounds);
        // Growth past the view's width is cut to the room left on each side: width 80 in a
        // 100-wide view with h 20 becomes h 10, and v is re-derived to keep the ratio.
        if (hSizeDelta > 0 && r.width() + 2 * hSizeDelta > viewBounds.width()) {
            hSizeDelta = (viewBounds.width() - r.width()) / 2;
            if (fixedAspect)
                vSizeDelta = hSizeDelta / aspectRatio;
        }
        // The height check runs second, so in fixed-aspect mode it can shrink the horizontal delta
        // again.
        if (vSizeDelta > 0 && r.height() + 2 * vSizeDelta > viewBounds.height()) {
            vSizeDelta = (viewBounds.height() - r.height()) / 2;
            if (fixedAspect)
                hSizeDelta = vSizeDelta * aspectRatio;
        }
        // A negative inset expands the rectangle outward on all sides.
        r.inset(-hSizeDelta, -vSizeDelta);

        float minWidth = MIN_CROP_LENGTH_PX;
        float minHeight = MIN_CROP_LENGTH_PX;

        if (fixedAspect) {
            // Make sure that minHeight doesn't break the fixed aspect ratio.
            minHeight = minWidth / aspectRatio;
        }

        // Limit the size of the crop window.
        if (r.width() < minWidth)
            r.inset(-(minWidth - r.width()) / 2, 0);
        // With ratio 2, minHeight is 25 / 2 = 12.5.
        if (r.height() < minHeight)
            r.inset(0, -(minHeight - r.height()) / 2);

        // Limit the crop window to the view.
        if (r.left < viewBounds.left)
            r.offset(viewBounds.left - r.left, 0);
        else if (r.right > viewBounds.right)
            r.offset(-(r.right - viewBounds.right), 0);
        // The window is shifted back inside rather than shrunk, so the size from the steps above
        // is kept.
        if (r.top < viewBounds.top)
            r.offset(0, viewBounds.top - r.top);
        else if (r.bottom > viewBounds.bottom)
            r.offset(0, -(r.bottom - viewBounds.bottom));

        cropBounds.set(r);

        // The whole view is invalidated, since handles and shading depend on the new size.
        cropRect = getMappedCropRect();
        view.invalidate();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Load drawables used for drawing crop window handles.
     */
    public final void loadHandleDrawables() {
        // Width handles go on the left and right edges, height handles on top and bottom, and the
        // indicator on circular crops.
        Resources res = view.getResources();
        widthHandle = res.getDrawable(R.drawable.common_ic_image_crop_width);
        heightHandle = res.getDrawable(R.drawable.common_ic_image_crop_height);
        indicator = res.getDrawable(R.drawable.common_ic_image_crop_indicator);
    }

    /**
     * Needed when cropBounds is changed outside moveCrop and resizeCrop, since it is the caller's
     * own RectF.
     */
    public void updateCropRect() {
        cropRect = getMappedCropRect();
    }

    public void draw(Canvas canvas) {
        if (hidden)
            return;

        canvas.save();
        Path outsidePath = new Path();

        // Disabled crops get only a black outline; save and restore stay paired in this branch.
        if (!isEnabled()) {
            borderPaint.setColor(Color.BLACK);
            canvas.drawRect(cropRect, borderPaint);
            canvas.restore();
        } else {
            // The full drawing rect of the view is what gets shaded outside the crop shape.
            Rect bound = new Rect();
            view.getDrawingRect(bound);
            if (circular) {
                float width = cropRect.width();
                float height = cropRect.height();

                // The circle's radius is half of cropRect's width alone, which the forced fixed
                // aspect keeps consistent.
                outsidePath.addCircle(cropRect.left + (width / 2), cropRect.top + (height / 2), width / 2, Path.Direction.CW);
                borderPaint.setColor(0xFFEF04D6);
            } else {
                outsidePath.addRect(new RectF(cropRect), Path.Direction.CW);
                borderPaint.setColor(0xFFFF8A00);
            }
            // The DIFFERENCE clip excludes the crop shape, so the following drawRect darkens only
            // the outside.
            canvas.clipPath(outsidePath, Region.Op.DIFFERENCE);
            canvas.drawRect(bound, isEnabled() ? activePaint : inactivePaint);
            // Restoring before drawPath lets the border stroke draw on both sides of the edge
            // instead of being cut by the clip.
            canvas.restore();
            canvas.drawPath(outsidePath, borderPaint);

            if (dragMode == DragMode.Grow) {
                if (circular) {
                    int intrinsicWidth = indicator.getIntrinsicWidth();
                    int intrinsicHeight = indicator.getIntrinsicHeight();

                    // Places the indicator at 45 degrees on the circle, upper right: width 200
                    // gives radius 100 and offsets of about 71, so the indicator is centered near
                    // (cx + 71, cy - 71).
                    double radius = Math.cos(Math.PI / 4) * (cropRect.width() / 2.0);
                    int centerX = cropRect.left + cropRect.width() / 2 + (int) Math.round(radius) - intrinsicWidth / 2;
                    int centerY = cropRect.top + cropRect.height() / 2 - (int) Math.round(radius) - intrinsicHeight / 2;
                    indicator.setBounds(centerX, centerY, centerX + indicator.getIntrinsicWidth(), centerY + indicator.getIntrinsicHeight());
                    indicator.draw(canvas);
                } else {
                    int left = cropRect.left + 1;
                    int right = cropRect.right + 1;
                    int top = cropRect.top + 4;
                    int bottom = cropRect.bottom + 3;
                    // Half sizes let each handle be centered on its anchor point on the edge.
                    int widthHandleWidth = widthHandle.getIntrinsicWidth() / 2;
                    int widthHandleHeight = widthHandle.getIntrinsicHeight() / 2;
                    int heightHandleHeight = heightHandle.getIntrinsicHeight() / 2;
                    int heightHandleWidth = heightHandle.getIntrinsicWidth() / 2;
                    int centerX = cropRect.left + ((cropRect.right - cropRect.left) / 2);
                    int centerY = cropRect.top + ((cropRect.bottom - cropRect.top) / 2);

                    widthHandle.setBounds(left - widthHandleWidth, centerY - widthHandleHeight, left + widthHandleWidth, centerY + widthHandleHeight);
                    widthHandle.draw(canvas);

                    widthHandle.setBounds(right - widthHandleWidth, centerY - widthHandleHeight, right + widthHandleWidth, centerY + widthHandleHeight);
                    widthHandle.draw(canvas);

                    heightHandle.setBounds(centerX - heightHandleWidth, top - heightHandleHeight, centerX + heightHandleWidth, top + heightHandleHeight);
                    heightHandle.draw(canvas);

                    heightHandle.setBounds(centerX - heightHandleWidth, bottom - heightHandleHeight, centerX + heightHandleWidth, bottom + heightHandleHeight);
                    heightHandle.draw(canvas);
                }
            }
        }
    }

    /**
     * Shifts cropBounds in image space, then pushes it back inside viewBounds: the first offset
     * fixes left and top overshoot, the second right and bottom; a left edge at -5 with
     * viewBounds.left 0 moves by +5.
     */
    public void moveCrop(float deltaX, float deltaY) {
        Rect c = new Rect(cropRect);
        cropBounds.offset(deltaX, deltaY);

        cropBounds.offset(Math.max(0, viewBounds.left - cropBounds.left), Math.max(0, viewBounds.top - cropBounds.top));
        cropBounds.offset(Math.min(0, viewBounds.right - cropBounds.right), Math.min(0, viewBounds.bottom - cropBounds.bottom));

        cropRect = getMappedCropRect();
        // Only the union of the old and new view rects, grown 10 px per side to cover the border
        // stroke, is redrawn.
        c.union(cropRect);
        c.inset(-10, -10);
        view.invalidate(c);
    }

    public Rect getCropRect() {
        // Image-space bounds truncated by the int casts, unlike getMappedCropRect which rounds:
        // 10.7 becomes 10.
        return new Rect((int) cropBounds.left, (int) cropBounds.top, (int) cropBounds.right, (int) cropBounds.bottom);
    }

    public void setDragMode(DragMode mode) {
        if (mode != dragMode) {
            dragMode = mode;
            view.invalidate();
        }
    }

    /**
     * Works in view pixels on a freshly mapped rect that shadows the field.
     */
    public int getHandleAt(float xPx, float yPx) {
        Rect cropRect = getMappedCropRect();
        int type = HANDLE_NONE;
        if (circular) {
            float x = xPx - cropRect.centerX();
            float y = yPx - cropRect.centerY();

            // Circle case: a point within 200 px of the circle's edge picks a side by its dominant
            // axis, e.g. 150 px right of center on radius 100 gives HANDLE_RIGHT. So HANDLE_CENTER
            // only comes from points more than 200 px inside a circle of radius over 200.
            int d = (int) Math.sqrt(x * x + y * y);
            int radius = this.cropRect.width() / 2;
            final float kEdgeSensitivityDp = 200;

            if (Math.abs(d - radius) <= kEdgeSensitivityDp) {
                if (Math.abs(y) > Math.abs(x)) {
                    if (y < 0)
                        type = HANDLE_TOP;
                    else
                        type = HANDLE_BOTTOM;
                } else {
                    if (x < 0)
                        type = HANDLE_LEFT;
                    else
                        type = HANDLE_RIGHT;
                }
            } else if (d >= radius)
                type = HANDLE_NONE;
            else
                type = HANDLE_CENTER;
        } else {
            // At most 200 px, and at most a quarter of the shorter side, so the middle of a small
            // crop still moves it.
            final float kEdgeSensitivityDp = Math.min(200, Math.min(cropRect.width(), cropRect.height()) / 4f);

            // These keep an edge hit within that edge's span plus the margin, so a point far below
            // the rect but at the left x is not LEFT.
            boolean verticalCheck = (yPx >= cropRect.top - kEdgeSensitivityDp) && (yPx < cropRect.bottom + kEdgeSensitivityDp);
            boolean horizCheck = (xPx >= cropRect.left - kEdgeSensitivityDp) && (xPx < cropRect.right + kEdgeSensitivityDp);

            // Edges combine, so a corner sets two bits. For a 200 by 200 rect the margin is
            // min(200, 50) = 50; a point farther than 50 from every edge but inside gives CENTER.
            if ((Math.abs(cropRect.left - xPx) < kEdgeSensitivityDp) && verticalCheck)
                type |= HANDLE_LEFT;
            if ((Math.abs(cropRect.right - xPx) < kEdgeSensitivityDp) && verticalCheck)
                type |= HANDLE_RIGHT;
            if ((Math.abs(cropRect.top - yPx) < kEdgeSensitivityDp) && horizCheck)
                type |= HANDLE_TOP;
            if ((Math.abs(cropRect.bottom - yPx) < kEdgeSensitivityDp) && horizCheck)
                type |= HANDLE_BOTTOM;
            if (type == HANDLE_NONE && cropRect.contains((int) xPx, (int) yPx))
                type = HANDLE_CENTER;
        }
        return type;
    }

    /**
     * Deltas come in view pixels; cropBounds width over cropRect width converts them, e.g. a
     * 1000-wide image shown at 500 px gives factor 2, so a 10 px drag becomes 20.
     */
    public void dragHandle(int edge, float deltaXPx, float deltaYPx) {
        Rect cropRect = getMappedCropRect();

        if (edge == HANDLE_NONE)
            return;

        if (edge == HANDLE_CENTER) {
            // Note: simplifies to "moveCrop(deltaX, deltaY)" when scale = 1. Otherwise, scales the delta appropriately.
            moveCrop(deltaXPx * (cropBounds.width() / cropRect.width()), deltaYPx * (cropBounds.height() / cropRect.height()));
        } else {
            // Only axes whose edges were grabbed keep their delta, so a left-only grab ignores
            // vertical motion.
            float deltaYCanonical = ((edge & HANDLE_TOP | edge & HANDLE_BOTTOM) == 0) ? 0 : deltaYPx;
            float deltaXCanonical = ((edge & HANDLE_LEFT | edge & HANDLE_RIGHT) == 0) ? 0 : deltaXPx;
            // Left and top flip sign so dragging them outward grows the crop: -10 on the left edge
            // becomes +10 per side, and resizeCrop then moves the opposite edge too.
            resizeCrop(((edge & HANDLE_LEFT) != 0 ? -1 : 1) * deltaXCanonical * (cropBounds.width() / cropRect.width()),
                    ((edge & HANDLE_TOP) != 0 ? -1 : 1) * deltaYCanonical * (cropBounds.height() / cropRect.height()));
        }
    }

    /**
     * Maps the crop window coords from image space to view space.
     */
    public final Rect getMappedCropRect() {
        // mapRect gives the bounding box of the transformed rectangle, then each side is rounded
        // to whole pixels.
        RectF r = new RectF(cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom);
        imageMatrix.mapRect(r);

        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public void init(Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean circularCropShape, boolean fixAspectRatio) {
        // Circular crops always keep a fixed aspect.
        fixAspectRatio = circularCropShape ? true : fixAspectRatio;

        // The matrix is copied, while the crop RectF is kept by reference.
        this.imageMatrix = new Matrix(imageMatrix);
        this.cropBounds = cropRect;
        this.viewBounds = new RectF(imageRect);

        fixedAspect = fixAspectRatio;
        circular = circularCropShape;

        aspectRatio = cropBounds.width() / cropBounds.height();

        // cropRect must exist before any draw or hit test.
        this.cropRect = getMappedCropRect();

        // Set all the properties
        activePaint.setARGB(125, 50, 50, 50);
        inactivePaint.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        dragMode = DragMode.None;

        // Needs the view's resources, so the constructor must have stored the view.
        loadHandleDrawables();
    }

    /**
     * Only stores the view; init must follow before any other call.
     */
    public CropOverlay(View view) {
        super();
        this.view = view;
    }
}
