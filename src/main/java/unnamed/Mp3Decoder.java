package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.qk.audiotool.fmod.FmodUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Decodes an audio file (mp3 or anything MediaCodec reads, WAV, or the recorder's raw PCM) into
 * the wave the editor draws: {@link RecordFileReader#POINTS_PER_SECOND} points per second, each
 * the peak (0..32767) of its stretch over all channels.
 */
public class Mp3Decoder {

    public static final String TAG = "Mp3Decoder";

    private final Context context;
    private final String path;

    /**
     * @param path a file path, or a content:// uri (read through the context)
     */
    public Mp3Decoder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Never null: a file that can't be decoded gives an AudioData without frames.
     */
    public AudioData decode() {
        AudioData data = new AudioData();
        data.setPath(path);
        ArrayList<Short> frames = new ArrayList<>();
        File temp = null;
        try {
            String file = path;
            if (path != null && path.startsWith("content:") && context != null) {
                temp = copyToTemp(Uri.parse(path));
                file = temp.getAbsolutePath();
            }
            FmodUtils.Pcm pcm = FmodUtils.Pcm.decode(file);
            data.setSampleRate(pcm.sampleRate);
            data.setChannels(pcm.channels);
            frames = peaks(pcm, RecordFileReader.POINTS_PER_SECOND);
        } catch (Exception e) {
            Log.e(TAG, "decode " + path + ": " + e);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
        data.setFrames(frames);
        return data;
    }

    /**
     * One peak per 1/pointsPerSecond s of audio (a shorter last stretch still gives one).
     */
    static ArrayList<Short> peaks(FmodUtils.Pcm pcm, int pointsPerSecond) {
        ArrayList<Short> out = new ArrayList<>();
        int framesPerPoint = Math.max(1, pcm.sampleRate / pointsPerSecond);
        int step = framesPerPoint * pcm.channels;
        for (int start = 0; start < pcm.samples.length; start += step) {
            int end = Math.min(pcm.samples.length, start + step);
            int peak = 0;
            for (int i = start; i < end; i++) {
                peak = Math.max(peak, Math.abs((int) pcm.samples[i]));
            }
            out.add((short) Math.min(32767, peak));
        }
        return out;
    }

    private File copyToTemp(Uri uri) throws IOException {
        File temp = new File(FileUtils2.newTempFilePath("audio"));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("can't open " + uri);
        }
        OutputStream out = new FileOutputStream(temp);
        boolean copied = false;
        try {
            FileUtils2.copy(in, out);
            copied = true;
        } finally {
            if (!copied) {
                temp.delete();
            }
            in.close();
            out.close();
        }
        return temp;
    }
}
