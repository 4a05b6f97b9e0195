/*
 * Checks the audio helpers on real files in a temporary folder. writePcm lays down raw
 * little-endian 16-bit samples, PcmRecorder.pcmToWav wraps them in a WAV, and
 * FmodUtils.Pcm.readWav reads them back for comparison. The publish-mix test runs such a WAV
 * through FmodUtils.saveEffects. The waveform tests check that RecordFileReader and
 * Mp3Decoder.peaks reduce samples to one absolute peak per point, and that a short last slice
 * still counts as a point.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioFormat;

import com.qk.audiotool.fmod.FmodUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The recorder's PCM files: conversion to WAV and the wave points read back for the editor; the
 * publish page's mix as its MP3 step reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioFileRulesTest {

    /**
     * TemporaryFolder gives each test a fresh root, so fixed names like rec.pcm never clash across
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes two bytes per sample, low byte first, so {1, -2} becomes 01 00 FE FF. Calling it
     * twice in one test would throw, since newFile refuses a name that already exists.
     */
    private File writePcm(short[] samples) throws Exception {
        File f = tmp.newFile("rec.pcm");
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            b.putShort(s);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }

    @Test
    public void pcmToWavPrefixesA44ByteHeaderAndKeepsTheData() throws Exception {
        // Mixed signs and values above 255 show that both bytes and the sign survive the round
        // trip.
        short[] samples = {1, -2, 300, -400};
        File pcm = writePcm(samples);
        // The out subfolder is never created here, so the passing assertions rely on pcmToWav
        // making it.
        File wav = new File(tmp.getRoot(), "out/rec.wav");

        assertTrue(new PcmRecorder(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .pcmToWav(pcm.getPath(), wav.getPath()));

        // Four samples of 2 bytes give 8 data bytes after the 44-byte header.
        assertEquals(44 + 8, wav.length());
        FmodUtils.Pcm read = FmodUtils.Pcm.readWav(new FileInputStream(wav));
        assertEquals(16000, read.sampleRate);
        assertEquals(1, read.channels);
        assertArrayEquals(samples, read.samples);
    }

    @Test
    public void pcmToWavFailsForAMissingRecording() {
        File wav = new File(tmp.getRoot(), "none.wav");
        // Here the format arguments are plain numbers rather than AudioFormat constants. With no
        // input file, the call must return false and leave no output file behind.
        assertFalse(new PcmRecorder(16000, 16, 2).pcmToWav(new File(tmp.getRoot(), "none.pcm").getPath(), wav.getPath()));
        assertFalse(wav.exists());
    }

    @Test
    public void publishMixIs44100HzStereoAfterA68ByteHeader() throws Exception {
        // ShortAudioV4PublishActivity skips 68 header bytes and encodes the rest as 44100 Hz stereo
        File voice = new File(tmp.getRoot(), "voice.wav");
        // Two samples at 44100 Hz mono make the voice track that the mix is built from.
        new PcmRecorder(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .pcmToWav(writePcm(new short[]{10, 20}).getPath(), voice.getPath());
        File mix = new File(tmp.getRoot(), "mix.wav");
        // getInstance is given null and the second path is null. The expected output below shows
        // each mono sample doubled into a stereo pair.
        FmodUtils.getInstance(null).saveEffects(voice.getPath(), null, 1.0f, 0.3f, 2, 0.5f, mix.getPath());

        // Two mono samples become two stereo frames of 4 bytes each, so the file is 68 + 8 = 76
        // bytes.
        assertEquals(68 + 2 * 4, mix.length());
        FmodUtils.Pcm read = FmodUtils.Pcm.readWav(new FileInputStream(mix));
        assertEquals(44100, read.sampleRate);
        // The values are unchanged and each one is copied into both channels.
        assertArrayEquals(new short[]{10, 10, 20, 20}, read.samples);
    }

    @Test
    public void recordingIsReadAsOnePeakPerTwentiethOfASecond() throws Exception {
        // 16000 Hz: 800 samples a point; 1700 samples give two full points and a short last one
        short[] samples = new short[1700];
        // A negative sample: its point records the magnitude, 1200.
        samples[10] = -1200;
        samples[900] = 500;
        // 32767 is the largest short, so its magnitude fits without overflow; it falls in the
        // last, 100-sample slice.
        samples[1650] = 32767;
        File pcm = writePcm(samples);

        ArrayList<Short> frames = new ArrayList<>();
        // Returns the bytes read, 1700 × 2 = 3400. It fills frames with one peak for each slice:
        // samples 0–799, 800–1599 and 1600–1699.
        long bytes = RecordFileReader.read(pcm.getPath(), 5, frames);

        assertEquals(3400, bytes);
        assertEquals(3, frames.size());
        assertEquals(1200, (short) frames.get(0));
        assertEquals(500, (short) frames.get(1));
        assertEquals(32767, (short) frames.get(2));
    }

    @Test
    public void decodedAudioGivesOnePeakPerPointOverAllChannels() {
        // 40 Hz stereo, 20 points a second: 2 frames (4 samples) a point
        FmodUtils.Pcm pcm = new FmodUtils.Pcm(40, 2, new short[]{1, -9, 3, 4, 5, 6, -7, 8, 2});
        // At four samples a point: {1, -9, 3, 4} peaks at 9 and {5, 6, -7, 8} at 8. The lone
        // trailing 2 forms a third point.
        ArrayList<Short> peaks = Mp3Decoder.peaks(pcm, 20);
        assertEquals(3, peaks.size());
        assertEquals(9, (short) peaks.get(0));
        assertEquals(8, (short) peaks.get(1));
        assertEquals(2, (short) peaks.get(2));
    }
}
