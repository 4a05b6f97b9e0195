/*
 * Runs a screen for recording up to 60 seconds of voice, previewing it, and moving on to editing
 * or publishing. AudioRecorder and AudioPlayer report their lifecycle through listeners. Each
 * callback posts a setStatus call to the main thread, so the status field and setStatus are where
 * buttons, labels, scrolling and the keep-screen-on flag are derived. WaveFormRecyclerView
 * supplies the cursor time that decides where recording resumes and where preview starts, and it
 * calls back onPlayProgress to refresh the time label and scrubber. An optional accompaniment
 * clip, picked through an activity result, is played by PlaybackHelper while recording and, with a
 * wired headset, while previewing. A handler loop rotates five tip texts with fade animations.
 */
package com.qk.right.module.audiotool;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.qk.audiotool.WaveFormRecyclerView;
import com.qk.lib.common.view.GuideCircleView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.module.audiotool.v4.ShortAudioV4PublishActivity;
import com.qk.right.view.TopRecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AudioPlayer;
import unnamed.AudioRecorder;
import unnamed.DensityUtils;
import unnamed.DensityUtils2;
import unnamed.EventTracker;
import unnamed.FilePathUtil;
import unnamed.MixParams;
import unnamed.OssUploader;
import unnamed.PermissionUtils;
import unnamed.PlaybackHelper;
import unnamed.PromptDialog;
import unnamed.RecordParam;
import unnamed.Tips;
import unnamed.ActionStats;
import unnamed.UserPrefs;
import unnamed.GuideDialog;
import unnamed.ToastUtil;

/**
 * Implements OnClickListener for the import, record, preview and re-record buttons, and
 * OnWaveListener so the waveform view can report cursor movement through onPlayProgress.
 */
public class ShortAudioToolRecordActivity extends MyActivity implements View.OnClickListener, WaveFormRecyclerView.OnWaveListener {

    private ArrayList<String> mImageList;
    private TopRecordView mTopRecordView;
    private WaveFormRecyclerView recyclerView;
    private AudioRecorder recorder;
    private AudioPlayer player;
    private Context context;
    private Dialog permissionDialog;
    private TextView tips;
    private int screenWidth;
    private PlaybackHelper playbackHelper;
    /**
     * Read once in onCreate from UserPrefs; when true the import button is made visible, otherwise
     * it keeps its layout visibility.
     */
    private boolean canImport = false;
    /**
     * Current screen state, one of the STATUS_ constants; setStatus writes it, and it rewrites
     * STATUS_RECORDING_FINISHED to STATUS_IDLE after drawing it.
     */
    private int status = STATUS_IDLE;
    /**
     * Checked first in onClick; while true, every button tap is dropped.
     */
    private boolean clickTooFast = false;
    private TextView timeTextView;

    private TextView txtRecordState;
    private TextView txtImport;
    /**
     * Accompaniment source taken from the request-code-4 result; while it is empty, no
     * accompaniment plays during recording or preview.
     */
    private String filePath;
    /**
     * Start and end offsets in ms of the accompaniment clip from that same result; the start is
     * added to the cursor or preview offset when the clip begins playing.
     */
    private int int_startTime;
    private int int_endTime;
    /**
     * True until the record guide has been shown once; it is cleared and persisted the first time
     * a request-code-4 result arrives.
     */
    private boolean doGuide;
    /**
     * True until the overwrite warning has been shown once; startRecording clears it and persists
     * that the tip was shown.
     */
    private boolean needRemakeCover;
    private ImageView v_Scrubber;
    private TextView txtTimeTitle;
    private ImageView btnPlayPause;
    private TextView txtReTitle;
    private ImageView btnRe;
    private TextView btnNext;
    private ImageView bvRecord;

    /**
     * Read from the launching intent's type extra, default 1; the value 1 selects the joke edit
     * screen and any other value the general edit screen, and it is sent with the page enter and
     * exit reports.
     */
    private int recordType;
    /**
     * Text returned by a request-code-2 result, forwarded with mImageList to the publish screen
     * when a file is imported.
     */
    private String content;


    @Override
    public void onInitViews() {
        showTitleAndMessage("退出","","去编辑");
        setTitleState(R.drawable.public_btn_back,false);
        btnNext = (TextView) findViewById(R.id.audiotool_next);
        // Next stays disabled until setStatus sees a state other than idle with nothing recorded.
        btnNext.setEnabled(false);
    }


