/*
 * Routes audio through AudioManager and stores voice files in folders under
 * AppPaths.getRootPath(). The file helpers share getAudioDir, which builds the folder and creates
 * it if needed. downloadAudio streams a URL into a file there through writeStream, getAudioFile
 * returns that file only once it holds at least 1024 bytes, and deleteAudio removes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AudioUtils {
    public static final String TAG = "fm";

    public static void setMicrophoneMute2(Context context, boolean mute) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(mute);
    }

    /**
     * 扬声器
     */
    public static void setSpeakerOn(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Mode 0 is AudioManager.MODE_NORMAL and is set on every call; the speakerphone is
        // switched and logged only when its state differs from the request.
        audioManager.setMode(0);
        if (on) {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                LogUtil2.info(TAG, "setSpeaker on");
            }
        } else if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
            LogUtil2.info(TAG, "setSpeaker off");
        }
    }

    public static void setCommunicationMode(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Below API 21 the mode becomes 2, MODE_IN_CALL. From API 21 the speakerphone is turned
        // off, the mode becomes 3, MODE_IN_COMMUNICATION, and the activity's volume keys control
        // stream 0, STREAM_VOICE_CALL.
        if (Build.VERSION.SDK_INT < 21) {
            audioManager.setMode(2);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(3);
            activity.setVolumeControlStream(0);
        }
    }

    public static File getAudioDir(String dirPath) {
        // dirPath is appended with no separator, so it must carry its own. Null is returned when
        // the folder is absent and cannot be created.
        File dir = new File(AppPaths.getRootPath() + dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = null;
        }
        return dir;
    }

    public static File getAudioFile(String dirName, String fileName) {
        if (!TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(fileName)) {
            // If getAudioDir returns null, this File constructor resolves fileName on its own,
            // relative to the working directory.
            File file = new File(getAudioDir(dirName), fileName);
            // Files under 1024 bytes count as absent, so an empty or short file gives null.
            if (file.exists() && file.length() >= 1024L) {
                return file;
            }
        }

        return null;
    }

    public static File downloadAudio(String url, String dirName, String fileName) {
        if (!(TextUtils.isEmpty(dirName)) && !(TextUtils.isEmpty(fileName))) {
            File file = new File(getAudioDir(dirName), fileName);

            try {
                // A malformed URL or a failed connection is caught here, and IO errors while
                // copying make writeStream return false; both cases give null.
                boolean writeSuccess = writeStream(file, (new URL(url)).openStream());
                if (writeSuccess) {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Copies byte by byte through 8192-byte buffers and closes the input stream in every case. On
     * success the output is flushed and closed inside the try block; IO errors give false.
     */
    public static boolean writeStream(File file, InputStream in) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        LogUtil2.info(TAG, "语音 下载开始");

        try {
            bufferedInputStream = new BufferedInputStream(in, 8192);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);

            int b;
            while ((b = bufferedInputStream.read()) != -1) {
                bufferedOutputStream.write(b);
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Nulled so the finally block does not flush and close it a second time.
            bufferedOutputStream = null;

            LogUtil2.info(TAG, "语音 下载成功");
            return true;
        } catch (IOException e) {
            LogUtil2.info(TAG, "语音 下载异常");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.flush();
                    } finally {
                        bufferedOutputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static boolean deleteAudio(String dirName, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return new File(getAudioDir(dirName), fileName).delete();
        }
        return false;
    }
}
