/*
 * Floating panel that edits one track's volume or pitch, showing only one of its two seek bars at
 * a time. showVolumePanel or showPitchPanel stores the track, converts its value to a progress
 * where 50 is the neutral point, and moves the label. Dragging converts progress back and passes
 * the track and the value to the ParamListener. Drag start and stop are reported as well. Both
 * panels share one value label placed by hand above the thumb, and the close icon and the dismiss
 * area only make the view invisible.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.right.R;

import unnamed.DensityUtils;
import unnamed.WaveformEditController;

public class AudioToolMenuSub extends FrameLayout {

    /**
     * Fixed width given to the value label, measured once from "-100%", the widest text either
     * panel shows, at the 12dp label size.
     */
    public float labelWidth = 0;
    public Paint textPaint;
    public Context context;

    /**
     * Receives values already converted from progress: volume in 0..4 and pitch in 0.5..2, each
     * paired with the track from the last show call.
     */
    public interface ParamListener {
        void onVolumeChanged(WaveformEditController track, float volume);

        void onPitchChanged(WaveformEditController track, float pitch);

        void onTrackingChanged(boolean start); // 是否开始拖动进度条
    }

    public View rootView;

    public View dismissArea;
    public TextView titleText;
    public ImageView closeIcon;

    public View volumeLayout;
    public SeekBar volumeSeekBar;
    public TextView valueText;

    public View pitchLayout;
    public SeekBar pitchSeekBar;

    /**
     * Track from the last show call, handed back unchanged with every value change; it stays null
     * until a show method runs.
     */
    public WaveformEditController currentTrack;

    public ParamListener listener;

    public AudioToolMenuSub(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with a null parent drops the XML root's layout params; addView then gives it
        // default FrameLayout params, which is why the cast below succeeds.
        rootView = LayoutInflater.from(context).inflate(R.layout.audio_tool_menu_sub, null);
        addView(rootView);
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
        textPaint = new Paint();
        textPaint.setTextSize(DensityUtils.dp2px(context, 12));
        labelWidth = textPaint.measureText("-100%");
        dismissArea = rootView.findViewById(R.id.v_dismiss_area);
        titleText = rootView.findViewById(R.id.tv_title);
        closeIcon = rootView.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(INVISIBLE);
            }
        });
        volumeLayout = rootView.findViewById(R.id.rl_volume_panel);
        volumeSeekBar = rootView.findViewById(R.id.sb_volume);
        valueText = rootView.findViewById(R.id.tv_value);

        volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // 0..50 maps to 0..1, 50..100 maps to 1..4
                    if (progress <= 50) {
                        listener.onVolumeChanged(currentTrack, progress/50.0f * 1.0f);
                    } else {
                        // Example: progress 75 gives 1 + 25/50 * 3 = 2.5, and 100 gives 4.0;
                        // progress 25 in the branch above gives 0.5.
                        listener.onVolumeChanged(currentTrack, 1  + (progress - 50)/50.0f * 3.0f);
                    }
                    updateVolumeLabel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i("audiotool", "onStartTrackingTouch");
                listener.onTrackingChanged(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("audiotool", "onStopTrackingTouch");
                listener.onTrackingChanged(false);
            }
        });

        pitchLayout = rootView.findViewById(R.id.rl_pitch_panel);
        pitchSeekBar = rootView.findViewById(R.id.sb_pitch);

        pitchSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // 0..50 maps to 0.5..1.0, 50..100 maps to 1.0..2.0
                    float maxPitch = progress < 50 ? 0.5f : 1.0f;
                    // Below 50 both base and slope are 0.5, so progress 25 gives 0.5 + 25*0.5/50 =
                    // 0.75; from 50 both are 1.0, so 75 gives 1.0 + 25/50 = 1.5.
                    float pitch = maxPitch + (progress < 50 ? (float)progress*maxPitch/50 : (float)(progress - 50)*maxPitch/50);
                    listener.onPitchChanged(currentTrack, pitch);
                    updatePitchLabel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i("audiotool", "onStartTrackingTouch");
                listener.onTrackingChanged(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("audiotool", "onStopTrackingTouch");
                listener.onTrackingChanged(false);
            }
        });
        dismissArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(INVISIBLE);
            }
        });
    }

    public void setListener(ParamListener listener) {
        this.listener = listener;
    }

    public final void updateVolumeLabel(int progress) {
        int width = volumeSeekBar.getMeasuredWidth();
        // Thumb position in pixels, taking progress as out of 100; before the first measure pass
        // the width is 0, so the label lands near the left edge.
        int dbIndex = (int) ((float) width * progress / 100.0f);
        Log.i("audiotool", "dbIndex " + dbIndex);
        // Text follows progress linearly (progress 75 reads 150%) even though the volume above 50
        // rises three times faster (2.5 at 75).
        String content = progress * 2 + "%";
        valueText.setText(content);
        // Centers the text on the thumb, shifted right by 20dp, then places the label directly
        // with the fixed labelWidth and a 50dp height.
        float left = dbIndex - textPaint.measureText(content)/2 + DensityUtils.dp2px(context, 20);
        valueText.layout((int) left, 0, (int) (left + labelWidth), DensityUtils.dp2px(context, 50));
    }

    public final void updatePitchLabel(int progress) {
        int width = pitchSeekBar.getMeasuredWidth();
        int pitchIndex = (int) ((float) width * progress / 100.0f);
        Log.i("audiotool", "pitchIndex " + pitchIndex);
        String content;
        if (progress < 50) {
            // Distance from the midpoint as a share of half the bar: progress 25 reads -50%, 0
            // reads -100%, 75 reads 50%.
            int percent = (int)((float)(50 - progress)*100/50);
            content = "-" + percent + "%";
        } else {
            int percent = (int)((float)(progress - 50)*100/50);
            content = percent + "%";
        }
        valueText.setText(content);
        float left = pitchIndex - textPaint.measureText(content)/2 + DensityUtils.dp2px(context, 20);
        valueText.layout((int) left, 0, (int) (left + labelWidth), DensityUtils.dp2px(context, 50));
    }

    public void showVolumePanel(WaveformEditController track, float volume) {
        this.currentTrack = track;
        setVisibility(VISIBLE);
        titleText.setText("音量");
        volumeLayout.setVisibility(VISIBLE);
        pitchLayout.setVisibility(INVISIBLE);
        int progress;
        // Volumes outside 0..4 leave the seek bar and label as they were. Example: volume 0.5
        // gives progress 25.
        if (volume >= 0 && volume <= 1) {
            progress = (int)(volume*50.0f);
            // If the progress differs, the seek bar's change callback also runs and sends the
            // mapped value back to the listener for this track.
            volumeSeekBar.setProgress(progress);
            updateVolumeLabel(progress);
        } else if (volume > 1 && volume <= 4) {
            // Inverse of the drag mapping: volume 2.5 gives (1.5/3 + 1) * 50 = 75.
            progress = (int)(((volume - 1)/3.0f + 1)*50);
            volumeSeekBar.setProgress(progress);
            updateVolumeLabel(progress);
        }
    }

    public void showPitchPanel(WaveformEditController track, float pitch) {
        this.currentTrack = track;
        setVisibility(VISIBLE);
        titleText.setText("声调");
        pitchLayout.setVisibility(VISIBLE);
        volumeLayout.setVisibility(INVISIBLE);
        // Inverse of the drag mapping: pitch 0.75 gives 0.75*100 - 50 = 25, pitch 1 gives 50 and
        // pitch 1.5 gives 50*1.5 = 75.
        int progress = (int) (pitch <= 1 ? (pitch * 100 - 50) : 50*pitch);
        pitchSeekBar.setProgress(progress);
        updatePitchLabel(progress);
    }
}
