// Stand-in for SVGAPlayer's drawable (com.opensource.svgaplayer.SVGADrawable; JitPack only).
// Draws the bitmap sprites of one frame of an SVGAVideoEntity, scaled from its view box to the bounds.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private int currentFrame;
    private int alpha = 255;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return videoItem == null ? -1 : (int) videoItem.videoWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return videoItem == null ? -1 : (int) videoItem.videoHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (videoItem == null || videoItem.videoWidth <= 0 || videoItem.videoHeight <= 0) {
            return;
        }
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / videoItem.videoWidth, bounds.height() / videoItem.videoHeight);
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size() || sprite.imageKey == null) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            Bitmap bitmap = videoItem.images.get(sprite.imageKey);
            if (frame.alpha <= 0f || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                continue;
            }
            matrix.set(frame.transform);
            matrix.preScale(frame.layout.width() / bitmap.getWidth(), frame.layout.height() / bitmap.getHeight());
            paint.setAlpha((int) (frame.alpha * alpha));
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
