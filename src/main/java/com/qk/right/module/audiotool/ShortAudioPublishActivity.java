/*
 * Lets the user add text and images to a recorded voice clip, renders that clip into an MP3 and
 * publishes the post. When mix parameters arrive in the intent, a background thread renders voice
 * and background music through FmodUtils into a WAV file. The handler then starts a second thread
 * that strips the WAV header and encodes the samples to MP3 with LameUtil, and a final handler
 * message unlocks the playback preview. Publishing uploads the images, then the mixed MP3 and
 * optional dry recording, and posts everything through PostApi. The mp3Ready flag links the
 * encoder thread to preview and publishing, and progressRunning controls the preview progress
 * poller.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qk.audiotool.CustomCircleProgressBar;
import com.qk.audiotool.fmod.FmodUtils;
import com.qk.audiotool.lame.LameUtil;
import com.qk.right.R;
import com.qk.right.base.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.AudioFileUtils;
import unnamed.AudioPlayer;
import unnamed.ContentManager;
import unnamed.FileUtils2;
import org.greenrobot.eventbus.EventBus;
import unnamed.MessageEvent2;
import unnamed.ImageCompressor;
import unnamed.ImagePickerHelper;
import unnamed.MessageDialog;
import unnamed.MixParams;
import unnamed.PostApi;
import unnamed.ImageCompressor.ResultCallback;
import unnamed.ToastUtils;
import unnamed.AsyncLoadTask;
import unnamed.ViewIconUtils;

/**
 * parseIntent reads the extras, initViews builds the views and may start mixing, and initData
 * fills in text and images; handleMessage receives messages 1 and 2 posted from the worker
 * threads.
 */
public class ShortAudioPublishActivity extends MyActivity
{
    private EditText contentEdit;
    private TextView countText;
    private View loadingView;
    private TextView statusText;
    private CustomCircleProgressBar mixProgressBar;
    private ImageView doneIcon;
    private ImageView playButton;
    private TextView durationText;
    private CustomCircleProgressBar playProgressBar;
    private ImageView pauseIcon;
    private ScrollView scrollView;

    private Context context;

    private AudioPlayer player;

    private MixParams mixParams;

    /**
     * Set to true only by Mp3EncodeThread after encoding finishes; preview clicks and publishing
     * with a mix both wait on it.
     */
    private boolean mp3Ready = false;
    /**
     * Path of the unprocessed recording from the intent; it is uploaded next to the mix only when
     * the file still exists.
     */
    private String dryAudioPath;
    /**
     * Clip length from the intent extra "time", treated as milliseconds: the label shows duration
     * / 1000 as seconds and the poller compares it with the player position.
     */
    private int duration;

    /**
     * Loop flag for PlayProgressThread; clearing it on pause or in onPause ends the running
     * poller, and each play or resume sets it again before starting a new one.
     */
    private boolean progressRunning = true;
    private String content;
    /**
     * Images handed in by the caller, restored into the picker in initData.
     */
    private ArrayList<String> imagePaths;
    private ImagePickerHelper imagePicker;

    /**
     * Polls the player every 200 ms and mirrors its position onto the label and ring until the
     * flag is cleared or the end is reached.
     */
    private class PlayProgressThread extends Thread
    {
        private int progress;

        @Override
        public void run()
        {
            while(progressRunning)
            {
                try
                {
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Position in milliseconds; e.g. 4500 of a 9000 ms clip shows 4'' and sets the
                // ring to 50.
                progress = player.getCurrentPosition();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        durationText.setText(String.format("%d''", progress / 1000));
                        playProgressBar.setProgress((int) (progress * 100f / duration));
                    }
                });