    @Override
    public void reportPageEnter() {
        ActionStats.report("浏览", "进入页面", ShortAudioToolRecordActivity.class.getSimpleName(), "" + recordType, null, null);
    }

    @Override
    public void reportPageExit() {
        ActionStats.report("浏览", "退出页面", ShortAudioToolRecordActivity.class.getSimpleName(), "" + recordType, null, null);
    }

    /**
     * Called only from the re-record confirm dialog. Stops the recorder, rewinds it to sample 0
     * and clears it, then empties the waveform and resets the time label. setStatus(STATUS_IDLE)
     * then picks the empty layout if the recorder reports zero duration.
     */
    private void resetRecordingState() {
        EventTracker.track("click_publish_recording_remake_pop_remake");

        recorder.stop();
        recorder.seekToSample(0);
        recorder.clear();

        timeTextView.setText("00:00/00:60");
        recyclerView.setmDataset(new ArrayList<>());
        setStatus(STATUS_IDLE);
    }

    /**
     * Recording always resumes at the waveform cursor's sample, so a cursor placed before the end
     * records from that point on.
     */
    private void startRecording() {
        // A cursor within 200 ms of the 60 s limit leaves no room to record. At 59850 ms, |59850 -
        // 60000| = 150 < 200, so nothing starts; at 59700 ms the gap of 300 lets recording start.
        if (Math.abs(getCurrentTimeMs() - 60000) < 200) {
            return;
        }
        // Warns once before recording from inside existing audio. This happens only when the tip
        // is unseen, something is recorded, and the cursor sits more than 4 wave samples before
        // the end. Example: 120 wave points with the cursor at sample 100 gives 20 > 4, so the
        // dialog appears; with the cursor at 117 the gap of 3 skips it.
        if (needRemakeCover && recorder.getDuration() > 0 && recorder.getWaveData().size() - recyclerView.getCurrentSamples() > 4) {
            EventTracker.track("click_publish_recording_start", "type", "2");
            // The flag is cleared and persisted before the dialog shows, so cancelling still
            // counts as having seen it; cancel records nothing.
            needRemakeCover = false;
            UserPrefs.setCoverTipShown();

            new PromptDialog(self, R.style.AppTheme, true, "重新录制", "将从指针位置重新录制音频确认重新录制吗？", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("click_publish_recording_cover_pop_cancel");
                }
            }, "确定重录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("click_publish_recording_cover_pop_remake");
                    // Confirm seeks to the cursor and starts the recorder; the recorder's onStart
                    // listener then moves the status to recording.
                    recorder.seekToSample(recyclerView.getCurrentSamples());
                    recorder.start();
                }
            }, true).show();
        } else {
            recorder.seekToSample(recyclerView.getCurrentSamples());
            recorder.start();

            if (recorder.getDuration() > 0) {
                // 接着录
                EventTracker.track("click_publish_recording_start", "type", "2");
            } else {
                // 第一次录
                EventTracker.track("click_publish_recording_start", "type", "1");

            }
        }
    }

    /**
     * Time in ms at the waveform cursor. It is the resume point for recording, the start point for
     * preview and the offset into the accompaniment.
     */
    public int getCurrentTimeMs() {
        return recyclerView.getCurrentTime();
    }


    private Class<?> getEditActivityClass() {
        if(recordType == 1){
            return ShortAudioToolEditJokeActivity.class;
        }else
            return ShortAudioToolEditActivity.class;
    }

    /**
     * Logs on every read, so each switch on the status leaves a trace under the RecordTool tag.
     */
    public int getStatus() {
        Log.i("RecordTool","status "+status);
        return status;
    }

    /**
     * Shared by the record button and the guide's touch area. Without record permission it returns
     * at once; that request uses code 5, and a denial is handled in onRequestPermissionsResult.
     * Idle and paused start or resume recording, recording pauses, and listening refuses with a
     * toast. The finished state never reaches here because setStatus stores it as idle.
     */
    private void handleRecordToggle() {
        if (!PermissionUtils.requestRecordPermission(self, 5)) return;

        switch (getStatus()) {
            case STATUS_IDLE:
            case STATUS_PAUSED:
                // The empty layout hides the time label, so it is made visible before recording
                // starts.
                timeTextView.setVisibility(View.VISIBLE);
                startRecording();
                break;
            case STATUS_RECORDING: {
                EventTracker.track("click_publish_recording_stop");
                // Pausing triggers the recorder's onPause listener, which stops the accompaniment
                // and moves the status to paused.
                recorder.pause();
                break;
            }
            case STATUS_LISTENING: {
                ToastUtil.show("试听中无法录制哦");
                break;
            }
        }
    }

    /**
     * Overlays a guide on the record button. bvRecord's window position places the dialog's touch
     * area, with the status bar height subtracted to convert window y into the dialog layout, and
     * the caption goes 95 dp above it. Tapping the area toggles recording just like the real
     * button, then closes the dialog; the dialog's other button only closes it.
     */
    private void showRecordGuide() {
        final GuideDialog guideDialog = new GuideDialog(self, true, R.style.AudioToolGuideTheme);
        guideDialog.init();
        guideDialog.setLayoutStyle(0);
        GuideCircleView circleView = (GuideCircleView) guideDialog.findViewById(R.id.guide);
        int[] loc = new int[2];
        bvRecord.getLocationInWindow(loc);

        final View vTarget = guideDialog.findViewById(R.id.v_touch_area);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) vTarget.getLayoutParams();
        rl.topMargin = loc[1] - DensityUtils2.statusBarHeight;
        rl.leftMargin = loc[0];

        Log.i("RecordTool","showRecordGuide "+rl.topMargin + " "+rl.leftMargin);
        // The margins were changed on the existing LayoutParams object, so a layout pass is
        // requested for them to take effect.
        vTarget.requestLayout();

        View stopTxtTitle = guideDialog.findViewById(R.id.stopTxtTitle);
        RelativeLayout.LayoutParams t = (RelativeLayout.LayoutParams) stopTxtTitle.getLayoutParams();
        t.topMargin = loc[1]- DensityUtils.dpToPx(context,95f)-DensityUtils2.statusBarHeight;
        stopTxtTitle.requestLayout();
        circleView.setGuideTarget(vTarget);
        vTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRecordToggle();
                guideDialog.cancel();
            }
        });

        guideDialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.cancel();
            }
        });
        guideDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                int startTimeMs = data.getIntExtra("start_ms", 0);
                int endTimeMs = data.getIntExtra("end_ms", 0);
                String s = data.getStringExtra("local_path");
                // An empty path or a missing file ends here with no navigation.
                if (TextUtils.isEmpty(s)) return;
                final File file = new File(s);
                if (!file.exists()) {
                    ToastUtil.show("当前录音文件不存在");
                    return;
                }
                // Builds a one-track mix from the imported file: the track starts at start_ms
                // inside the file and lasts end_ms - start_ms. Example: start 5000 and end 35000
                // give position 5000, length 30000 and a time extra of 30000.
                MixParams mixParams = new MixParams(1);
                mixParams.paths[0] = s;
                mixParams.volumes[0] = 1.0f;
                mixParams.pitches[0] = 1.0f;
                mixParams.positions[0] = startTimeMs;
                mixParams.delays[0] = 0.0f;
                mixParams.ends[0] = endTimeMs - startTimeMs;

                Intent intent = new Intent(self, ShortAudioV4PublishActivity.class);
                intent.putExtra("mix_params", mixParams);
                intent.putExtra("time", endTimeMs - startTimeMs);
                intent.putExtra("content", content);
                intent.putStringArrayListExtra("image_list", mImageList);
                startActivityForResult(intent, 5);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                content = data.getStringExtra("content");
                mImageList = data.getStringArrayListExtra("image_list");
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra("name");
                String artist = data.getStringExtra("artist");
                int_startTime = data.getIntExtra("start_ms", 0);

                int_endTime = data.getIntExtra("end_ms", 0);

                String localPath = data.getStringExtra("local_path");
                String path = data.getStringExtra("path");
                // local_path wins over path when both are present; if both are empty, the previous
                // filePath is kept.
                if (!TextUtils.isEmpty(localPath)) {
                    filePath = localPath;
                } else if (!TextUtils.isEmpty(path)) {
                    filePath = path;
                }
                // The record guide appears at most once, because doGuide is cleared and the
                // preference persisted before the guide is shown.
                if (doGuide) {
                    doGuide = false;
                    UserPrefs.setRecordGuideShown();
                    showRecordGuide();
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        if(clickTooFast) return;

        switch (view.getId()) {
            case  R.id.audiotool_trash: {
                // Import opens AddAudioActivity offline with request code 1; onActivityResult
                // turns its result into a publish mix.
                Intent intent = new Intent(context, AddAudioActivity.class);
                intent.putExtra("online", false);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.bvRecord: {
                handleRecordToggle();
                break;
            }
            case R.id.left: {
                EventTracker.track("click_publish_recording_listen");
                File file = recorder.getFile();
                // Preview needs a recorded file on disk; otherwise a toast asks the user to record
                // first.
                if (file == null || !file.exists()) {
                    ToastUtil.showLong("请先录音");
                    break;
                }
                switch (getStatus()) {

                    case STATUS_LISTENING: {
                        // A second tap while listening stops the player; its onStop listener
                        // returns the status to idle.
                        player.stop();
                        break;
                    }
                    case STATUS_RECORDING: {
                        ToastUtil.show("录制中无法试听哦");
                        break;
                    }
                    case STATUS_PAUSED:
                    case STATUS_IDLE:
                        int currentTimeMs = getCurrentTimeMs();
                        // With the cursor within 200 ms of the recording's end, preview restarts
                        // from 0 instead of playing a few ms. Example: duration 30000 with the
                        // cursor at 29900 gives 100 < 200, so play starts at 0; with the cursor at
                        // 25000 it starts at 25000.
                        if (Math.abs(recorder.getDuration() - getCurrentTimeMs()) < 200) {
                            player.play(0, recorder.getFile().getAbsolutePath());
                        } else {
                            player.play(currentTimeMs, recorder.getFile().getAbsolutePath());
                        }
                        break;

                }
                break;
            }
            case R.id.right: {
                EventTracker.track("click_publish_recording_remake");
                switch (getStatus()) {
                    case STATUS_IDLE:
                    case STATUS_PAUSED:
                        // Re-record is offered only when not recording or previewing, and audio is
                        // cleared only after the user confirms.
                        new PromptDialog(self, R.style.AppTheme, true, "重新录制", "重录将清空已录制的音频确认重新录制吗？", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                EventTracker.track("click_publish_recording_remake_pop_cancel");
                            }
                        }, "确定重录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetRecordingState();
                            }
                        }, true).show();
                        break;
                    case STATUS_RECORDING: {
                        ToastUtil.show("录制中无法重录哦");
                        break;
                    }
                    case STATUS_LISTENING: {
                        ToastUtil.show("试听中无法重录哦");
                        break;
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onClickTopRight(View right) {
        Map<String,String> map=new HashMap<>();

        final EditText editText = findViewById(R.id.content);
        if(editText.getText().toString().length()>0){
            map.put("wordboard","true");
        }else {
            map.put("wordboard","false");
        }

        int duration = recorder.getDuration();
        if (duration < 10000) {
            ToastUtil.show("音频时长要在10S以上哦");
            map.put("type","2");
            EventTracker.track("click_publish_recording_next",map);
        } else {

            map.put("type","1");
            EventTracker.track("click_publish_recording_next",map);

            recorder.stop();
            player.stop();
            RecordParam recordParam = new RecordParam();
            recordParam.setDuration(duration);
            recordParam.setPcmPath(recorder.getFile().getAbsolutePath());
            Intent intent = new Intent(context, getEditActivityClass());
            intent.putExtra("params", recordParam);
            startActivityForResult(intent,3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(false);
        initLayout(R.layout.activity_audiotool_record);

        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        canImport  = UserPrefs.isImportEnabled();
        UserPrefs.isFirstEnter();
        doGuide = !UserPrefs.isRecordGuideShown();
        needRemakeCover = !UserPrefs.isCoverTipShown();

        FrameLayout recyclerViewGroup = (FrameLayout) findViewById(R.id.flRecyclerView);
        v_Scrubber = (ImageView) findViewById(R.id.cursor);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v_Scrubber.getLayoutParams();
        // The scrubber image is sized to half the screen width; onPlayProgress shifts it left by
        // the waveform offset.
        layoutParams.width = DensityUtils2.screenWidth / 2;
        v_Scrubber.setLayoutParams(layoutParams);
        recyclerView = new WaveFormRecyclerView(this, null, null);
        recyclerView.scaleFactor = 0.8f;
        recyclerView.setId(View.generateViewId());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Registering this activity as the listener routes waveform movement into onPlayProgress.
        recyclerView.listener = this;
        recyclerViewGroup.addView(recyclerView);
        txtRecordState = (TextView) findViewById(R.id.txtRecordState);
        bvRecord = (ImageView) findViewById(R.id.bvRecord);

        bvRecord.setOnClickListener(this);
        txtTimeTitle = (TextView) findViewById(R.id.txtTimeTitle);
        btnPlayPause = (ImageView) findViewById(R.id.left);
        btnPlayPause.setOnClickListener(this);
        txtReTitle = (TextView) findViewById(R.id.playText);
        txtImport = (TextView) findViewById(R.id.audiotool_trash);
        txtImport.setText("导入作品");
        txtImport.setOnClickListener(this);
        tips = (TextView) findViewById(R.id.txtReTitle);
        btnRe = (ImageView) findViewById(R.id.right);
        btnRe.setOnClickListener(this);
        if (canImport) {
            txtImport.setVisibility(View.VISIBLE);
        }
        mTopRecordView = (TopRecordView) findViewById(R.id.activityRecord);
        timeTextView = (TextView) findViewById(R.id.timeText);
        recorder = new AudioRecorder(context, screenWidth, 22);
        mTopRecordView.init(self);

        final ShortAudioToolRecordActivity activity = this;
        recorder.setListener(new AudioRecorder.Listener() {
            @Override
            public void onWaveData(final ArrayList<Float> waveForms, final int totalDuration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(totalDuration >= 60000){
                            setStatus(STATUS_RECORDING_FINISHED);
                        }
                        recyclerView.setmDataset(waveForms);
                    }
                });
            }

            @Override
            public void onStart() {
                // With an accompaniment chosen, it plays from the clip start plus the cursor time,
                // so it lines up with where recording resumes. Example: a clip starting at 10000
                // ms with the cursor at 5000 ms starts the accompaniment at 15000 ms, ending at
                // int_endTime.
                if (!TextUtils.isEmpty(filePath)) {
                    playbackHelper.play(activity, Uri.parse(filePath), int_startTime + getCurrentTimeMs(), int_endTime);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_RECORDING);
                    }
                });
            }

            @Override
            public void onPause() {
                // The accompaniment is stopped whenever recording pauses or completes.
                playbackHelper.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_PAUSED);
                    }
                });
            }

            @Override
            public void onComplete(String path, int totalDuration) {
                playbackHelper.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_RECORDING_FINISHED);
                    }
                });
            }
        });
        player = new AudioPlayer(context, screenWidth, 22);
        player.setListener(new AudioPlayer.Listener() {
            @Override
            public void onProgress(final int offsetMs) {
                int v = FilePathUtil.getWaveWidth() * offsetMs / (recorder.getMaxDuration());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Playback offsets reach the waveform through runOnUiThread, so the view
                        // is changed only on the main thread.
                        recyclerView.setPlayPosition(offsetMs);
                    }
                });
            }

            @Override
            public void onStart(final int offsetMs) {
                AudioManager localAudioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                // Preview plays the accompaniment too only when a wired headset is reported and a
                // clip is set. It starts from the clip start plus the preview offset, and a false
                // return from play shows a failure toast.
                if(localAudioManager.isWiredHeadsetOn() && !TextUtils.isEmpty(filePath)){
                    if(!playbackHelper.play(activity,Uri.parse(filePath),int_startTime + offsetMs,int_endTime)){
                        ToastUtil.showLong("播放失败");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(STATUS_LISTENING);
                    }
                });

            }

            @Override
            public void onStop() {
                playbackHelper.stop();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping preview returns to idle, and setStatus then re-enables waveform
                        // scrolling.
                        setStatus(STATUS_IDLE);
                    }
                });
            }
        });

        playbackHelper = new PlaybackHelper();
        OssUploader.loadSignature(this);


        // Starts the tip loop with a 3 s period.
        scheduleTipRotation(3000);
    }

    /**
     * Index of the tip currently shown, cycling from 0 to 4.
     */
    private int tipIndex = 0;
    /**
     * Token passed to postAtTime, so the rotation's pending callbacks can be removed without
     * touching other messages on the handler.
     */
    private final Object tipToken = new Object();

    @Override
    public void onDestroy() {
        player.stop();
        recorder.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.allGranted(grantResults)) return;
        switch (requestCode) {
            case 5: {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    permissionDialog = new PromptDialog(self, R.style.AppTheme, false, "获取权限", "请允许权限，当前操作需要录音和存储权限", "拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show("请允许必要权限");
                        }
                    }, "好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionUtils.requestRecordPermission(self, 5)) {
                                PermissionUtils.openAppSettings(self);
                            }
                        }
                    }, true);
                    permissionDialog.show();
                } else {
                    ToastUtil.show("请允许必要权限");
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes the top record view 200 ms after resume through the handler, which
        // scheduleTipRotation has already ensured exists during onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTopRecordView.refresh();
            }
        },200);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public boolean checkIntent(Intent intent) {
        // The recording type is read before the base check, with a default of 1.
        recordType = intent.getIntExtra("type", 1);
        return super.checkIntent(intent);
    }

    @Override
    public void handleBackPressed(boolean b) {
        EventTracker.track("click_publish_recording_return");
        // Leaving with recorded audio asks for confirmation, and only confirming stops the
        // recorder and player and finishes. With nothing recorded, the screen closes at once.
        if (recorder.getDuration() > 0){
            new PromptDialog(self, R.style.AppTheme, true, "确认退出？", "退出将丢失已录制的音频确认退出吗？", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventTracker.track("click_publish_recording_close_pop_cancel");

                }
            }, "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventTracker.track("click_publish_recording_close_pop_sure");

                    recorder.stop();
                    player.stop();
                    finish();
                }
            }, true).show();
        } else {
            finish();
        }
    }

    /**
     * STATUS_RECORDING_FINISHED is transient: setStatus draws it and then stores STATUS_IDLE, so
     * getStatus never returns it.
     */
    public static final int STATUS_IDLE = 1; //初始状态
    public static final int STATUS_RECORDING = 2; //录音中
    public static final int STATUS_PAUSED = 3;  //录音暂停
    public static final int STATUS_LISTENING = 5; // 试听中
    public static final int STATUS_RECORDING_FINISHED = 6; //录制完成

    /**
     * Stores the new state and redraws every control from it together with the recorder's
     * duration. Next is disabled only for idle with nothing recorded. Recording and listening lock
     * waveform scrolling; the other states unlock it. It is called on the main thread from the
     * listener callbacks and from onPlayProgress.
     */
    public void setStatus(int state) {
        Log.i("RecordTool","status " + status+"->"+state);
        status = state;
        if(status == STATUS_IDLE && recorder.getDuration() == 0){
            btnNext.setEnabled(false);
        }else {
            btnNext.setEnabled(true);
        }
        // Keeps the screen on while recording. Any other state clears the flag.
        if (status != STATUS_RECORDING) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (status == STATUS_RECORDING) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // During recording, the preview and re-record controls appear only once audio exists;
            // a first take changes just the record button and its label.
            if (recorder.getDuration() > 0) {
                btnPlayPause.setImageResource(R.drawable.bv_pause_playback);
                btnPlayPause.setVisibility(View.VISIBLE);
                txtTimeTitle.setTextColor(0XFF999999);
                txtTimeTitle.setVisibility(View.VISIBLE);
                bvRecord.setImageResource(R.drawable.bv_record_stop);
                txtRecordState.setText("暂停");
                txtRecordState.setTextColor(0XFFE5E5E5);
                btnRe.setImageResource(R.drawable.bv_repailt_selected);
                btnRe.setVisibility(View.VISIBLE);
                txtReTitle.setTextColor(0XFF999999);
                txtReTitle.setVisibility(View.VISIBLE);
                onPlaybackStateChanged(false);
            } else {
                bvRecord.setImageResource(R.drawable.bv_record_stop);
                txtRecordState.setText("暂停");
                txtRecordState.setTextColor(0XFFE5E5E5);
            }
            recyclerView.setScrollEnabled(false);
            timeTextView.setVisibility(View.VISIBLE);
        } else if (status == STATUS_LISTENING) {
            bvRecord.setImageResource(R.drawable.bv_have_record_play);
            txtRecordState.setText("录音");
            txtRecordState.setTextColor(0XFF999999);
            btnPlayPause.setImageResource(R.drawable.bv_break_playback);
            txtTimeTitle.setVisibility(View.VISIBLE);
            btnPlayPause.setVisibility(View.VISIBLE);
            txtTimeTitle.setTextColor(0XFFE5E5E5);
            btnRe.setImageResource(R.drawable.bv_repailt_selected);
            txtReTitle.setTextColor(0XFF999999);
            recyclerView.setScrollEnabled(false);
            timeTextView.setVisibility(View.VISIBLE);
        } else if(status == STATUS_IDLE || status == STATUS_PAUSED || status == STATUS_RECORDING_FINISHED){
            // With nothing recorded, only the record button and its label stay visible.
            if(recorder.getDuration() == 0){
                txtTimeTitle.setVisibility(View.INVISIBLE);
                btnPlayPause.setVisibility(View.INVISIBLE);
                btnRe.setVisibility(View.INVISIBLE);
                txtReTitle.setVisibility(View.INVISIBLE);
                txtRecordState.setVisibility(View.VISIBLE);
                bvRecord.setVisibility(View.VISIBLE);
                timeTextView.setVisibility(View.INVISIBLE);
            }else {
                btnPlayPause.setImageResource(R.drawable.bv_break_gray_playback);
                btnPlayPause.setVisibility(View.VISIBLE);
                txtTimeTitle.setTextColor(0XFFE5E5E5);
                txtTimeTitle.setVisibility(View.VISIBLE);
                btnRe.setImageResource(R.drawable.bv_repailt);
                btnRe.setVisibility(View.VISIBLE);
                txtReTitle.setVisibility(View.VISIBLE);
                txtReTitle.setTextColor(0XFFE5E5E5);
                timeTextView.setVisibility(View.VISIBLE);
            }
            // Within 200 ms of the 60 s mark, the record button gets the same image and label
            // colour as the finished state, matching startRecording's refusal at that point.
            if(Math.abs(getCurrentTimeMs() - 60000) < 200){
                bvRecord.setImageResource(R.drawable.bv_have_record_play);
                txtRecordState.setTextColor(0XFF999999);
            }else {
                bvRecord.setImageResource(R.drawable.bv_record_start);
                txtRecordState.setTextColor(0XFFE5E5E5);
            }
            txtRecordState.setText("录音");

            if(status == STATUS_PAUSED){
                onPlaybackStateChanged(true);
            }else if(status == STATUS_RECORDING_FINISHED){
                // Finished draws the record button as at the 60 s mark, then stores idle directly
                // without re-entering setStatus, so later reads see STATUS_IDLE.
                bvRecord.setImageResource(R.drawable.bv_have_record_play);
                txtRecordState.setTextColor(0XFF999999);
                onPlaybackStateChanged(true);
                status = STATUS_IDLE;
            }
            recyclerView.setScrollEnabled(true);
        }
    }

    // 定时淡出淡入切换提示文案，共5条循环
    public void scheduleTipRotation(final int delayMs) {
        // A non-positive delay returns before any removal, so a pending rotation stays as it is
        // and nothing new is scheduled.
        if (delayMs <= 0) {
            return;
        }
        if (handler == null) {
            // The handler is created here when the field is still null, so onResume's postDelayed
            // can use it afterwards.
            handler = new Handler();
        } else {
            // Clearing only the rotation's own callbacks keeps a single rotation pending at a
            // time and leaves anything else queued on this shared handler.
            handler.removeCallbacksAndMessages(tipToken);
        }
        // Each run fades the tip out over 250 ms, switches the text at alpha 0 while fading it in
        // over 250 ms, and reschedules itself with the same delay, so the tip changes every
        // delayMs. The index wraps after 4: 3 → 4 → 5 → 0.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tips, "alpha", new float[]{1.0F, 0.0F});
                fadeOut.setDuration(250L);
                fadeOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tipIndex++;
                        if (tipIndex >= 5) {
                            tipIndex = 0;
                        }
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tips, "alpha", new float[]{0.0F, 1.0F});
                        fadeIn.setDuration(250L);
                        fadeIn.start();
                        tips.setText("Tips:" + Tips.recordingTip(tipIndex));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
                fadeOut.start();
                // Rescheduling from inside the run clears this token's queued entries first, then
                // posts the next run.
                scheduleTipRotation(delayMs);
            }
        }, tipToken, SystemClock.uptimeMillis() + delayMs);
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    public void onPlayProgress(int newOffset, int dispalyMs) {
        String title = String.format("00:%02d/00:60",dispalyMs/1000);
        if(getStatus() == STATUS_LISTENING){
            title = String.format("00:%02d/00:%02d",dispalyMs/1000,recorder.getDuration()/1000);
        }
        timeTextView.setText(title);
        if(status == STATUS_IDLE){
            setStatus(STATUS_IDLE);
        }
        v_Scrubber.setTranslationX(-newOffset);
    }

    public void onPlaybackStateChanged(boolean playing) {

    }
}
