/*
 * Draws a single bitmap that the user can drag, pinch-zoom and double-tap, all by editing
 * baseMatrix. setImage picks a fitted or previously saved transform through fitToView. On each
 * draw, onDraw records the canvas's total matrix and its inverse, and the gesture callbacks use
 * the inverse to turn screen points into bitmap pivots. When a finger lifts or a zoom ends,
 * fixTranslate keeps the image centred or pushes it back to the view edges. saveMatrixValues
 * writes the current scale and offset back into the ImageItem so a later setImage restores them.
 * setImage must come before any touch, because the gesture code reads bitmap and imageInfo.
 */
package com.qk.lib.common.image.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ImageItem;
import unnamed.LogUtil2;
import unnamed.ScaleDetector;

public class GestureView extends View {
	private ImageItem imageInfo;
	private Bitmap bitmap;
	/**
	 * Replaced on every draw, so onScroll and saveMatrixValues read the scale and offset from the
	 * last frame drawn.
	 */
	private Matrix canvasMatrix = new Matrix();
	/**
	 * Inverse of canvasMatrix; it maps touch coordinates into bitmap coordinates so zoom pivots
	 * stay under the fingers.
	 */
	private Matrix invertMatrix = new Matrix();
	private Matrix baseMatrix = new Matrix();
	/**
	 * Scratch buffer that every getMatrixValue call overwrites.
	 */
	private float[] matrixValues = new float[9];
	/**
	 * Fitted or restored values from fitToView; a double tap resets to them and uses baseScale as
	 * the zoom-in threshold.
	 */
	private float baseScale;
	private float baseTranslateX;
	private float baseTranslateY;

	private Paint paint;

	private GestureDetector gestureDetector;
	private ScaleDetector scaleDetector;

	public GestureView(Context context) {
		super(context);
		initView(context);
	}

