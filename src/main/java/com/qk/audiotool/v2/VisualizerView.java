/*
 * Draws a bar for each of count entries in two equal-length float lists, scaling each list so its
 * largest value fits the height passed to setData. setData checks the pair, stores it, picks
 * scaleTop and scaleBottom and asks for a redraw. onDraw then fills the reusable lines array once
 * per list and hands it to drawLines. Both passes start at y 0 and use the same paint.
 */
package com.qk.audiotool.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.DensityUtils;

/**
 * A simple class that draws two rows of bars from the given data.
 */
public class VisualizerView extends View {
   /**
    * Endpoint buffer with four floats per bar (x0, y0, x1, y1); it grows only when count*4 exceeds
    * its length, and both passes reuse it.
    */
   public float[] lines;
   public Paint paint = new Paint();
   public ArrayList<ArrayList<Float>> data;
   public int count;
   /**
    * Pixels per data unit for the first list; it is 200 unless that would go past the available
    * height.
    */
   public int scaleTop = 200;
   public int scaleBottom = 200;
   /**
    * Bar slot width, computed on the first draw as view width / count and kept after that, even if
    * count changes.
    */
   public float width = 0;

   public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initPaint();
   }

   public final void initPaint() {
      paint.setStrokeWidth(10f);
      paint.setAntiAlias(true);
      paint.setColor(0x4CFFFFFF);
      DensityUtils.dpToPx(getContext(), 100);
   }

   /**
    * Render the waveform.
    */
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (data == null) {
         return;
      }

      if (lines == null || lines.length < count * 4) {
         lines = new float[count * 4];
      }
      if (width == 0) {
         width = getWidth() / (float) count;
         // The stroke leaves a 3 px gap between neighbouring bars; e.g. a 300 px view with 30 bars
         // gives 10 px slots, centres at 5, 15 and so on, and 7 px strokes.
         paint.setStrokeWidth(width - 3);
      }
      for (int i = 0; i < count; i++) {
         float arg = width * i + width / 2;
         lines[i * 4] = arg;
         lines[i * 4 + 1] = 0;
         lines[i * 4 + 2] = arg;
         lines[i * 4 + 3] = data.get(0).get(i) * scaleTop;
      }
      canvas.drawLines(lines, 0, count * 4, paint);
      for (int i = 0; i < count; i++) {
         float arg = width * i + width / 2;
         lines[i * 4] = arg;
         lines[i * 4 + 1] = 0;
         lines[i * 4 + 2] = arg;
         lines[i * 4 + 3] = data.get(1).get(i) * scaleBottom;
      }
      canvas.drawLines(lines, 0, count * 4, paint);
   }

   public void setData(ArrayList<ArrayList<Float>> data, int height) {
      // Input is ignored unless there are exactly two lists of equal length; a pair of empty lists
      // sets count to 0 but keeps the old data.
      if (data == null || data.size() != 2) {
         return;
      }
      if (data.get(0).size() != data.get(1).size())
         return;
      this.count = data.get(0).size();
      if (count == 0)
         return;
      this.data = data;
      float max1 = 0;
      float max2 = 0;
      for (int i = 0; i < count; i++) {
         if (max1 < this.data.get(0).get(i))
            max1 = this.data.get(0).get(i);
         if (max2 < this.data.get(1).get(i))
            max2 = this.data.get(1).get(i);
      }
      // 30 px are held back; e.g. height 230 gives 200, and a maximum of 1.6 makes 320 / 200 > 1,
      // so the scale becomes 125 and the longest bar is exactly 200 px.
      float available = height - 30;
      if ((max1 * 200) / available > 1) {
         scaleTop = (int) (available / max1);
      } else {
         scaleTop = 200;
      }
      if ((max2 * 200) / available > 1) {
         scaleBottom = (int) (available / max2);
      } else {
         scaleBottom = 200;
      }
      invalidate();
   }

   public void clearData() {
      data = null;
      invalidate();
   }

   public VisualizerView(Context context) {
      super(context);
      initPaint();
   }

   public VisualizerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initPaint();
   }

   /**
    * Reads the bytes as interleaved real and imaginary pairs; the pair (3, 4) has magnitude 5. The
    * bar count stays that of setData's lists, which onDraw reads.
    */
   public void computeMagnitudes(byte[] waveform) {
      int count = waveform.length / 2;

      byte[] model = new byte[waveform.length / 2];
      for (int i = 0, k = 0; i < count; i++, k += 2) {
         byte rfk = waveform[k];
         byte ifk = waveform[k + 1];
         // Math.hypot of two signed bytes can reach 181 for (-128, -128), and the byte cast stores
         // that as -75.
         int temp = (int) Math.hypot(rfk, ifk);
         model[i] = (byte) (temp);
      }
      this.invalidate();
   }
}
