/*
 * Runs the lookup on the calling thread, picking the first track whose MIME type starts with
 * "audio/", then runs the conversion on a new thread named by TAG. A failed open and a source with
 * no audio track both leave track at -1, release the extractor and post onFailure. Otherwise the
 * selected extractor goes to an AudioConverter, whose success and failure callbacks are each
 * reposted through the main-looper Handler. Every listener call checks for null first, so a null
 * listener simply gets no result.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Extracts the audio track of a media file (a video, say) into an MP3: AudioConverter decodes the
 * track into the PCM file and LAME encodes that into the MP3. The listener is called on the main
 * thread.
 */
public class AudioExtractor {

    public static final String TAG = "AudioExtractor";

    public interface ExtractListener {
        void onSuccess(String audioPath, long durationMs);

        void onFailure();
    }

    public static void extract(String sourcePath, final String pcmPath, final String mp3Path, final ExtractListener listener) {
        // Made before any work so that every outcome, including an early failure, reaches the
        // listener on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        MediaExtractor extractor = new MediaExtractor();
        int track = -1;
        try {
            extractor.setDataSource(sourcePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "open " + sourcePath + ": " + e);
        }
        // -1 covers both cases: setDataSource threw before the loop, or no track matched.
        if (track < 0) {
            extractor.release();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
            return;
        }
        // Selecting the track makes the extractor's reads return samples of this track only.
        extractor.selectTrack(track);
        new Thread(new AudioConverter(extractor, track, pcmPath, mp3Path, new AudioConvertManager.OnConvertListener() {
            @Override
            public void onConvertSuccess(final String outputPath, final long durationMs) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(outputPath, durationMs);
                        }
                    }
                });
            }

            @Override
            public void onConvertFailed() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
            }
        }), TAG).start();
    }
}
