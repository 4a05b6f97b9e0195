/*
 * Renders a list of 16-bit sample values as a filled waveform mirrored about the view's vertical
 * centre, over a seconds time axis, and passes touch input to a listener. The horizontal scale is
 * the measured width divided by maxDurationMillis, recomputed on every draw. The pixel offset is
 * shared by the waveform and the axis, and when targetOffset is positive each waveform draw
 * converts it from milliseconds into that offset before the axis is drawn. Flings go to onFling2,
 * other down, move and up events go to the matching callbacks, and onDrawn fires after each draw
 * that had samples.
 */
package com.qk.audiotool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.FilePathUtil;

/**
 * A view that displays audio data on the screen as a waveform.
 */
public class WaveformView extends View {
	/**
	 * Top and bottom inset in pixels; the waveform band runs from here down to getHeight() minus
	 * the same value.
	 */
	public int		paddingTop				= 0;				// px
	public int		marginRight				= 0;				// px
	/**
	 * Added to every drawn x, so time zero and sample zero start this far from the left edge.
	 */
	public int		marginLeft					= 0;				// px
	public Paint		wavePaint;
	public Paint		playheadPaint;
	public Paint		dashPaint;
	public Paint		gridPaint;
	public Paint		backgroundPaint;
	public Paint		selectionPaint;
	public WaveformListener	listener;
	public GestureDetector	gestureDetector;

	/**
	 * Recomputed in onDraw as measured width / maxDurationMillis; e.g. 1080 px over 60000 ms gives
	 * 0.018, so one second spans 18 px.
	 */
	public float	pixelsPerMillisecond;
	/**
	 * Horizontal scroll in pixels, subtracted from every x of both the waveform and the time axis.
	 */
	public float	offset;

	/**
	 * Horizontal distance in pixels between consecutive samples.
	 */
	public float	pixelsPerSample;

	public int		labelOffset;
	public int		longTickLength;
	public int		mediumTickLength;
	public int		shortTickLength;
	public int	dashLength;

	/**
	 * When false, drawTimeAxis draws nothing, not even the axis line.
	 */
	public boolean drawEnabled = true;

	/**
	 * The Samples array.
	 */
	public ArrayList<Short> samples = new ArrayList<Short>();

	/**
	 * Duration in milliseconds that the full measured width represents.
	 */
	public int maxDurationMillis = 60_000;



	/**
	 * The target offset.
	 */
	public float targetOffset;

	/**
	 * The interface Waveform listener.
	 */
	public interface WaveformListener {
		/**
		 * On down.
		 *
		 * @param x the x
		 */
		void onDown(float x);
		/**
		 * On move.
		 *
		 * @param x    the x
		 * @param view the view
		 */
		void onMove(float x, WaveformView view);
		/**
		 * On up.
		 *
		 * @param x the x
		 */
		void onUp(float x);

		/**
		 * On fling 2.
		 *
		 * @param x the x
		 * @param view the view
		 */
		void onFling2(float x, WaveformView view);
		/**
		 * On drawn.
		 *
		 * @param view the view
		 */
		void onDrawn(WaveformView view);
}

	/**
	 * Instantiates a new Waveform view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(false);

		pixelsPerSample = FilePathUtil.getPixelsPerSample(context);

		wavePaint = new Paint();
		wavePaint.setAntiAlias(true);
		wavePaint.setColor(0xFF7EA1DC);
		wavePaint.setStrokeCap(Paint.Cap.ROUND);
		wavePaint.setStrokeWidth(FilePathUtil.getWaveStrokeWidth(context));

		playheadPaint = new Paint();
		playheadPaint.setColor(Color.rgb(246, 131, 126));

		dashPaint = new Paint();
		dashPaint.setColor(0xFF656580);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(1);
		dashPaint.setAntiAlias(true);
		// dashPaint is used only for the dashed marker at the ten-second tick.
		dashPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 4)}, 1));

		gridPaint = new Paint();
		gridPaint.setColor(0xFF656580);
		gridPaint.setStrokeWidth(1);
		gridPaint.setAntiAlias(true);
		gridPaint.setFilterBitmap(true);
		gridPaint.setTextSize(DensityUtils.dp2px(context, 9));
		gridPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_group));

		selectionPaint = new Paint();
		selectionPaint.setColor(0xFF0F192B);

		new Handler();

		// Only flings are handled here; other gestures fall through to the raw callbacks in
		// onTouchEvent.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (listener != null) {
					listener.onFling2(velocityX, WaveformView.this);
				}
				return true;
			}
		});

		marginLeft = DensityUtils.dp2px(context, 15);
		marginRight = DensityUtils.dp2px(context, 15);
		labelOffset = DensityUtils.dp2px(context, 12);
		// Tick lengths shrink from long (10-second marks) to medium (5-second) to short (other
		// seconds).
		longTickLength = DensityUtils.dp2px(context, 10);
		mediumTickLength = DensityUtils.dp2px(context, 7);
		shortTickLength = DensityUtils.dp2px(context, 5);
		dashLength = DensityUtils.dp2px(context, 2);
	}

	/**
	 * Gets mOffset.
	 *
	 * @return the mOffset
	 */
	public float getmOffset() {
    	return offset;
    }

