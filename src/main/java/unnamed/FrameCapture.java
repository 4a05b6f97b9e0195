/*
 * Wraps one NV21 camera frame, with its size and rotation, and turns it into JPEG bytes for face
 * checks. encodeJpeg produces the whole frame rotated and optionally downscaled. cropJpeg cuts out
 * the detected face enlarged 1.5 times and reports where the face sits in the result. Both read
 * the face box from faceConfig.faceRect as fractions of the rotated image; cropJpeg always, and
 * encodeJpeg only when a face is present, wrap the JPEG with the encoded face rectangle through
 * EncodeImpl.a. encode checks its arguments, picks one of the two, and wraps the result once more.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;

import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.impl.EncodeImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FrameCapture extends BaseFrame {
    public byte[] data;

    public int width;
    public int height;
    public int rotation;

    public Detector.c detector;

    public FrameCapture(byte[] bytes, int width, int height, int rotation, final Detector.c detector) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        System.currentTimeMillis();
        this.detector = detector;

        data = bytes;
    }

    /**
     * The frame is compressed, decoded and compressed again, so quality is applied twice. If
     * faceRegion is given, it receives the face box in pixels of the rotated, scaled image. A null
     * faceRegion is replaced by a local Rect, so the caller gets no box back.
     */
    public final synchronized byte[] encodeJpeg(int maxSize, Rect faceRegion, int quality) {
        final YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(
                new Rect(0, 0, width, height), quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            Logger2.log(e.toString());
        }

        final byte[] cameraData = stream.toByteArray();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(cameraData, 0, cameraData.length);

        final Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(rotation);

        // A maxSize of -1 disables scaling; otherwise the longer side is shrunk to maxSize. For
        // example, a 1280x720 frame with maxSize 640 gives scale 2 and a factor of 0.5, ending as
        // 360x640 after a rotation of 90. Smaller frames are never enlarged.
        if (maxSize != -1) {
            final float scale = (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / maxSize;
            if (scale > 1) {
                rotateMatrix.postScale(1 / scale, 1 / scale);
            }
        }
        final Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);

        if (faceRegion == null) {
            faceRegion = new Rect();
        }

        if (hasFace()) {
            faceRegion.left = (int) (faceConfig.faceRect.left * rotatedBitmap.getWidth());
            faceRegion.top = (int) (faceConfig.faceRect.top * rotatedBitmap.getHeight());
            faceRegion.right = (int) (faceConfig.faceRect.right * rotatedBitmap.getWidth());
            faceRegion.bottom = (int) (faceConfig.faceRect.bottom * rotatedBitmap.getHeight());
        }

        final ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream2);

        try {
            stream2.close();
            final byte[] rotatedData = stream2.toByteArray();

            if (hasFace()) {
                return EncodeImpl.a(rotatedData, false, false, 1824058797, RectEncoder.encodeRect(faceRegion));
            }
            return rotatedData;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 裁剪出放大1.5倍的人脸区域
     */
    public final synchronized byte[] cropJpeg(int maxSize, Rect faceRegion, int quality) {
        // Returns null when no face was detected, so toJpeg and a cropping encode also yield null
        // in that case.
        if (!hasFace()) {
            return null;
        }

        final YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        final Matrix matrix = new Matrix();
        // faceRect describes the rotated image. Rotating it by the opposite angle about the centre
        // of the unit square maps it back to the raw frame's orientation before it is scaled to
        // pixels.
        matrix.postRotate(360 - rotation, 0.5f, 0.5f);

        final RectF rotatedFaceBoundingBox = new RectF();
        matrix.mapRect(rotatedFaceBoundingBox, faceConfig.faceRect);

        final Rect faceRect = new Rect();
        faceRect.left = (int) (rotatedFaceBoundingBox.left * width);
        faceRect.right = (int) (rotatedFaceBoundingBox.right * width);
        faceRect.top = (int) (rotatedFaceBoundingBox.top * height);
        faceRect.bottom = (int) (rotatedFaceBoundingBox.bottom * height);

        final Matrix facePadding = new Matrix();
        // Example: a face at 200,100 to 300,200 in a 640x480 frame is centred at 250,150 and grows
        // to 175,75 to 325,225. The clamping below keeps the crop inside the frame when the
        // enlarged box crosses an edge.
        final float factor = 1.5f;
        facePadding.postScale(factor, factor, faceRect.centerX(), faceRect.centerY());
        final RectF faceRectF = new RectF();
        facePadding.mapRect(faceRectF, new RectF(faceRect));

        faceRectF.left = Math.max(0.0f, faceRectF.left);
        faceRectF.top = Math.max(0.0f, faceRectF.top);
        faceRectF.right = Math.min(faceRectF.right, width);
        faceRectF.bottom = Math.min(faceRectF.bottom, height);

        image.compressToJpeg(new Rect((int) faceRectF.left, (int) faceRectF.top, (int) faceRectF.right, (int) faceRectF.bottom), quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            Logger2.log(e.toString());
        }

        final byte[] cameraData = stream.toByteArray();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(cameraData, 0, cameraData.length);

        final Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(rotation);
        if (maxSize != -1) {
            final float scale = (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / maxSize;
            if (scale > 1) {
                rotateMatrix.postScale(1 / scale, 1 / scale);
            }
        }

        final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);

        // The face centre is expressed as fractions of the crop, then rotated the same way as the
        // bitmap so it can be scaled to the rotated image. A centred face gives 0.5,0.5 and stays
        // in the middle.
        final float dx = faceRect.centerX() - faceRectF.left;
        final float dy = faceRect.centerY() - faceRectF.top;
        final Matrix coordinateMatrix = new Matrix();
        coordinateMatrix.setRotate(rotation, 0.5f, 0.5f);
        final float[] points = new float[2];
        coordinateMatrix.mapPoints(points, new float[]{dx / faceRectF.width(), dy / faceRectF.height()});
        final float x = points[0] * rotatedBitmap.getWidth();
        final float y = points[1] * rotatedBitmap.getHeight();
        // Dividing by 1.5 undoes the crop enlargement, so the reported square, centred on the
        // mapped point, is about the face's own size.
        final float faceSize = Math.max(rotatedBitmap.getWidth(), rotatedBitmap.getHeight()) / 1.5f;
        if (faceRegion == null) {
            faceRegion = new Rect();
        }
        faceRegion.left = (int) (x - faceSize / 2);
        faceRegion.top = (int) (y - faceSize / 2);
        faceRegion.right = (int) (x + faceSize / 2);
        faceRegion.bottom = (int) (y + faceSize / 2);

        final String encodedFaceRegion = RectEncoder.encodeRect(faceRegion);

        final ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream2);

        try {
            stream2.close();
            return EncodeImpl.a(stream2.toByteArray(), false, false, 1824058797, encodedFaceRegion);
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Uses no scaling, no faceRegion output and a fixed quality of 80, always through the crop
     * path.
     */
    @Override
    public final synchronized byte[] toJpeg() {
        return toJpeg(-1, null);
    }

    public final synchronized byte[] toJpeg(int maxSize, Rect faceRegion) {
        return cropJpeg(maxSize, faceRegion, 80);
    }

    @Override
    public final byte[] encode(final Rect faceRegion, boolean needCrop4verify, int quality, int maxSize, boolean useNfc, boolean spoofSupport, int maxScale) {
        // Returns null when NFC or spoof support is requested with a negative maxScale, or when
        // quality is outside 0 to 100. Below, a maxSize of 0 or less becomes -1, meaning no
        // downscaling.
        if ((useNfc || spoofSupport) &&
                maxScale < 0) {
            return null;
        }
        if (quality < 0 || quality > 100) {
            return null;
        }
        if (needCrop4verify) {
            return EncodeImpl.a(cropJpeg(maxSize > 0 ? maxSize : -1, faceRegion, quality), useNfc, spoofSupport, maxScale);
        } else {
            return EncodeImpl.a(encodeJpeg(maxSize > 0 ? maxSize : -1, faceRegion, quality), useNfc, spoofSupport, maxScale);
        }
    }

    /**
     * True when the other frame is null or has no face. Otherwise only a strictly higher score
     * wins, so equal scores return false, and a frame without faceConfig counts as a score of 0.
     */
    public final boolean isBetterThan(final BaseFrame frameCapture) {
        final float cur = faceConfig == null ? 0.0f : faceConfig.score;
        final boolean f2hasFace = frameCapture == null ? false : frameCapture.hasFace();
        return !f2hasFace || (cur) > frameCapture.getFaceConfig().score;
    }

    public final void setFaceConfig(final String s, final Callback2 callback2, final RectEncoder rectEncoder) {
        faceConfig = ((FaceConfig.Builder) null).parse(s);
        rectEncoder.setConfig(faceConfig);
    }

    public final Detector.c getDetector() {
        return detector;
    }

    public final byte[] getData() {
        return data;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final int getRotation() {
        return rotation;
    }
}
