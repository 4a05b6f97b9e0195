/*
 * Draws a scrollable audio waveform with a selected range and an optional seconds ruler, and turns
 * touches into listener callbacks. setBgData fills samples and resets offset. onDraw derives
 * pixelsPerMillisecond from the measured width and maxMilliseconds, then drawWaveform places each
 * sample at i*density - offset and shades the area outside the negated selection bounds.
 * drawTimeline then places the ticks from offset. drawWaveform stores the drawn selection edges in
 * outsideLeft and outsideRight, which the touch code reads to tell inside presses from outside
 * ones. dispatchTouchEvent arms a long-press timer that onTouchEvent checks to choose between
 * click and drag callbacks.
 */
package com.qk.audiotool.v1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qk.audiotool.R;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.FilePathUtil;

public class WaveformView extends View {
   /**
    * Peak heights in pixels, one per drawn line: a value v gives a line from k - v +
    * waveformPadding down to the mirrored point below the centre. setBgData replaces the whole
    * list.
    */
   public ArrayList<Short> samples = new ArrayList<>();

   /** Horizontal pixels per sample */
   public float density = 1;
   /** Paint objects for background / waveform / selected area */
   public Paint linePaint;

   public Paint selectedPaint;
   /**
    * Paint for lines outside the selection; its alpha byte is 00, so those lines are fully
    * transparent and only the group shade shows there.
    */
   public Paint selectedLinePaint;
   /** Paint objects for different elements of the waveform */
   public Paint groupPaint;

   public Paint accentPaint;
   public Paint textPaint;
   /**
    * Distance from the bottom edge to the label baseline; the three offsets below are the tick
    * lengths for the 10 s, 5 s and 1 s marks, all set in dp by the constructor.
    */
   public int timeTextOffset;
   public int longTickOffset;
   public int midTickOffset;
   public int shortTickOffset;
   /** Vertical padding added to the top and bottom of each waveform line */
   public int waveformPadding = 0;

   /**
    * The selected area bounds; they are negated when drawn.
    */
   public float selectionStart;

   /**
    * drawWaveform draws this edge at -selectionEnd, so a stored value of -300 puts the right edge
    * at x 300.
    */
   public float selectionEnd;
   /** The max number of seconds that can be displayed in the view. */

   public int maxSeconds = 60;
   /** The max number of milliseconds that can be displayed in the view. */

   public int maxMilliseconds = maxSeconds * 1000;
   /** The last recorded offset */

   public float offset;
   /**
    * Recomputed on every onDraw as measured width over maxMilliseconds, e.g. 1080 px / 60000 ms =
    * 0.018; drawWaveform and drawTimeline read it after that.
    */
   public float pixelsPerMillisecond;
   /**
    * X of the last down event, checked on up against outsideLeft and outsideRight; until a draw
    * with samples has set them both are 0, so any press right of x 0 counts as outside.
    */
   public float downX = 0;
   public float outsideLeft = 0;
   public float outsideRight = 0;
   public int touchDownX;
   public int touchDownY;
   /**
    * Set once the pointer leaves the touch-slop box around touchDownX/touchDownY, and reset only
    * by the next down.
    */
   public boolean moved;
   public Handler handler;
   /**
    * True once the long-press timeout fires without movement; it turns the background black,
    * suppresses the click on up and routes moves to onDrag.
    */
   public boolean isLongPressed;

   /**
    * Callbacks raised from onTouchEvent, plus onDataChanged from setBgData, which receives the new
    * sample count.
    */
   public interface Listener {
      void onOutsideClick();

      void onClick();

      void onDataChanged(int len);

      void onDown(float x);

      void onUp(float x);

      void onDrag(float x, WaveformView v);
   }

   public boolean showSelection = false;
   public boolean showTimeLabels = false;

   public Listener listener;

