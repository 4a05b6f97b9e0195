package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays the backing track of the record screen between two positions of the file.
 */
public class PlaybackHelper {

    public static final String TAG = "PlaybackHelper";
    private static final int CHECK_INTERVAL_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private int endMs;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (PlaybackHelper.this) {
                if (player == null) {
                    return;
                }
                try {
                    if (endMs > 0 && player.getCurrentPosition() >= endMs) {
                        releasePlayer();
                        return;
                    }
                } catch (IllegalStateException e) {
                    return;
                }
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    /**
     * Plays uri from startMs and stops at endMs (0: at the end of the file); what played before
     * is stopped. False when it can't be played or startMs is not before endMs.
     */
    public synchronized boolean play(Context context, Uri uri, int startMs, int endMs) {
        stop();
        if (uri == null || (endMs > 0 && startMs >= endMs)) {
            return false;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, uri);
            mp.prepare();
            mp.seekTo(Math.max(startMs, 0));
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    synchronized (PlaybackHelper.this) {
                        if (m == player) {
                            releasePlayer();
                        }
                    }
                }
            });
            mp.start();
        } catch (Exception e) {
            Log.e(TAG, "play " + uri + ": " + e);
            mp.release();
            return false;
        }
        player = mp;
        this.endMs = endMs;
        handler.postDelayed(endCheck, CHECK_INTERVAL_MS);
        return true;
    }

    public synchronized void stop() {
        handler.removeCallbacks(endCheck);
        if (player != null) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        stopAndRelease(player);
        player = null;
    }

    /**
     * Stops the player if it plays, then releases it.
     */
    static void stopAndRelease(MediaPlayer player) {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
            // not started
        }
        player.release();
    }
}
