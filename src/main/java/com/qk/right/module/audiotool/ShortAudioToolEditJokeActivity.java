/*
 * Runs the edit screen for a recorded voice clip. Two background threads turn the recording's PCM
 * file into a WAV and an MP3. The WAV is uploaded for speech recognition, and the returned
 * subtitle segments are laid over a preview view. The list audioTracks holds the recording at
 * index 0 and at most one music track at index 1, and playback, the seek bar's maximum and the
 * publish mix parameters are all built from it. Playback runs on a PlayThread started through
 * handler message 2. Publishing waits for the MP3 thread, then passes mix parameters, pictures,
 * subtitles and effect to the publish screen.
 */
package com.qk.right.module.audiotool;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.audiotool.fmod.FmodUtils;
import com.qk.audiotool.lame.LameUtil;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ConfigInfo;
import com.qk.right.module.audiotool.v4.ShortAudioV4PublishActivity;
import com.qk.right.yitu.AudioRecognitionHelper;
import com.qk.right.yitu.RecognizerResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTask;
import unnamed.CollectionUtils;
import unnamed.CommonHttpManager;
import unnamed.DensityUtils2;
import unnamed.EventTracker;
import unnamed.ActionStats;
import unnamed.ApiRequests;
import unnamed.FileUtils2;
import unnamed.FilePathUtil;
import unnamed.ImageFileUtil;
import unnamed.ImageItem;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.MixParams;
import unnamed.NamedRange;
import unnamed.OssUploader;
import unnamed.CoverList;
import unnamed.PcmRecorder;
import unnamed.PromptDialog;
import unnamed.RecordParam;
import unnamed.Segment;
import unnamed.SubtitleEffectManager;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UploadCallback;
import unnamed.UserPrefs;

/**
 * The fields are shared between the UI thread, PlayThread and the two conversion threads, so the
 * playback flags below are written from more than one thread.
 */
public class ShortAudioToolEditJokeActivity extends MyActivity implements View.OnClickListener {
    public int recognizeType;//识别引擎
    /**
     * While this is empty, startRecognize uploads record.wav first. Once it is set, each retry
     * reuses it and skips the upload.
     */
    public String recognizedUrl = "";//字幕识别音频上传后的url
    /**
     * Copied from DensityUtils2 in onCreate; it is passed to the recognition helper and scales
     * segment offsets in correctSubtitles.
     */
    public int sampleRate;
    /**
     * Replaced wholesale by the recognition result and by the correction screen's result; publish
     * sends a sorted copy.
     */
    public ArrayList<Segment> srtList = new ArrayList<>();

    public AudioToolSrtEffectMenu effectMenu;
    /**
     * Index 0 is always the recording track added in onInitViews; index 1, when present, is the
     * chosen background music.
     */
    public List<NamedRange> audioTracks = new ArrayList<>();
    public boolean isPlaying;
    /**
     * Set by stopPlayback and at the end of playback, so progress callbacks still queued on the UI
     * thread stop moving the seek bar.
     */
    public boolean isStopped;
    /**
     * Written by setPlayTimeText whenever progress reaches the displayed maximum, and by the
     * progress callback when playback ends.
     */
    public boolean isPlayFinished = false;
    /**
     * True when the pictures come from the preview view, false when a single solid-colour image is
     * generated for publishing.
     */
    public boolean isAddCover;

    /**
     * Length in milliseconds shown by the seek bar; capped at 60000 on entry, later recomputed by
     * updateMaxDuration as the longest track.
     */
    public int maxDuration;
    public ImageView playIcon;
    public SeekBar seekBar;
    public View reviseButton;
    public View effectButton;
    public View musicButton;
    public View backgroundButton;
    public View playButton;
    public View musicDeleteButton;
    public TextView musicNameText;
    public TextView playTimeText;
    /**
     * Non-null means a solid background colour is chosen, so publish generates a colour image
     * instead of using the preview's pictures.
     */
    public ConfigInfo.PureInfo bgInfo;
    public Button publishButton;
    public RecordParam params;
    /**
     * Time of the last accepted publish click, for the 1000 ms guard in publish.
     */
    public long lastPublishClickTime = 0;
    /**
     * Time of the last accepted restart, for the 500 ms guard in scheduleProgressUpdate.
     */
    public long lastPlayClickTime = 0;
    public AudioRecognitionHelper recognizerHelper;
    public TopSrtView topSrtView;
    public String dryAudioPath;
    public ArrayList<ImageItem> pictureList;
    public long effectId;
    public SubTitleEffectInfo subtitleEffectInfo;
    /**
     * Produces record.wav, which is both the playback source for track 0 and the file uploaded for
     * recognition; onInitData waits on it.
     */
    private Thread wavThread;
    /**
     * Produces dryAudioPath; publish joins this thread before reading that path.
     */
    private Thread mp3Thread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarVisible(false);
        recognizeType = UserPrefs.getRecognitionType();

