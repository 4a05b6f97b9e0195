/*
 * Records microphone audio as AMR_NB into a file named record_<name>.amr under the record
 * directory, and releases MediaPlayer instances when they finish or fail. startRecording rebuilds
 * the recorder and file on each call. stopRecording ends the recording, and saveRecording renames
 * the file to keep it. Completion and error callbacks free whichever player triggered them and
 * report the outcome through PlaybackListener. release() frees the recorder and player and deletes
 * a recording that was never saved.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 通过MediaRecorder、MediaPlay实现录音、播放
 *
 */
public class AudioRecorderPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = AudioRecorderPlayer.class.getSimpleName();

    public String recordName;// 录音文件名称
    public File file;// 录音文件

    public MediaRecorder recorder;
    public MediaPlayer player;

    /**
     * Passed to MediaRecorder.setMaxDuration, so it is in milliseconds.
     */
    public int maxDuration;

    /**
     * Gets onResult(true, 0, 0) on completion and onResult(false, what, extra) on a playback
     * error.
     */
    public PlaybackListener listener;

    public interface PlaybackListener {
        void onResult(boolean isSuccess, int type, int extra);
    }

    public AudioRecorderPlayer(String recordName, int maxDuration) {
        super();
        this.recordName = recordName;
        this.maxDuration = maxDuration;
    }

    /**
     * 获取音频存放目录
     *
     * @return
     */
    public static File getRecordDir() {
        return AudioUtils.getAudioDir("/qk/audio/record/");
    }

    /**
     * Deletes any previous unsaved file first, so an earlier recording that was not passed to
     * saveRecording is lost.
     */
    public boolean prepareRecorder() {
        if (file != null)
            file.delete();
        file = createRecordFile(recordName);
        if (file == null)
            return false;
        // Releases an old recorder, including one left over when stopRecording failed, before
        // creating a new one.
        if (recorder != null)
            recorder.release();
        recorder = new MediaRecorder();
        // MediaRecorder requires this order of calls: source, then output format, then encoder,
        // and the output file before prepare().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 确定录音来源为麦克
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 输出格式为AMR_NB
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 声音编码格式
        recorder.setMaxDuration(maxDuration);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Uses a throwaway MediaPlayer and returns its duration in milliseconds, or 0 if the file
     * can't be opened or prepared; reset and release run in every case.
     */
    public int getAudioDuration(String path) {
        int duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.reset();
        player.release();
        return duration;
    }

    /**
     * 开始录音
     *
     * @return
     */
    public boolean startRecording() {
        if (prepareRecorder()) {
            try {
                recorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // stop() throws if too little audio was captured, and then release and the nulling are
        // skipped; the next prepareRecorder or release() frees that recorder.
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音频时完成
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The owned player field is also cleared so that release() won't touch a freed player;
        // other players that use this listener are only freed.
        if (mp.equals(player)) {
            player.stop();
            player.release();
            player = null;
        } else {
            mp.stop();
            mp.release();
        }
        if (listener != null)
            listener.onResult(true, 0, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp.equals(player)) {
            player.reset();
            player.release();
            player = null;
        } else {
            mp.reset();
            mp.release();
        }
        if (listener != null)
            listener.onResult(false, what, extra);

        // Returning true tells MediaPlayer the error was handled, so it does not call the
        // completion listener.
        return true;
    }

    /**
     * 保存录音文件
     *
     * @param fileName
     */
    public void saveRecording(String fileName) {
        if (file != null) {
            File dest = new File(getRecordDir(), fileName);
            // file is cleared whether or not the rename succeeds, so release() no longer deletes
            // it.
            if (file.renameTo(dest))
                LogUtil2.info(TAG, "saveFile:" + fileName);
            file = null;
        }
    }

    /**
     * 释放录音、播放多媒体对象
     */
    public void release() {
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // A playing player is stopped before release; exceptions are caught so the file
            // deletion below is skipped only if one is thrown.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
            if (file != null)
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final File createRecordFile(String str) {
        // For example, str "42" gives record_42.amr inside getRecordDir().
        String name = "record_" + str + ".amr";
        return new File(getRecordDir(), name);
    }
}
