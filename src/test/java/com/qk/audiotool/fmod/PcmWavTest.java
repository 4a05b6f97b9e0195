package com.qk.audiotool.fmod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * WAV headers and PCM conversions of the audio tool's mix engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PcmWavTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writeWav(String name, int rate, short[] samples) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(FmodUtils.Pcm.wavHeader(rate, 1, samples.length * 2, false));
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            b.putShort(s);
        }
        out.write(b.array());
        out.close();
        return f;
    }

    private static FmodUtils.Pcm readBack(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        try {
            return FmodUtils.Pcm.readWav(in);
        } finally {
            in.close();
        }
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String ascii(byte[] b, int off) {
        return new String(b, off, 4);
    }

    @Test
    public void plainHeaderIs44BytesAndDescribes16BitPcm() {
        byte[] h = FmodUtils.Pcm.wavHeader(16000, 2, 1000, false);
        assertEquals(44, h.length);
        assertEquals("RIFF", ascii(h, 0));
        assertEquals(36 + 1000, le(h).getInt(4));
        assertEquals("WAVE", ascii(h, 8));
        assertEquals(16, le(h).getInt(16));
        assertEquals(1, le(h).getShort(20));
        assertEquals(2, le(h).getShort(22));
        assertEquals(16000, le(h).getInt(24));
        assertEquals(16000 * 2 * 2, le(h).getInt(28));
        assertEquals(4, le(h).getShort(32));
        assertEquals(16, le(h).getShort(34));
        assertEquals("data", ascii(h, 36));
        assertEquals(1000, le(h).getInt(40));
    }

    @Test
    public void extensibleHeaderPutsTheDataAtByte68() {
        byte[] h = FmodUtils.Pcm.wavHeader(44100, 2, 400, true);
        assertEquals(68, h.length);
        assertEquals(60 + 400, le(h).getInt(4));
        assertEquals(40, le(h).getInt(16));
        assertEquals(0xFFFE, le(h).getShort(20) & 0xffff);
        assertEquals("data", ascii(h, 60));
        assertEquals(400, le(h).getInt(64));
    }

    @Test
    public void readWavSkipsUnknownChunksAndReadsTheSamples() throws Exception {
        short[] samples = {0, 1000, -1000, 32767, -32768, 7};
        byte[] header = FmodUtils.Pcm.wavHeader(8000, 1, samples.length * 2, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // RIFF + WAVE + fmt chunk, then an extra "LIST" chunk before "data"
        out.write(header, 0, 36);
        out.write(new byte[]{'L', 'I', 'S', 'T', 3, 0, 0, 0, 'a', 'b', 'c', 0});
        out.write(header, 36, 8);
        ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            data.putShort(s);
        }
        out.write(data.array());

        FmodUtils.Pcm pcm = FmodUtils.Pcm.readWav(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(8000, pcm.sampleRate);
        assertEquals(1, pcm.channels);
        assertArrayEquals(samples, pcm.samples);
    }

    @Test
    public void convertCopiesMonoToBothChannelsAndInterpolatesTheRate() {
        FmodUtils.Pcm mono = new FmodUtils.Pcm(1000, 1, new short[]{0, 100, 200, 300});
        FmodUtils.Pcm stereo = mono.convert(2000, 2);
        assertEquals(2000, stereo.sampleRate);
        assertEquals(2, stereo.channels);
        // 4 frames at 1000 Hz are 8 frames at 2000 Hz; odd frames lie halfway between samples
        assertArrayEquals(new short[]{0, 0, 50, 50, 100, 100, 150, 150, 200, 200, 250, 250, 300, 300, 300, 300},
                stereo.samples);
    }

    @Test
    public void convertAveragesStereoDownToMono() {
        FmodUtils.Pcm stereo = new FmodUtils.Pcm(1000, 2, new short[]{100, 300, -200, 0});
        assertArrayEquals(new short[]{200, -100}, stereo.convert(1000, 1).samples);
    }

    @Test
    public void clipSaturatesMixedSamples() {
        assertEquals(Short.MAX_VALUE, FmodUtils.Pcm.clip(40000f));
        assertEquals(Short.MIN_VALUE, FmodUtils.Pcm.clip(-40000f));
        assertEquals(1235, FmodUtils.Pcm.clip(1234.6f));
    }

    @Test
    public void exportMixesVoiceAndMusicAtTheirVolumesIntoStereo() throws Exception {
        File voice = writeWav("v.wav", 16000, new short[]{1000, -2000, 3000, 0});
        File music = writeWav("m.wav", 16000, new short[]{400, 400, -400, 400, 400, 400});
        File out = new File(tmp.getRoot(), "mix.wav");
        final int[] last = {-1, -1};
        FmodUtils.getInstance(new FmodUtils.ExportCallback() {
            @Override
            public void onExport(int current, int total, boolean isProgress) {
                if (!isProgress) {
                    last[0] = current;
                    last[1] = total;
                }
            }
        }).saveEffects(voice.getPath(), music.getPath(), 0, 1.0f, 0.5f, 0, out.getPath());

        FmodUtils.Pcm mix = readBack(out);
        assertEquals(16000, mix.sampleRate);
        assertEquals(2, mix.channels);
        // as long as the voice; music at half volume; each frame on both channels
        assertArrayEquals(new short[]{1200, 1200, -1800, -1800, 2800, 2800, 200, 200}, mix.samples);
        assertEquals(last[1], last[0]);
    }

    @Test
    public void exportWithoutVoiceTakesTheMusicFromItsStartPosition() throws Exception {
        short[] samples = new short[48];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) i;
        }
        File music = writeWav("m2.wav", 16000, samples);
        File out = new File(tmp.getRoot(), "mix2.wav");
        // 1 ms at 16000 Hz skips 16 frames
        FmodUtils.getInstance(null).saveEffects(null, music.getPath(), 0, 1.0f, 1.0f, 1, out.getPath());

        FmodUtils.Pcm mix = readBack(out);
        assertEquals(32 * 2, mix.samples.length);
        assertEquals(16, mix.samples[0]);
        assertEquals(47, mix.samples[mix.samples.length - 1]);
    }

    @Test
    public void publishExportIs44100HzWithA68ByteHeader() throws Exception {
        File voice = writeWav("v3.wav", 44100, new short[]{10, 20});
        File out = new File(tmp.getRoot(), "mix3.wav");
        FmodUtils.getInstance(null).saveEffects(voice.getPath(), null, 1.0f, 0.3f, 2, 0.5f, out.getPath());

        assertEquals(68 + 2 * 4, out.length());
        FmodUtils.Pcm mix = readBack(out);
        assertEquals(44100, mix.sampleRate);
        assertArrayEquals(new short[]{10, 10, 20, 20}, mix.samples);
    }

    @Test
    public void exportWithNothingToReadWritesNoFileButStillFinishes() {
        File out = new File(tmp.getRoot(), "none.wav");
        final boolean[] finished = {false};
        FmodUtils.getInstance(new FmodUtils.ExportListener() {
            @Override
            public void onProgress(int progress, int total, boolean change) {
                finished[0] |= !change;
            }
        }).saveEffects(null, new File(tmp.getRoot(), "missing.mp3").getPath(), 1.0f, 1.0f, 0, 0f, out.getPath());
        assertEquals(false, out.exists());
        assertEquals(true, finished[0]);
    }
}
