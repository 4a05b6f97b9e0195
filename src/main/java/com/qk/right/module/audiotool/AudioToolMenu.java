/*
 * Bottom editing menu bar that inflates one layout holding four panels (a default bar, a
 * track-action bar and two sub-menus), and each panel-switching method leaves exactly one of them
 * visible. Every button sends its click to onClick, which forwards it to the single Listener and,
 * for some buttons, also switches panels. The selected track is held in the track field: setTrack
 * stores it and shows the track panel, resetPanels clears it and returns to the default bar, and
 * the five track actions refuse to run without one. No click has any effect until a listener has
 * been set.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.qk.right.R;

import unnamed.DensityUtils;
import unnamed.EventTracker;
import unnamed.ToastUtil;
import unnamed.WaveformEditController;

public class AudioToolMenu extends FrameLayout implements View.OnClickListener {
    /**
     * Receives every menu action. While it is null, onClick ignores all clicks, including close,
     * which then also leaves the panels unchanged.
     */
    public Listener listener;

    /**
     * 主体菜单
     */
    public View contentView;
    /**
     * 默认操作菜单
     */
    public View defaultPanel;
    /**
     * 音轨操作菜单
     */
    public View trackPanel;
    /**
     * 关闭
     */
    public View closeButton;
    /**
     * 复制
     */
    public View duplicateButton;
    /**
     * 删除
     */
    public View deleteButton;
    /**
     * 剪切
     */
    public View trimButton;
    /**
     * 淡入淡出
     */
    public View fadeButton;
    /**
     * 音量
     */
    public View volumeButton;
    /**
     * 配音
     */
    public View voiceButton;
    /**
     * 背景音乐
     */
    public View musicButton;
    /**
     * 字幕
     */
    public View captionsButton;

    /**
     * Sub-menu holding confirm, cancel and preview. Only showSubPanelOne shows it, and every other
     * panel switch hides it.
     */
    public View subPanelOne;
    public View confirmButton;
    public View cancelButton;
    public View previewButton;

    /**
     * Sub-menu holding close-panel, identify, captions-identify and back. It is shown by
     * showSubPanelTwo, which a confirm click also calls.
     */
    public View subPanelTwo;
    public View closePanelButton;
    public View identifyButton;
    public View captionsIdentifyButton;
    public View backButton;

    /**
     * Callbacks for the menu's buttons. The track callbacks are only ever called with the non-null
     * track that was current at click time.
     */
    public interface Listener {
        /**
         * 音轨复制
         */
        void onTrackDuplicate(WaveformEditController track);

        /**
         * 音轨删除
         */
        void onTrackDelete(WaveformEditController track);

        /**
         * 音轨剪切
         */
        void onTrackTrim(WaveformEditController track);

        /**
         * 音轨淡出
         */
        void onTrackFade(WaveformEditController track);

        /**
         * 音量编辑
         */
        void onTrackVolume(WaveformEditController track);

        /**
         * 音乐编辑面板
         */
        void onMusicEdit();

        /**
         * 音轨编辑面板关闭
         */
        void onPanelClosed();

        /**
         * 配音列表面板
         */
        void onVoiceSelected();

        /**
         * 字幕编辑面板
         */
        void onCaptionsEdit();

        /**
         * 识别文稿弹框
         */
        void onIdentifyEpisode();

        /**
         * 返回
         */
        void onMusicBack();

        /**
         * 确认
         */
        void onDialogConfirm();

        /**
         * 取消
         */
        void onCancel();

        /**
         * 试听
         */
        void onPreview();

        /**
         * 重置音频数据
         */
        void onAudioReset();

        /**
         * 识别字幕面板
         */
        void onCaptionsIdentify();
    }

    //音轨对象
    public WaveformEditController track;

    public AudioToolMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The view is inflated without a parent, so its root has no layout params, and the layout
        // file's own root size is ignored until addView below assigns the FrameLayout defaults.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_audio_tool_menu, null);
        addView(contentView);

        // This must follow addView, because the cast needs the FrameLayout params that addView
        // attached. The bar is then forced to full width, 70dp tall (210px at a density of 3) and
        // bottom-aligned.
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = DensityUtils.dpToPx(context, 70);
        layoutParams.gravity = Gravity.BOTTOM;
        contentView.setLayoutParams(layoutParams);

        // All views are looked up inside contentView. Every button here sends its clicks to
        // onClick, which tells them apart by id.
        defaultPanel = contentView.findViewById(R.id.panel_default_menu);
        trackPanel = contentView.findViewById(R.id.panel_track_menu);
        closeButton = contentView.findViewById(R.id.button_close);
        duplicateButton = contentView.findViewById(R.id.button_duplicate);
        deleteButton = contentView.findViewById(R.id.button_delete);
        trimButton = contentView.findViewById(R.id.button_trim);
        fadeButton = contentView.findViewById(R.id.button_fade);
        volumeButton = contentView.findViewById(R.id.button_volume);
        voiceButton = contentView.findViewById(R.id.button_voice);
        musicButton = contentView.findViewById(R.id.button_music);
        captionsButton = contentView.findViewById(R.id.button_captions);
        closeButton.setOnClickListener(this);
        duplicateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        trimButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        captionsButton.setOnClickListener(this);

        subPanelTwo = contentView.findViewById(R.id.panel_sub_menu_two);
        closePanelButton = contentView.findViewById(R.id.button_close_panel);
        identifyButton = contentView.findViewById(R.id.button_identify);
        captionsIdentifyButton = contentView.findViewById(R.id.button_captions_identify);
        backButton = contentView.findViewById(R.id.button_back);
        identifyButton.setOnClickListener(this);
        captionsIdentifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closePanelButton.setOnClickListener(this);

        // Confirm, cancel and preview live in sub-panel one. Confirm also moves the menu on to
        // sub-panel two.
        subPanelOne = contentView.findViewById(R.id.panel_sub_menu_one);
        confirmButton = contentView.findViewById(R.id.button_confirm);
        cancelButton = contentView.findViewById(R.id.button_cancel);
        previewButton = contentView.findViewById(R.id.button_preview);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    /**
     * Returns to the default bar and drops the selected track. The track buttons then show the
     * select-a-track toast until setTrack is called again.
     */
    public void resetPanels() {
        track = null;
        defaultPanel.setVisibility(VISIBLE);
        trackPanel.setVisibility(GONE);
        subPanelOne.setVisibility(GONE);
        subPanelTwo.setVisibility(GONE);
        invalidate();
    }

    /**
     * Simulated clicks go through onClick. They do nothing without a listener, and otherwise fire
     * the same callbacks and panel switches as a user tap.
     */
    public void clickConfirm() {
        confirmButton.performClick();
    }

    public void clickClose() {
        closeButton.performClick();
    }

    /**
     * Shows only sub-panel one. Unlike resetPanels, it keeps the selected track.
     */
    public void showSubPanelOne() {
        defaultPanel.setVisibility(GONE);
        trackPanel.setVisibility(GONE);
        subPanelOne.setVisibility(VISIBLE);
        subPanelTwo.setVisibility(GONE);
        invalidate();
    }

    public void showSubPanelTwo() {
        defaultPanel.setVisibility(GONE);
        trackPanel.setVisibility(GONE);
        subPanelOne.setVisibility(GONE);
        subPanelTwo.setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // Close from the main bar and close from sub-panel two share one branch.
        switch (view.getId()) {
            case R.id.button_close:
            case R.id.button_close_panel:
                // The listener hears about the close before the panels reset. This means it can
                // still read track inside onPanelClosed.
                if (listener != null) {
                    listener.onPanelClosed();
                    resetPanels();
                }
                break;

            case R.id.button_duplicate:
                if (listener != null) {
                    // The five track actions share this guard. With no track selected, a toast
                    // asks the user to pick one and the method returns without calling the
                    // listener.
                    if (track == null) {
                        ToastUtil.show("请选择操作的音轨");
                        return;
                    }
                    listener.onTrackDuplicate(track);
                }
                break;
            case R.id.button_delete:
                if (listener != null) {
                    if (track == null) {
                        ToastUtil.show("请选择操作的音轨");
                        return;
                    }
                    listener.onTrackDelete(track);
                }
                break;
            case R.id.button_trim:
                if (listener != null) {
                    if (track == null) {
                        ToastUtil.show("请选择操作的音轨");
                        return;
                    }
                    listener.onTrackTrim(track);
                }
                break;
            case R.id.button_fade:
                if (listener != null) {
                    if (track == null) {
                        ToastUtil.show("请选择操作的音轨");
                        return;
                    }
                    listener.onTrackFade(track);
                }
                break;
            case R.id.button_volume:
                if (listener != null) {
                    if (track == null) {
                        ToastUtil.show("请选择操作的音轨");
                        return;
                    }
                    listener.onTrackVolume(track);
                }
                break;
            case R.id.button_reset:
                if (listener != null) {
                    listener.onAudioReset();
                }
                break;

            // The music, voice and captions buttons record an event before notifying the listener.
            // Nothing is recorded when no listener is set.
            case R.id.button_music:
                if (listener != null) {
                    EventTracker.recordEvent("click_publish_edit_bottom_music");
                    listener.onMusicEdit();
                }
                break;
            case R.id.button_voice:
                if (listener != null) {
                    // Voice selection clears the track, but through setTrack it also makes the
                    // menu visible and shows the track panel with no track. The track buttons then
                    // toast until a track is chosen.
                    setTrack(null);
                    EventTracker.recordEvent("click_publish_edit_bottom_voice");
                    listener.onVoiceSelected();
                }
                break;
            case R.id.button_captions:
                if (listener != null) {
                    EventTracker.recordEvent("click_publish_edit_bottom_captions");
                    listener.onCaptionsEdit();
                }
                break;

            case R.id.button_identify:
                if (listener != null) {
                    EventTracker.recordEvent("response_publish_episode_edit_panel_identify");
                    listener.onIdentifyEpisode();
                }
                break;
            case R.id.button_captions_identify:
                if (listener != null) {
                    EventTracker.recordEvent("click_publish_captions_panel_identify");
                    listener.onCaptionsIdentify();
                }
                break;
            case R.id.button_back:
                if (listener != null) {
                    listener.onMusicBack();
                }
                break;

            // After the listener hears the confirm, the menu moves from sub-panel one to sub-panel
            // two. Cancel and preview leave the panels as they are.
            case R.id.button_confirm:
                if (listener != null) {
                    listener.onDialogConfirm();
                    showSubPanelTwo();
                }
                break;
            case R.id.button_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.button_preview:
                if (listener != null) {
                    listener.onPreview();
                }
                break;

        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Makes the whole menu visible even if it was hidden, and switches to the track panel. Passing
     * null leaves that panel shown with no track.
     */
    public void setTrack(WaveformEditController track) {
        setVisibility(VISIBLE);
        this.track = track;
        trackPanel.setVisibility(VISIBLE);
        subPanelOne.setVisibility(GONE);
        defaultPanel.setVisibility(GONE);
        subPanelTwo.setVisibility(GONE);
        invalidate();
    }


}
