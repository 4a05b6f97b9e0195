package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a recording (raw 16000 Hz mono 16-bit PCM) in a background thread and hands its wave to
 * the callback: {@link #POINTS_PER_SECOND} points per second, each the peak of its stretch
 * (0..32767), the scale the editor's wave views draw.
 */
public class RecordFileReader {

    public static final String TAG = "RecordFileReader";
    public static final int POINTS_PER_SECOND = 20;

    public interface ReadCallback {
        void onRead(ArrayList<Short> allFrames, long totalReadSizeInBytes);
    }

    private final String path;
    private final int chunkSeconds;
    private ReadCallback callback;

    /**
     * @param path         the PCM file
     * @param chunkSeconds how many seconds of audio are read per pass
     * @throws IllegalArgumentException when the file is not there
     */
    public RecordFileReader(String path, int chunkSeconds) {
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
        this.path = path;
        this.chunkSeconds = Math.max(1, chunkSeconds);
    }

    public void setCallback(ReadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Short> frames = new ArrayList<>();
                    long total = read(path, chunkSeconds, frames);
                    if (callback != null) {
                        callback.onRead(frames, total);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "read " + path + ": " + e);
                }
            }
        }, TAG).start();
    }

    /**
     * Adds the wave points of the PCM file to {@code frames} and returns the bytes read. A last
     * stretch shorter than a point still gives a point.
     */
    static long read(String path, int chunkSeconds, ArrayList<Short> frames) throws IOException {
        int samplesPerPoint = 16000 / POINTS_PER_SECOND;
        byte[] buf = new byte[samplesPerPoint * 2 * POINTS_PER_SECOND * chunkSeconds];
        long total = 0;
        int peak = 0;
        int inPoint = 0;
        int pendingLow = -1;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                total += n;
                for (int i = 0; i < n; i++) {
                    if (pendingLow < 0) {
                        pendingLow = buf[i] & 0xff;
                        continue;
                    }
                    short s = (short) (pendingLow | (buf[i] << 8));
                    pendingLow = -1;
                    peak = Math.max(peak, Math.min(32767, Math.abs((int) s)));
                    if (++inPoint == samplesPerPoint) {
                        frames.add((short) peak);
                        peak = 0;
                        inPoint = 0;
                    }
                }
            }
        } finally {
            in.close();
        }
        if (inPoint > 0) {
            frames.add((short) peak);
        }
        return total;
    }
}
