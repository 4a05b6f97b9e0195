/*
 * Composite view that inflates the waveform editing layout, sizes its waveform container from a
 * styled height attribute, and exposes the waveform, both markers and both grid lines through
 * getters. All the work happens in the three-argument constructor, which the two shorter
 * constructors chain into. Touch handling is left to LinearLayout.
 */
package com.qk.audiotool.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.R;

import unnamed.DensityUtils;

/**
 * waveform view with edit function
 */
public class WaveformEditView extends LinearLayout {

   public View contentView;
   public WaveformView waveformView;
   public MarkerView startMarker;
   public MarkerView endMarker;
   public View lineTop;
   public View lineBottom;
   public RelativeLayout waveformContainer;
   public int waveformHeight;

   public WaveformEditView(Context context) {
      this(context, null, 0);
   }

   public WaveformEditView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public void setIntercept(boolean intercept) {
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      return super.onInterceptTouchEvent(ev);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return super.onTouchEvent(event);
   }

   /**
    * Reads waveform_height from the WaveformEditView styleable with a 50 dp fallback; defStyle is
    * passed only to obtainStyledAttributes and not to super.
    */
   public WaveformEditView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs);

      waveformHeight = DensityUtils.dpToPx(context, 50);

      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveformEditView, defStyle, 0);
      waveformHeight = a.getDimensionPixelSize(R.styleable.WaveformEditView_waveform_height, waveformHeight);
      // The TypedArray is recycled right after the read, so it must not be used past this point.
      a.recycle();

      // Inflate our UI from its XML layout description.
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflating without a parent drops the root's layout_ attributes, so addView gives it
      // LinearLayout defaults and the next lines force match_parent both ways.
      contentView = inflater.inflate(R.layout.view_short_audio_tool_waveform_edit_v2, null);
      addView(contentView);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
      layoutParams.height = LayoutParams.MATCH_PARENT;
      layoutParams.width = LayoutParams.MATCH_PARENT;
      contentView.setLayoutParams(layoutParams);
      waveformContainer = (RelativeLayout) contentView.findViewById(R.id.rl_waveform);// 显示波形图
      // Inside this class LayoutParams resolves to LinearLayout.LayoutParams, so rl_waveform must
      // sit directly in a LinearLayout in the layout file or this cast fails.
      LayoutParams layoutParams1 = (LayoutParams) waveformContainer.getLayoutParams();
      // Applies the styled height, e.g. the 50 dp default is 150 px on a 3x screen.
      layoutParams1.height = this.waveformHeight;
      waveformContainer.setLayoutParams(layoutParams1);
      waveformView = (WaveformView) contentView.findViewById(R.id.waveform); // 波形view
      startMarker = (MarkerView) contentView.findViewById(R.id.start_marker); // 左marker
      endMarker = (MarkerView) contentView.findViewById(R.id.end_marker); // 右marker
      lineTop = contentView.findViewById(R.id.line_top); // 上t网格线
      lineBottom = contentView.findViewById(R.id.line_bottom); // 底部网格线
      ImageView processPlay = (ImageView) contentView.findViewById(R.id.iv_all_sound); // 播放，暂停
      TextView name = (TextView) contentView.findViewById(R.id.tv_name); // 左耳TV/ 右耳TV
   } // end of constructor

   /**
    * These getters return the children looked up once in the constructor, and callers set up the
    * waveform and markers through them.
    */
   public WaveformView getWaveformView() {
      return waveformView;
   }

   public MarkerView getMarkerViewLeft() {
      return startMarker;
   }

   public MarkerView getMarkerViewRight() {
      return endMarker;
   }

   public View getLineBottom() {
      return lineBottom;
   }

   public View getLineTop() {
      return lineTop;
   }
}