	/**
	 * Sets mOffset.
	 *
	 * @param off the off
	 */
	public void setmOffset(float off) {
    	// A value set here is replaced on the next waveform draw whenever targetOffset is
    	// positive.
    	this.offset = off;
    }

	/**
	 * Gets pixels per millisecond.
	 *
	 * @return the pixels per millisecond
	 */
	public float getPixelsPerMillisecond() {
		return pixelsPerMillisecond;
	}

	/**
	 * Gets margin left.
	 *
	 * @return the margin left
	 */
	public int getMarginLeft() {
		return marginLeft;
	}

	/**
	 * Gets margin right.
	 *
	 * @return the margin right
	 */
	public int getMarginRight() {
		return marginRight;
	}

	/**
	 * Sets max seconds show.
	 *
	 * @param secondsShow the seconds show
	 */
	public void setMaxSecondsShow(int secondsShow) {
		// Negative values keep the previous duration; e.g. 30 becomes 30000 ms, doubling pixels
		// per second against the 60000 default.
		if(secondsShow < 0){
			return;
		}
		this.maxDurationMillis = secondsShow * 1000;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		getMeasuredWidth();
	}


	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Log.v("jimwind", "-----------onDraw----------------------"+samples.size());
		int width = this.getMeasuredWidth();

		int canvasWidth = width;
		// Float division is needed; integer division would give 0 for any width below
		// maxDurationMillis.
		pixelsPerMillisecond = canvasWidth / (float)maxDurationMillis;
		Log.v("jimwind", "onDraw pixelsPerMillisecond "+pixelsPerMillisecond);
		// With no samples only background and axis are drawn, offset is not refreshed from
		// targetOffset, and onDrawn is not called.
		if (this.samples.size() == 0) {
			canvas.drawRect(0, paddingTop, getMeasuredWidth(), getWaveformBottom(), backgroundPaint);

			drawTimeAxis(canvas, width);
			return;
		} else {
			Log.v("jimwind", "waveform width "+width);
		}

		int centerY = this.getHeight() / 2;


		int samplesMax = (int)(canvasWidth / pixelsPerSample);

		Log.v("jimwind", "waveform onDraw samplesMax "+samplesMax);
		// Background goes first so the waveform and axis are painted over it.
		canvas.drawRect(0, paddingTop, getMeasuredWidth(), getWaveformBottom(), backgroundPaint);


		if (this.samples.size() > 0) {
			// Drawn before the axis because drawWaveform may update offset, and the axis must use
			// that same offset.
			drawWaveform(canvas, centerY);
		}

		drawTimeAxis(canvas, width);


