package unnamed;

import android.media.AudioFormat;

import com.qk.audiotool.fmod.FmodUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a raw PCM recording into a WAV file, with the recorder's format given as the AudioRecord
 * parameters (sample rate, AudioFormat.CHANNEL_IN_*, AudioFormat.ENCODING_PCM_*).
 */
public class PcmRecorder {

    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;

    public PcmRecorder(int sampleRate, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channels = channelCount(channelConfig);
        this.bitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    static int channelCount(int channelConfig) {
        switch (channelConfig) {
            case AudioFormat.CHANNEL_IN_STEREO:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Writes the PCM file as a WAV (44-byte header, data unchanged). False when the PCM can't be
     * read or the WAV can't be written; a half-written WAV is deleted.
     */
    public boolean pcmToWav(String pcmPath, String wavPath) {
        File pcm = new File(pcmPath);
        if (!pcm.isFile()) {
            return false;
        }
        File wav = new File(wavPath);
        if (wav.getParentFile() != null) {
            wav.getParentFile().mkdirs();
        }
        long dataLen = pcm.length();
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(pcm));
            OutputStream out;
            try {
                out = new BufferedOutputStream(new FileOutputStream(wav));
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                out.write(wavHeader(dataLen));
                FileUtils2.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            wav.delete();
            return false;
        }
    }

    /**
     * Same as {@link #pcmToWav(String, String)}.
     */
    public boolean record(String pcmPath, String wavPath) {
        return pcmToWav(pcmPath, wavPath);
    }

    /**
     * 44-byte WAV header for dataLen bytes of this recorder's PCM.
     */
    public byte[] wavHeader(long dataLen) {
        if (bitsPerSample == 16) {
            return FmodUtils.Pcm.wavHeader(sampleRate, channels, dataLen, false);
        }
        byte[] header = FmodUtils.Pcm.wavHeader(sampleRate, channels, dataLen, false);
        // 8-bit: byte rate, block align and bits differ from the 16-bit header.
        int byteRate = sampleRate * channels;
        header[28] = (byte) byteRate;
        header[29] = (byte) (byteRate >> 8);
        header[30] = (byte) (byteRate >> 16);
        header[31] = (byte) (byteRate >> 24);
        header[32] = (byte) channels;
        header[33] = 0;
        header[34] = 8;
        header[35] = 0;
        return header;
    }
}