	public GestureView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * screenWidth drives the fitted minimum scale. bitmap must not be null, because fitToView
	 * reads its size.
	 */
	public void setImage(ImageItem item, Bitmap bitmap, int screenWidth) {
		this.imageInfo = item;
		this.bitmap = bitmap;
		fitToView(screenWidth);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.save();
		canvas.concat(baseMatrix);
		// Captured after concat, so it holds baseMatrix combined with the canvas's own transform.
		canvasMatrix = canvas.getMatrix();
		canvasMatrix.invert(invertMatrix);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			fixTranslate();
		}
		return true;
	}

	private void initView(Context context) {
		paint = new Paint();
		initGestureDetectors(context);
	}

	/**
	 * Needs setImage to have run first. Values come from canvasMatrix as of the last draw, and
	 * fitToView reapplies them once matrixSaved is true.
	 */
	public void saveMatrixValues() {
		imageInfo.matrixSaved = true;
		imageInfo.savedScale = getMatrixValue(Matrix.MSCALE_X, canvasMatrix);
		imageInfo.savedTranslateX = getMatrixValue(Matrix.MTRANS_X, canvasMatrix);
		imageInfo.savedTranslateY = getMatrixValue(Matrix.MTRANS_Y, canvasMatrix);
		imageInfo.toString();
	}

	/**
	 * Limits getMatrixValue's index argument to the nine Matrix slots, checked at build time only.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({Matrix.MSCALE_X, Matrix.MSKEW_Y, Matrix.MSKEW_X, Matrix.MSCALE_Y,
			Matrix.MTRANS_X, Matrix.MTRANS_Y, Matrix.MPERSP_0, Matrix.MPERSP_1, Matrix.MPERSP_2})
	public @interface MatrixName {}

	private void initGestureDetectors(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float scale = getMatrixValue(Matrix.MSCALE_X, canvasMatrix);
				LogUtil2.info("jimwind", "GestureDemoView " + "onScroll scale " + scale + ", distanceX " + distanceX + ", distanceY " + distanceY);
				// Scroll distances are in screen pixels, while preTranslate works in bitmap units,
				// so they are divided by scale. At scale 2 a 10px drag becomes 5 bitmap units and
				// moves the image 10px on screen. The negation makes the image follow the finger.
				baseMatrix.preTranslate(-distanceX / scale, -distanceY / scale);
				invalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles the zoom. At or below the fitted scale that setImage gives, it zooms 6x
				// about the tapped point, otherwise it goes back to the fitted matrix.
				if (getMatrixValue(Matrix.MSCALE_X, baseMatrix) <= baseScale) {
					LogUtil2.info("jimwind", "GestureDemoView " + "onDoubleTap postScale");
					// Mapping the tap through the inverse makes the 6x zoom pivot on the bitmap
					// point under the finger.
					float[] mapPoints = mapPoints(e.getX(), e.getY(), invertMatrix);
					baseMatrix.preScale(6, 6, mapPoints[0], mapPoints[1]);
				} else {
					LogUtil2.info("jimwind", "GestureDemoView " + "onDoubleTap reset");
					baseMatrix.setTranslate(baseTranslateX, baseTranslateY);
					baseMatrix.preScale(baseScale, baseScale);
				}
				fixTranslate();
				return true;
			}
		});
		scaleDetector = new ScaleDetector(context, new ScaleDetector.SimpleScaleListener() {
			@Override
			public void onScaleEnd(ScaleDetector detector) {
				// Clamps the final zoom to between minScale and 6. For example, a scale of 9 gives
				// realScale 6/9, and preScale brings it to 6. A minScale of 0.5 with a scale of
				// 0.3 gives 0.5/0.3, which restores 0.5.
				float scale = getMatrixValue(Matrix.MSCALE_X, baseMatrix);
				LogUtil2.info("jimwind", "GestureDemoView " + "onScaleEnd userScale " + scale);
				if (scale < imageInfo.minScale) {
					float realScale = imageInfo.minScale / scale;
					LogUtil2.info("jimwind", "GestureDemoView " + "onScaleEnd realScale " + realScale);
					float focusX = detector.getFocusX();
					float focusY = detector.getFocusY();
					float[] mapPoints = mapPoints(focusX, focusY, invertMatrix);
					baseMatrix.preScale(realScale, realScale, mapPoints[0], mapPoints[1]);
				} else if (scale > 6) {
					float realScale = 6 / scale;
					LogUtil2.info("jimwind", "GestureDemoView " + "onScaleEnd realScale " + realScale);
					float focusX = detector.getFocusX();
					float focusY = detector.getFocusY();
					float[] mapPoints = mapPoints(focusX, focusY, invertMatrix);
					baseMatrix.preScale(realScale, realScale, mapPoints[0], mapPoints[1]);
				}
				fixTranslate();
			}

			@Override
			public boolean onScale(ScaleDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				float focusX = detector.getFocusX();
				float focusY = detector.getFocusY();
				float[] mapPoints = mapPoints(focusX, focusY, invertMatrix);
				LogUtil2.info("jimwind", "GestureDemoView " + "onScale " + scaleFactor + " (" + focusX + "," + focusY + ")");
				// The pivot is the focus point in bitmap coordinates, so the content under the
				// fingers stays in place while zooming.
				baseMatrix.preScale(scaleFactor, scaleFactor, mapPoints[0], mapPoints[1]);
				invalidate();
				return true;
			}
		});
	}

	private void fixTranslate() {
		LogUtil2.info("jimwind", "GestureDemoView " + "fixTranslate ------------------------");
		Matrix matrix = getMatrix();
		matrix.preConcat(baseMatrix);
		matrix.invert(new Matrix());

		Rect visibleRect = new Rect();
		getGlobalVisibleRect(visibleRect);

		float userScale = getMatrixValue(Matrix.MSCALE_X, baseMatrix);
		float realScale = getMatrixValue(Matrix.MSCALE_X, matrix);

		// Distance from the bitmap's centre on screen to the view's centre, used to recentre it.
		float[] mapPoints = mapPoints(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, matrix);
		float distanceX = mapPoints[0] - getWidth() / 2f;
		float distanceY = mapPoints[1] - getHeight() / 2f;

		// mapVectors skips translation, so this is the bitmap's displayed width and height.
		float[] wh = mapVectors(bitmap.getWidth(), bitmap.getHeight(), matrix);

		LogUtil2.info("jimwind", "GestureDemoView " + "fixTranslate scale " + userScale + " " + realScale + " " + baseScale);
		LogUtil2.info("jimwind", "GestureDemoView " + "fixTranslate wh " + wh[0] + " " + wh[1]);
		LogUtil2.info("jimwind", "GestureDemoView " + "fixTranslate distance " + distanceX + " " + distanceY);
		LogUtil2.info("jimwind", "GestureDemoView " + "fixTranslate center " + mapPoints[0] + " " + mapPoints[1]);
		// Below the minimum scale, the image is only centred and not clamped to edges.
		if (userScale < imageInfo.minScale) {
			// 只要移回中间就可以
			baseMatrix.preTranslate(-distanceX / realScale, -distanceY / realScale);
		} else {
			float[] ltrb = mapPoints(0, 0, matrix);
			float[] rbrb = mapPoints(bitmap.getWidth(), bitmap.getHeight(), matrix);
			LogUtil2.info("jimwind", "GestureDemoView " + "fixTranslate ltrb " + ltrb[0] + " " + ltrb[1] + " " + rbrb[0] + " " + rbrb[1]);
			// On each axis, a bitmap smaller than the view is centred; otherwise a gap at either
			// edge is closed. For example, with a view 1080 wide, a bitmap 2000 wide whose left
			// edge sits at 100 shifts by -100/realScale bitmap units. Dividing by realScale turns
			// screen pixels into bitmap units.
			if (wh[0] < getWidth()) {
				baseMatrix.preTranslate(-distanceX / realScale, 0);
			} else if (ltrb[0] > 0) {
				baseMatrix.preTranslate(-ltrb[0] / realScale, 0);
			} else if (rbrb[0] < getWidth()) {
				baseMatrix.preTranslate((getWidth() - rbrb[0]) / realScale, 0);
			}
			if (wh[1] < getHeight()) {
				baseMatrix.preTranslate(0, -distanceY / realScale);
			} else if (ltrb[1] > 0) {
				baseMatrix.preTranslate(0, -ltrb[1] / realScale);
			} else if (rbrb[1] < getHeight()) {
				baseMatrix.preTranslate(0, (getHeight() - rbrb[1]) / realScale);
			}
		}
		invalidate();
	}

	private float[] mapPoints(float x, float y, Matrix matrix) {
		float[] p = new float[]{x, y};
		matrix.mapPoints(p);
		return p;
	}

	private float[] mapVectors(float x, float y, Matrix matrix) {
		float[] p = new float[]{x, y};
		matrix.mapVectors(p);
		return p;
	}

	private float getMatrixValue(@MatrixName int field, Matrix matrix) {
		matrix.getValues(matrixValues);
		return matrixValues[field];
	}

	/**
	 * minScale makes the bitmap cover a box that is width wide and width/dispRatio high. With
	 * width 1080, a 1:1 display and a 2000x1000 bitmap, the wider branch gives 1080/1/1000 = 1.08,
	 * so heights match and the width overflows. A 1000x2000 bitmap gives 1080/1000, so widths
	 * match. minScale is only computed while no matrix has been saved.
	 */
	private void fitToView(int width) {
		baseMatrix.reset();
		float dispRatio = imageInfo.getDisplayWidth() * 1f / imageInfo.getDisplayHeight();
		float bitmapRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
		if (!imageInfo.matrixSaved) {
			if (bitmapRatio > dispRatio) {
				imageInfo.minScale = width * 1f / dispRatio / bitmap.getHeight();
			} else {
				imageInfo.minScale = width * 1f / bitmap.getWidth();
			}
			LogUtil2.info("jimwind", "GestureDemoView " + "resize " + bitmapRatio + " " + dispRatio + " minScale:" + imageInfo.minScale);
		}
		if (!imageInfo.matrixSaved) {
			baseScale = imageInfo.minScale;

			// Scaling the crop offset puts the crop's top-left corner at the view origin.
			baseTranslateX = -imageInfo.cropRect.left * baseScale;
			baseTranslateY = -imageInfo.cropRect.top * baseScale;
		} else {
			baseScale = imageInfo.savedScale;
			baseTranslateX = imageInfo.savedTranslateX;
			baseTranslateY = imageInfo.savedTranslateY;
		}
		// baseMatrix was just reset, so translate followed by preScale means a bitmap point is
		// scaled first and then shifted by the translation in screen pixels.
		baseMatrix.preTranslate(baseTranslateX, baseTranslateY);
		baseMatrix.preScale(baseScale, baseScale);
		LogUtil2.info("jimwind", "GestureDemoView " + "onSizeChanged mBaseScale " + baseScale + " mBaseTranslateX " + baseTranslateX + " mBaseTranslateY " + baseTranslateY);
	}



}
