package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

/**
 * Plays one music or sound-effect file of a list at a time. Starting another one stops the first
 * and tells the listener which list position stopped; the natural end of a file is reported with
 * its name.
 */
public class SoundEffectHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = "SoundEffectHelper";

    public interface PlayListener {
        /** The file ended by itself (stop is false) or failed while playing (stop is true). */
        void onPlayFinish(boolean stop, String soundName);

        /** Playback of list position audioIndex was stopped. */
        void onPlayStop(int audioIndex);
    }

    private final Context context;
    private MediaPlayer player;
    private PlayListener listener;
    private int playingIndex = -1;
    private String playingName;

    public SoundEffectHelper(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the file from startMs; whatever played before is stopped first. False when the file
     * can't be played.
     */
    public synchronized boolean play(String path, int startMs, int index) {
        stop();
        if (path == null || path.length() == 0) {
            return false;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mp.setDataSource(path);
            mp.prepare();
            if (startMs > 0) {
                mp.seekTo(startMs);
            }
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.start();
        } catch (Exception e) {
            Log.e(TAG, "play " + path + ": " + e);
            mp.release();
            return false;
        }
        player = mp;
        playingIndex = index;
        playingName = new File(path).getName();
        return true;
    }

    /**
     * Position of the playing file in ms, 0 when nothing plays.
     */
    public synchronized int getPosition() {
        if (player == null) {
            return 0;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Stops and releases the player; the listener hears onPlayStop with the stopped position.
     */
    public synchronized void stop() {
        if (player == null) {
            return;
        }
        int index = playingIndex;
        release();
        if (listener != null) {
            listener.onPlayStop(index);
        }
    }

    private void release() {
        PlaybackHelper.stopAndRelease(player);
        player = null;
        playingIndex = -1;
        playingName = null;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            mp.release();
            return;
        }
        String name = playingName;
        release();
        if (listener != null) {
            listener.onPlayFinish(false, name);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "error " + what + "/" + extra);
        if (mp != player) {
            mp.release();
            return true;
        }
        String name = playingName;
        release();
        if (listener != null) {
            listener.onPlayFinish(true, name);
        }
        return true;
    }
}
