package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The record screen's recorder: 16000 Hz mono 16-bit PCM into one file, up to 60 s. Recording can
 * pause and resume at any earlier point (seekToSample), which drops what was recorded after it.
 * While recording it keeps a wave of {@code pointsPerSecond} points per second (each the peak of
 * its stretch, 0..1) and reports it to the listener after every point.
 */
public class AudioRecorder {

    public static final String TAG = "AudioRecorder";
    public static final int SAMPLE_RATE = 16000;
    public static final int MAX_DURATION_MS = 60000;
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

    public interface Listener {
        void onWaveData(ArrayList<Float> waveForms, int totalDuration);

        void onStart();

        void onPause();

        void onComplete(String path, int totalDuration);
    }

    private final int pointsPerSecond;
    private final int samplesPerPoint;
    private final File file;
    private final ArrayList<Float> waveData = new ArrayList<>();
    private Listener listener;
    private volatile boolean recording;
    private Thread thread;
    /** Bytes of PCM kept in the file. */
    private long length;

    /**
     * @param context         the caller's context (the recorder itself needs none)
     * @param viewWidth       width of the wave view in px (the wave points do not depend on it)
     * @param pointsPerSecond wave points per second of audio
     */
    public AudioRecorder(Context context, int viewWidth, int pointsPerSecond) {
        this.pointsPerSecond = pointsPerSecond > 0 ? pointsPerSecond : 22;
        this.samplesPerPoint = SAMPLE_RATE / this.pointsPerSecond;
        this.file = new File(FilePathUtil.getFilePath("record.pcm"));
        file.delete();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The PCM file (16000 Hz, mono, 16-bit); it exists once something has been recorded.
     */
    public File getFile() {
        return file;
    }

    /** Recorded ms. */
    public synchronized int getDuration() {
        return (int) (length / BYTES_PER_MS);
    }

    public int getMaxDuration() {
        return MAX_DURATION_MS;
    }

    /** Wave points so far, {@code pointsPerSecond} per second. */
    public synchronized ArrayList<Float> getWaveData() {
        return waveData;
    }

    /**
     * Moves the recording point back to wave point {@code index}: what comes after it is dropped
     * and the next start() records from there.
     */
    public synchronized void seekToSample(int index) {
        if (recording) {
            return;
        }
        int points = Math.max(0, Math.min(index, waveData.size()));
        while (waveData.size() > points) {
            waveData.remove(waveData.size() - 1);
        }
        long pos = (long) points * samplesPerPoint * 2;
        length = Math.min(length, pos);
        truncateFile(length);
    }

    /**
     * Starts (or resumes) recording in a background thread; listener.onStart() follows.
     */
    public synchronized void start() {
        if (recording || getDuration() >= MAX_DURATION_MS) {
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        thread.start();
    }

    /**
     * Stops recording and keeps what was recorded; listener.onPause() follows.
     */
    public void pause() {
        if (stopThread() && listener != null) {
            listener.onPause();
        }
    }

    /**
     * Stops recording without a callback; what was recorded stays.
     */
    public void stop() {
        stopThread();
    }

    /**
     * Drops everything recorded.
     */
    public void clear() {
        stopThread();
        synchronized (this) {
            waveData.clear();
            length = 0;
            file.delete();
        }
    }

    private boolean stopThread() {
        Thread t;
        synchronized (this) {
            if (!recording) {
                return false;
            }
            recording = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    private void truncateFile(long len) {
        if (!file.exists()) {
            return;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.setLength(len);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "truncate: " + e);
        }
    }

    private void record() {
        int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufSize = Math.max(minBuf, samplesPerPoint * 2);
        AudioRecord audioRecord = null;
        RandomAccessFile raf = null;
        boolean completed = false;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            file.getParentFile().mkdirs();
            raf = new RandomAccessFile(file, "rw");
            synchronized (this) {
                raf.setLength(length);
                raf.seek(length);
            }
            audioRecord.startRecording();
            if (listener != null) {
                listener.onStart();
            }
            short[] point = new short[samplesPerPoint];
            byte[] bytes = new byte[samplesPerPoint * 2];
            int filled = 0;
            while (recording) {
                int n = audioRecord.read(point, filled, samplesPerPoint - filled);
                if (n < 0) {
                    throw new IOException("AudioRecord.read " + n);
                }
                filled += n;
                if (filled < samplesPerPoint) {
                    continue;
                }
                filled = 0;
                int peak = 0;
                for (int i = 0; i < samplesPerPoint; i++) {
                    short s = point[i];
                    peak = Math.max(peak, Math.abs((int) s));
                    bytes[i * 2] = (byte) s;
                    bytes[i * 2 + 1] = (byte) (s >> 8);
                }
                raf.write(bytes);
                ArrayList<Float> copy;
                int duration;
                synchronized (this) {
                    length += bytes.length;
                    waveData.add(Math.min(1f, peak / 32768f));
                    copy = new ArrayList<>(waveData);
                    duration = getDuration();
                }
                if (listener != null) {
                    listener.onWaveData(copy, duration);
                }
                if (duration >= MAX_DURATION_MS) {
                    completed = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "record: " + e);
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                audioRecord.release();
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                    // nothing to keep
                }
            }
            synchronized (this) {
                recording = false;
                thread = null;
            }
        }
        if (completed && listener != null) {
            listener.onComplete(file.getAbsolutePath(), getDuration());
        }
    }
}
