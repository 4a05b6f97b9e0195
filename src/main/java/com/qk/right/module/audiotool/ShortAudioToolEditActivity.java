/*
 * Runs the multitrack editor for a short recording. It loads the recorded PCM, and any background
 * music chosen earlier or picked later, as waveform tracks. The user can split, copy, delete,
 * drag, re-pitch and re-volume segments, add recognised or hand-typed subtitles, and preview the
 * mix through FmodUtils. On publish, every segment's timing is packed into MixParams for
 * ShortAudioV4PublishActivity. All tracks, the time axis, the guide lines and the subtitle track
 * share one horizontal offset from WaveformGroup: an offset of minus half the screen width puts
 * time zero under the screen centre, and one screen width stands for 8 seconds. The static
 * editMode decides which rows applyEditMode shows and how track callbacks react. Background
 * threads decode audio, run recognition and repeat edge-scroll steps, handing results back through
 * runOnUiThread or handler messages 2, 3 and 4.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.audiotool.VerticalScrollView;
import com.qk.audiotool.fmod.FmodUtils;
import com.qk.audiotool.lame.LameUtil;
import com.qk.audiotool.v1.TimeAxisView;
import com.qk.audiotool.v2.WaveformEditView;
import com.qk.audiotool.v2.WaveformGroup;
import com.qk.audiotool.v2.WaveformView;
import com.qk.audiotool.v4.LongClickImageView;
import com.qk.audiotool.v4.SubTitleEditView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ConfigInfo;
import com.qk.right.module.audiotool.v4.ShortAudioV4PublishActivity;
import com.qk.right.view.GuideRoundRectView;
import com.qk.right.yitu.AudioRecognitionHelper;
import com.qk.right.yitu.RecognizerResultListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.EventTracker;
import unnamed.AudioData;
import unnamed.CollectionUtils;
import unnamed.ConfirmDialog;
import unnamed.DensityUtil;
import unnamed.DensityUtils;
import unnamed.FilePathUtil;
import unnamed.FileUtils2;
import unnamed.FrameCachePaths;
import unnamed.ImageItem;
import unnamed.GuideDialog;
import unnamed.LogUtil2;
import unnamed.MixParams;
import unnamed.Mp3Decoder;
import unnamed.NetworkUtil;
import unnamed.OssUploader;
import unnamed.PcmRecorder;
import unnamed.RecordFileReader;
import unnamed.RecordParam;
import unnamed.Segment;
import unnamed.StatisticsTracker;
import unnamed.SubTitleController;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UploadCallback;
import unnamed.UserPrefs;
import unnamed.WaveformEditController;
import unnamed.WaveformModel;

public class ShortAudioToolEditActivity extends MyActivity implements View.OnClickListener {

    /**
     * Request code for AddAudioActivity. A successful result becomes a new background track in
     * onActivityResult, loaded from the frame cache or decoded from the returned path.
     */
    private static final int REQUEST_CODE_add_audio = 1;
    /**
     * Request code for ShortAudioV4PublishActivity, started from onClickTopRight. Its result only
     * stores the returned text in content.
     */
    private static final int REQUEST_CODE_PUBLISH = 2;

    /**
     * Static, so its value is shared by every instance of this screen. onCreate resets it to 1,
     * and applyEditMode writes it after changing the layout. onActivityResult also sets it
     * directly to 3 before the new music track exists.
     */
    public static int editMode = 1;//编辑模式 1=普通 2=原音轨 3=音乐轨 4=字幕

    /**
     * Display width in pixels. Together with the fixed 8-second window it sets the whole time
     * scale; for example, 1080 px gives 135 px per second and about 7.41 ms per pixel.
     */
    public int screenWidth;

    /**
     * Recording parameters from the launching intent. Its PCM path feeds the voice track, the WAV
     * used for recognition and the MP3 dry copy passed to the publish screen.
     */
    public RecordParam params;
    public VerticalScrollView scrollView;
    public TimeAxisView timeAxisView;
    /*----------------------------*/
    public View backButton;
    public ImageView playButton;
    public TextView timeText;
    public WaveformGroup waveformGroup;
    public WaveformView waveformView;
    public LinearLayout trackContainer;

    public View bottomBar;

    public LongClickImageView addCaptionButton;

    /**
     * Guide lines that follow the group offset in applyOffset. captionSoundLine is visible only in
     * subtitle mode, and soundLine only in voice and music modes.
     */
    public SoundLineView captionSoundLine;
    public SoundLineView soundLine;
    /**
     * Preview area above the tracks. It shows the subtitle under the playhead, applies the chosen
     * text colour, stroke and font, and supplies the image list that publishing requires.
     */
    public TopFrameEditView topFrameEditView;
    /*----------------------------*/
    public AudioToolMenu audioToolMenu;
    public AudioToolMenuSub audioToolMenuSub;

    public Context context;

    /**
     * Text returned by the publish screen in onActivityResult and sent back to it on the next
     * publish.
     */
    public String content;
    public ArrayList<ImageItem> imageList;
    public BottomEditView bottomEditView;

    /*------------subtitle--------------*/
    public SubTitleController subtitleTrack;
    /**
     * The subtitle controller and its view are created together by showSubtitleEditor the first
     * time subtitles arrive. Until then subtitleTrack is null, which is why many callbacks check
     * it before use.
     */
    public SubTitleEditView subtitleEditView;
    /*------------endSubtitle--------------*/

    /*------------waveform --------------*/
    public float minDurationPx = 0;//最小区域在屏幕中的宽度,px
    /**
     * Used in loadWaveformData. A new clip is placed at the playhead only when its length fits in
     * the pixels left between the playhead and this bound; otherwise the view is rewound to time
     * zero first.
     */
    public float maxDurationPx = 0;//最大可选范围在屏幕中的宽度
    /**
     * Milliseconds per pixel, set in onCreate to 8000 / screenWidth. It converts segment end
     * pixels into mixLengthMs.
     */
    public float msPerPixel = 0;//每像素对应的毫秒

    /**
     * Time of the last accepted publish tap. onClickTopRight ignores taps that arrive within 1000
     * ms of it, so a double tap cannot start two publish screens.
     */
    public long lastClickTime = 0;//防止连续点击

    /**
     * Total mix length in ms. It is recomputed by onMixLengthChanged from the furthest segment
     * end, set in loadRecordFile and overwritten in onClickTopRight. It also caps the frames kept
     * by collectFinalSamples and the total shown by setPlayTimeText.
     */
    public int mixLengthMs = 0;//合成文件时长

    /*------------endWaveform--------------*/
    public WaveformEditController allSoundTrack;//原音和音乐，合集轨道
    /**
     * allSoundTrack is a read-only merged view of the background segments, rebuilt by
     * switchTrackMode; it is not in soundTracks, so loops over soundTracks skip it. soundTracks
     * holds the editable tracks in display order: a type 1 voice track is inserted at index 0,
     * background tracks are appended, and createSoundtrack refuses an eleventh.
     */
    public ArrayList<WaveformEditController> soundTracks = new ArrayList<>();

    /**
     * Read only in the log line of onRelease.
     */
    public boolean isGroupScrolling = false;

    /**
     * Remote path of the uploaded record.wav. It is empty until the first upload succeeds; after
     * that, startRecognition sends this path straight to the recogniser without uploading again.
     */
    public String audioPath = "";
    /**
     * Current subtitle list. Recognition results replace it, and subtitle edits refresh it from
     * subtitleTrack. It is what applyEditMode checks for emptiness and what onClickTopRight
     * exports.
     */
    public List<Segment> subtitles = new ArrayList<>();
    /**
     * The three style values are set only by SrtStyleView picks and forwarded unchanged to the
     * publish screen. They stay null if the user never opens the style picker.
     */
    public String strokeColor;
    public String fontColor;
    public String fontName;
    public SrtStyleView srtStyleView;

    /**
     * Copy of the first non-null recognition result, taken only while this list is empty, so later
     * recognitions do not overwrite it.
     */
    public List<Segment> originalSubtitles = new ArrayList<>();
    /**
     * Pending first-run guides. onCreate seeds them from UserPrefs, and showPendingGuides consumes
     * them one at a time, marking each in UserPrefs so it is shown once.
     */
    public boolean showBgGuide;
    public boolean showCaptionGuide;
    public boolean showMusicGuide;

    /**
     * Path of the MP3 that a background thread in onCreate encodes from the raw PCM. It is passed
     * to the publish screen as dry_audio_path.
     */
    public String dryAudioPath;

    /**
     * Set when the playhead reaches the total length, either by setPlayTimeText or by the preview
     * progress callback. checkPlayFinish uses it to rewind to time zero before the next preview.
     */
    public boolean isPlayFinished = false;

    /*--------------audio retrieve----------------*/
    public int recognitionType;
    /**
     * recognitionType comes from UserPrefs, and 0 makes recognizeCaptions show an unsupported
     * toast. The helper is created on the first recognition request and then reused together with
     * its result listener.
     */
    public AudioRecognitionHelper recognitionHelper;

    /*------------audio process--------------*/
    public boolean isOriginalSeeking = false;
    /**
     * Edge-scroll flags. An edge callback sets one flag to true and starts a repeat thread, and
     * that thread loops while the flag stays true. The release callback clears it, ending the loop
     * within about 100 ms. Checking the flag before starting keeps to one running thread per flag.
     */
    public boolean isSeekingOffset = false;
    public boolean isSeekingEffect = false;
    public boolean isSubtitleSeeking = false;

    public boolean isBgTrackBusy;
    public boolean isWaveformBusy;

    /**
     * Builds the editor. It reads the intent extras, starts loading the voice track and any
     * preselected music, computes the pixel scale, and wires the scroll group, the menus, the
     * style picker and the subtitle text editor. It also adds the add-music and add-subtitle rows
     * to the track column. Loader results reach the UI through runOnUiThread or delayed handler
     * posts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation because the field is static and could still hold the mode of an
        // earlier instance.
        editMode = 1;
        setFullScreen(false);
        recognitionType = UserPrefs.getRecognitionType();
        initLayout(R.layout.activity_edit_short_audio_tool_v4);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each guide is pending while its preference has not yet been marked.
        showBgGuide = !UserPrefs.isGuideShortAudioToolEditAddBg();
        showMusicGuide = !UserPrefs.isGuideShortAudioToolEditTouch();
        showCaptionGuide = !UserPrefs.isGuideShortAudioToolEditAddSrt();
        /*----------------------------*/
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            params = (RecordParam) bundle.getSerializable("params");
            // A non-empty PCM path means a recording exists. It becomes the voice track, a WAV for
            // recognition and an MP3 dry copy; all three read the same PCM file.
            if (!TextUtils.isEmpty(params.getPcmPath())) {
                // The old record.wav is deleted first so that startRecognition's existence check
                // cannot pick up a file left over from an earlier recording.
                FileUtils2.deleteFile(FilePathUtil.getFilePath("record.wav"));
                // The voice data is described as 16 kHz mono, matching the 16000 rate given to
                // both converters below. Its path points at record.wav, and PlayThread and the
                // publish export both hand that path to the mixer.
                AudioData audioData = new AudioData();
                audioData.setName("录音");
                audioData.setRecord(true);
                audioData.setSampleRate(16000);
                audioData.setChannels(1);
                audioData.setPath(FilePathUtil.getFilePath("record.wav"));
                // Reads the PCM directly, so the waveform does not have to wait for the WAV
                // conversion started next.
                loadRecordFile(audioData);

                // Converts the PCM to record.wav off the UI thread. No code waits for it to
                // finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new PcmRecorder(16000, 16, 2).pcmToWav(params.getPcmPath(), FilePathUtil.getFilePath("record.wav"));
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets LameUtil to 16 kHz mono, then encodes the same PCM into a new MP3
                        // path kept in dryAudioPath. This runs on its own thread, in parallel with
                        // the WAV conversion.
                        LameUtil.init(16000, 1, 16000, 128, 7);
                        dryAudioPath = FileUtils2.createFilePath("mp3");
                        LameUtil.encodeFile(params.getPcmPath(), dryAudioPath);
                    }
                }).start();
            }
            // Background music passed in from the previous screen is preloaded as a track, using
            // the start_ms and end_ms window chosen there.
            final String bg = bundle.getString("bg");
            if (!TextUtils.isEmpty(bg)) {
                final int start_ms = bundle.getInt("start_ms");
                final int end_ms = bundle.getInt("end_ms");
                final String name = bundle.getString("name");
                Log.i("jimwind", "ShortAudioToolEditActivity " + name + " " + start_ms + " " + end_ms);
                // A serialized frame cache for this path lets AudioLoadThread skip decoding.
                // Without it, loadMp3 decodes the file on a new thread. The cached path is started
                // 200 ms later through the handler.
                File file = new File(FrameCachePaths.buildFramePath(context, bg));
                if (file.exists()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AudioLoadThread(bg, false, start_ms, end_ms, false).start();
                        }
                    }, 200);

                } else {
                    loadMp3(bg, name, false, start_ms, end_ms, false);
                }
                // With music already loaded, the add-music guide is dropped; without music, the
                // track-touch guide is dropped instead.
                showBgGuide = false;
            } else {
                showMusicGuide = false;
            }
        }
        RelativeLayout rl_content = findViewById(R.id.rl_content);
        topFrameEditView = findViewById(R.id.topFrameEditView);
        backButton = findViewById(R.id.iv_back);

        backButton.setOnClickListener(this);

        // Both bounds come from FilePathUtil.secondsToPx with 8 seconds per screen. minDurationPx
        // gates publishing in onClickTopRight, and maxDurationPx limits where loadWaveformData may
        // place a new clip.
        minDurationPx = FilePathUtil.secondsToPx(8f, screenWidth, 10f);
        maxDurationPx = FilePathUtil.secondsToPx(8f, screenWidth, 60f);
        // Milliseconds per pixel for an 8-second screen, for example 8000 / 1080 ≈ 7.41.
        msPerPixel = 8000f / screenWidth;

        scrollView = findViewById(R.id.vertical_scrollView);
        // A tap on an empty part of the scroll area leaves the current edit: voice and music modes
        // close the menu, and subtitle mode confirms it. Normal mode ignores the tap.
        scrollView.setListener(new VerticalScrollView.ClickListener() {
            @Override
            public void onClick() {
                if (editMode == 3 || editMode == 2) {
                    audioToolMenu.clickClose();
                } else if (editMode == 4) {
                    audioToolMenu.clickConfirm();
                }
            }
        });

        timeText = findViewById(R.id.tv_time);
        timeAxisView = findViewById(R.id.timeAisLine);
        captionSoundLine = findViewById(R.id.captionSoundLine);
        soundLine = findViewById(R.id.soundLine);
        bottomBar = findViewById(R.id.bottomBar);
        addCaptionButton = findViewById(R.id.iv_caption_add);

        // The time axis, both guide lines, the waveform view and the group all use the same
        // 8-second window, so a pixel offset means the same time in each of them.
        timeAxisView.setMaxSecondsShow(8);
        captionSoundLine.setDuration(8, 3000);
        soundLine.setDuration(8, 3000);
        playButton = findViewById(R.id.ib_play_or_pause);
        playButton.setOnClickListener(this);

        bottomEditView = findViewById(R.id.bottomEditView);

        waveformView = findViewById(R.id.waveformView);
        // Floating waveform used as the drag preview. onSegmentReplaced and onSegmentInserted fill
        // and position it, and onSegmentDragEnd hides it.
        waveformView.setHighlighted();
        waveformView.setMaxSecondsShow(8);
        waveformGroup = findViewById(R.id.waveformGroup);
        waveformGroup.setMaxSecondsShow(8);
        // WaveformGroup reports scroll changes and asks permission for each repeated edge step.
        // Each try* callback lets the controller decide whether the step is allowed; only then
        // does it move every view to the new offset, and it returns that decision to the group.
        waveformGroup.setListener(new WaveformGroup.OffsetListener() {
            @Override
            public void onOffsetChanged(final float offset) {
                LogUtil2.info("jimwind", "GroupCallback: onGroupTouchOffset " + offset);
                // Runs on the UI thread through runOnUiThread. Playback stops first, because the
                // progress callback of a running preview would otherwise keep setting the group
                // offset the user is dragging.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isPlaying = FmodUtils.getInstance(null).isPlaying();
                        if (isPlaying) {
                            stopPlayback();
                        }
                        applyOffset(offset);
                        //调整播放时间
                        float secConstraint = screenWidth / 8f;
                        // Playhead position in whole seconds. At 1080 px (135 px per second) with
                        // offset -270, (540 - 270) / 135 = 2, shown as 2000 ms; any fraction of a
                        // second is dropped by the int cast.
                        int posMs = (int) ((screenWidth / 2f + offset) / secConstraint);
                        setPlayTimeText(posMs * 1000, mixLengthMs);
                        updateSubtitleMarkers(offset);
                    }
                });
            }

            @Override
            public boolean tryStepForward(float offset, WaveformEditController controller, float offsetLimit) {
                if (controller.dragForwardCopy(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            @Override
            public boolean tryStepBackward(float offset, WaveformEditController controller, float offsetLimit) {
                if (controller.dragBackwardCopy(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            @Override
            public boolean tryJumpForward(float offset, WaveformEditController controller, float offsetLimit) {
                if (controller.extendRight(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            @Override
            public boolean trySeekForward(float offset, WaveformEditController controller, float offsetLimit) {
                if (controller.extendTrailBy(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            @Override
            public boolean tryJumpBackward(float offset, WaveformEditController controller, float offsetLimit) {
                if (controller.extendLeft(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            @Override
            public void onRelease() {
                // Only logs. Releasing the group needs no work here because each step has already
                // applied its offset.
                LogUtil2.info("jimwind", "GroupCallback: onGroupScrollFinished " + isGroupScrolling);
            }

            @Override
            public boolean tryNudgeBackward(float offset, SubTitleController controller, float offsetLimit) {
                if (controller.scrollRight(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            @Override
            public boolean trySeekBackward(float offset, WaveformEditController controller, float offsetLimit) {
                if (controller.trimRightBy(offsetLimit)) {
                    applyOffset(offset);
                    return true;
                }
                return false;
            }

            // After a successful subtitle nudge, the time label and the add-caption state are
            // refreshed in the same way as after a plain scroll.
            @Override
            public boolean tryNudgeForward(float offset, SubTitleController controller, float offsetLimit) {
                if (controller.scrollRight(offsetLimit)) {
                    applyOffset(offset);
                    //调整播放时间
                    float secConstraint = screenWidth / 8f;
                    int posMs = (int) ((screenWidth / 2f + offset) / secConstraint);
                    setPlayTimeText(posMs * 1000, mixLengthMs);
                    updateSubtitleMarkers(offset);
                    return true;
                }
                return false;
            }

            @Override
            public void onClick() {
            }
        });
        // The visible width equals the screen, so group offsets are screen pixels.
        waveformGroup.setVisibleWidth(screenWidth);

        // The track column. Its rows are found by tag: recordTrack, bgTrack, allSoundTrack,
        // subtitle, addBg and addSubtitle. applyEditMode and createSoundtrack depend on these
        // exact tags.
        trackContainer = findViewById(R.id.trackContainer);
        /*--------添加音乐-----*/
        TextView addBg = new TextView(context);
        // Add-music row, tagged addBg. createSoundtrack inserts bgTrack and allSoundTrack rows
        // just before it, so this row stays below the music tracks.
        LinearLayout.LayoutParams addBgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addBgParams.height = DensityUtils.dp2px(context, 50f);
        addBgParams.bottomMargin = DensityUtil.dp2px(15f);
        addBgParams.width = screenWidth / 2;
        addBg.setGravity(Gravity.CENTER_VERTICAL);
        addBg.setCompoundDrawablePadding(DensityUtils.dp2px(context, 8f));
        addBg.setPadding(DensityUtils.dp2px(context, 11f), 0, 0, 0);
        addBg.setLayoutParams(addBgParams);
        addBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_edit_background");
                openAddAudio();
            }
        });
        addBg.setText("添加音乐");
        addBg.setTextSize(12f);
        addBg.setTextColor(-1999712298);
        addBg.setBackgroundColor(-15131082);
        addBg.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tool_plus, 0, 0, 0);
        // Shifted right by half the screen so its left edge lines up with the centre line, where
        // time zero sits at the starting offset.
        addBg.setX(screenWidth / 2);
        addBg.setTag("addBg");
        trackContainer.addView(addBg);
        /*--------添加字幕-----*/
        TextView captionText = new TextView(context);
        // Add-subtitle row, tagged addSubtitle. It is added last, and showSubtitleEditor inserts
        // the subtitle track just before the last child, which places the track above this row.
        LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        captionParams.height = DensityUtils.dp2px(context, 50f);
        captionParams.width = screenWidth / 2;
        captionText.setGravity(Gravity.CENTER_VERTICAL);
        captionText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 8f));
        captionText.setPadding(DensityUtils.dp2px(context, 11f), 0, 0, 0);
        captionText.setLayoutParams(captionParams);
        captionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_edit_captions");
                recognizeCaptions();
            }
        });
        captionText.setText("添加字幕");
        captionText.setTextSize(12f);
        captionText.setBackgroundColor(-15131082);
        captionText.setTextColor(-1999712298);
        captionText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tool_plus, 0, 0, 0);
        captionText.setX(screenWidth / 2);
        captionText.setTag("addSubtitle");
        trackContainer.addView(captionText);
        Log.i("jimwind", "group children count:" + trackContainer.getChildCount());
        /*----------------------------*/
        audioToolMenu = findViewById(R.id.audioToolMenu);

        // Menu actions work on the controller that the menu currently holds through setTrack. Most
        // of them wrap their work in try/catch, so when no segment is selected and getSelected
        // fails they only print a stack trace.
        audioToolMenu.setListener(new AudioToolMenu.Listener() {

            @Override
            public void onTrackTrim(WaveformEditController controller) {
                try {
                    // The analytics type depends on whether the selected segment's audio comes
                    // from the recording.
                    EventTracker.recordEventWithParam("click_publish_edit_division", "type", controller.getSelected().getAudioData().isRecord() ? "原音" : "背景音乐");
                    // Splits through cutAt; playback stops because segment boundaries have
                    // changed.
                    controller.cutAt(screenWidth, false);
                    stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTrackVolume(WaveformEditController controller) {
                try {
                    float origin = controller.getSelected().getVolume();
                    // The sub-menu starts from the segment's current volume. Slider changes come
                    // back through onVolumeChanged.
                    audioToolMenuSub.showVolumePanel(controller, origin);
                    if (controller.getSelected().isOriginal()) {
                        EventTracker.recordEventWithParam("click_publish_edit_volume", "type", "原音");
                    } else {
                        EventTracker.recordEventWithParam("click_publish_edit_volume", "type", "背景音乐");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTrackDelete(WaveformEditController controller) {
                try {
                    EventTracker.recordEventWithParam("click_publish_edit_delete", "type", controller.getSelected().getAudioData().isRecord() ? "原音" : "背景音乐");
                    // Finds the index of the selected segment. If it stays -1, nothing is
                    // selected, and the method only stops playback.
                    int selectIndex = -1;
                    for (int i = 0; i < controller.getSegments().size(); i++) {
                        if (controller.getSegments().get(i).isSelected()) {
                            selectIndex = i;
                            break;
                        }
                    }
                    if (selectIndex != -1) {
                        // Counts the segments across all tracks that start at pixel 0. At least
                        // one must survive, so removing the only zero-start segment is refused.
                        // For example, with the voice at 0 and music at 400, deleting the voice
                        // gives a count of 1 and is blocked.
                        int zeroStartCount = 0;
                        for (int m = 0; m < soundTracks.size(); m++) {
                            for (int i = 0; i < soundTracks.get(m).getSegments().size(); i++) {
                                if (soundTracks.get(m).getSegments().get(i).getStartPx() == 0) {
                                    zeroStartCount++;
                                }
                            }
                        }
                        //至少保留一段从0开始的音频
                        if (zeroStartCount <= 1 && controller.getSegments().get(selectIndex).getStartPx() == 0) {
                            ToastUtil.showLong("此条音轨不可删除");
                            return;
                        }
                        // A voice segment may be deleted only while another voice segment exists
                        // (originCount > 1). Music segments are deletable whenever the zero-start
                        // rule allows.
                        int originCount = 0;
                        boolean bgMusic = false;
                        if (controller.getSegments().get(selectIndex).getAudioData().isRecord()) {
                            for (int m = 0; m < soundTracks.size(); m++) {
                                for (int i = 0; i < soundTracks.get(m).getSegments().size(); i++) {
                                    if (soundTracks.get(m).getSegments().get(i).getAudioData().isRecord()) {
                                        originCount++;
                                    }
                                }
                            }
                        } else {
                            bgMusic = true;
                        }
                        if (originCount > 1 || bgMusic) {
                            // Position of this controller in soundTracks, used to choose a
                            // neighbour if the track ends up empty. It stays 1 when no match is
                            // found.
                            int currentCtrlPosition = 1;
                            for (int i = 0; i < soundTracks.size(); i++) {
                                if (soundTracks.get(i).equals(controller)) {
                                    currentCtrlPosition = i;
                                    LogUtil2.debug(tag, "currentCtrlPosition:" + currentCtrlPosition);
                                    break;
                                }
                            }
                            controller.getSegments().get(selectIndex).setSelected(false);
                            controller.getSegments().remove(selectIndex);
                            // When the track is left empty, its row and controller are removed.
                            // With one track left, the editor returns to normal mode. Otherwise
                            // the track now at the same index, or the previous one if the removed
                            // track was last, gets its first segment selected. For example, with
                            // tracks [voice, A, B], deleting B selects A and deleting A selects B.
                            if (controller.getSegments().size() == 0) {//全部删除
                                trackContainer.removeView(controller.getEditView());
                                soundTracks.remove(controller);

                                if (soundTracks.size() == 1) {
                                    switchTrackMode(1);
                                } else {//激活相邻轨道
                                    WaveformEditController control = null;
                                    if (currentCtrlPosition == soundTracks.size()) {
                                        control = soundTracks.get(currentCtrlPosition - 1);
                                    } else if (currentCtrlPosition < soundTracks.size()) {
                                        control = soundTracks.get(currentCtrlPosition);
                                    }
                                    if (control != null) {
                                        control.getSegments().get(0).setSelected(true);
                                        control.selectSegment(control.getSegments().get(0));
                                        control.updateSelectView();
                                        control.refresh();
                                        audioToolMenu.setTrack(control);
                                    }
                                }
                            } else {//部分轨道删除
                                // After a partial delete, the segment that slid into the removed
                                // slot is selected, or the previous one if the removed segment was
                                // last. For example, with [s0, s1, s2], removing s2 leaves size 2
                                // and s1 is selected.
                                if (selectIndex == controller.getSegments().size()) {
                                    controller.getSegments().get(selectIndex - 1).setSelected(true);
                                    controller.selectSegment(controller.getSegments().get(selectIndex - 1));
                                } else if (selectIndex < controller.getSegments().size()) {
                                    controller.getSegments().get(selectIndex).setSelected(true);
                                    controller.selectSegment(controller.getSegments().get(selectIndex));
                                }
                                controller.updateSelectView();
                                controller.refresh();
                            }
                            // The mix length is recomputed because the furthest segment end may
                            // have changed.
                            onMixLengthChanged();
                        } else {
                            ToastUtil.showLong("此条音轨不可删除");
                        }
                    }
                    stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTrackFade(WaveformEditController editingController) {
                try {
                    // Opens the pitch panel, seeded with the selected segment's current pitch.
                    // Changes return through onPitchChanged.
                    float origin = editingController.getSelected().getPitch();
                    audioToolMenuSub.showPitchPanel(editingController, origin);
                    if (editingController.getSelected().isOriginal()) {
                        EventTracker.recordEventWithParam("click_publish_edit_tone", "type", "原音");
                    } else {
                        EventTracker.recordEventWithParam("click_publish_edit_tone", "type", "背景音乐");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTrackDuplicate(WaveformEditController controller) {
                try {
                    EventTracker.recordEventWithParam("click_publish_edit_copy", "type", controller.getSelected().getAudioData().isRecord() ? "原音" : "背景音乐");
                    // A false result makes this method put a clone on a new background track; a
                    // true result only scrolls to the selected segment.
                    boolean needDrag = controller.duplicateSelected();
                    // A new track would go past 10, so the source segment is reselected and the
                    // copy is refused.
                    if (!needDrag && soundTracks.size() >= 10) {
                        controller.getSelected().setSelected(true);
                        ToastUtil.showLong("至多可添加10条音轨哦");
                        return;
                    }
                    if (!needDrag) {
                        // A copy taken from the voice row is refused with a toast citing a 60 s
                        // limit, and no new track is created.
                        if (controller.getEditView().getTag().equals("recordTrack")) {
                            ToastUtil.show("录音轨道不可复制超过60s");
                            return;
                        }
                        // The clone starts out selected and takes the absolute value of its start
                        // offset. The source is deselected so that only the copy stays
                        // highlighted.
                        WaveformModel seg = (WaveformModel) controller.getSelected().clone();
                        seg.setSelected(true);
                        seg.setStartOffset(Math.abs(seg.getStartOffset()));
                        controller.getSelected().setSelected(false);
                        controller.updateSelectView();
                        controller.refresh();
                        createSoundtrack(seg, 2, seg.isSelected());
                        // Rewinds to time zero. Message 3 then re-applies the group offset to
                        // every view after 200 ms, including the new track's row.
                        waveformGroup.setOffset(-screenWidth / 2);
                        handler.sendEmptyMessageDelayed(3, 200);
                    } else {
                        // The copy stayed on this track, so the view is centred on the selected
                        // segment's start: offset = -sw/2 + startPx. For example, at 1080 px with
                        // startPx 810, the offset is 270.
                        waveformGroup.setOffset(-screenWidth / 2 + controller.getSelected().getStartPx());
                        handler.sendEmptyMessageDelayed(3, 200);
                    }
                    onMixLengthChanged();
                    stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDialogConfirm() {
                // Clears the selection on every subtitle and redraws the markers, leaving the
                // subtitle list itself unchanged.
                if (subtitleTrack != null) {
                    for (int m = 0; m < subtitleTrack.getSubtitles().size(); m++) {
                        ((Segment) subtitleTrack.getSubtitles().get(m)).setSelected(false);
                    }
                    subtitleTrack.updateMarkerVisibility();
                    subtitleTrack.refresh();
                }
            }

            @Override
            public void onCaptionsIdentify() {
                showSrtStyle();
            }

            @Override
            public void onAudioReset() {
                EventTracker.recordEvent("click_publish_edit_music");
                openAddAudio();
            }

            @Override
            public void onPreview() {
                // Deletes the selected subtitle through the controller and returns to the second
                // subtitle panel.
                subtitleTrack.deleteSubtitle();
                audioToolMenu.showSubPanelTwo();
            }

            @Override
            public void onCaptionsEdit() {
                // An existing subtitle row means recognition has already run, so this only enters
                // subtitle mode.
                if (trackContainer.findViewWithTag("subtitle") != null) {
                    applyEditMode(4);
                    return;
                }
                recognizeCaptions();
            }

            @Override
            public void onMusicEdit() {
                // With a single track there is no music to edit, so the picker opens. Otherwise
                // the track at index 1 gets its first segment selected and music mode is applied.
                if (soundTracks.size() == 1) {
                    openAddAudio();
                } else {
                    WaveformEditController editingController = soundTracks.get(1);
                    editingController.getSegments().get(0).setSelected(true);
                    editingController.selectSegment(editingController.getSegments().get(0));
                    editingController.updateSelectView();
                    editingController.refresh();
                    if (editMode != 3) {
                        applyEditMode(3);
                    }
                    audioToolMenu.setTrack(editingController);
                    applyEditMode(3);
                }
            }

            @Override
            public void onIdentifyEpisode() {
                // Recognising again clears the existing subtitles, so the user confirms first.
                new ConfirmDialog(self, R.layout.dialog_prompt_confirm, true, "提示", "将为您自动识别音频中的字幕并将清空已有字幕 ", "我再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.recordEvent("click_publish_captions_panel_pop_cancel");
                    }
                }, "开始识别", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.recordEvent("click_publish_captions_panel_pop_start");
                        startRecognition();
                    }
                }, true).show();
            }

            @Override
            public void onCancel() {
                // The bottom text editor opens only when a subtitle is selected.
                if (subtitleTrack != null && subtitleTrack.getSelected() != null) {
                    bottomEditView.show(subtitleTrack);
                } else {
                    ToastUtil.show("请先选择要编辑的字幕");
                }
            }

            @Override
            public void onMusicBack() {
                // Asks before clearing. Confirming empties the subtitles list in place and resets
                // the subtitle selection; an empty list only shows a toast.
                if (subtitles != null && subtitles.size() != 0) {
                    boolean isPlaying = FmodUtils.getInstance(null).isPlaying();
                    if (isPlaying) {
                        stopPlayback();
                    }
                    new ConfirmDialog(self, R.layout.dialog_prompt_confirm, true, "提示", "确定要清空字幕吗？", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subtitles.clear();
                            subtitleTrack.resetSelection();
                            waveformGroup.setVisibleWidth(screenWidth);
                        }
                    }, true).show();
                } else {
                    ToastUtil.show("没有可以清除的字幕");
                }
            }

            @Override
            public void onPanelClosed() {
                // Closing a panel goes through switchTrackMode so that the merged music row is
                // rebuilt from the current background segments.
                switchTrackMode(1);
            }

            @Override
            public void onVoiceSelected() {
                // Selects the first segment of the track at index 0, which is the voice track
                // whenever a type 1 track was created, and enters voice mode.
                WaveformEditController soundControl = soundTracks.get(0);
                soundControl.getSegments().get(0).setSelected(true);
                soundControl.selectSegment(soundControl.getSegments().get(0));
                soundControl.updateSelectView();
                soundControl.refresh();
                if (editMode != 2) {
                    applyEditMode(2);
                }
                audioToolMenu.setTrack(soundControl);
            }
        });
        /*----------------------------*/
        audioToolMenuSub = findViewById(R.id.audioToolMenuSub);
        // Slider values are written straight into the selected segment. They are heard at the next
        // preview, because PlayThread reads pitch and volume when it starts.
        audioToolMenuSub.setListener(new AudioToolMenuSub.ParamListener() {

            @Override
            public void onPitchChanged(WaveformEditController editingController, float val) {
                try {
                    editingController.getSelected().setPitch(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolumeChanged(WaveformEditController editingController, float volume) {
                try {
                    editingController.getSelected().setVolume(volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTrackingChanged(boolean isTracking) {
                // Dragging a slider stops the preview. Releasing it rewinds if the last preview
                // had finished, then restarts playback from the playhead 200 ms later through
                // message 2.
                if (isTracking) {
                    stopPlayback();
                } else {
                    checkPlayFinish();
                    handler.sendEmptyMessageDelayed(2, 200);
                    playButton.setImageResource(R.mipmap.icon_video_play);
                }
            }
        });

        srtStyleView = findViewById(R.id.srtStyle);
        // Each pick updates the preview at once and stores the value that onClickTopRight sends to
        // the publish screen.
        srtStyleView.setListener(new SrtStyleView.SelectionListener() {
            @Override
            public void onColorSelected(ConfigInfo.ColorInfo info) {
                topFrameEditView.setTextColor(info.color);
                fontColor = info.color;
            }

            @Override
            public void onContourSelected(ConfigInfo.ContourInfo info) {
                topFrameEditView.setStrokeColor(info.color);
                strokeColor = info.color;
            }

            @Override
            public void onFontSelected(ConfigInfo.FontInfo info) {
                topFrameEditView.setTypeFace(info);
                fontName = info.name;
            }
        });

        // Saved text replaces the selected subtitle. The local list is refreshed only when
        // editSubtitle reports success, and the editor hides either way.
        bottomEditView.setListener(new BottomEditView.CompleteListener() {
            @Override
            public void onComplete(String content) {
                if (subtitleTrack.editSubtitle(content)) {
                    subtitles = subtitleTrack.getSubtitles();
                }
                bottomEditView.hide();
            }
        });
    }

    /**
     * Permission results go only to the image helper of the top frame.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        topFrameEditView.getImageEditHelp().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pending guides are scheduled on every resume, including the return from the music picker, so
     * an unseen guide can follow right after a pick.
     */
    @Override
    public void onResume() {
        showPendingGuides();
        super.onResume();
    }

    /**
     * Concatenates the frames of every non-original segment, track by track and segment by
     * segment, then keeps at most 20 frames per whole second of mixLengthMs. For example,
     * mixLengthMs 12345 keeps at most 12 × 20 = 240 frames, and any beyond that are dropped. The
     * result is the waveform drawn on the merged allSoundTrack row.
     */
    public final ArrayList<Short> collectFinalSamples() {
        ArrayList<Short> allFrames = new ArrayList<>();
        //混合非原音音轨
        for (int m = 0; m < soundTracks.size(); m++) {
            for (int x = 0; x < soundTracks.get(m).getSegments().size(); x++) {
                WaveformModel segment = soundTracks.get(m).getSegments().get(x);
                if (!segment.isOriginal()) {
                    allFrames.addAll(segment.getFrames());
                }
            }
        }
        ArrayList<Short> confirmAllFrames = new ArrayList<>();
        //超出合成时长的部分丢弃
        if (allFrames.size() > (mixLengthMs / 1000) * 20) {
            for (int i = 0; i < (mixLengthMs / 1000) * 20; i++) {
                confirmAllFrames.add(allFrames.get(i));
            }
        } else {
            confirmAllFrames.addAll(allFrames);
        }
        return confirmAllFrames;
    }

    /**
     * After 200 ms, shows at most one pending guide, checked in the order showBgGuide,
     * showCaptionGuide, showMusicGuide. Each is cleared and marked in UserPrefs before its dialog
     * opens. showBgGuide opens showMusicGuideDialog, and showMusicGuide opens showBgGuideDialog.
     * Chaining comes from the dialogs: the music guide's back button calls this method again.
     */
    public final void showPendingGuides() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showBgGuide) {
                    showBgGuide = false;
                    UserPrefs.markGuideShortAudioToolEditAddBg();
                    showMusicGuideDialog();
                } else if (showCaptionGuide) {
                    showCaptionGuide = false;
                    UserPrefs.markGuideShortAudioToolEditAddSrt();
                    showCaptionsGuideDialog();
                } else if (showMusicGuide) {
                    showMusicGuide = false;
                    UserPrefs.markGuideShortAudioToolEditTouch();
                    showBgGuideDialog();
                }
            }
        }, 200);
    }

    /**
     * Guide overlay for adding a subtitle, reached through message 4 after the track-touch guide.
     * The highlight sits at the screen centre 100 dp below the scroll view's top, and the arrow 22
     * dp left of centre and 150 dp down. A tap, a long press or back only closes it.
     */
    public final void showAddCaptionGuide() {
        final GuideDialog dialog = new GuideDialog(self, false, R.layout.guide_dialog_short_audio_tool_edit_tab3);
        dialog.applyMask();
        dialog.setFocusMode(0);
        GuideRoundRectView view = dialog.findViewById(R.id.roundRectView);

        // location[1] is the scroll view's top in window coordinates. Each top margin subtracts
        // the status bar height from it.
        int[] location = new int[2];
        scrollView.getLocationInWindow(location);

        final View ivChosen = dialog.findViewById(R.id.ivChosen);
        RelativeLayout.LayoutParams chosenParams = (RelativeLayout.LayoutParams) ivChosen.getLayoutParams();
        chosenParams.leftMargin = screenWidth / 2;
        chosenParams.topMargin = location[1] + DensityUtils.dp2px(context, 100f) - DensityUtil.statusBarHeight;
        ivChosen.setLayoutParams(chosenParams);
        /*----------------------------------*/
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.ivArrow).getLayoutParams();
        arrowParams.leftMargin = screenWidth / 2 - DensityUtils.dp2px(context, 22f);
        arrowParams.topMargin = location[1] + DensityUtils.dp2px(context, 150f) - DensityUtil.statusBarHeight;
        dialog.findViewById(R.id.ivArrow).setLayoutParams(arrowParams);
        /*----------------------------------*/
        view.setRoundRectHighlight(ivChosen, DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 5f));//根据获取的item参数设置镂空背景
        ivChosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        ivChosen.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.cancel();
                return false;
            }
        });

        dialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Called from recognition and upload callbacks, so it switches to the UI thread and dismisses
     * the loading dialog. It offers a retry, or manual entry, which passes an empty list so that
     * the subtitle track is still created with no subtitles.
     */
    public final void showRecognitionFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.cancelLoading();
                ConfirmDialog dialog = new ConfirmDialog(self, true, "提示", "啊哦，字幕识别失败了", "重新识别", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRecognition();
                    }
                }, "手动添加", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRecognitionResult(new ArrayList<Segment>());
                    }
                }, true);
                TextView mBtnCancel = dialog.findViewById(R.id.tvPositiveButton);
                mBtnCancel.setBackground(getResources().getDrawable(R.drawable.color_ffffff_corners_20dp));
                mBtnCancel.setTextColor(getResources().getColor(R.color.color_28292b));
                dialog.show();
            }
        });
    }

    /**
     * Opens the music picker, passing the online flag from UserPrefs. The pick returns to
     * onActivityResult under REQUEST_CODE_add_audio.
     */
    public final void openAddAudio() {
        Intent intent = new Intent(context, AddAudioActivity.class);
        intent.putExtra("online", UserPrefs.isShortAudioToolNetworkBgm());
        startActivityForResult(intent, REQUEST_CODE_add_audio);
    }

    /**
     * Guide pointing at the add-music row, with the highlight 85 dp below the scroll view's top.
     * Tapping it records the event and opens the picker. Back closes it and calls
     * showPendingGuides, so the next pending guide follows.
     */
    public final void showMusicGuideDialog() {
        final GuideDialog dialog = new GuideDialog(self, false, R.layout.guide_dialog_short_audio_tool_edit_tab4);
        dialog.applyMask();
        dialog.setFocusMode(0);
        GuideRoundRectView view = dialog.findViewById(R.id.roundRectView);

        int[] location = new int[2];
        scrollView.getLocationInWindow(location);

        final View ivChosen = dialog.findViewById(R.id.ivChosen);
        RelativeLayout.LayoutParams chosenParams = (RelativeLayout.LayoutParams) ivChosen.getLayoutParams();
        chosenParams.leftMargin = screenWidth / 2;
        chosenParams.topMargin = location[1] + DensityUtils.dp2px(context, 85f) - DensityUtil.statusBarHeight;
        ivChosen.setLayoutParams(chosenParams);
        /*----------------------------------*/
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.ivArrow).getLayoutParams();
        arrowParams.topMargin = location[1] + DensityUtils.dp2px(context, 23f) - DensityUtil.statusBarHeight;
        dialog.findViewById(R.id.ivArrow).setLayoutParams(arrowParams);
        /*----------------------------------*/
        view.setRoundRectHighlight(ivChosen, DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 5f));//根据获取的item参数设置镂空背景
        ivChosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_edit_music");
                openAddAudio();
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                showPendingGuides();
            }
        });

        dialog.show();
    }

    /**
     * Guide for touching a track. Both the highlight and back click the waveform of the last track
     * in soundTracks, which selects it. After 1000 ms, message 4 then shows the add-caption guide.
     */
    public final void showBgGuideDialog() {
        final GuideDialog dialog = new GuideDialog(self, false, R.layout.guide_dialog_short_audio_tool_edit_tab2);
        dialog.applyMask();
        dialog.setFocusMode(0);
        GuideRoundRectView view = dialog.findViewById(R.id.roundRectView);

        int[] location = new int[2];
        scrollView.getLocationInWindow(location);

        final View ivChosen = dialog.findViewById(R.id.ivChosen);
        RelativeLayout.LayoutParams chosenParams = (RelativeLayout.LayoutParams) ivChosen.getLayoutParams();
        chosenParams.leftMargin = screenWidth / 2;
        chosenParams.topMargin = location[1] + DensityUtils.dp2px(context, 100f) - DensityUtil.statusBarHeight;
        ivChosen.setLayoutParams(chosenParams);
        /*----------------------------------*/
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.ivArrow).getLayoutParams();
        arrowParams.leftMargin = screenWidth / 2 - DensityUtils.dp2px(context, 62f);
        arrowParams.topMargin = location[1] + DensityUtils.dp2px(context, 150f) - DensityUtil.statusBarHeight;
        dialog.findViewById(R.id.ivArrow).setLayoutParams(arrowParams);
        /*----------------------------------*/
        view.setRoundRectHighlight(ivChosen, DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 5f));//根据获取的item参数设置镂空背景
        ivChosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundTracks.size() > 0) {
                    soundTracks.get(soundTracks.size() - 1).getEditView().getWaveformView().performClick();
                }
                handler.sendEmptyMessageDelayed(4, 1000);
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundTracks.size() > 0) {
                    soundTracks.get(soundTracks.size() - 1).getEditView().getWaveformView().performClick();
                }
                handler.sendEmptyMessageDelayed(4, 1000);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Guide for the add-subtitle row, with the highlight 150 dp below the scroll view's top.
     * Tapping it starts subtitle recognition the same way the row itself does; back only closes
     * it.
     */
    public final void showCaptionsGuideDialog() {
        final GuideDialog dialog = new GuideDialog(self, false, R.layout.guide_dialog_short_audio_tool_edit_tab5);
        dialog.applyMask();
        dialog.setFocusMode(0);
        GuideRoundRectView view = dialog.findViewById(R.id.roundRectView);

        int[] location = new int[2];
        scrollView.getLocationInWindow(location);

        final View ivChosen = dialog.findViewById(R.id.ivChosen);
        RelativeLayout.LayoutParams chosenParams = (RelativeLayout.LayoutParams) ivChosen.getLayoutParams();
        chosenParams.leftMargin = screenWidth / 2;
        chosenParams.topMargin = location[1] + DensityUtils.dp2px(context, 150f) - DensityUtil.statusBarHeight;
        ivChosen.setLayoutParams(chosenParams);
        /*----------------------------------*/
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.ivArrow).getLayoutParams();
        arrowParams.topMargin = location[1] + DensityUtils.dp2px(context, 80f) - DensityUtil.statusBarHeight;
        dialog.findViewById(R.id.ivArrow).setLayoutParams(arrowParams);
        /*----------------------------------*/
        view.setRoundRectHighlight(ivChosen, DensityUtils.dp2px(context, 5f), DensityUtils.dp2px(context, 5f));//根据获取的item参数设置镂空背景
        ivChosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_edit_captions");
                recognizeCaptions();
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * The style picker needs at least one subtitle, because the chosen style is only previewed on
     * subtitle text.
     */
    public final void showSrtStyle() {
        if (CollectionUtils.isEmpty(subtitles)) {
            ToastUtil.show("请先添加字幕");
            return;
        }
        srtStyleView.show();
    }

    /**
     * Repeats a jump step while isOriginalSeeking stays true. Every 100 ms it posts
     * waveformGroup.jumpForward or jumpBackward for its controller to the UI thread. The loop ends
     * once an edge callback clears the flag.
     */
    public class BackForwardThread extends Thread {
        public boolean forward;
        public WaveformEditController controller;

        public BackForwardThread(boolean forward, WaveformEditController controller) {
            this.forward = forward;
            this.controller = controller;
        }

        @Override
        public void run() {
            while (isOriginalSeeking) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (forward) {
                            waveformGroup.jumpForward(controller);
                        } else {
                            waveformGroup.jumpBackward(controller);
                        }
                    }
                });
                Log.i("jimwind", "MyBackForwardThread is running");
                try {
                    // The 100 ms sleep sets the repeat rate at about ten steps per second. An
                    // interrupt only prints a stack trace, and the loop continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same repeat pattern for the subtitle controller: nudge steps every 100 ms while
     * isSubtitleSeeking stays true.
     */
    public class SubTitleBackForwardThread extends Thread {
        public boolean forward;
        public SubTitleController controller;

        public SubTitleBackForwardThread(boolean forward, SubTitleController controller) {
            this.forward = forward;
            this.controller = controller;
        }

        @Override
        public void run() {
            while (isSubtitleSeeking) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (forward) {
                            waveformGroup.nudgeForward(controller);
                        } else {
                            waveformGroup.nudgeBackward(controller);
                        }
                    }
                });
                Log.i("jimwind", "SubTitleViewBackForwardThread is running");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same repeat pattern with waveformGroup.stepForward or stepBackward, running while
     * isSeekingEffect stays true.
     */
    public class WaveformBackForwardThread extends Thread {
        public boolean forward;
        public WaveformEditController controller;

        public WaveformBackForwardThread(boolean forward, WaveformEditController controller) {
            this.forward = forward;
            this.controller = controller;
        }

        @Override
        public void run() {
            while (isSeekingEffect) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (forward) {
                            waveformGroup.stepForward(controller);
                        } else {
                            waveformGroup.stepBackward(controller);
                        }
                    }
                });
                Log.i("liwen", "WaveformBackForwardThread is running");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same repeat pattern with waveformGroup.seekForward or seekBackward, running while
     * isSeekingOffset stays true.
     */
    public class SeekOffsetThread extends Thread {
        public boolean forward;
        public WaveformEditController controller;

        public SeekOffsetThread(boolean forward, WaveformEditController controller) {
            this.forward = forward;
            this.controller = controller;
        }

        @Override
        public void run() {
            while (isSeekingOffset) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (forward) {
                            waveformGroup.seekForward(controller);
                        } else {
                            waveformGroup.seekBackward(controller);
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When a subtitle row already exists, this only enters subtitle mode. Otherwise it creates the
     * recognition helper on first use and starts recognition. recognitionType 0 shows an
     * unsupported toast instead.
     */
    public final void recognizeCaptions() {
        if (trackContainer.findViewWithTag("subtitle") != null) {
            applyEditMode(4);
            return;
        }
        if (recognitionType != 0) {
            if (recognitionHelper == null) {
                // This setup runs once. Later calls reuse the helper and its listener, and
                // setMaxTime receives the mix length from that first call.
                recognitionHelper = AudioRecognitionHelper.getInstance(self, recognitionType, screenWidth);
                recognitionHelper.setMaxTime(mixLengthMs);
                recognitionHelper.setRecognizerResultListener(new RecognizerResultListener() {
                    @Override
                    public void onFail() {
                        EventTracker.recordEventWithParam("response_publish_captions_panel_identify", "type", "false");
                        showRecognitionFailed();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        EventTracker.recordEventWithParam("response_publish_captions_panel_identify", "type", "true");
                        handleRecognitionResult(result);
                    }
                });
            }
            startRecognition();
        } else {
            ToastUtil.show("暂不支持语音识别");
        }
    }

    /**
     * Builds the merged, read-only music row. Frames from collectFinalSamples are wrapped in a
     * non-record AudioData, and a type 3 track is created, which the 10-track limit does not
     * count. Its waveform spans 0 to mixLengthMs from offset -sw/2, and the last step copies the
     * current group offset so it lines up with the other rows.
     */
    public final void addMusicTrack() {
        ArrayList<Short> aip = collectFinalSamples();
        float offsetLimit = -screenWidth / 2;
        AudioData audioData = new AudioData();
        audioData.setName("音乐合集");
        audioData.setRecord(false);
        audioData.setFrames(aip);
        createSoundtrack(null, 3, false);
        allSoundTrack.loadWaveform(aip, audioData, 0, mixLengthMs, screenWidth, offsetLimit, 0f, false, false, true);
        allSoundTrack.setGroupOffset(waveformGroup.getOffset());
    }

    /**
     * mixLengthMs becomes the furthest segment end in pixels times msPerPixel, rounded to the
     * nearest ms. At 1080 px, an end of 1620 px gives 1620 × 7.407 + 0.5 ≈ 12000. The time label
     * then shows the playhead: (sw/2 + offset) divided by pixels per ms, so offset 0 gives 540 /
     * 0.135 = 4000 ms.
     */
    public final void onMixLengthChanged() {
        float max = 0;
        for (int m = 0; m < soundTracks.size(); m++) {
            for (int x = 0; x < soundTracks.get(m).getSegments().size(); x++) {
                if (max < soundTracks.get(m).getSegments().get(x).getEndPx()) {
                    max = soundTracks.get(m).getSegments().get(x).getEndPx();
                }
            }
        }
        Log.i("jimwind", "onMixLengthChanged max=" + msPerPixel * max);
        mixLengthMs = (int) (max * msPerPixel + 0.5f);
        float offsetLimit = waveformGroup.getOffset();
        float scrWidth = screenWidth / 2f;
        float secConstraint = screenWidth / 8f;
        int posMs = (int) ((scrWidth + offsetLimit) / (secConstraint / 1000f));
        setPlayTimeText(posMs, mixLengthMs);
    }

    /**
     * Starts subtitle recognition. With no network it offers manual entry instead, which passes an
     * empty list. Otherwise it shows a loading dialog, uploads the recording if needed and runs
     * the recogniser on the thread pool; the listener set in recognizeCaptions receives the
     * result.
     */
    public final void startRecognition() {
        stopPlayback();
        boolean hasNet = NetworkUtil.isNetworkAvailable(self, false);
        if (!hasNet) {
            new ConfirmDialog(self, true, "提示", "网络异常，无法自动识别字幕，请手动添加", "去添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRecognitionResult(new ArrayList<Segment>());
                }
            }, true).show();
            return;
        }
        self.showLoadingMessage("正在识别音频字幕，稍等哦");
        // Recognition needs a remote copy of the audio. The first run uploads record.wav and
        // stores the returned path in audioPath, and later runs skip the upload.
        if (TextUtils.isEmpty(audioPath)) {
            // Without record.wav, because there is no recording or the conversion has not produced
            // it, recognition fails at once.
            if (!new File(FilePathUtil.getFilePath("record.wav")).exists()) {
                showRecognitionFailed();
                return;
            }
            List<String> path = new ArrayList<>();
            path.add(FilePathUtil.getFilePath("record.wav"));
            new OssUploader().uploadFiles(this, path, new UploadCallback() {
                @Override
                public void onSuccess(final ArrayList<String> paths) {
                    audioPath = paths.get(0);
                    ThreadPool.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            recognitionHelper.recognizerAudio(paths.get(0));
                        }
                    });
                }

                @Override
                public void onFail() {
                    showRecognitionFailed();
                }
            }, "");
        } else {
            ThreadPool.executeTimed(new Runnable() {
                @Override
                public void run() {
                    recognitionHelper.recognizerAudio(audioPath);
                }
            });
        }

        // The loading dialog is dismissed after 10 s even if recognition is still running; the
        // result callbacks may dismiss it sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                self.cancelLoading();
            }
        }, 10000);
    }

    /**
     * Builds one mixer entry for each segment that still has audio to the right of the playhead,
     * then starts FmodUtils.effects with the entries. Pixels convert at 8000 / screenWidth ms per
     * pixel. startMs is passed on as given, and the progress listener moves every view along with
     * playback.
     */
    public class PlayThread extends Thread {

        public int startMs;

        public PlayThread(int _startMs) {
            super();
            startMs = _startMs;
        }

        @Override
        public void run() {
            Log.i("jimwind", "PlayThread start");
            // The playhead in pixels from time zero is the group offset plus half the screen.
            float posCenter = waveformGroup.getOffset() + screenWidth / 2;
            Log.i("jimwind", "PlayThread posCenter " + posCenter);

            /*-----*/
            int count = 0;
            int vcount = 0;
            ArrayList<WaveformModel> validSegments = new ArrayList<>();
            for (int m = 0; m < soundTracks.size(); m++) {
                ArrayList<WaveformModel> models = soundTracks.get(m).getSegments();
                for (int x = 0; x < models.size(); x++) {
                    // Segments ending at or before the playhead are skipped; for example, with the
                    // playhead at 540 px, a segment ending at 500 px is skipped.
                    if (models.get(x).getEndPx() <= posCenter) {
                        Log.i("jimwind", "PlayThread skip index is " + m + " " + x);
                        count++;
                    } else {
                        vcount++;
                        validSegments.add(models.get(x));
                    }
                }
            }

            Log.i("jimwind", "PlayThread skipCount " + count + " playSize " + vcount);
            /*-----*/

            String[] vscales = new String[vcount];
            float[] vpitch = new float[vcount];
            float[] vsamples = new float[vcount];
            float[] vadjusts = new float[vcount];
            float[] vpositions = new float[vcount];
            float[] vmilliseconds = new float[vcount];

            float secToConstraint = 8000f / screenWidth;
            for (int i = 0; i < validSegments.size(); i++) {
                vscales[i] = validSegments.get(i).getAudioData().getPath();
                vpitch[i] = validSegments.get(i).getPitch();
                vsamples[i] = validSegments.get(i).getVolume();
                // A segment entirely right of the playhead plays from its source offset after a
                // delay equal to the gap. For example, at 7.41 ms per pixel, startPx 810 with the
                // playhead at 540 gives a 2000 ms delay.
                if (validSegments.get(i).getStartPx() > posCenter) {
                    //片段在中心点右侧，延迟播放
                    vadjusts[i] = validSegments.get(i).getSourceOffset() * secToConstraint;
                    vpositions[i] = (validSegments.get(i).getStartPx() - posCenter) * secToConstraint;
                } else {
                    //片段跨过中心点，跳过左侧部分
                    vadjusts[i] = (validSegments.get(i).getWaveOffset() + posCenter) * secToConstraint;
                    vpositions[i] = 0;
                }
                Log.i("jimwind", "PlayThread wo:" + validSegments.get(i).getWaveOffset() + " so:" + validSegments.get(i).getStartOffset() + " eo: " + validSegments.get(i).getEndOffset());
                Log.i("jimwind", "PlayThread sp:" + validSegments.get(i).getStartPx() + " ep: " + validSegments.get(i).getEndPx() + " ms/p " + secToConstraint);
                // End time in ms from time zero; for example, endPx 1620 at 7.41 ms per pixel is
                // 12000 ms.
                vmilliseconds[i] = validSegments.get(i).getEndPx() * secToConstraint;
                Log.i("jimwind", "PlayThread sb:" + validSegments.get(i).getSourceOffset() + " pos:" + vadjusts[i] + " delay:" + vpositions[i] + "milliseconds:" + vmilliseconds[i]);
            }

            // The progress listener runs its view updates through runOnUiThread, so each report
            // moves the views on the UI thread while the mixer plays.
            FmodUtils.getInstance(new FmodUtils.PlayProgressListener() {
                @Override
                public void onPlayProgress(final int progress, final int max, final boolean isPlaying) {
                    LogUtil2.debug(tag, "progress-->" + progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reaching max, or a report that playback has stopped, marks the
                            // preview finished so that the next play rewinds first. The button
                            // image is swapped back.
                            if (progress >= max || !isPlaying) {
                                isPlayFinished = true;
                                playButton.setImageResource(R.mipmap.icon_video_pause);
                            }
                            setPlayTimeText(progress, max);
                            // Progress converts back to an offset: -sw/2 + progress × sw / 8000.
                            // At 1080 px, 2000 ms gives -540 + 270 = -270. Both the views and the
                            // group are moved, so the playhead follows playback.
                            float offsetLimit = -screenWidth / 2 + (float) progress * screenWidth / 8000f;
                            applyOffset(offsetLimit);
                            waveformGroup.setOffset(offsetLimit);
                            updateSubtitleMarkers(offsetLimit);
                        }
                    });
                }
            }).effects(vscales, vpitch, vsamples, vadjusts, vpositions, vmilliseconds, startMs);
            super.run();
            isBgTrackBusy = true;
            isWaveformBusy = false;
            LogUtil2.debug(tag, "PlayThread stop");
        }
    }

    /**
     * Pushes one group offset to every track, the merged row, the subtitle track, the time axis
     * and both guide lines. It does not move WaveformGroup itself, so callers that change the
     * position also call waveformGroup.setOffset.
     */
    public final void applyOffset(float offsetLimit) {
        for (int i = 0; i < soundTracks.size(); i++) {
            soundTracks.get(i).setGroupOffset(offsetLimit);
        }
        if (allSoundTrack != null) {
            allSoundTrack.setGroupOffset(offsetLimit);
        }
        if (subtitleTrack != null) {
            subtitleTrack.setOffset(offsetLimit);
        }
        timeAxisView.setOffset(offsetLimit);
        captionSoundLine.setOffset(offsetLimit);
        soundLine.setOffset(offsetLimit);
    }

    /**
     * For normal and voice modes, the merged music row is rebuilt from scratch before the layout
     * changes. Any existing allSoundTrack row is removed, and addMusicTrack runs again only when a
     * bgTrack row exists. Other modes only apply the layout.
     */
    public final void switchTrackMode(int mode) {
        if (mode == 2 || mode == 1) {
            if (trackContainer.findViewWithTag("allSoundTrack") == null) {
                if (trackContainer.findViewWithTag("bgTrack") != null) {
                    //合并处理
                    addMusicTrack();
                }
            } else {
                //重新合并
                trackContainer.removeView(trackContainer.findViewWithTag("allSoundTrack"));
                allSoundTrack = null;
                if (trackContainer.findViewWithTag("bgTrack") != null) {
                    addMusicTrack();
                }
            }
        }
        applyEditMode(mode);
    }

    /**
     * Applies the row visibility, margins, selection and touch settings for one edit mode, then
     * stores the mode. Every branch walks trackContainer's children and decides by tag; untagged
     * children are hidden in normal and subtitle modes and shown in voice and music modes.
     */
    public void applyEditMode(int mode) {
        switch (mode) {
            // Normal mode shows only the voice row, the merged music row and the subtitle row. The
            // add rows are re-shown below where needed. All selections are cleared, every track
            // and the subtitle track get their intercept set to true, the menu panels reset, and
            // both guide lines hide.
            case 1:
                //普通模式
                for (int i = 0; i < trackContainer.getChildCount(); i++) {
                    if (trackContainer.getChildAt(i).getTag() != null) {
                        if (trackContainer.getChildAt(i).getTag().equals("allSoundTrack") || trackContainer.getChildAt(i).getTag().equals("recordTrack") || trackContainer.getChildAt(i).getTag().equals("subtitle")) {
                            trackContainer.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {
                            trackContainer.getChildAt(i).setVisibility(View.GONE);
                        }
                    } else {
                        trackContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                // The add-subtitle row appears when there is no subtitle row or the subtitle list
                // is empty. An empty subtitle row itself stays hidden.
                if (trackContainer.findViewWithTag("subtitle") == null || CollectionUtils.isEmpty(subtitles)) {
                    trackContainer.findViewWithTag("addSubtitle").setVisibility(View.VISIBLE);
                }
                //空的字幕轨
                if (CollectionUtils.isEmpty(subtitles) && trackContainer.findViewWithTag("subtitle") != null) {
                    trackContainer.findViewWithTag("subtitle").setVisibility(View.GONE);
                }

                // addBg is shown only while no merged row exists, that is, while no background
                // music has been merged.
                if (trackContainer.findViewWithTag("allSoundTrack") == null) {
                    trackContainer.findViewWithTag("addBg").setVisibility(View.VISIBLE);
                } else {
                    trackContainer.findViewWithTag("addBg").setVisibility(View.GONE);
                }
                // Margins reset to 0, undoing the 50 dp lift applied in subtitle mode.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) waveformGroup.getLayoutParams();
                params.bottomMargin = 0;
                waveformGroup.setLayoutParams(params);
                /*--------------*/
                FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                bottomParams.bottomMargin = 0;
                bottomBar.setLayoutParams(bottomParams);
                /*--------------*/
                addCaptionButton.setVisibility(View.INVISIBLE);
                for (int i = 0; i < soundTracks.size(); i++) {
                    for (int m = 0; m < soundTracks.get(i).getSegments().size(); m++) {
                        soundTracks.get(i).getSegments().get(m).setSelected(false);
                    }
                    soundTracks.get(i).updateSelectView();
                    soundTracks.get(i).refresh();
                }
                for (int i = 0; i < soundTracks.size(); i++) {
                    soundTracks.get(i).setIntercept(true);
                }
                if (allSoundTrack != null) {
                    for (int m = 0; m < allSoundTrack.getSegments().size(); m++) {
                        allSoundTrack.getSegments().get(m).setSelected(false);
                    }
                    allSoundTrack.updateSelectView();
                    allSoundTrack.refresh();
                }
                if (subtitleTrack != null) {
                    for (int m = 0; m < subtitleTrack.getSubtitles().size(); m++) {
                        ((Segment) subtitleTrack.getSubtitles().get(m)).setSelected(false);
                    }
                    subtitleTrack.updateMarkerVisibility();
                    subtitleTrack.refresh();
                }
                if (subtitleTrack != null) {
                    subtitleTrack.setInterceptTouch(true);
                }
                audioToolMenu.resetPanels();
                soundLine.setVisibility(View.GONE);
                captionSoundLine.setVisibility(View.GONE);
                break;
            // Voice mode hides the subtitle rows and the individual bgTrack rows. It keeps the
            // voice row, the merged row and addBg, with addBg again shown only while no merged row
            // exists. Tracks get setIntercept(false) and the subtitle track
            // setInterceptTouch(true). Existing selections are kept.
            case 2:
                //原音轨编辑模式
                for (int i = 0; i < trackContainer.getChildCount(); i++) {
                    if (trackContainer.getChildAt(i).getTag() != null) {
                        if (trackContainer.getChildAt(i).getTag().equals("addSubtitle") || trackContainer.getChildAt(i).getTag().equals("subtitle") || trackContainer.getChildAt(i).getTag().equals("bgTrack")) {
                            trackContainer.getChildAt(i).setVisibility(View.GONE);
                        } else {
                            trackContainer.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    } else {
                        trackContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
                if (trackContainer.findViewWithTag("allSoundTrack") == null) {
                    trackContainer.findViewWithTag("addBg").setVisibility(View.VISIBLE);
                } else {
                    trackContainer.findViewWithTag("addBg").setVisibility(View.GONE);
                }
                /*--------------*/
                FrameLayout.LayoutParams waveParams = (FrameLayout.LayoutParams) waveformGroup.getLayoutParams();
                waveParams.bottomMargin = 0;
                waveformGroup.setLayoutParams(waveParams);
                /*--------------*/
                FrameLayout.LayoutParams bParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                bParams.bottomMargin = 0;
                bottomBar.setLayoutParams(bParams);
                /*--------------*/
                addCaptionButton.setVisibility(View.INVISIBLE);
                for (int i = 0; i < soundTracks.size(); i++) {
                    soundTracks.get(i).setIntercept(false);
                }
                if (subtitleTrack != null) {
                    subtitleTrack.setInterceptTouch(true);
                }
                soundLine.setVisibility(View.VISIBLE);
                captionSoundLine.setVisibility(View.GONE);
                break;
            // Music mode swaps the merged row for the individual bgTrack rows and keeps the voice
            // row and addBg. It hides the subtitle rows, uses the same intercept settings as voice
            // mode, and keeps selections.
            case 3:
                //音乐轨编辑模式
                for (int i = 0; i < trackContainer.getChildCount(); i++) {
                    if (trackContainer.getChildAt(i).getTag() != null) {
                        if (trackContainer.getChildAt(i).getTag().equals("allSoundTrack") || trackContainer.getChildAt(i).getTag().equals("addSubtitle") || trackContainer.getChildAt(i).getTag().equals("subtitle")) {
                            trackContainer.getChildAt(i).setVisibility(View.GONE);
                        } else {
                            trackContainer.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    } else {
                        trackContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
                /*--------------*/
                FrameLayout.LayoutParams paramsF = (FrameLayout.LayoutParams) waveformGroup.getLayoutParams();
                paramsF.bottomMargin = 0;
                waveformGroup.setLayoutParams(paramsF);
                /*--------------*/
                FrameLayout.LayoutParams bottomParamsF = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                bottomParamsF.bottomMargin = 0;
                bottomBar.setLayoutParams(bottomParamsF);
                /*--------------*/
                addCaptionButton.setVisibility(View.INVISIBLE);
                for (int i = 0; i < soundTracks.size(); i++) {
                    soundTracks.get(i).setIntercept(false);
                }
                if (subtitleTrack != null) {
                    subtitleTrack.setInterceptTouch(true);
                }
                soundLine.setVisibility(View.VISIBLE);
                captionSoundLine.setVisibility(View.GONE);
                break;
            // Subtitle mode shows the voice row, the subtitle row and addSubtitle, which is hidden
            // again once a subtitle row exists. The group and bottom bar rise by 50 dp, and the
            // floating add-caption button, the second subtitle panel and the caption guide line
            // appear. Only the subtitle track gets touch interception turned off.
            case 4:
                //字幕编辑模式
                for (int i = 0; i < trackContainer.getChildCount(); i++) {
                    if (trackContainer.getChildAt(i).getTag() != null) {
                        if (trackContainer.getChildAt(i).getTag().equals("recordTrack") || trackContainer.getChildAt(i).getTag().equals("subtitle") || trackContainer.getChildAt(i).getTag().equals("addSubtitle")) {
                            trackContainer.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {
                            trackContainer.getChildAt(i).setVisibility(View.GONE);
                        }
                    } else {
                        trackContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                if (trackContainer.findViewWithTag("subtitle") != null) {
                    trackContainer.findViewWithTag("addSubtitle").setVisibility(View.GONE);
                }
                /*--------------*/
                FrameLayout.LayoutParams paramsA = (FrameLayout.LayoutParams) waveformGroup.getLayoutParams();
                paramsA.bottomMargin = DensityUtil.dp2px(50f);
                waveformGroup.setLayoutParams(paramsA);
                /*--------------*/
                FrameLayout.LayoutParams bottomParamsA = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                bottomParamsA.bottomMargin = DensityUtil.dp2px(50f);
                bottomBar.setLayoutParams(bottomParamsA);
                /*--------------*/
                addCaptionButton.setVisibility(View.VISIBLE);
                audioToolMenu.showSubPanelTwo();
                for (int i = 0; i < soundTracks.size(); i++) {
                    soundTracks.get(i).setIntercept(true);
                }
                if (subtitleTrack != null) {
                    subtitleTrack.setInterceptTouch(false);
                }
                soundLine.setVisibility(View.GONE);
                captionSoundLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Stored after the layout change. A value outside 1 to 4 changes no views but is still
        // stored.
        editMode = mode;
    }

    /**
     * Creates a track controller and row and wires their callbacks. Type 1 is the voice track,
     * tagged recordTrack and placed at index 0 in both the container and soundTracks. Type 2 is a
     * background track, tagged bgTrack, inserted before addBg, appended to soundTracks, and it
     * switches to music mode. Type 3 is the merged row, kept in allSoundTrack and exempt from the
     * 10-track limit. The select argument is only logged.
     */
    public final void createSoundtrack(WaveformModel initSegment, final int type, boolean select) {
        Log.i("jimwind", "createSoundtrack select " + select);
        if (soundTracks.size() >= 10 && type != 3) {
            ToastUtil.showLong("至多可添加10条音轨哦");
            return;
        }
        final WaveformEditView waveformEditView = new WaveformEditView(context);
        final WaveformEditController track = new WaveformEditController(context, waveformEditView);
        track.setMaxSecondsShown(8);
        // Types 2 and 3 become the menu's current track at once; the voice track does not.
        if (type != 1) {//选中后自动切换
            audioToolMenu.setTrack(track);
        }
        track.setListener2(new WaveformEditController.EditCallback() {
            @Override
            public void onRefresh() {
                ToastUtil.show("onClickWaveform");
            }

            // Reacts to a tap on this track according to editMode, then stops playback. The
            // merged-row branch returns early and stops playback itself.
            @Override
            public void onSelectionChanged(boolean isSelected) {
                Log.i("jimwind", "ctrl onSelect " + isSelected);
                EventTracker.recordEventWithParam("click_publish_edit_track", "type", type == 1 ? "原音" : "背景音乐");
                // A tap on the merged row opens music editing on the track at index 1, with its
                // first segment selected. In voice mode, the other tracks are deselected first.
                if (track == allSoundTrack && isSelected) {
                    if (editMode == 2) {
                        for (int i = 0; i < soundTracks.size(); i++) {
                            if (soundTracks.get(i) != track) {
                                for (int m = 0; m < soundTracks.get(i).getSegments().size(); m++) {
                                    soundTracks.get(i).getSegments().get(m).setSelected(false);
                                }
                                soundTracks.get(i).updateSelectView();
                                soundTracks.get(i).refresh();
                            }
                        }
                    }
                    WaveformEditController soundControl = soundTracks.get(1);
                    soundControl.getSegments().get(0).setSelected(true);
                    soundControl.selectSegment(soundControl.getSegments().get(0));
                    soundControl.updateSelectView();
                    soundControl.refresh();
                    if (editMode != 3) {
                        applyEditMode(3);
                    }
                    audioToolMenu.setTrack(soundControl);
                    stopPlayback();
                    return;
                }
                switch (editMode) {
                    // From subtitle mode, any track tap goes to voice mode through
                    // switchTrackMode(2).
                    case 4:
                        switchTrackMode(2);
                        break;
                    case 3:
                        // Selecting in music mode: a voice track switches to voice mode and keeps
                        // its first segment selected. The other tracks are then deselected so that
                        // only this track shows a selection. Deselecting returns to normal mode.
                        if (isSelected) {
                            if (track.getSegments().get(0).isOriginal()) {
                                switchTrackMode(2);//原音编辑
                                track.getSegments().get(0).setSelected(true);
                                track.selectSegment(track.getSegments().get(0));
                            }
                            audioToolMenu.setTrack(track);
                            for (int i = 0; i < soundTracks.size(); i++) {
                                if (soundTracks.get(i) != track) {
                                    for (int m = 0; m < soundTracks.get(i).getSegments().size(); m++) {
                                        soundTracks.get(i).getSegments().get(m).setSelected(false);
                                    }
                                    soundTracks.get(i).updateSelectView();
                                    soundTracks.get(i).refresh();
                                }
                            }
                        } else {
                            if (editMode != 1) {
                                switchTrackMode(1);
                            }
                        }
                        break;
                    case 2:
                        // A music track tapped in voice mode switches to music mode before the
                        // same select or deselect handling.
                        if (!track.getSegments().get(0).isOriginal()) {
                            applyEditMode(3);
                        }
                        if (isSelected) {
                            audioToolMenu.setTrack(track);
                            for (int i = 0; i < soundTracks.size(); i++) {
                                if (soundTracks.get(i) != track) {
                                    for (int m = 0; m < soundTracks.get(i).getSegments().size(); m++) {
                                        soundTracks.get(i).getSegments().get(m).setSelected(false);
                                    }
                                    soundTracks.get(i).updateSelectView();
                                    soundTracks.get(i).refresh();
                                }
                            }
                        } else {
                            if (editMode != 1) {
                                switchTrackMode(1);
                            }
                        }
                        break;
                    case 1:
                        // From normal mode, the first segment decides the mode: an original
                        // segment enters voice mode and any other segment enters music mode.
                        if (isSelected) {
                            if (track.getSegments().get(0).isOriginal()) {
                                applyEditMode(2);
                            } else {
                                applyEditMode(3);
                            }
                            audioToolMenu.setTrack(track);
                            for (int i = 0; i < soundTracks.size(); i++) {
                                if (soundTracks.get(i) != track) {
                                    for (int m = 0; m < soundTracks.get(i).getSegments().size(); m++) {
                                        soundTracks.get(i).getSegments().get(m).setSelected(false);
                                    }
                                    soundTracks.get(i).updateSelectView();
                                    soundTracks.get(i).refresh();
                                }
                            }
                        }
                        break;
                }
                stopPlayback();
            }

            // The right-marker edges run SeekOffsetThread, backward at the left edge and forward
            // at the right. The edge pairs below follow the same start/stop pattern with their own
            // flag and thread type.
            @Override
            public void onRightMarkerLeftEdge(boolean isEdge) {
                if (isEdge) {
                    if (!isSeekingOffset) {
                        isSeekingOffset = true;
                        SeekOffsetThread backForwardThread = new SeekOffsetThread(false, track);
                        backForwardThread.start();
                    }
                } else {
                    isSeekingOffset = false;
                }
            }

            @Override
            public void onRightMarkerRightEdge(boolean isEdge) {
                if (isEdge) {
                    if (!isSeekingOffset) {
                        isSeekingOffset = true;
                        SeekOffsetThread backForwardThread = new SeekOffsetThread(true, track);
                        backForwardThread.start();
                    }
                } else {
                    isSeekingOffset = false;
                }
            }

            @Override
            public void onLeftEdge(boolean isEdge) {
                if (isEdge) {
                    if (!isOriginalSeeking) {
                        isOriginalSeeking = true;
                        BackForwardThread backForwardThread = new BackForwardThread(false, track);
                        backForwardThread.start();
                    }
                } else {
                    isOriginalSeeking = false;
                }
            }

            @Override
            public void onTrackBackward(boolean isEdge) {
                if (isEdge) {
                    if (!isSeekingEffect) {
                        isSeekingEffect = true;
                        WaveformBackForwardThread backForwardThread = new WaveformBackForwardThread(false, track);
                        backForwardThread.start();
                    }
                } else {
                    isSeekingEffect = false;
                }
            }

            @Override
            public void onTrackForward(boolean isEdge) {
                if (isEdge) {
                    if (!isSeekingEffect) {
                        isSeekingEffect = true;
                        WaveformBackForwardThread backForwardThread = new WaveformBackForwardThread(true, track);
                        backForwardThread.start();
                    }
                } else {
                    isSeekingEffect = false;
                }
            }

            @Override
            public void onRightEdge(boolean isEdge) {
                if (isEdge) {
                    if (!isOriginalSeeking) {
                        isOriginalSeeking = true;
                        BackForwardThread backForwardThread = new BackForwardThread(true, track);
                        backForwardThread.start();
                    }
                } else {
                    isOriginalSeeking = false;
                }
            }

            // A seek step may move a segment end, so the mix length and the time label are
            // recomputed.
            @Override
            public void onSeek(float offsetLimit) {
                onMixLengthChanged();
            }

            // Re-centres the view after a segment is dropped; message 3 then re-syncs every view
            // 200 ms later.
            @Override
            public void onSegmentDropped(WaveformModel waveformModel, boolean jumpRequest, float offsetLimit) {
                if (jumpRequest) {
                    // With jumpRequest set and no segment starting at pixel 0, the dropped
                    // segment's start offset is negated and the view returns to time zero.
                    boolean containZeroStart = false;
                    for (int m = 0; m < soundTracks.size(); m++) {
                        for (int x = 0; x < soundTracks.get(m).getSegments().size(); x++) {
                            if (soundTracks.get(m).getSegments().get(x).getStartPx() == 0) {
                                containZeroStart = true;
                            }
                        }
                    }
                    if (!containZeroStart) {
                        waveformModel.setStartOffset(-waveformModel.getStartOffset());
                        track.updateSelectView();
                        track.refresh();
                        waveformGroup.setOffset(-screenWidth / 2);
                        handler.sendEmptyMessageDelayed(3, 200);
                    } else {
                        // Otherwise the view shifts by offsetLimit - sw/2; for example,
                        // offsetLimit 700 at 1080 px moves the group 160 px right.
                        float currentOffset = offsetLimit - screenWidth / 2;
                        waveformGroup.setOffset(waveformGroup.getOffset() + currentOffset);
                        handler.sendEmptyMessageDelayed(3, 200);
                    }
                } else {
                    float currentOffset = offsetLimit - screenWidth / 2;
                    waveformGroup.setOffset(waveformGroup.getOffset() + currentOffset);
                    handler.sendEmptyMessageDelayed(3, 200);
                }
            }

            // Shows the segment being dragged in the floating preview, scaled by the given
            // duration.
            @Override
            public void onSegmentReplaced(WaveformModel waveformModel, float duration) {
                ArrayList<WaveformModel> modelArrayList = new ArrayList<>();
                modelArrayList.add(waveformModel);
                waveformView.setData(modelArrayList);
                waveformView.setParameters(duration);
                LogUtil2.debug("liwen", "onWaveformMoveStart start");
            }

            // Drag preview: the floating view follows a vertical drag of jumpValue rows. Its Y is
            // slotX minus the scroll position plus slotWidth × target row; for example, slotX 100,
            // scrollY 40, slotWidth 60 and row 2 give 180. A null model hides it, and target rows
            // below 0 or above 10 leave it where it was.
            @Override
            public void onSegmentInserted(WaveformModel model, float slotX, float slotWidth, int jumpValue, float duration) {
                ArrayList<WaveformModel> modelArrayList = new ArrayList<>();
                if (model != null) {
                    modelArrayList.add(model);
                    waveformView.setVisibility(View.VISIBLE);
                } else {
                    waveformView.setVisibility(View.GONE);
                }
                int ctrlPosition = -1;
                for (int i = 0; i < soundTracks.size(); i++) {
                    if (soundTracks.get(i) == track) {
                        ctrlPosition = i;
                    }
                }
                if (ctrlPosition != -1) {
                    int targetPosition = ctrlPosition + jumpValue;
                    if (targetPosition < 0 || targetPosition > 10) {
                        return;
                    }
                    waveformView.setData(modelArrayList);
                    waveformView.setParameters(duration);
                    waveformView.setY(slotX - scrollView.getScrollY() + slotWidth * targetPosition);
                }
                LogUtil2.debug("liwen", "onWaveformMove move");
            }

            // Decides where a dragged segment lands. Every rejection restores model through
            // replaceSegment at the current offset, while model2 is the segment that moves. It
            // checks the zero-start rule, the top edge, the 10-track limit, voice rows and
            // overlaps.
            @Override
            public void onSegmentDragEnd(WaveformModel model, WaveformModel model2, float slotX, int jumpValue, float duration) {
                int ctrlPosition = -1;
                for (int i = 0; i < soundTracks.size(); i++) {
                    if (soundTracks.get(i) == track) {
                        ctrlPosition = i;
                    }
                }
                Log.i("jimwind", "onWaveformMoveEnd index:" + ctrlPosition + " jump:" + jumpValue + " ctrls:" + soundTracks.size());
                if (ctrlPosition != -1) {
                    //至少一条音频从0秒开始
                    boolean containZeroStart = false;
                    // The move must leave at least one segment starting at pixel 0 somewhere; the
                    // dragged segment itself counts.
                    if (model2.getStartPx() == 0) {
                        containZeroStart = true;
                    } else {
                        for (int m = 0; m < soundTracks.size(); m++) {
                            for (int x = 0; x < soundTracks.get(m).getSegments().size(); x++) {
                                if (soundTracks.get(m).getSegments().get(x).getStartPx() == 0) {
                                    containZeroStart = true;
                                }
                            }
                        }
                    }
                    if (!containZeroStart) {
                        ToastUtil.showLong("请保证至少一条音频从0秒开始");
                        track.replaceSegment(model, waveformGroup.getOffset());
                    } else {
                        //不可超出顶部轨道
                        if (ctrlPosition + jumpValue < 0) {
                            // A target row above the top row is rejected.
                            track.replaceSegment(model, waveformGroup.getOffset());
                        } else if (ctrlPosition + jumpValue <= 9) {
                            // For an existing row, the move is accepted only if the row does not
                            // begin with an original segment and model2 overlaps none of its
                            // non-temporary segments.
                            if (ctrlPosition + jumpValue <= soundTracks.size() - 1) {
                                float tw = model2.getStartPx();
                                float tw2 = model2.getEndPx();
                                final WaveformEditController targetController = soundTracks.get(ctrlPosition + jumpValue);
                                boolean needMove = false;
                                for (int i = 0; i < targetController.getSegments().size(); i++) {
                                    // Temporary segments are ignored, so they neither block a drop
                                    // nor trigger the voice-row check.
                                    if (targetController.getSegments().get(i).isTemporary()) {
                                        continue;
                                    }
                                    //原音轨道不可放入
                                    if (targetController.getSegments().get(0).isOriginal()) {
                                        needMove = true;
                                        break;
                                    }
                                    // There are four overlap shapes: the dragged start inside, the
                                    // dragged end inside, the dragged segment covering an existing
                                    // one, and an existing one covering it. For example, existing
                                    // [100,300] and dragged [250,400] fail because 100 ≤ 250 <
                                    // 300. A dragged [300,400] only touches the existing segment
                                    // and is accepted.
                                    float start = targetController.getSegments().get(i).getStartPx();
                                    float end = targetController.getSegments().get(i).getEndPx();
                                    LogUtil2.info("jimwind", "onWaveformMoveEnd s1 s e1 e: " + start + "|" + tw + "|" + end + "|" + tw2);
                                    //与已有片段重叠
                                    if (start <= tw && tw < end) {
                                        needMove = true;
                                        break;
                                    } else if (start < tw2 && tw2 <= end) {
                                        needMove = true;
                                        break;
                                    } else if (tw <= start && end <= tw2) {
                                        needMove = true;
                                        break;
                                    } else if (start <= tw && tw2 <= end) {
                                        needMove = true;
                                        break;
                                    }
                                }
                                if (needMove) {
                                    track.replaceSegment(model, waveformGroup.getOffset());
                                } else {
                                    // Accepted: the segment is removed from this track, its cloned
                                    // flag is cleared, and it is added to the target row at the
                                    // current offset.
                                    track.removeSelected();
                                    model2.setCloned(false);
                                    targetController.addSegment(model2, screenWidth, waveformGroup.getOffset());
                                }
                            } else {
                                // A row just below the last track creates a new background track,
                                // unless 10 tracks already exist.
                                if (soundTracks.size() >= 10) {
                                    ToastUtil.showLong("至多可添加10条音轨哦");
                                    waveformView.setVisibility(View.GONE);
                                    return;
                                }
                                track.removeSelected();
                                model2.setCloned(false);
                                createSoundtrack(model2, 2, model2.isSelected());
                            }
                            // The move can leave the source track empty. The first empty track
                            // found is removed, one per drop.
                            for (int i = 0; i < soundTracks.size(); i++) {
                                if (soundTracks.get(i).getSegments().size() == 0) {
                                    trackContainer.removeView(soundTracks.get(i).getEditView());
                                    soundTracks.remove(soundTracks.get(i));
                                    break;
                                }
                            }

                        } else {
                            // A target index above 9 would be past the 10-track limit, so the move
                            // is rejected.
                            track.replaceSegment(model, waveformGroup.getOffset());
                            ToastUtil.showLong("至多可添加10条音轨哦");
                        }
                    }
                }
                // The preview is hidden on every path; the early return for a full track list
                // hides it itself.
                waveformView.setVisibility(View.GONE);
                LogUtil2.debug("liwen", "onWaveformMoveEnd gone");
            }
        });
        // Tag and position depend on the type, and applyEditMode and switchTrackMode find these
        // rows by those tags.
        if (type == 1) {
            waveformEditView.setTag("recordTrack");
            trackContainer.addView(waveformEditView, 0);
            soundTracks.add(0, track);
        } else if (type == 2) {
            waveformEditView.setTag("bgTrack");
            // If no addBg row is found, the default position is before the last two children.
            int position = trackContainer.getChildCount() - 2;
            for (int i = 0; i < trackContainer.getChildCount(); i++) {
                if (trackContainer.getChildAt(i).getTag() != null && trackContainer.getChildAt(i).getTag().equals("addBg")) {
                    position = i;
                    break;
                }
            }
            trackContainer.addView(waveformEditView, position);//插入在添加按钮的前方
            soundTracks.add(track);
            applyEditMode(3);
        } else if (type == 3) {
            waveformEditView.setTag("allSoundTrack");
            waveformEditView.setIntercept(true);
            int position = trackContainer.getChildCount() - 2;
            for (int i = 0; i < trackContainer.getChildCount(); i++) {
                if (trackContainer.getChildAt(i).getTag() != null && trackContainer.getChildAt(i).getTag().equals("addBg")) {
                    position = i;
                    break;
                }
            }
            trackContainer.addView(waveformEditView, position);//插入在添加按钮的前方
            allSoundTrack = track;
            allSoundTrack.setGroupOffset(waveformGroup.getOffset());
        }
        if (initSegment != null) {
            track.addSegment(initSegment, screenWidth, waveformGroup.getOffset());
            track.updateSelectView();
        }
        // Scrolls the column to the bottom 50 ms later, so the newest row comes into view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 50);
    }

    /**
     * Stops the shared FmodUtils player and swaps the play button image.
     */
    public final void stopPlayback() {
        FmodUtils.getInstance(null).stop();
        playButton.setImageResource(R.mipmap.icon_video_pause);
    }

    /**
     * Loads a previously cached AudioData from the frame cache file through Java serialization and
     * passes its frames to loadWaveformData. Any read or class error only prints a stack trace, so
     * no track appears.
     */
    public class AudioLoadThread extends Thread {
        public String path;
        public boolean isRecord;
        public int startMs;
        public int endMs;
        public boolean select;

        public AudioLoadThread(String _p, boolean _i, int _s, int _e, boolean _slt) {
            path = _p;
            isRecord = _i;
            startMs = _s;
            endMs = _e;
            select = _slt;
        }

        @Override
        public void run() {
            // try-with-resources closes both streams even when reading fails.
            try (FileInputStream fin = new FileInputStream(FrameCachePaths.buildFramePath(context, path));
                 ObjectInputStream ois = new ObjectInputStream(fin)) {
                AudioData newAudioData = (AudioData) ois.readObject();
                ArrayList<Short> mp3 = newAudioData.getFrames();
                ois.close();
                fin.close();
                loadWaveformData(mp3, newAudioData, startMs, endMs, isRecord, select);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * Reads the PCM through RecordFileReader. In its callback, the frames are scaled to the
     * waveform height and passed to loadWaveformData as the unselected voice track. An
     * IllegalArgumentException from the reader is only logged.
     */
    public final void loadRecordFile(final AudioData _ad) {
        if (TextUtils.isEmpty(params.getPcmPath())) {
            return;
        }
        try {
            RecordFileReader bgMusicReader = new RecordFileReader(params.getPcmPath(), 5);
            bgMusicReader.setCallback(new RecordFileReader.ReadCallback() {
                @Override
                public void onRead(ArrayList<Short> allFrames, long totalReadSizeInBytes) {
                    Log.i("jimwind", "loadRecordFile allFrames.size " + allFrames.size() + " totalReadSizeInBytes " + totalReadSizeInBytes);
                    int mPadding = DensityUtils.dp2px(context, 25f);
                    _ad.setFrames(allFrames);
                    // The tallest positive frame is found and, if it is taller than 25 dp, every
                    // frame is scaled down. At 3× density mPadding is 75 px, so a peak of 300
                    // gives a ratio of 0.25 and a frame of 200 becomes 50.
                    short max = 0;
                    for (int i = 0; i < allFrames.size(); i++) {
                        if (allFrames.get(i) > max) {
                            max = allFrames.get(i);
                        }
                    }
                    Log.i("jimwind", "loadRecordFile max:" + max + " px:" + mPadding);

                    //按波形最大高度缩放
                    if (max > mPadding) {
                        // Frames already within the limit are left unscaled; negative values do
                        // not count toward the peak.
                        float ratio = (float) mPadding / max;
                        for (int i = 0; i < allFrames.size(); i++) {
                            allFrames.set(i, (short) (allFrames.get(i) * ratio));
                        }
                    }
                    int e;
                    if (params.getSampleRate() > 60000) {
                        e = 60000;
                    } else {
                        e = 0;
                    }
                    mixLengthMs = params.getSampleRate();
                    loadWaveformData(allFrames, _ad, 0, e, true, false);
                }
            });
            bgMusicReader.start();

        } catch (IllegalArgumentException e) {
            Log.e("jimwind", "load record " + e.toString());
        }
    }

    /**
     * Decodes the file on a new thread, names it, marks whether it is a recording, scales the
     * frames to the waveform height in the same way as loadRecordFile, and passes them to
     * loadWaveformData.
     */
    public final void loadMp3(final String bg, final String name, final boolean b, final int startMs, final int endMs, final boolean select) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                AudioData _ad = new Mp3Decoder(context, bg).decode();
                _ad.setName(name);
                _ad.setPath(bg);
                _ad.setRecord(b);
                ArrayList<Short> mp3 = _ad.getFrames();
                _ad.release();
                // If decoding produced no frames, no track is created and no message is shown.
                if (CollectionUtils.isEmpty(mp3)) {
                    return;
                }
                Log.i("jimwind", "loadMp3ByMPG123 mp3 size=" + mp3.size());
                int mPadding = DensityUtils.dp2px(context, 25f);
                Log.v("jimwind", "loadMp3ByMPG123 max " + mPadding);
                short max = 0;
                for (int i = 0; i < mp3.size(); i++) {
                    if (mp3.get(i) > max) {
                        max = mp3.get(i);
                    }
                }
                if (max > mPadding) {
                    float ratio = (float) mPadding / max;
                    for (int i = 0; i < mp3.size(); i++) {
                        mp3.set(i, (short) (mp3.get(i) * ratio));
                    }
                }
                loadWaveformData(mp3, _ad, startMs, endMs, b, select);
            }
        }.start();
    }

    /**
     * Creates the track on the UI thread and loads its waveform. The synchronized modifier only
     * serializes posting the runnable; the work runs later on the UI thread. The 10-track limit is
     * checked again here, and past it only a toast appears.
     */
    public final synchronized void loadWaveformData(final ArrayList<Short> allFrames, final AudioData _ad, final int startMs, final int endMs, final boolean isRecord, final boolean select) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (soundTracks.size() < 10) {
                    LogUtil2.info("jimwind", "loadWaveformData [" + startMs + "," + endMs + "]");
                    float offsetLimit;
                    // current is the playhead in pixels. If the clip's length fits between the
                    // playhead and maxDurationPx, it is placed at the playhead with the negated
                    // position. Otherwise the view rewinds to time zero and the clip starts at 0.
                    // For example, with maxDurationPx 8100 and the playhead at 540, a 30000 ms
                    // clip fits in 7560 px ≈ 56000 ms.
                    float current = waveformGroup.getOffset() + screenWidth / 2;
                    if ((endMs - startMs) < (maxDurationPx - current) * msPerPixel) {
                        offsetLimit = waveformGroup.getOffset();
                        current = -current;
                    } else {
                        offsetLimit = -screenWidth / 2;
                        applyOffset(offsetLimit);
                        waveformGroup.setOffset(offsetLimit);
                        handler.sendEmptyMessageDelayed(3, 200);
                        current = 0;
                    }
                    // The voice track sits at index 0 and a new background track at the end, so
                    // the controller to load is picked by that index.
                    createSoundtrack(null, isRecord ? 1 : 2, select);
                    soundTracks.get(isRecord ? 0 : soundTracks.size() - 1).loadWaveform(allFrames, _ad, startMs, endMs, screenWidth, offsetLimit, current, select, isRecord, false);
                    setPlayTimeText(0, mixLengthMs);
                } else {
                    ToastUtil.showLong("至多可添加10条音轨哦");
                }
            }
        });
    }

    /**
     * 设置播放进度时间
     *
     * @param mCurrentPosition 当前进度
     * @param mDuration        总时长
     */
    public final void setPlayTimeText(int mCurrentPosition, int mDuration) {
        // Shows the position and total as mm:ss, with the minutes fixed at 00 and the total capped
        // at 60000 ms. A total that is not a whole second is rounded up and also sets
        // isPlayFinished. For example, 12345 ms shows 13, with a current 5000 showing 00:05/00:13;
        // a position at or past the total shows the total on both sides.
        LogUtil2.info("jimwind", "setPlayTimeText " + mCurrentPosition + "/" + mDuration);
        int videoDuration = Math.min(60000, mDuration);
        //时长不为整秒时向上取整显示
        int remainPart = videoDuration % 1000;
        if (remainPart != 0) {
            if (mCurrentPosition >= videoDuration) {
                isPlayFinished = true;
                timeText.setText(String.format("00:%02d/00:%02d", (videoDuration + (1000 - remainPart)) / 1000, (videoDuration + (1000 - remainPart)) / 1000));
            } else {
                isPlayFinished = false;
                timeText.setText(String.format("00:%02d/00:%02d", (mCurrentPosition / 1000), (videoDuration + (1000 - remainPart)) / 1000));
            }
        } else {
            if (mCurrentPosition >= videoDuration) {
                isPlayFinished = true;
            } else {
                isPlayFinished = false;
            }
            // For a whole-second total, the position keeps its own value even at the end; for
            // example, 12000 ms shows 00:12 as the total.
            timeText.setText(String.format("00:%02d/%02d:%02d", (mCurrentPosition / 1000), 0, videoDuration / 1000));
        }
    }

    /**
     * Message 3 re-applies the group offset to every view, message 2 starts a preview from the
     * playhead, and message 4 shows the add-caption guide. Other codes are ignored.
     */
    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                applyOffset(waveformGroup.getOffset());
                break;
            case 2:
                float offsetLimit = waveformGroup.getOffset();
                // Uses the time axis' measured width rather than screenWidth. At 1080 px that is
                // 0.135 px per ms, so offset -270 gives (540 - 270) / 0.135 = 2000 ms as the start
                // position.
                float secConstraint = timeAxisView.getMeasuredWidth() / 8f / 1000f;
                int posMs = (int) ((timeAxisView.getMeasuredWidth() / 2f + offsetLimit) / secConstraint);
                new PlayThread(posMs).start();
                break;
            case 4:
                showAddCaptionGuide();
                break;
        }
    }

    /*-------------------subtitle--------------------------*/

    public final void showSubtitleEditor(List<Segment> segments) {
        // When the controller already exists, only new data is loaded. The first call creates the
        // controller and row, wires its listener, loads the segments, inserts the row and enters
        // subtitle mode.
        if (subtitleTrack != null) {
            if (segments != null) {
                subtitleTrack.setData2(segments, screenWidth, waveformGroup.getOffset());
                subtitleTrack.updateMarkerVisibility();
            }
            return;
        }
        subtitleEditView = new SubTitleEditView(this);
        subtitleTrack = new SubTitleController(context, mixLengthMs, subtitleEditView, addCaptionButton, screenWidth);
        subtitleTrack.setMaxSeconds(8);
        // The marker and end-flag edge callbacks here only toggle the shared seek flags; of the
        // edge callbacks, only onLeftTrimChanged starts a repeat thread.
        subtitleTrack.setListener3(new SubTitleController.EditListener() {
            @Override
            public void onEndMarkerChanged(boolean isEdge) {
                if (isEdge) {
                    if (!isOriginalSeeking) {
                        isOriginalSeeking = true;
                    }
                } else {
                    isOriginalSeeking = false;
                }
            }

            @Override
            public void onRightTrimChanged(boolean isEdge) {
                if (isEdge) {
                    if (!isSeekingOffset) {
                        isSeekingOffset = true;
                    }
                } else {
                    isSeekingOffset = false;
                }
            }

            // In normal mode, selecting a subtitle enters subtitle mode with the first panel. In
            // subtitle mode, the panel follows the selection. Playback stops after either.
            @Override
            public void onSelectionChanged(boolean isSelected) {
                switch (editMode) {
                    case 1:
                        EventTracker.recordEventWithParam("click_publish_edit_track", "type", "字幕");
                        if (isSelected) {
                            applyEditMode(4);
                            audioToolMenu.showSubPanelOne();
                        }
                        break;
                    case 4:
                        if (subtitleTrack.getSelected() != null) {
                            EventTracker.recordEvent("click_publish_captions_panel_pic_track_captions");
                        }
                        if (isSelected) {
                            audioToolMenu.showSubPanelOne();
                        } else {
                            audioToolMenu.showSubPanelTwo();
                        }
                        break;
                }
                stopPlayback();
            }

            @Override
            public void onEndFlagChanged(boolean isEdge) {
                if (isEdge) {
                    if (!isSeekingOffset) {
                        isSeekingOffset = true;
                    }
                } else {
                    isSeekingOffset = false;
                }
            }

            @Override
            public void onStartMarkerChanged(boolean isEdge) {
                if (isEdge) {
                    if (!isOriginalSeeking) {
                        isOriginalSeeking = true;
                    }
                } else {
                    isOriginalSeeking = false;
                }
            }

            // While held, SubTitleBackForwardThread nudges forward. On release, the local list is
            // refreshed from the controller before the flag is cleared.
            @Override
            public void onLeftTrimChanged(boolean isEdge) {
                if (isEdge) {
                    if (!isSubtitleSeeking) {
                        isSubtitleSeeking = true;
                        SubTitleBackForwardThread backForwardThread = new SubTitleBackForwardThread(true, subtitleTrack);
                        backForwardThread.start();
                    }
                } else {
                    if (subtitleTrack != null) {
                        subtitles = subtitleTrack.getSubtitles();
                    }
                    isSubtitleSeeking = false;
                }
            }

            // Ends a long-press add by re-enabling group scrolling and the play button. It then
            // opens the text editor for the selected subtitle, or shows a toast when the subtitle
            // is too short or none is selected.
            @Override
            public void onSubtitleDeleted(boolean tooShort) {
                if (waveformGroup != null) {
                    waveformGroup.setCanTouch(true);
                }
                playButton.setEnabled(true);
                if (tooShort) {
                    ToastUtil.show("字幕时间太短,看不清了");
                } else if (subtitleTrack != null && subtitleTrack.getSelected() != null) {
                    subtitleTrack.getSelected().setSelected(true);
                    subtitleTrack.updateMarkerVisibility();
                    audioToolMenu.showSubPanelOne();
                    bottomEditView.show(subtitleTrack);
                } else {
                    ToastUtil.show("请先选择要编辑的字幕");
                }
            }

            @Override
            public void onMarkerChanged(Segment segment, boolean isEdge, float offsetLimit) {
                if (subtitleTrack != null) {
                    subtitles = subtitleTrack.getSubtitles();
                }
            }

            @Override
            public void onSubtitleChanged() {
                subtitles = subtitleTrack.getSubtitles();
            }

            // Start of a long-press add: group scrolling and the play button are blocked until
            // onSubtitleDeleted restores them, and any preview stops.
            @Override
            public void onEditCancelled() {
                //长按添加字幕
                EventTracker.recordEvent("long_press_publish_captions_panel_add");
                if (waveformGroup != null) {
                    waveformGroup.setCanTouch(false);
                }
                boolean isPlaying = FmodUtils.getInstance(null).isPlaying();
                if (isPlaying) {
                    Log.i("jimwind", "iv_play: is playing");
                    stopPlayback();
                }
                playButton.setEnabled(false);
            }

            @Override
            public void onSelectionCleared() {
            }

            @Override
            public void onEditFinished() {
            }

            @Override
            public void onStartFlagChanged(boolean isEdge) {
            }
        });
        // A null list creates the subtitle row with no subtitles loaded.
        if (segments != null) {
            subtitleTrack.setData2(segments, screenWidth, waveformGroup.getOffset());
            subtitleTrack.updateMarkerVisibility();
        }

        // Inserted before the last child, which is the addSubtitle row, and tagged so that
        // applyEditMode can find it.
        if (subtitleEditView != null) {
            subtitleEditView.setTag("subtitle");
            trackContainer.addView(subtitleEditView, trackContainer.getChildCount() - 1);
        }

        applyEditMode(4);
    }

    /**
     * Stops the preview whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        FmodUtils.getInstance(null).stop();
        playButton.setImageResource(R.mipmap.icon_video_pause);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        FmodUtils.getInstance(null).stop();
        super.onDestroy();
    }

    /**
     * Toggles the preview. Starting rewinds first if the last preview finished, then posts message
     * 2, which builds a PlayThread from the playhead 200 ms later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_play_or_pause:
                Log.i("jimwind", "iv_play: start playing");
                boolean isPlaying = FmodUtils.getInstance(null).isPlaying();
                if (isPlaying) {
                    Log.i("jimwind", "iv_play: is playing");
                    EventTracker.recordEventWithParam("click_publish_edit_audio_play", "type", "2");
                    stopPlayback();
                } else {
                    EventTracker.recordEventWithParam("click_publish_edit_audio_play", "type", "1");
                    Log.i("jimwind", "iv_play: mIsPlayFinished " + isPlayFinished);
                    checkPlayFinish();
                    playButton.setImageResource(R.mipmap.icon_video_play);
                    handler.sendEmptyMessageDelayed(2, 200);
                }
                break;
        }
    }

    /**
     * If the last preview ran to the end, clears the flag and moves all views and the group back
     * to time zero at offset -sw/2.
     */
    public final void checkPlayFinish() {
        Log.i("jimwind", "checkPlayFinish mIsPlayFinished " + isPlayFinished);
        if (isPlayFinished) {
            isPlayFinished = false;
            float offsetLimit = -screenWidth / 2;
            applyOffset(offsetLimit);
            waveformGroup.setOffset(offsetLimit);
        }
    }

    /**
     * The title bar shows a close icon and the publish text, whose taps go to onClickTopRight.
     */
    @Override
    public void onInitViews() {
        showTitleAndMessage("", "", "去发布");
        setTopRightText("去发布");
        setTitleState(R.mipmap.icon_close_white_small, false);
    }

    @Override
    public void reportPageEnter() {
        StatisticsTracker.recordDetailed("浏览", "进入页面", ShortAudioToolEditActivity.class.getSimpleName(), pageStartTime, null, null);
    }

    @Override
    public void reportPageExit() {
        StatisticsTracker.recordDetailed("浏览", "退出页面", ShortAudioToolEditActivity.class.getSimpleName(), pageStartTime, null, null);
    }

    /**
     * Leaving would lose the edits, so back stops playback and asks for confirmation; only the
     * confirm button finishes the activity.
     */
    @Override
    public void handleBackPressed(boolean remote) {
        EventTracker.recordEvent("click_publish_edit_return");
        stopPlayback();
        new ConfirmDialog(self, R.layout.dialog_prompt_confirm, true, "确认返回？", "返回将丢失您的已编辑的内容确认返回吗？", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_edit_return_pop_cancel");
            }
        }, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_edit_return_pop_sure");
                finish();
            }
        }, true).show();
    }

    /**
     * Routes results from the music picker, the publish screen and the top frame's image helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_add_audio) {
            if (resultCode == RESULT_OK) {
                // Before a new music track arrives, every segment is deselected and the menu
                // panels reset.
                for (int i = 0; i < soundTracks.size(); i++) {
                    for (int m = 0; m < soundTracks.get(i).getSegments().size(); m++) {
                        soundTracks.get(i).getSegments().get(m).setSelected(false);
                    }
                    soundTracks.get(i).updateSelectView();
                    soundTracks.get(i).refresh();
                    audioToolMenu.resetPanels();
                }
                if (data != null) {
                    // The mode is set directly. createSoundtrack later applies music mode through
                    // applyEditMode(3) when the track is built.
                    editMode = 3;
                    String music_name = data.getStringExtra("name");
                    String audioId = data.getStringExtra("audioId");
                    String path = data.getStringExtra("local_path");

                    int start_ms = data.getIntExtra("start_ms", 0);
                    int end_ms = data.getIntExtra("end_ms", 0);

                    Log.i("jimwind", "get bg audio id " + audioId);
                    String bg = data.getStringExtra("path");
                    Log.i("jimwind", "get bg audio download path " + bg);
                    // local_path takes priority; the download path is the fallback, and an empty
                    // path loads nothing.
                    if (TextUtils.isEmpty(path)) {
                        path = TextUtils.isEmpty(bg) ? "" : bg;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(FrameCachePaths.buildFramePath(context, path));
                        if (file.exists()) {
                            new AudioLoadThread(path, false, start_ms, end_ms, true).start();
                        } else {
                            loadMp3(path, music_name, false, start_ms, end_ms, true);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PUBLISH) {
            if (resultCode == RESULT_OK) {
                content = data.getStringExtra("content");
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("image_list");
            }
        } else if (requestCode != 3) {
            // Any code other than these two and 3 goes to the top frame's image helper.
            topFrameEditView.getImageEditHelp().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the recognition result as the subtitle list, with null becoming an empty list. It
     * keeps the first result in originalSubtitles, then dismisses the loading dialog and shows the
     * subtitle editor on the UI thread.
     */
    public final void handleRecognitionResult(Object result) {
        if (result == null) {
            subtitles = new ArrayList<>();
        } else {
            subtitles = (List<Segment>) result;
            // Captured only while originalSubtitles is empty, so later recognitions leave the
            // first result in place.
            if (CollectionUtils.isEmpty(originalSubtitles)) {
                originalSubtitles = new ArrayList<>();
                originalSubtitles.addAll(subtitles);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.cancelLoading();
                showSubtitleEditor(subtitles);
                waveformGroup.setVisibleWidth(screenWidth);
            }
        });
    }

    /**
     * Publishes the edit. After a 1000 ms debounce it stops playback and requires at least one
     * image and one segment starting at pixel 0. The voice segments must span at least
     * minDurationPx. It then computes the mix length, builds MixParams for every segment and
     * starts ShortAudioV4PublishActivity with the style, images and subtitles.
     */
    @Override
    public void onClickTopRight(View textView) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 1000) {
            lastClickTime = time;
            //停止播放
            stopPlayback();

            imageList = topFrameEditView.getImageList();
            if (imageList == null || imageList.size() == 0) {
                ToastUtil.show("添加图片作品才完整哦~");
                EventTracker.recordEventWithParam("click_publish_edit_next", "type", "2");
            } else {
                EventTracker.recordEventWithParam("click_publish_edit_next", "type", "1");
                // One pass finds the span of all segments and whether any starts at pixel 0; -1
                // means unset.
                boolean zeroPeak = false;
                float maxPeak = -1, minPeak = -1;
                for (int i = 0; i < soundTracks.size(); i++) {
                    ArrayList<WaveformModel> models = soundTracks.get(i).getSegments();
                    for (int m = 0; m < models.size(); m++) {
                        if (models.get(m).getStartPx() == 0) {
                            zeroPeak = true;
                        }
                        if (minPeak == -1) {
                            minPeak = models.get(m).getStartPx();
                        } else {
                            if (minPeak > models.get(m).getStartPx()) {
                                minPeak = models.get(m).getStartPx();
                            }
                        }
                        if (maxPeak == -1) {
                            maxPeak = models.get(m).getEndPx();
                        } else {
                            if (maxPeak < models.get(m).getEndPx()) {
                                maxPeak = models.get(m).getEndPx();
                            }
                        }
                    }
                }
                if (!zeroPeak) {
                    ToastUtil.showLong("请至少保证一个音频从0秒开始哦！");
                    return;
                } else {
                    // Since a segment starts at 0, minPeak is 0 and this span equals the furthest
                    // end.
                    float clipMaxWith = maxPeak - minPeak;
                    float maxSelectPeak = -1;
                    float minSelectPeak = -1;
                    //获取录音片段的起止范围
                    for (int i = 0; i < soundTracks.size(); i++) {
                        // Span of the voice segments only. If none exist, both values stay -1 and
                        // the span is 0.
                        ArrayList<WaveformModel> models = soundTracks.get(i).getSegments();
                        for (int m = 0; m < models.size(); m++) {
                            if (models.get(m).getAudioData().isRecord()) {
                                if (minSelectPeak == -1) {
                                    minSelectPeak = models.get(m).getStartPx();
                                } else {
                                    if (minSelectPeak > models.get(m).getStartPx()) {
                                        minSelectPeak = models.get(m).getStartPx();
                                    }
                                }
                                if (maxSelectPeak == -1) {
                                    maxSelectPeak = models.get(m).getEndPx();
                                } else {
                                    if (maxSelectPeak < models.get(m).getEndPx()) {
                                        maxSelectPeak = models.get(m).getEndPx();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.info("jimwind", "[min, max]:[" + minSelectPeak + "," + maxSelectPeak + "]");

                    float selectFm = maxSelectPeak - minSelectPeak;

                    if (selectFm < minDurationPx) {
                        EventTracker.recordEvent("click_publish_edit_time_pop_got");
                        ToastUtil.showLong("音频长度不足10s无法发布哦~");
                        return;
                    }

                    // The span converts to ms: 2700 px at 1080 px wide gives 2700 × 8000 / 1080 =
                    // 20000 ms.
                    if (clipMaxWith > 0) {
                        mixLengthMs = (int) (clipMaxWith * 8f * 1000f / screenWidth);//当前最大长度
                    }

                    List<WaveformModel> modelList = new ArrayList<>();
                    //构造参数
                    int modelCount = 0;
                    for (int m = 0; m < soundTracks.size(); m++) {
                        for (int x = 0; x < soundTracks.get(m).getSegments().size(); x++) {
                            modelCount++;
                            modelList.add(soundTracks.get(m).getSegments().get(x));
                        }
                    }
                    // One mixer entry per segment of every track: path, pitch, volume, read
                    // position from sourceOffset, start delay from startPx and end from endPx.
                    // Each pixel value is multiplied by 8000 / screenWidth; for example, startPx
                    // 270 at 1080 px gives a 2000 ms delay.
                    MixParams mixParams = new MixParams(modelCount);
                    float msPerPx = 8000f / screenWidth;
                    for (int i = 0; i < modelList.size(); i++) {
                        mixParams.paths[i] = modelList.get(i).getAudioData().getPath();
                        mixParams.pitches[i] = modelList.get(i).getPitch();
                        mixParams.volumes[i] = modelList.get(i).getVolume();
                        mixParams.positions[i] = modelList.get(i).getSourceOffset() * msPerPx;
                        mixParams.delays[i] = modelList.get(i).getStartPx() * msPerPx;
                        Log.i("jimwind", "ExportFileThread sp:" + modelList.get(i).getStartPx() + " ep: " + modelList.get(i).getEndPx() + " ms/p " + msPerPx);
                        Log.i("jimwind", "ExportFileThread position:" + mixParams.positions[i] + " delay:" + mixParams.delays[i]);
                        mixParams.ends[i] = modelList.get(i).getEndPx() * msPerPx;
                    }
                    Intent intent = new Intent(self, ShortAudioV4PublishActivity.class);
                    intent.putExtra("mix_params", mixParams);
                    intent.putExtra("dry_audio_path", dryAudioPath);
                    intent.putExtra("content", content);
                    //是否已设置音效
                    intent.putExtra("isShowEffect", false);
                    intent.putExtra("image_list", imageList);
                    intent.putExtra("type", 1);
                    intent.putExtra("stroke_color", strokeColor);
                    intent.putExtra("font_color", fontColor);
                    intent.putExtra("font_name", fontName);
                    // Subtitles are copied, segments whose isEnabled() returns true are removed,
                    // and the rest are sorted by Segment's natural order before being attached.
                    // The original list is not modified.
                    if (!CollectionUtils.isEmpty(subtitles)) {
                        ArrayList<Segment> targetSrtList = new ArrayList<>();
                        targetSrtList.addAll(subtitles);
                        Iterator<Segment> iterator = targetSrtList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().isEnabled()) {
                                iterator.remove();
                            }
                        }
                        Collections.sort(targetSrtList);
                        intent.putExtra("srtList", targetSrtList);
                    }
                    // The time extra carries the mix length computed above.
                    intent.putExtra("time", mixLengthMs);
                    startActivityForResult(intent, REQUEST_CODE_PUBLISH);
                }
            }
        }
    }

    /**
     * Updates the subtitle text shown under the playhead and decides whether a new subtitle may be
     * added there. Positions are in pixels: r is the playhead, r2 the end of the mix, and
     * spaceDistance2 half a second past the playhead.
     */
    public final void updateSubtitleMarkers(float offsetLimit) {
        float secConstraint = screenWidth / 8f;
        float r = screenWidth / 2f + offsetLimit;
        float r2 = mixLengthMs * secConstraint / 1000f;
        //结尾音频延长判断
        float spaceDistance = (float) (secConstraint * 0.5);
        // At 1080 px, half a second is 67.5 px. With a 12000 ms mix, r2 is 1620, so a playhead at
        // 1560 reaches 1627.5 ≥ 1620 and adding is disabled.
        float spaceDistance2 = spaceDistance + r;
        if (subtitleTrack != null) {
            boolean hasCurrentSubtitle = false;
            boolean needRemove = false;
            if (subtitleTrack.getSubtitles().size() > 0) {
                for (int i = 0; i < subtitleTrack.getSubtitles().size(); i++) {
                    Segment segment = (Segment) subtitleTrack.getSubtitles().get(i);
                    float start = segment.getStart();
                    float end = segment.getEnd();
                    Log.i("jimwind", "onWaveformMoveEnd s1 s e1 e: " + start + "|" + r + "|" + end + "|" + spaceDistance2 + "|" + r2 + "|" + mixLengthMs + "|" + secConstraint);

                    // The half-second window after the playhead must not overlap any subtitle or
                    // reach the mix end. The loop stops at the first subtitle that matches, so
                    // only that one can supply the preview text.
                    if (start <= r && r < end || start < spaceDistance2 && spaceDistance2 <= end
                            || r <= start && end <= spaceDistance2 || start <= r && spaceDistance2 <= end
                            || r >= r2 || spaceDistance2 >= r2) {
                        Log.d("jimwind", "onWaveformMoveEnd" + true);
                        needRemove = true;
                        //中心点落在字幕内时显示该字幕
                        if (start <= r && r < end || start < r && r <= end || r <= start && end <= r
                                || start <= r && r <= end) {
                            // The text changes only when it differs from the preview and the
                            // segment's isEnabled() is false.
                            if (!segment.getText().equals(topFrameEditView.getSrtContent()) && !segment.isEnabled()) {
                                topFrameEditView.setSrtText(segment.getText());
                            }
                            hasCurrentSubtitle = true;
                        }
                        break;
                    }
                }
            } else if (r >= r2 || spaceDistance2 >= r2) {
                needRemove = true;
            }
            // When no subtitle covers the playhead, leftover preview text is cleared.
            if (!hasCurrentSubtitle && !TextUtils.isEmpty(topFrameEditView.getSrtContent())) {
                topFrameEditView.setSrtText("");
            }
            // The button's enabled state and its add flag are always set together.
            if (needRemove) {
                addCaptionButton.setEnabled(false);
                addCaptionButton.setCanAddSrt(false);
            } else {
                addCaptionButton.setEnabled(true);
                addCaptionButton.setCanAddSrt(true);
            }
        }
    }
}
