/*
 * Builds a waveform editing panel by inflating a fixed layout into this LinearLayout and
 * stretching it to fill the view. It resizes the waveform container to a height read from the XML
 * attribute `waveform_height`, falling back to 50dp. It then looks up the waveform, the two
 * markers, the top and bottom lines, the marker and play-time labels and an indicator view. Public
 * fields and getters give outside code direct access to these children; the view stores an
 * AudioTrimController through setCtrl but never calls it itself.
 */
package com.qk.audiotool.addaudio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.R;

import unnamed.AudioTrimController;
import unnamed.DensityUtils;

public class WaveformEditView extends LinearLayout {
    
    public View rootView;
    public RelativeLayout waveformContainer;
    public WaveformView waveformView;
    public MarkerView markerViewLeft;// 左边剪辑按钮
    public MarkerView markerViewRight;// 右边剪辑按钮
    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available here; this pixel value is the fallback when the XML attribute is absent.
     */
    public int waveformHeight = DensityUtils.dp2px(getContext(), 50.0F);// 波形高
    public View lineTop;// 上面的横线
    public View lineBottom;// 下面的横线
    public TextView markerTimeLeft;// 左边的 剪辑时间
    public TextView markerTimeRight;// 右面的 剪辑时间
    public TextView playTime;// 播放时间
    public AudioTrimController ctrl;
    public View indicateComment;// 提示视图
    public AudioTrimController getCtrl() {
        return ctrl;
    }
    
    public WaveformEditView(Context context) {
        this(context, null);
    }
    
    public void setCtrl(AudioTrimController ctrl) {
        this.ctrl = ctrl;
    }
    
    public WaveformView getWaveformView() {
        return waveformView;
    }
    
    public MarkerView getMarkerViewLeft() {
        return markerViewLeft;
    }
    
    public MarkerView getMarkerViewRight() {
        return markerViewRight;
    }
    
    public View getLineTop() {
        return lineTop;
    }
    
    public View getLineBottom() {
        return lineBottom;
    }
    
    public TextView getMarkerTimeLeft() {
        return markerTimeLeft;
    }
    
    public TextView getMarkerTimeRight() {
        return markerTimeRight;
    }
    
    public TextView getPlayTime() {
        return playTime;
    }
    
    public View getIndicateComent(){
        return indicateComment;
    }
    
    public WaveformEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WaveformEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // 根据Xml配置的波形高度
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveformEditView, defStyle, 0);
        
        // The attribute is read as a dimension already converted to whole pixels, so "80dp"
        // arrives as a pixel count for the current density.
        waveformHeight = a.getDimensionPixelSize(R.styleable.WaveformEditView_waveform_height, waveformHeight);
        // The TypedArray must be recycled only after every attribute has been read from it.
        a.recycle();
        
        // 加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.view_short_audio_tool_waveform_add_audio_v2, null);
        // The layout was inflated with no parent, so it has no layout params until addView assigns
        // this LinearLayout's defaults; the cast on the next line depends on this order.
        this.addView(rootView);
        
        // 重置布局参数
        LinearLayout.LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);
        
        // 重置波形的高度
        waveformContainer = rootView.findViewById(R.id.rl_waveform);
        // This cast assumes rl_waveform's parent in the inflated layout is a LinearLayout; any
        // other parent type would throw ClassCastException here.
        LinearLayout.LayoutParams waveformParams = (LayoutParams) waveformContainer.getLayoutParams();
        waveformParams.height = waveformHeight;
        waveformContainer.setLayoutParams(waveformParams);
        
        waveformView = rootView.findViewById(R.id.waveform);
        markerViewLeft = rootView.findViewById(R.id.start_marker);
        markerViewRight = rootView.findViewById(R.id.end_marker);
        // 上下两根横线
        lineTop = rootView.findViewById(R.id.line_top);
        lineBottom = rootView.findViewById(R.id.line_bottom);
        // 左右时间提示
        markerTimeLeft = rootView.findViewById(R.id.start_marker_time);
        markerTimeRight = rootView.findViewById(R.id.end_marker_time);
        // 播放时间
        playTime = rootView.findViewById(R.id.play_time);
    
    
        indicateComment = (View) rootView.findViewById(R.id.v_indicate_comet);
        
    }
}