                // Stops the player once the position reaches the clip length and leaves the loop.
                if (progress >= duration)
                {
                    player.stop();
                    break;
                }
            }

        }
    }

    /**
     * Renders the mix with FmodUtils into a new WAV file and reports progress; the MP3 path is
     * reserved in params.outputPath before export starts, so encoding, preview and upload all use
     * that one path.
     */
    private class MixExportThread extends Thread
    {
        private MixParams params;
        private int lastProgress = 0;

        public MixExportThread(MixParams params)
        {
            this.params = params;
        }

        @Override
        public void run()
        {
            final String out = AudioFileUtils.newFilePath("wav");
            params.outputPath = AudioFileUtils.newFilePath("mp3");

            Log.i("jimwind", "fmod output: " + params.outputPath);

            FmodUtils.getInstance(new FmodUtils.ExportCallback()
            {
                @Override
                public void onExport(final int current, final int total, final boolean isProgress)
                {
                    if (ShortAudioPublishActivity.this.isFinishing() || ShortAudioPublishActivity.this.isDestroyed())
                    {
                        return;
                    }
                    if (isProgress)
                    {
                        // The first progress value becomes the baseline, and the bar only moves
                        // once export has advanced more than 500 past it; e.g. a first report of
                        // 300 waits until a report above 800.
                        if (lastProgress == 0)
                        {
                            lastProgress = current;
                        }
                        if (current - lastProgress > 500)
                        {
                            if (mActivity.isDestroyed())
                            {
                                return;
                            }
                            if (mActivity.isFinishing())
                            {
                                return;
                            }
                            Log.i("jimwind", "ExportFileThread progress " + current);
                            lastProgress = current;

                            // Scales to a percentage; e.g. 1500 of 6000 gives 25.
                            mixProgressBar.setProgress((int) (lastProgress * 100f / total));
                        }
                    } else
                    {
                        // export finished: hand the wav file over for mp3 encoding
                        Log.i("jimwind", "ExportFileThread start lame " + current);
                        Message m = new Message();
                        m.what = 1;
                        m.obj = out;
                        // Message 1 carries the WAV path to handleMessage, which checks the file
                        // and starts encoding, after a 200 ms delay.
                        handler.sendMessageDelayed(m, 200);
                    }
                }
            }).saveEffects(
                    params.voicePath,
                    params.bgmPath,
                    params.effectType,
                    params.voiceVolume,
                    params.bgmVolume,
                    params.bgmStart,
                    out
            );
            super.run();
        }
    }

    /**
     * Turns the exported WAV into the final MP3 at mp3Path by copying its sample data to a new PCM
     * file and encoding that with LameUtil.
     */
    private class Mp3EncodeThread extends Thread
    {
        private String wavPath;
        private String mp3Path;

        public Mp3EncodeThread(String wavPath, String mp3Path)
        {
            this.wavPath = wavPath;
            this.mp3Path = mp3Path;
        }

        @Override
        public void run()
        {
            String pcm = AudioFileUtils.newFilePath("pcm");

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try
            {
                fis = new FileInputStream(new File(wavPath));
                fos = new FileOutputStream(new File(pcm));

                byte[] buffer = new byte[1024];
                // skip the 44-byte WAV header to get raw PCM data
                fis.skip(44);
                int length;
                // Copies in 1 KB chunks; the last read may be shorter, so only length bytes are
                // written.
                while ((length = fis.read(buffer, 0, buffer.length)) != -1)
                {
                    fos.write(buffer, 0, length);
                }
                fis.close();
                fos.close();
            } catch (FileNotFoundException e)
            {
                // On either failure the thread returns before encoding, so mp3Ready stays false
                // and message 2 is never sent.
                e.printStackTrace();
                return;
            } catch (IOException e)
            {
                e.printStackTrace();
                return;
            } finally
            {
                // Closing again in finally covers the early returns; on success the streams were
                // already closed above.
                FileUtils2.closeQuietly(fis);
                FileUtils2.closeQuietly(fos);
            }
            Log.i("jimwind", "Wav2Mp3Thread pcm: " + pcm);

            // Encoder settings are fixed here rather than read from the WAV header.
            LameUtil.init(16000, 2, 16000, 128, 7);
            LameUtil.encodeFile(pcm, mp3Path);
            Log.i("jimwind", "Wav2Mp3Thread mp3: " + mp3Path);
            // The flag is written before message 2, so by the time the handler unlocks the
            // preview, clicks already see it true.
            mp3Ready = true;
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void initViews()
    {
        setTopBar("", "发布", "确认");

        contentEdit = findViewById(R.id.edit_audio_publish_desc);
        countText = findViewById(R.id.count_audio_publish_desc);
        loadingView = findViewById(R.id.layout_audio_publish_loading);

        contentEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Counter shows the length against 200 and turns red exactly at 200; e.g. 57
                // characters shows 57/200 in grey.
                countText.setText(s.length() + "/200");
                countText.setTextColor(s.length() == 200 ? 0xffff0000 : 0xffbbbbbb);
            }
        });

        pauseIcon = findViewById(R.id.img_preview_pause);

        // Relies on onCreate having set context.
        player = new AudioPlayer(context);
        player.setPlayerListener(new AudioPlayer.PlayerListener()
        {
            @Override
            public void onFinished(boolean isStopped, String soundPath)
            {
                ViewIconUtils.showImage(playButton, R.drawable.ic_action_play);
                pauseIcon.setVisibility(View.INVISIBLE);
                playProgressBar.setProgress(0);
                Log.i("jimwind", "ShortAudioPublishActivity play finished");
                playProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopped(int position)
            {
                ViewIconUtils.showImage(playButton, R.drawable.ic_action_play);
                pauseIcon.setVisibility(View.INVISIBLE);
                playProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        playButton = findViewById(R.id.img_audio_preview);
        // Half transparent until handleMessage case 2 marks the mix done.
        playButton.setAlpha(0.5f);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks do nothing until encoding has finished.
                if (mp3Ready)
                {
                    // Three states: playing pauses and ends the poller, paused resumes, anything
                    // else plays the mix file from the start; the last two each start a fresh
                    // poller.
                    if (player.isPlaying())
                    {
                        player.pause();
                        progressRunning = false;
                        ViewIconUtils.showImage(playButton, R.drawable.ic_action_play);
                        pauseIcon.setVisibility(View.INVISIBLE);
                        playProgressBar.setVisibility(View.INVISIBLE);
                    } else if (player.isPaused())
                    {
                        player.resume();
                        progressRunning = true;
                        new PlayProgressThread().start();
                        ViewIconUtils.showSelector(playButton, R.drawable.pause_selector);
                        pauseIcon.setVisibility(View.VISIBLE);
                        playProgressBar.setVisibility(View.VISIBLE);
                    } else
                    {
                        player.play(mixParams.outputPath, 0);
                        progressRunning = true;
                        new PlayProgressThread().start();
                        ViewIconUtils.showSelector(playButton, R.drawable.pause_selector);
                        pauseIcon.setVisibility(View.VISIBLE);
                        playProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mixProgressBar = findViewById(R.id.progress_audio_publish_mix);
        statusText = findViewById(R.id.txt_audio_publish_mix);
        doneIcon = findViewById(R.id.done_audio_publish_mix);
        durationText = findViewById(R.id.txt_audio_publish_duration);
        durationText.setAlpha(0.5f);
        // duration comes from parseIntent; e.g. 9000 shows 09''.
        durationText.setText(String.format("%02d''", duration / 1000));
        playProgressBar = findViewById(R.id.progress_audio_publish_play);

        // Without mix parameters no export runs, mp3Ready stays false and the preview stays
        // disabled, but publishing is still allowed.
        if (mixParams != null)
        {
            new MixExportThread(mixParams).start();
            mixProgressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        scrollView = findViewById(R.id.layout_xscrollview);
    }

    @Override
    public void initData()
    {
        if (!TextUtils.isEmpty(content))
        {
            // Restores the caller's text with the cursor placed at the end.
            contentEdit.setText(content);
            contentEdit.setSelection(contentEdit.length());
        }
        imagePicker = new ImagePickerHelper(
                mActivity,
                scrollView,
                (RelativeLayout) findViewById(R.id.layout_xscrollview_root),
                0,
                3,
                9,
                17, true, false);
        // Images from the caller are loaded into the picker; a null or empty list leaves it as
        // built.
        if (imagePaths != null && imagePaths.size() > 0)
        {
            imagePicker.setImages(imagePaths);
        }
    }

    /**
     * Returns the edited text and images to the caller with RESULT_OK, adding each extra only when
     * non-empty; parseIntent reads the same content and image_list keys.
     */
    private void finishWithResult()
    {
        String content = contentEdit.getText().toString().trim();
        List<String> imagePaths = imagePicker.getImages();
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(content))
        {
            intent.putExtra("content", content);
        }
        if (imagePaths.size() > 0)
        {
            // The cast needs getImages to return an ArrayList.
            intent.putStringArrayListExtra("image_list", (ArrayList<String>) imagePaths);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickTopRight(View rightView)
    {
        // Checks run in order: text, at least one image, then a finished mix when one was
        // requested; each failure shows a toast and stops.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim()))
        {
            ToastUtils.show("请输入内容");
            return;
        }
        List<String> imagePaths = imagePicker.getImages();
        if (imagePaths.isEmpty())
        {
            ToastUtils.show("请上传图片");
            return;
        }
        if (mixParams != null && !mp3Ready)
        {
            ToastUtils.show("正在全力合成中，请稍等");
            return;
        }
        // Images upload first; their URLs go into a JSONArray sent with the post.
        ImageCompressor.upload(this, imagePaths, new ResultCallback()
        {
            @Override
            public void onResult(ArrayList<String> images)
            {
                final JSONArray ji = new JSONArray(images);
                // A mix file is uploaded only if its path is set and the file exists; otherwise
                // the post goes out with empty audio URLs.
                File mixFile = mixParams != null && !TextUtils.isEmpty(mixParams.outputPath) ? new File(mixParams.outputPath) : null;
                if (mixFile != null && mixFile.exists())
                {
                    List<String> audio = new ArrayList<>();
                    audio.add(mixParams.outputPath);
                    if (!TextUtils.isEmpty(dryAudioPath) && new File(dryAudioPath).exists())
                    {
                        audio.add(dryAudioPath);
                    }
                    ImageCompressor.upload(ShortAudioPublishActivity.this, audio, new ResultCallback()
                    {
                        @Override
                        public void onResult(ArrayList<String> urls)
                        {
                            // One URL means only the mix was uploaded; two add the dry recording's
                            // URL as the last publish argument. Any other count publishes nothing.
                            if (urls.size() == 1)
                            {
                                publish(urls.get(0), "", ji);
                            } else if (urls.size() == 2)
                            {
                                publish(urls.get(0), urls.get(1), ji);
                            }
                        }
                    });
                } else
                {
                    publish("", "", ji);
                }
            }
        });
    }

    /**
     * Sends the post on an AsyncLoadTask with a loading message; url is the mix URL and mp3 the
     * dry recording URL, and either may be empty.
     */
    private void publish(final String url, final String mp3, final JSONArray ji)
    {
        new AsyncLoadTask(mActivity, "正在发布...")
        {
            @Override
            public Object loadData()
            {
                // The text is re-read here at send time, not captured when the confirm button was
                // pressed.
                return PostApi.getInstance()
                        .publishShortAudio(
                                contentEdit.getText().toString().trim(),
                                url,
                                duration,
                                ji,
                                mp3
                        );
            }

            @Override
            public void onLoaded(View view, Object o)
            {
                // Only a true result acts; on false nothing is shown.
                if ((Boolean) o)
                {
                    ToastUtils.show("发布成功");
                    ContentManager.refresh();
                    EventBus.getDefault().post(new MessageEvent2(1008));
                    // clear the temporary audio files
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // On a background thread, deletes each plain file directly in the
                            // audio directory; subdirectories and their contents are kept.
                            File file = new File(AudioFileUtils.getAudioDir());
                            File[] files = file.listFiles();
                            if (files != null)
                            {
                                for (File f : files)
                                {
                                    if (f.isDirectory())
                                    {
                                        continue;
                                    }
                                    if (f.exists())
                                    {
                                        try
                                        {
                                            f.delete();
                                        } catch (Exception ignored)
                                        {

                                        }
                                    }
                                }
                            }
                            super.run();
                        }
                    }.start();
                }
            }
        };
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Message 1 comes from the export callback with the WAV path, message 2 from the encoder
        // when the MP3 is ready; both are ignored once the activity is finishing or destroyed.
        switch (msg.what)
        {
            case 1:
                if (mActivity.isDestroyed() || mActivity.isFinishing())
                {
                    return;
                }
                String out = (String) msg.obj;
                if (new File(out).exists())
                {
                    // Encodes into the path reserved by MixExportThread, which is also what the
                    // preview plays and publishing uploads.
                    Mp3EncodeThread mp3EncodeThread = new Mp3EncodeThread(out, mixParams.outputPath);
                    mp3EncodeThread.start();
                } else
                {
                    Log.i("jimwind", "文件生成失败");
                }
                break;
            case 2:

                if (mActivity.isDestroyed() || mActivity.isFinishing())
                {
                    return;
                }
                // Switches to the done state: hides the mix ring, shows the done icon and fully
                // enables the preview controls.
                statusText.setText("合成完毕，可以发布啦");
                mixProgressBar.setVisibility(View.GONE);
                doneIcon.setVisibility(View.VISIBLE);
                playButton.setAlpha(1.0f);
                durationText.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Kept for the AudioPlayer created in initViews.
        context = this;
        setSwipeBackEnabled(false);
        setContentLayout(R.layout.activity_audio_publish);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwarded so the picker can continue after a permission prompt.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause()
    {
        // Ends the poller and stops playback when the screen leaves the foreground.
        progressRunning = false;
        player.stop();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.i("jimwind", "ShortAudioPublishActivity onDestroy");
        // Stops the shared FmodUtils instance when the screen is destroyed; an export callback
        // that still fires returns early on its destroyed check.
        FmodUtils.getInstance(null).stop();
        super.onDestroy();
    }

    @Override
    public void onBackRequested(boolean cancellable)
    {
        // A cancellable back shows a confirm dialog, and only its confirm button finishes;
        // otherwise it finishes at once. Both paths return the current text and images with
        // RESULT_OK.
        if (cancellable)
        {
            new MessageDialog(mActivity, R.layout.dialog_message,
                    true,
                    "确认返回？",
                    "返回将无法保留您的编辑操作",
                    "取消",
                    null,
                    "确认",
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            finishWithResult();
                        }
                    },
                    true).show();
        } else
        {
            finishWithResult();
        }
    }

    @Override
    public boolean parseIntent(Intent intent)
    {
        // mixParams may be null, which skips mixing in initViews and the mix check when
        // publishing.
        mixParams = (MixParams) intent.getSerializableExtra("mix_params");
        dryAudioPath = intent.getStringExtra("dry_audio_path");
        duration = intent.getIntExtra("time", 0);
        content = intent.getStringExtra("content");
        imagePaths = intent.getStringArrayListExtra("image_list");
        return super.parseIntent(intent);
    }
}