        sampleRate = DensityUtils2.sampleRate;
        initLayout(R.layout.activity_short_audio_tool_edit);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        return super.checkIntent(intent);
    }

    @Override
    public void onInitViews() {
        showMessage("");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // params must hold a RecordParam, because the rest of this method and both threads
            // read from it.
            params = (RecordParam) b.getSerializable("params");

            if (!TextUtils.isEmpty(params.getPcmPath())) {
                params.getPcmPath();
                wavThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Converts the raw PCM at 16000 Hz, mono, 16-bit into record.wav, the path
                        // that track 0 and the upload both use.
                        PcmRecorder pcmRecorder = new PcmRecorder(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        pcmRecorder.record(params.getPcmPath(), FilePathUtil.getFilePath("record.wav"));
                    }
                });
                wavThread.start();
                // dryAudioPath stays null until this thread assigns it, and publish waits for
                // this thread to finish before passing it on.
                mp3Thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The encoder is set up with the same 16000 rate as the WAV conversion
                        // before the PCM file is encoded to a new MP3 path.
                        LameUtil.init(16000, 1, 16000, 128, 7);
                        dryAudioPath = FileUtils2.createFilePath("mp3");
                        LameUtil.encodeFile(params.getPcmPath(), dryAudioPath);
                    }
                });
                mp3Thread.start();
            }
        }
        reviseButton = findViewById(R.id.revise_button);
        effectButton = findViewById(R.id.effect_button);
        musicButton = findViewById(R.id.music_button);
        backgroundButton = findViewById(R.id.background_button);
        topSrtView = findViewById(R.id.top_view);
        effectMenu = findViewById(R.id.effect_menu);
        reviseButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        playIcon = findViewById(R.id.play_icon);
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        playTimeText = findViewById(R.id.play_time);
        seekBar = findViewById(R.id.seek_bar);
        // The value from params.getSampleRate() is used here as the clip length in milliseconds.
        int max = params.getSampleRate();
        musicNameText = findViewById(R.id.music_name);
        musicNameText.setOnClickListener(this);
        musicDeleteButton = findViewById(R.id.music_name_delete);
        musicDeleteButton.setOnClickListener(this);
        // For example, 45000 stays 45000 and 90000 becomes 60000, so the seek bar never covers
        // more than one minute here.
        maxDuration = Math.min(60 * 1000, max);
        seekBar.setMax(maxDuration);
        setPlayTimeText(0, maxDuration);
        // Choosing an effect redraws the subtitles and restarts playback from zero. Choosing
        // pictures clears bgInfo so that publish uses those pictures. Choosing a colour sets
        // bgInfo.
        effectMenu.setListener(new AudioToolSrtEffectMenu.SubtitleListener() {
            @Override
            public void onEffectSelected(SubTitleEffectInfo info, int bgColorIndex) {
                topSrtView.showEffect(srtList, info);
                seekBar.setProgress(0);
                scheduleProgressUpdate();
            }

            @Override
            public void onImagesChanged(ArrayList<ImageItem> images) {
                bgInfo = null;
                topSrtView.setPictures(images);
            }

            @Override
            public void onBackgroundSelected(ConfigInfo.PureInfo pureInfo) {
                bgInfo = pureInfo;
                topSrtView.setBgColor(pureInfo);
            }
        });
        // Touches are consumed while the FMOD singleton reports playback, so the user can drag the
        // bar only when it is stopped.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (FmodUtils.getInstance(null).isPlaying()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Fires for both user and programmatic changes, so every progress update refreshes the
        // time text and, through it, isPlayFinished.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setPlayTimeText(progress, maxDuration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The recording track spans 0 to maxDuration and is identified by the WAV path rather than
        // the original PCM.
        NamedRange track = new NamedRange();//录音音轨
        track.setName(FilePathUtil.getFilePath("record.wav"));
        track.setStart(0);
        track.setEnd(maxDuration);
        audioTracks.add(track);

        publishButton = (Button) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // Recognition starts 300 ms after data init, once the WAV conversion has finished. A
        // recognizeType of 0 turns it off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wavThread != null && wavThread.isAlive()) {
                    handler.postDelayed(this, 300);
                    return;
                }
                if (recognizeType != 0) {
                    if (recognizerHelper == null) {
                        recognizerHelper = AudioRecognitionHelper.getInstance(self, recognizeType, sampleRate);
                        recognizerHelper.setMaxTime(60 * 1000);
                        recognizerHelper.setRecognizerResultListener(new RecognizerResultListener() {
                            @Override
                            public void onFail() {
                                EventTracker.recordEventWithParam("response_publish_captions_panel_identify", "type", "false");
                                showRecognizeFailure();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                EventTracker.recordEventWithParam("response_publish_captions_panel_identify", "type", "true");
                                applySrtList(result);
                            }
                        });
                    }
                    startRecognize();
                }
            }
        }, 300);
    }

    @Override
    public void onPageEnterStat() {
        ActionStats.reportPageAction("浏览", "进入页面", ShortAudioToolEditJokeActivity.class.getSimpleName(), pageSource, null, null);
    }

    @Override
    public void onPageExitStat() {
        ActionStats.reportPageAction("浏览", "退出页面", ShortAudioToolEditJokeActivity.class.getSimpleName(), pageSource, null, null);
    }

    @Override
    public void onClick(View view) {
        // Each button that leaves the screen or changes the tracks stops playback first, either
        // here or inside the called method.
        switch (view.getId()) {
            case R.id.btn_publish://发布
                EventTracker.recordEvent("click_publish_episode_edit_publish");
                stopPlayback();
                publish();
                break;
            case R.id.play_button:
            case R.id.play_icon:
                //播放
                togglePlay();
                break;
            case R.id.revise_button:
                EventTracker.recordEvent("click_publish_episode_edit_identify_revise");
                //修正
                correctSubtitles();
                break;
            case R.id.effect_button:
                //特效
                EventTracker.recordEvent("click_publish_episode_edit_identify_effect");
                // A cached effect list in preferences is parsed locally; without one, the list is
                // fetched in the background and shown only when the result is non-null.
                if (TextUtils.isEmpty(UserPrefs.getSubtitleEffectInfo())) {
                    new ActivityTask(self, true, "获取特效") {
                        @Override
                        public Object doInBackground() {
                            List list = SubtitleEffectManager.getInstance().getSubtitleEffects();
                            return list;
                        }

                        @Override
                        public void onSuccess(View view, Object result) {
                            if (result != null) {
                                List<SubTitleEffectInfo> list = (List<SubTitleEffectInfo>) result;
                                effectMenu.showEffectPanel(list);
                            }
                        }
                    };
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(UserPrefs.getSubtitleEffectInfo());
                        // Reads the effects from the cached JSON's "list" array.
                        CoverList<SubTitleEffectInfo> result = SubTitleEffectInfo.getSubtitleEffectInfoList(jsonObject, "list");
                        effectMenu.showEffectPanel((List) result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.background_button:
                //选择背景
                EventTracker.recordEvent("click_publish_episode_edit_identify_background");
                // Background colours are fetched again on every tap. Only a response that passes
                // checkResult and parses gives its pureList to the menu.
                new ActivityTask(self, true, "获取背景图") {
                    @Override
                    public Object doInBackground() {
                        return ApiRequests.syncConfig(UserPrefs.getLoginUid());
                    }

                    @Override
                    public void onSuccess(View view, Object data) {
                        if (data != null) {
                            ConfigInfo result = new ConfigInfo();
                            boolean success = CommonHttpManager.checkResult(result, (String) data, false);
                            if (success) {
                                try {
                                    result.readData();
                                    effectMenu.showBackgroundPanel(result.pureList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                break;
            case R.id.music_button:
                EventTracker.recordEvent("click_publish_episode_edit_identify_music");
                //背景音乐
                chooseBgMusic();
                break;
            case R.id.music_name_delete:
                //删除背景音乐
                musicNameText.setText("");
                ToastUtil.show("音乐已删除");
                musicNameText.setVisibility(View.INVISIBLE);
                musicDeleteButton.setVisibility(View.INVISIBLE);
                // Removal applies only when a music track exists. The track is removed, the
                // duration is recomputed from the recording alone, and playback restarts from
                // zero.
                if (audioTracks.size() == 2) {
                    audioTracks.remove(1);
                    seekBar.setProgress(0);
                    updateMaxDuration();
                    scheduleProgressUpdate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择背景音乐
     */
    public final void chooseBgMusic() {
        // Stops playback before leaving the screen; the picked music comes back under request code
        // 1.
        stopPlayback();
        Intent i = new Intent(this, AddAudioActivity.class);
        boolean isOnline = UserPrefs.isShortAudioToolNetworkBgm();
        i.putExtra("online", isOnline);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the music picker, 2 is the publish screen and 3 is the subtitle
        // correction screen.
        if (requestCode == 1) {
            //添加音乐
            if (resultCode == RESULT_OK && null != data) {
                String title = data.getStringExtra("name");
                String artist = data.getStringExtra("artist");
                String id = data.getStringExtra("audioId");
                String localPath = data.getStringExtra("local_path");
                int startMs = data.getIntExtra("start_ms", 0);
                int endMs = data.getIntExtra("end_ms", 0);
                Log.i("audio_edit", "get bg audio id " + id);
                String downloadPath = data.getStringExtra("path");
                Log.i("audio_edit", "get bg audio download path " + downloadPath);
                String path = "";
                // A local file path wins over a download path; if both are empty, the track is
                // named with an empty string.
                if (TextUtils.isEmpty(localPath)) {
                    if (!TextUtils.isEmpty(downloadPath)) {
                        path = downloadPath;
                    }
                } else {
                    path = localPath;
                }
                // The music track plays the span from start_ms to end_ms, with both defaulting to
                // 0 when absent.
                NamedRange track = new NamedRange();
                track.setName(path);
                track.setStart(startMs);
                track.setEnd(endMs);
                // Replacing existing music removes the old entry first, so the list never grows
                // beyond two tracks.
                if (audioTracks.size() == 2) {
                    audioTracks.remove(1);
                }
                audioTracks.add(track);
                // The duration is recomputed before playback starts, so the seek bar's maximum
                // already reflects the longer of the two tracks.
                updateMaxDuration();
                musicNameText.setText(title + "-" + artist);
                musicNameText.setVisibility(View.VISIBLE);
                musicDeleteButton.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                // Playback was stopped in chooseBgMusic, so this normally starts playback from
                // position zero.
                togglePlay();
            }
        } else if (requestCode == 2) {
            //发布后返回的
            pictureList = (ArrayList<ImageItem>) data.getSerializableExtra("image_list");
        } else if (requestCode == 3) {
            //字幕返回
            if (resultCode == RESULT_OK) {
                // When no effect is bound yet, the first effect from the cached or fetched list is
                // bound. Otherwise only the subtitles are replaced and the current effect is kept.
                srtList = (ArrayList<Segment>) data.getSerializableExtra("srtList");
                if (topSrtView.getSubTitleEffectInfo() == null) {
                    if (TextUtils.isEmpty(UserPrefs.getSubtitleEffectInfo())) {
                        new ActivityTask(self, true, "获取特效") {
                            @Override
                            public Object doInBackground() {
                                List list = SubtitleEffectManager.getInstance().getSubtitleEffects();
                                return list;
                            }

                            @Override
                            public void onSuccess(View view, Object result) {
                                if (result != null) {
                                    List<SubTitleEffectInfo> list = (List<SubTitleEffectInfo>) result;
                                    topSrtView.bindEffect(srtList, list.get(0));
                                }
                            }
                        };
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(UserPrefs.getSubtitleEffectInfo());
                            List<SubTitleEffectInfo> list = SubTitleEffectInfo.getSubtitleEffectInfoList(jsonObject, "list");
                            topSrtView.bindEffect(srtList, list.get(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    topSrtView.setSubtitles(srtList);
                }

            }
        }
        // The effect menu sees every result, including the three codes handled above.
        effectMenu.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Stops the FMOD singleton so that audio does not keep playing after the screen is gone.
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback stops whenever the screen loses the foreground, not only on exit.
        stopPlayback();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission results are forwarded to the effect menu.
        effectMenu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 播放或停止
     */
    public final void togglePlay() {
        Log.i("audio_edit", "iv_play: start playing");
        // The decision reads the FMOD singleton's playing state, not the isPlaying field.
        FmodUtils fmodUtils = FmodUtils.getInstance(null);
        if (fmodUtils.isPlaying()) {
            Log.i("audio_edit", "iv_play: is playing");
            EventTracker.recordEventWithParam("click_publish_episode_edit_audio_play", "type", "2");
            stopPlayback();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            EventTracker.recordEventWithParam("click_publish_episode_edit_audio_play", "type", "1");
            Log.i("audio_edit", "iv_play: mIsPlayFinished " + isPlayFinished);
            // Clears a finished flag left by a previous run before the new one starts.
            checkPlayFinish();
            playIcon.setVisibility(View.GONE);
            //简单处理
            handler.sendEmptyMessageDelayed(2, 200);
        }
    }

    /**
     * 检查播放完成并重置
     */
    public final void checkPlayFinish() {
        Log.i("audio_edit", "checkPlayFinish mIsPlayFinished " + isPlayFinished);
        // Whatever the flag was, it is false after this call.
        if (isPlayFinished) {
            isPlayFinished = false;
        }
    }

    /**
     * 停止后重新播放，500毫秒内只处理一次
     */
    public final void scheduleProgressUpdate() {
        long now = System.currentTimeMillis();
        // Calls less than 500 ms after the last accepted one are dropped. For example, calls at
        // 1000, 1300 and 1600 ms accept the first and third, because 1600 − 1000 = 600.
        if (now - lastPlayClickTime > 500) {
            lastPlayClickTime = now;
            // Stops the current run and starts a new one after 200 ms from the seek bar's current
            // position.
            stopPlayback();
            //简单处理
            handler.sendEmptyMessageDelayed(2, 200);
        }
    }

    /**
     * 设置播放时间文本
     */
    public final void setPlayTimeText(int progress, int max) {
        LogUtil2.info("audio_edit", "setPlayTimeText " + progress + "/" + max);
        // The displayed length is capped at one minute whatever the caller passes.
        max = Math.min(60 * 1000, max);
        // A length that is not a whole second is rounded up for display. For example, 45300 gives
        // 45300 + 700 = 46000, so progress 12345 shows "00:12/00:46". Once progress reaches 45300,
        // both sides show 46.
        if (max % 1000 != 0) {
            if (progress >= max) {
                isPlayFinished = true;
                playTimeText.setText(String.format("00:%02d/00:%02d", (max + (1000 - max % 1000)) / 1000, (max + (1000 - max % 1000)) / 1000));
            } else {
                isPlayFinished = false;
                playTimeText.setText(String.format("00:%02d/00:%02d", progress / 1000, (max + (1000 - max % 1000)) / 1000));
            }
        } else {
            // For a whole-second length such as 30000, progress 30000 shows "00:30/00:30" and
            // marks playback finished.
            if (progress >= max) {
                isPlayFinished = true;
            } else {
                isPlayFinished = false;
            }
            playTimeText.setText(String.format("00:%02d/%02d:%02d", progress / 1000, 0, max / 1000));
        }
    }

    /**
     * 开始识别
     */
    public final void startRecognize() {
        // Without a network, the dialog's retry button calls this method again rather than failing
        // outright.
        stopPlayback();
        if (!KeyboardUtils.isNetworkAvailable(self, false)) {
            new PromptDialog(self, true, "提示", "网络异常，无法自动识别字幕，请手动添加", "重新识别", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startRecognize();
                }
            }, true).show();
            return;
        }
        self.showLoadingMessage("正在识别音频字幕，稍等哦");
        // The upload happens only while no URL is known. The recognition request itself runs
        // through TaskExecutor off the UI thread, and its result arrives at the listener set in
        // onInitData.
        if (TextUtils.isEmpty(recognizedUrl)) {
            //先上传
            List<String> audioPath = new ArrayList<>();
            File file = new File(FilePathUtil.getFilePath("record.wav"));
            // A missing WAV file reports failure at once, which also clears the loading message.
            if (!file.exists()) {
                showRecognizeFailure();
                return;
            }
            audioPath.add(FilePathUtil.getFilePath("record.wav"));
            new OssUploader().uploadFiles(this, audioPath, new UploadCallback() {
                @Override
                public void onSuccess(ArrayList<String> urls) {
                    // The URL is stored before recognition is requested, so a retry after a failed
                    // recognition skips the upload.
                    recognizedUrl = urls.get(0);
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil2.debug("onUploadFiles", "onUploadFiles :" + urls.get(0));
                            recognizerHelper.recognizerAudio(urls.get(0));
                        }
                    });
                }

                @Override
                public void onFail() {
                    showRecognizeFailure();
                }
            }, "");
        } else {
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    recognizerHelper.recognizerAudio(recognizedUrl);
                }
            });
        }
        // The loading message is dismissed after 10000 ms even if recognition has not answered by
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                self.cancelLoading();
            }
        }, 10000);
    }

    /**
     * 显示字幕识别失败弹窗
     */
    public final void showRecognizeFailure() {
        // Callers include upload and recognition callbacks that may run off the UI thread, so the
        // dialog is built inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.cancelLoading();
                PromptDialog dialog = new PromptDialog(self, true, "提示", "啊哦，字幕识别失败了", "重新识别", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startRecognize();
                    }
                }, true);
                // Restyles the dialog's confirm button, found by the tv_ok id, with this screen's
                // drawable and colour.
                TextView confirm = dialog.findViewById(R.id.tv_ok);
                confirm.setBackground(getResources().getDrawable(R.drawable.shape_select_effect_bg));
                confirm.setTextColor(getResources().getColor(R.color.right));
                dialog.show();
            }
        });

    }

    /**
     * 应用srt list
     */
    public final void applySrtList(final Object result) {
        // A null result becomes an empty list, so later code can iterate srtList without a null
        // check.
        if (result == null) {
            srtList = new ArrayList<>();
        } else {
            srtList = (ArrayList<Segment>) result;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.cancelLoading();
                // Both branches bind the first available effect, set a default solid-colour
                // background in bgInfo and click the play icon. That click goes through onClick to
                // togglePlay and starts playback. Because bgInfo is now set, publish uses a colour
                // image unless pictures are picked later.
                if (TextUtils.isEmpty(UserPrefs.getSubtitleEffectInfo())) {
                    new ActivityTask(self, true, "获取字幕效果") {
                        @Override
                        public Object doInBackground() {
                            List list = SubtitleEffectManager.getInstance().getSubtitleEffects();
                            return list;
                        }

                        @Override
                        public void onSuccess(View view, Object result) {
                            if (result != null) {
                                List<SubTitleEffectInfo> list = (List<SubTitleEffectInfo>) result;
                                topSrtView.showEffect(srtList, list.get(0));
                                ConfigInfo.PureInfo infoPicker = new ConfigInfo.PureInfo();
                                infoPicker.isSelected = true;
                                infoPicker.url = "local_url";
                                infoPicker.color = "#ff2f384a";
                                bgInfo = infoPicker;
                                playIcon.performClick();
                            }
                        }
                    };
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(UserPrefs.getSubtitleEffectInfo());
                        List<SubTitleEffectInfo> list = SubTitleEffectInfo.getSubtitleEffectInfoList(jsonObject, "list");
                        topSrtView.showEffect(srtList, list.get(0));
                        ConfigInfo.PureInfo infoPicker = new ConfigInfo.PureInfo();
                        infoPicker.isSelected = true;
                        infoPicker.url = "local_url";
                        infoPicker.color = "#ff2f384a";
                        bgInfo = infoPicker;
                        playIcon.performClick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 播放线程
     */
    public class PlayThread extends Thread {
        public int delayMs;

        public PlayThread(int delayMs) {
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            Log.i("audio_edit", "PlayThread start");
            isPlaying = true;
            isStopped = false;
            FmodUtils fmodUtils;
            String[] strings = new String[audioTracks.size()];
            float[] scaleXs = new float[audioTracks.size()];
            float[] scaleYs = new float[audioTracks.size()];
            float[] startTimes = new float[audioTracks.size()];
            float[] delays = new float[audioTracks.size()];
            float[] milliseconds = new float[audioTracks.size()];
            for (int i = 0; i < audioTracks.size(); ++i) {
                strings[i] = audioTracks.get(i).getName();
                scaleXs[i] = 1.0f;
                scaleYs[i] = 1.0f;
                // Every track is shifted by the same offset. For example, with the seek bar at
                // 5000, the recording starting at 0 gets 5000 and music with start_ms 2000 gets
                // 7000. The play length is end minus start.
                startTimes[i] = audioTracks.get(i).getStart() + delayMs;
                delays[i] = 0f;
                milliseconds[i] = audioTracks.get(i).getEnd() - audioTracks.get(i).getStart();
                Log.i("audio_edit", "PlayThread sb:" + startTimes[i] + " delay:" + delays[i] + "milliseconds:" + milliseconds[i]);
            }
            // Registers the progress callback on the singleton. Each update is moved to the UI
            // thread and ignored once isStopped is set.
            fmodUtils = FmodUtils.getInstance(new FmodUtils.ProgressListener() {
                @Override
                public void onProgress(final int progress, final int duration, final boolean isPlaying) {
                    LogUtil2.debug(tag, "progress-->" + progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isStopped) {
                                // Playback counts as finished when progress reaches the duration
                                // or the engine reports it is no longer playing. Marking the run
                                // stopped makes later callbacks no-ops.
                                if (progress >= duration || !isPlaying) {
                                    isPlayFinished = true;
                                    playIcon.setVisibility(View.VISIBLE);
                                    isStopped = true;
                                }
                                seekBar.setProgress(progress);
                                setPlayTimeText(progress, duration);
                                topSrtView.seekTo(progress);
                            }
                        }
                    });
                }
            });
            fmodUtils.effects(strings, scaleXs, scaleYs, startTimes, delays, milliseconds, delayMs);
            super.run();
            // Once effects returns, the flags are reset and the play icon is shown again on the UI
            // thread.
            isStopped = true;
            isPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.VISIBLE);
                }
            });
            LogUtil2.debug(tag, "PlayThread stop");
        }
    }

    /**
     * 停止播放
     */
    public final void stopPlayback() {
        FmodUtils fmodUtils = FmodUtils.getInstance(null);
        // Setting isStopped after stopping the engine makes progress callbacks still queued on the
        // UI thread leave the seek bar alone.
        fmodUtils.stop();
        isStopped = true;
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 修正字幕
     */
    public final void correctSubtitles() {
        stopPlayback();
        // With no subtitles yet, a single empty segment covering the whole duration is created so
        // the correction screen has something to edit.
        if (CollectionUtils.isEmpty(srtList)) {
            srtList = new ArrayList<>();
            Segment segment = new Segment();
            segment.setStartTime(0);
            segment.setEndTime(maxDuration);
            segment.setLabel("");
            // The offsets scale time by sampleRate / 8000. For example, at 16000 the factor is 2,
            // so an end time of 45000 gives an end offset of −90000.
            float tr = sampleRate / 8000f;
            segment.setStartOffset(-segment.getStartTime() * tr);
            segment.setEndOffset(-segment.getEndTime() * tr);
            srtList.add(segment);
        }
        Intent intent = new Intent(this, ShortAudioToolCorrectActivity.class);
        intent.putExtra("srtList", srtList);
        // The edited list comes back under request code 3.
        startActivityForResult(intent, 3);
    }

    /**
     * 更新最大时长
     */
    public final void updateMaxDuration() {
        // Takes the longest getLength among all tracks. For example, a recording of 30000 and
        // music of 45000 give 45000.
        maxDuration = audioTracks.get(0).getLength();
        for (int i = 0; i < audioTracks.size(); ++i) {
            maxDuration = Math.max(maxDuration, audioTracks.get(i).getLength());
        }
        // The previous progress is kept and the text refreshed against the new maximum, which may
        // also set isPlayFinished.
        int progress = seekBar.getProgress();
        seekBar.setMax(maxDuration);
        setPlayTimeText(progress, maxDuration);
    }

    /**
     * 发布
     */
    public final void publish() {
        EventTracker.recordEvent("click_publish_edit_next");
        long now = System.currentTimeMillis();
        // Clicks less than 1000 ms after the last accepted one are ignored.
        if (now - lastPublishClickTime > 1000) {
            lastPublishClickTime = now;
            stopPlayback();
            // Without a chosen colour, the preview's pictures are sent and flagged for cover use.
            // With a colour, one generated image of that colour is the only picture.
            if (bgInfo == null) {
                pictureList = topSrtView.getPictureList();
                isAddCover = true;
            } else {
                ImageItem picture = new ImageItem();
                picture.path = ImageFileUtil.createColorImage(bgInfo.color).getAbsolutePath();
                pictureList = new ArrayList<>();
                pictureList.add(picture);
                isAddCover = false;
            }
            if (pictureList == null || pictureList.size() == 0) {
                ToastUtil.show("请先添加图片");
                return;
            }
            // Each array gets one entry per track, in list order, so index 0 is always the
            // recording.
            MixParams mixParams = new MixParams(audioTracks.size());
            for (int i = 0; i < audioTracks.size(); ++i) {
                mixParams.paths[i] = audioTracks.get(i).getName();
                mixParams.pitches[i] = audioTracks.get(i).getScaleX();
                mixParams.volumes[i] = audioTracks.get(i).getScaleY();
                mixParams.delays[i] = audioTracks.get(i).getStart();
                mixParams.positions[i] = audioTracks.get(i).getOffset();
                mixParams.ends[i] = audioTracks.get(i).getLength();
            }
            if (mp3Thread != null) {
                try {
                    // Blocks until MP3 encoding has finished, so that dryAudioPath holds the
                    // encoded file's path.
                    mp3Thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Intent i = new Intent(self, ShortAudioV4PublishActivity.class);
            i.putExtra("mix_params", mixParams);
            i.putExtra("dry_audio_path", dryAudioPath);
            i.putExtra("isShowEffect", true);
            effectId = topSrtView.getSubtitleEffectId();
            subtitleEffectInfo = topSrtView.getSubTitleEffectInfo();
            i.putExtra("image_list", pictureList);
            i.putExtra("is_add_cover", isAddCover);
            i.putExtra("effectId", effectId);
            i.putExtra("type", 2);
            if (!CollectionUtils.isEmpty(srtList)) {
                // Sorting a copy uses Segment's natural order and leaves srtList itself unchanged;
                // an empty list sends no subtitles at all.
                ArrayList<Segment> temp = new ArrayList<>();
                temp.addAll(srtList);
                Collections.sort(temp);
                i.putExtra("srtList", temp);
            }
            i.putExtra("time", maxDuration);
            i.putExtra("subtitleEffectInfo", subtitleEffectInfo);
            // The publish screen's returned image list is picked up under request code 2.
            startActivityForResult(i, 2);
        }
    }

    /**
     * 返回前确认弹窗
     */
    @Override
    public void handleBackPressed(boolean isKeyDown) {
        stopPlayback();
        // Only the confirm button finishes the screen; cancel just records the event and keeps the
        // edits.
        new PromptDialog(self, R.layout.dialog_prompt_confirm, true, "确认返回？", "返回将丢失您的已编辑的内容确认返回吗？", "取消", new View.OnClickListener() {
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

    @Override
    public void onHandleMessage(Message msg) {
        // Message 2 is sent by togglePlay and scheduleProgressUpdate.
        if (msg.what == 2) {
            // A bar left at its end is rewound, so a finished clip plays again from zero instead
            // of ending at once.
            if (seekBar.getProgress() == seekBar.getMax()) {
                seekBar.setProgress(0);
            }
            playIcon.setVisibility(View.GONE);
            int progress = seekBar.getProgress();
            // Starts a new PlayThread at the current position.
            new PlayThread(progress).start();
        }
    }
}