   public WaveformView(Context context, AttributeSet attrs) {
      super(context, attrs);

      setFocusable(false);

      density = FilePathUtil.getDensity(context);
      linePaint = new Paint();
      linePaint.setAntiAlias(true);
      linePaint.setColor(0xFFFF6E96);
      linePaint.setStrokeCap(Paint.Cap.ROUND);
      linePaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));

      selectedPaint = new Paint();
      selectedPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_selected));

      selectedLinePaint = new Paint();
      selectedLinePaint.setAntiAlias(true);
      selectedLinePaint.setColor(0x00FF6E96);
      selectedLinePaint.setStrokeCap(Paint.Cap.ROUND);
      selectedLinePaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));

      groupPaint = new Paint();
      groupPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_group));

      accentPaint = new Paint();
      accentPaint.setColor(Color.rgb(0xf6, 0x83, 0x7e));

      textPaint = new Paint();
      textPaint.setColor(0xFF656570);
      textPaint.setStrokeWidth(1);
      textPaint.setAntiAlias(true);
      textPaint.setFilterBitmap(true);
      textPaint.setTextSize(DensityUtils.dpToPx(context, 9));
      textPaint.setStyle(Paint.Style.FILL);
      // Created on the constructing thread, so the delayed onDataChanged from setBgData runs on
      // that thread's looper.
      handler = new Handler();

      // Shortens each line by twice this value, because it is added to topV and bottomV mirrors
      // topV.
      waveformPadding = DensityUtils.dpToPx(context, 4);
      DensityUtils.dpToPx(context, 10);
      DensityUtils.dpToPx(context, 10);
      timeTextOffset = DensityUtils.dpToPx(context, 12);
      longTickOffset = DensityUtils.dpToPx(context, 10);
      midTickOffset = DensityUtils.dpToPx(context, 7);
      shortTickOffset = DensityUtils.dpToPx(context, 5);
   }

   /**
    * Posted from dispatchTouchEvent and removed on move, up or cancel; when it runs it stops the
    * parent from intercepting, so later moves keep reaching onTouchEvent as drags.
    */
   public Runnable longPressRunnable = new Runnable() {

      @Override
      public void run() {
         Log.i("wavedebug", "performLongClick");
         isLongPressed = true;
         invalidate();
         getParent().requestDisallowInterceptTouchEvent(true);
      }
   };

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      int x = (int) ev.getX();
      int y = (int) ev.getY();
      switch (ev.getAction()) {
         case MotionEvent.ACTION_CANCEL:
            Log.i("wavedebug", "touch_feedback waveform dispatchTouchEvent CANCEL x:" + ev.getX());
            removeCallbacks(longPressRunnable);
            break;
         case MotionEvent.ACTION_DOWN:
            Log.i("wavedebug", "touch_feedback waveform dispatchTouchEvent DOWN x:" + ev.getX());
            isLongPressed = false;
            touchDownX = x;
            touchDownY = y;
            moved = false;
            downX = ev.getX();
            // Presses left of the selection's left edge or right of its right edge never arm the
            // long press, so only presses inside the selection can become drags.
            if (downX < outsideLeft || downX > outsideRight) {
               Log.i("wavedebug", "touch_feedback waveform is touch outside waveform 1");
            } else {
               postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            break;
         case MotionEvent.ACTION_UP:
            Log.i("wavedebug", "touch_feedback waveform dispatchTouchEvent UP x:" + ev.getX());
            removeCallbacks(longPressRunnable);
            break;
         case MotionEvent.ACTION_MOVE:
            Log.i("wavedebug", "touch_feedback waveform dispatchTouchEvent MOVE x:" + ev.getX());
            // Only the first slop crossing matters; after moved is set, no long press can fire for
            // this gesture.
            if (!moved
               && (Math.abs(touchDownX - x) > ViewConfiguration.getTouchSlop()
               || Math.abs(touchDownY - y) > ViewConfiguration.getTouchSlop())) {
               moved = true;
               removeCallbacks(longPressRunnable);
            }
            break;
      }
      // The bookkeeping above runs first, so the DOWN reset of isLongPressed is in place before
      // super passes the event to onTouchEvent.
      return super.dispatchTouchEvent(ev);
   }

   @Override
   public boolean onKeyLongPress(int keyCode, KeyEvent event) {
      Log.i("wavedebug", "onKeyLongPress");
      return super.onKeyLongPress(keyCode, event);
   }

   public float getMaxMillisecondsShow() {
      return maxMilliseconds;
   }

   public float getOffset() {
      return offset;
   }

   public float getSelectionEnd() {
      return selectionEnd;
   }

   public float getSelectionStart() {
      return selectionStart;
   }

   /**
    * update
    */
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int measureWidth = getMeasuredWidth();
      pixelsPerMillisecond = (float) measureWidth / maxMilliseconds;
      // With no samples only the background and ruler are drawn, and outsideLeft/outsideRight keep
      // their last values.
      if (samples.size() == 0) {
         canvas.drawColor(getContext().getResources().getColor(R.color.bg_short_audio_tool_waveform));
         this.drawTimeline(canvas, measureWidth);
         return;
      }
      // Vertical centre; every sample line is drawn symmetric about it.
      int k = getHeight() / 2;
      // Number of samples that fit across the width, e.g. 1080 px at density 2 gives 540.
      final float framesVisible = (float) measureWidth / density;

      // Draw the background
      if (isLongPressed) {
         canvas.drawColor(0xff000000);
      } else {
         canvas.drawColor(getContext().getResources().getColor(R.color.bg_short_audio_tool_waveform));
      }

      if (samples.size() > 0) {
         drawWaveform(canvas, k, framesVisible);
      }
      // Runs after the waveform, so drawTimeline's update of timeMillis affects the next frame's
      // drawWaveform, not this one.
      this.drawTimeline(canvas, measureWidth);
   }

   /**
    * drawWaveform
    */
   public final void drawWaveform(Canvas canvas, int k, final float framesVisible) {
      // x index
      final float end;
      float start;

      if (framesVisible > samples.size()) {
         end = samples.size();
      } else {
         end = framesVisible;
      }
      // Converts offset to a first sample index, e.g. offset 200 at density 2 gives 100; with no
      // positive offset it is 1.
      start = offset > 0 ? offset / density : 1;
      if (start < 0) {
         start = 0;
      }

      // timeMillis from the previous drawTimeline overrides that: 12300 ms at 0.018 px/ms and
      // density 2 gives 110.7.
      if (timeMillis > 0) {
         start = timeMillis * pixelsPerMillisecond / density;
      }
      // Index just past the last visible sample, first index plus visible count, e.g. 100 + 540 =
      // 640.
      final float framesMax = end + start;
      // Draw the waveform
      if (samples.size() > 0) {
         float sel_start = -selectionStart;
         float sel_end = -selectionEnd;
         // Kept for the touch code, which compares the down x against these drawn edges.
         outsideLeft = sel_start;
         outsideRight = sel_end;
         // group
         canvas.drawRect(0, 0, sel_start, getMeasuredHeight(), groupPaint);
         // The span right of the selection gets the same group shade as the left span; the
         // selected band itself is painted only when showSelection is set.
         canvas.drawRect(sel_end, 0, getMeasuredWidth(), getMeasuredHeight(), groupPaint);
         // selected
         if (showSelection) {
            canvas.drawRect(sel_start, 0, sel_end, getMeasuredHeight(), selectedPaint);
         }

         for (int i = 0; i < framesMax && i < samples.size(); i++) {
            // Sample i sits density*i pixels right of the origin, shifted left by offset; e.g. i
            // 150, density 2, offset 200 gives x 100, and anything off screen is skipped.
            float px = (i) * density + -offset;
            if (px < 0 || px > getWidth()) continue;

            // Example: height 100 so k is 50, sample 20 and padding 8 give topV 38 and bottomV 62.
            float topV = (k - samples.get(i)) + waveformPadding;
            float bottomV = getHeight() - topV;
            // Lines strictly outside the drawn selection use selectedLinePaint, the rest use
            // linePaint.
            if (px < sel_start || px > sel_end) {
               // out area color
               canvas.drawLine(px, topV, px, bottomV, selectedLinePaint);
            } else {
               canvas.drawLine(px, topV, px, bottomV, linePaint);
            }
         }
      }
   }

   /**
    * drawTimeline
    */
   public final void drawTimeline(Canvas canvas, int measureWidth) {

      // Returning here also leaves timeMillis as it was, so drawWaveform keeps using whatever
      // value it last held.
      if (!showTimeLabels) return;

      if (offset > 0) {
         // A positive offset sets timeMillis; at 0 or below it is reset to 0.
         timeMillis = (int) (offset / pixelsPerMillisecond);
      } else {
         timeMillis = 0;
      }

      String timecode;
      int seconds = 0;
      float secondsRem = 0;
      if (timeMillis > 0) {
         // Splits the time into whole seconds and a remainder, e.g. 12300 ms gives 12 and 300.
         secondsRem = timeMillis % 1000;
         seconds = timeMillis / 1000;
      }
      canvas.drawLine(0, getHeight(), getWidth(), getHeight(), textPaint);
      // Shifts ticks onto whole seconds. At 0.018 px/ms and timeMillis 12300, secondsRem is 300
      // and the first tick sits 5.4 px left of the view, the next 12.6 px in.
      float delta1000ms = -pixelsPerMillisecond * secondsRem;
      // Draws maxSeconds + 1 ticks; tick i stands for second i + seconds.
      for (int i = 0; i <= maxSeconds; i++) {
         float xPos = i * 1000 * pixelsPerMillisecond + delta1000ms;
         // A negative offset shifts the ruler right by its size, matching the waveform, which the
         // same negative offset also pushes right.
         float summonOffset = offset < 0 ? -offset : 0;
         xPos += summonOffset;
         // Every tenth second gets a long tick with an m:ss label centred on it, e.g. second 70
         // shows 1:10; every fifth second gets a mid tick and the rest get a short one.
         if ((i + seconds) % 10 == 0) {
            timecode = String.format("%d:%02d", (i + seconds) / 60, (i + seconds) % 60);
            canvas.drawText(timecode, xPos - 0.5f * textPaint.measureText(timecode),
               getHeight() - timeTextOffset, textPaint);
            canvas.drawLine(xPos, getHeight() - longTickOffset, xPos, getHeight(), textPaint);
         } else if ((i + seconds) % 5 == 0) {
            canvas.drawLine(xPos, getHeight() - midTickOffset, xPos, getHeight(), textPaint);
         } else {
            canvas.drawLine(xPos, getHeight() - shortTickOffset, xPos, getHeight(), textPaint);
         }
      }
      canvas.drawLine(0, getHeight(), getWidth(), getHeight(), textPaint);
   }

   /**
    * Written by drawTimeline from offset and read by drawWaveform on the following draw; it is 0
    * when offset is not positive.
    */
   public int timeMillis;

   public void setBgData(ArrayList<Short> mins) {
      offset = 0;
      samples.clear();
      // The elements of mins are added to samples' own list, so later changes to the mins list
      // itself do not show here.
      samples.addAll(mins);
      invalidate();
      // The count is reported 100 ms later on the handler's thread, and only if a listener is set
      // by then.
      handler.postDelayed(new Runnable() {

         @Override
         public void run() {
            if (listener != null) listener.onDataChanged(samples.size());
         }
      }, 100);

      Log.i("wavedebug", "waveform data_changed v1 bg " + samples.size());
   }

   /**
    * set listener
    */
   public void setListener(Listener listener) {
      this.listener = listener;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_CANCEL:
            Log.i("wavedebug", "touch_feedback waveform onTouchEvent CANCEL -----------------------------------");
            isLongPressed = false;
            invalidate();
            break;
         case MotionEvent.ACTION_DOWN:
            Log.i("wavedebug", "touch_feedback waveform onTouchEvent DOWN x:" + event.getX());
            // listener is used without a null check throughout this method, so setListener must be
            // called before any touch arrives.
            listener.onDown(event.getX());
            break;
         case MotionEvent.ACTION_UP:
            Log.i("wavedebug", "touch_feedback waveform onTouchEvent UP -----------------------------------");
            listener.onUp(event.getX());
            // A long press turns the gesture into a drag, so no click is reported; otherwise the
            // down position picks onOutsideClick or onClick.
            if (!isLongPressed) {
               if (downX < outsideLeft || downX > outsideRight) {
                  listener.onOutsideClick();
               } else {
                  listener.onClick();
               }
            }
            isLongPressed = false;
            invalidate();
            break;
         case MotionEvent.ACTION_MOVE:
            Log.i("wavedebug", "touch_feedback waveform onTouchEvent MOVE x:" + event.getX() + " isLongPressed?" + isLongPressed);
            if (isLongPressed) {
               listener.onDrag(event.getX(), this);
            }
            break;
      }
      // Consuming every event keeps the rest of the gesture coming to this view.
      return true;
   }

   /**
    * Negative values are ignored; maxMilliseconds is recomputed here because its field initializer
    * ran only once.
    */
   public void setMaxSecondsShow(int max_seconds_show) {
      if (max_seconds_show < 0) return;
      this.maxSeconds = max_seconds_show;
      maxMilliseconds = maxSeconds * 1000;
   }
}
