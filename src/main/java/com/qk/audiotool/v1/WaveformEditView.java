/*
 * Composite editor panel: it inflates the waveform edit layout into itself, stretches it to fill,
 * sizes the waveform container from the waveform_height attribute (70 dp by default) and looks up
 * its child views once. The host then reaches the waveform, both markers, time labels, cover,
 * prompt and buttons through the public fields or getters and wires them itself. The
 * show_music_name attribute reveals the music name label, and setMusicName shortens long names
 * before showing them.
 */
package com.qk.audiotool.v1;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.R;

import unnamed.DensityUtils;

/**
 * 声音编辑 波浪视图
 * 组合
 */
public class WaveformEditView extends LinearLayout{
    public View contentView;
    public RelativeLayout waveformContainer;
    public WaveformView waveformView;
    public int waveformHeight;
    public MarkerView markerLeft;
    public MarkerView markerRight;
    public TextView startMarkerTime;
    public TextView endMarkerTime;
    public View lineTop;
    public View lineBottom;
    public TextView clipTime;
    public View cover;
    public TextView prompt;
    public TextView add;
    public TextView addMusic;
    public TextView label;
    public TextView musicName;


    public WaveformEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr is used only for the attribute lookup; the superclass receives just the attrs.
     */
    public WaveformEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        // The 70 dp default is set first so that a missing waveform_height attribute keeps it; the
        // TypedArray is recycled once both values are read.
        waveformHeight = DensityUtils.dpToPx(context, 70);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WaveformEditView, defStyleAttr, 0);
        waveformHeight = array.getDimensionPixelSize(R.styleable.WaveformEditView_waveform_height, waveformHeight);
        boolean showMusicName = array.getBoolean(R.styleable.WaveformEditView_show_music_name, false);
        array.recycle();

        // Inflated with no parent, so the layout root's own size params are dropped; addView then
        // gives it default LinearLayout params, which is why the cast works and both sides are
        // forced to MATCH_PARENT.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_short_audio_tool_waveform_edit, null);
        this.addView(contentView);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(layoutParams);

        waveformContainer = contentView.findViewById(R.id.rl_waveform);
        // This cast requires rl_waveform to sit directly inside a LinearLayout in the layout; only
        // its height is overridden, with the value from the attribute.
        layoutParams = (LayoutParams) waveformContainer.getLayoutParams();
        layoutParams.height = waveformHeight;
        waveformContainer.setLayoutParams(layoutParams);

        waveformView = contentView.findViewById(R.id.waveform);
        markerLeft = contentView.findViewById(R.id.start_marker);
        markerRight = contentView.findViewById(R.id.end_marker);
        startMarkerTime = contentView.findViewById(R.id.start_marker_time);
        endMarkerTime = contentView.findViewById(R.id.end_marker_time);
        lineTop = contentView.findViewById(R.id.line_top);
        lineBottom = contentView.findViewById(R.id.line_bottom);
        clipTime = contentView.findViewById(R.id.tv_clip_time);
        cover = contentView.findViewById(R.id.v_cover);
        prompt = contentView.findViewById(R.id.waveform_prompt);
        add = contentView.findViewById(R.id.add);
        addMusic = contentView.findViewById(R.id.add_music);
        label = contentView.findViewById(R.id.label);
        musicName = contentView.findViewById(R.id.tv_music_name);

        // With the attribute false the label keeps whatever visibility the layout gives it.
        if(showMusicName){
            musicName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Names with more than 8 non-space characters are cut just after the 8th such character,
     * keeping the spaces in between, and get "..." appended: "My Song Title" becomes "My Song
     * Ti...". Shorter names, as well as null and empty strings, are passed to setText unchanged.
     */
    public void setMusicName(String music){
        if(!TextUtils.isEmpty(music)){
            String temp = music.replace(" ", "");
            if(temp.length() > 8){
                char[] cs = music.toCharArray();
                String result = "";
                int len = 0;
                for(int i = 0; i < cs.length; i++){
                    if(cs[i] != ' '){
                        len ++;
                    }
                    result += cs[i];
                    if(len == 8){
                        break;
                    }
                }
                musicName.setText(result + "...");
            }else{
                musicName.setText(music);
            }
        }else{
            musicName.setText(music);
        }
    }

    /**
     * Each getter returns the same view object held in the matching public field, looked up once
     * in the constructor.
     */
    public TextView getAdd() {
        return add;
    }

    public TextView getAddMusic() {
        return addMusic;
    }

    public TextView getClipTime() {
        return clipTime;
    }

    public View getCover() {
        return cover;
    }

    public TextView getEndMarkerTime() {
        return endMarkerTime;
    }

    public TextView getLabel() {
        return label;
    }

    public View getLineBottom() {
        return lineBottom;
    }

    public View getLineTop() {
        return lineTop;
    }

    public MarkerView getMarkerViewLeft() {
        return markerLeft;
    }

    public MarkerView getMarkerViewRight() {
        return markerRight;
    }

    public TextView getPrompt() {
        return prompt;
    }

    public TextView getStartMarkerTime() {
        return startMarkerTime;
    }

    public WaveformView getWaveformView() {
        return waveformView;
    }
}