		// Called after pixelsPerMillisecond and offset have been updated for this frame.
		if (listener != null) {
			listener.onDrawn(this);
		}
	}

	/**
	 * The time axis sits on this line.
	 */
	public final int getWaveformBottom(){
		return getHeight() - paddingTop;
	}

	/**
	 * Draw waveform.
	 *
	 * @param canvas  the canvas
	 * @param centerY the center y
	 */
	public final void drawWaveform(Canvas canvas, int centerY) {
		// targetOffset is in milliseconds; e.g. 5000 ms at 0.018 px/ms gives offset ceil(90.0) =
		// 90 px.
		if (targetOffset > 0) {
			offset = (float) Math.ceil(targetOffset * pixelsPerMillisecond);
		}

		ArrayList<WavePoint> topPoints = new ArrayList<>();
		ArrayList<WavePoint> bottomPoints = new ArrayList<>();

		int pointCount = samples.size();
		for (int i = 0; i < pointCount; i++) {
			// Example: sample 100 with pixelsPerSample 2, offset 90 and marginLeft 40 lands at x =
			// 200 - 90 + 40 = 150.
			final float x = i * pixelsPerSample + (-offset) + marginLeft;

			// filter
			if(x < 0){
				continue;
			}

			if(x > getWidth()){
				// When pixelsPerSample is positive x grows with i, so the first sample past the
				// right edge ends the loop.
				break;
			}

			// Each sample value is its height in pixels above the centre; e.g. height 200,
			// paddingTop 0, sample 40 gives y = 60.
			float y = centerY - samples.get(i) + paddingTop;
			// set min
			if(y < shortTickLength){
				// Tall samples are clamped so the top never rises above shortTickLength pixels
				// from the view's top.
				y = shortTickLength;
			}

			// Mirror point: y = 60 in a 200 px view gives bottomY = 140, so the shape is symmetric
			// about height / 2.
			float bottomY = getHeight() - y;

			topPoints.add(new WavePoint(x, y));
			bottomPoints.add(new WavePoint(x, bottomY));

		}

		//waveform paint
		Path path = new Path();
		// The top edge is traced left to right, then the bottom edge right to left, forming one
		// outline that wavePaint fills with its default FILL style.
		for (int i = 0; i < topPoints.size(); i++) {
			if(i == 0){
				path.moveTo(topPoints.get(i).x, topPoints.get(i).y);
			}else{
				path.lineTo(topPoints.get(i).x, topPoints.get(i).y);
			}
		}

		for (int i = bottomPoints.size()-1; i >= 0 ; i--) {
			path.lineTo(bottomPoints.get(i).x, bottomPoints.get(i).y);

		}


		canvas.drawPath(path, wavePaint);

	}

	public final void drawTimeAxis(Canvas canvas, int measureWidth) {
		if(!drawEnabled){
			return;
		}

		Log.v("jimwind", "onDraw--- mOffset "+offset);
		// One tick per whole second from 0 to 60.
		for (int time = 0; time <= 60; time++) {

			// Example: second 10 at 0.018 px/ms, offset 0 and marginLeft 40 gives x = 180 + 40 =
			// 220.
			float x = time*1000*pixelsPerMillisecond + -offset + marginLeft;
			if(x < 0){
				continue;
			}

			if(x > measureWidth){
				break;
			}

			if (time % 10 == 0) {
				final String displayedSecondMillis = String.format("00:%02d", time);
				// The label is centred on the tick by shifting it left by half its measured width,
				// and sits labelOffset above the axis line.
				canvas.drawText(displayedSecondMillis, x - gridPaint.measureText(displayedSecondMillis) * 0.5f, getWaveformBottom() - labelOffset, gridPaint);
				canvas.drawLine(x, getWaveformBottom() - longTickLength, x, getWaveformBottom(), gridPaint);

				if(time == 10){
					// Dashes run from paddingTop down to just above the label and long tick, each
					// dashLength long with an equal gap.
					int cy = paddingTop;
					int bottom = getWaveformBottom() - labelOffset - longTickLength;
					while (cy < bottom) {
						canvas.drawLine(x, cy, x, cy + dashLength, dashPaint);
						cy += dashLength * 2;
					}

				}

			} else if (time % 5 == 0) {
				canvas.drawLine(x, getWaveformBottom() - mediumTickLength, x, getWaveformBottom(), gridPaint);
			} else {
				canvas.drawLine(x, getWaveformBottom() - shortTickLength, x, getWaveformBottom(), gridPaint);
			}
		}

		//time axis line
		canvas.drawLine(0, getWaveformBottom(), getWidth(), getWaveformBottom(), gridPaint);
	}

	/**
	 * Sets listener.
	 *
	 * @param listener the listener
	 */
	public void setListener(WaveformListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; when it reports a fling, that event is consumed and
		// onUp is not sent for it.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// Returning false means the down event is not consumed, so later events of that gesture
		// are not delivered here.
		if (listener == null) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listener.onDown(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("donbe", "onTouch "+event.getX());
			listener.onMove(event.getX(), this);
			break;
		case MotionEvent.ACTION_UP:
			listener.onUp(event.getX());
			break;
		default:

			break;
		}
		return true;
	}
    
    @Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
    	// Stops ancestors such as scrolling containers from intercepting drags, so moves keep
    	// reaching this view; this requires a parent.
    	getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * Holds one outline point until the path is built.
	 */
	public class WavePoint{
		public float x;

		public float y;

		public WavePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
