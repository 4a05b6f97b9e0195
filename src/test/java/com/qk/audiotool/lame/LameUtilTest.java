package com.qk.audiotool.lame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qk.audiotool.fmod.FmodUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * LameUtil.encodeFile (the JNI glue over Debian's LAME) turns a 16-bit PCM file into an MP3 with the
 * settings init received, as the editing and publishing screens call it. All LAME use stays in this
 * class: the native library can be loaded by one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LameUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** What the frames of an MP3 file say. */
    static class Mp3 {
        boolean infoFrameFirst;
        int frames, sampleRate, samplesPerFrame, encoderDelay, padding;
        boolean stereo;

        long samples() {
            return (long) frames * samplesPerFrame - encoderDelay - padding;
        }
    }

    @Test
    public void monoPcmBecomesAnMp3OfTheSameLength() throws IOException {
        // as the editing screens call it: 16 kHz mono in, 16 kHz 128 kbit/s out
        File pcm = sine(16000, 1, 24000);
        File mp3 = new File(dir.getRoot(), "mono.mp3");
        LameUtil.init(16000, 1, 16000, 128, 7);

        assertEquals(0, LameUtil.encodeFile(pcm.getPath(), mp3.getPath()));

        Mp3 m = read(mp3);
        assertTrue(m.infoFrameFirst);
        assertEquals(16000, m.sampleRate);
        assertTrue(!m.stereo);
        assertEquals(24000, m.samples());
    }

    @Test
    public void stereo44kPcmIsResampledTo16k() throws IOException {
        // as the v4 publish screen calls it: 44.1 kHz stereo in, 16 kHz out; one second of sound
        File pcm = sine(44100, 2, 44100);
        File mp3 = new File(dir.getRoot(), "stereo.mp3");
        LameUtil.init(44100, 2, 16000, 128, 7);

        assertEquals(0, LameUtil.encodeFile(pcm.getPath(), mp3.getPath()));

        Mp3 m = read(mp3);
        assertTrue(m.infoFrameFirst);
        assertEquals(16000, m.sampleRate);
        assertTrue(m.stereo);
        assertEquals(16000, m.samples(), 16);
    }

    @Test
    public void theMp3DecodesBackToTheToneForTheMixEngine() throws IOException {
        // FmodUtils.Pcm.decode reads a local or downloaded MP3 (JLayer) for the editors and the mix
        File mp3 = new File(dir.getRoot(), "back.mp3");
        LameUtil.init(16000, 1, 16000, 128, 7);
        assertEquals(0, LameUtil.encodeFile(sine(16000, 1, 24000).getPath(), mp3.getPath()));

        FmodUtils.Pcm pcm = FmodUtils.Pcm.decode(mp3.getPath());
        assertEquals(16000, pcm.sampleRate);
        assertEquals(1, pcm.channels);
        Mp3 m = read(mp3);
        assertEquals(m.frames * m.samplesPerFrame, pcm.samples.length, m.samplesPerFrame);
        int crossings = 0;
        for (int i = 0, sign = 0; i < pcm.samples.length; i++) {
            int now = pcm.samples[i] > 3000 ? 1 : pcm.samples[i] < -3000 ? -1 : sign;
            if (sign != 0 && now != sign) crossings++;
            sign = now;
        }
        assertEquals("440 Hz for 1.5 s", 1320, crossings, 40);
    }

    /** A 440 Hz sine as 16-bit little-endian PCM, the channels interleaved. */
    private File sine(int rate, int channels, int samples) throws IOException {
        byte[] b = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            short s = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / rate));
            for (int c = 0; c < channels; c++) {
                b[p++] = (byte) s;
                b[p++] = (byte) (s >> 8);
            }
        }
        File f = dir.newFile("in" + rate + "x" + channels + ".pcm");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /**
     * Walks the file frame by frame from its first byte (after an ID3v2 tag, if any): every frame
     * must be an MPEG layer III frame of the same sample rate, up to the file's last byte. A first
     * frame holding a Xing/Info tag is not counted; its LAME part gives the encoder delay and
     * padding.
     */
    static Mp3 read(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        int p = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            p = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        Mp3 m = new Mp3();
        boolean first = true;
        while (p < b.length) {
            assertTrue("frame sync at " + p, p + 4 <= b.length && (b[p] & 0xff) == 0xff && (b[p + 1] & 0xe0) == 0xe0);
            int version = (b[p + 1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            assertEquals("layer III at " + p, 1, (b[p + 1] >> 1) & 3);
            int[] kbps = version == 3
                    ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                    : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            int[][] rates = {{11025, 12000, 8000}, {}, {22050, 24000, 16000}, {44100, 48000, 32000}};
            int rate = rates[version][(b[p + 2] >> 2) & 3];
            int length = (version == 3 ? 144 : 72) * kbps[(b[p + 2] >> 4) & 15] * 1000 / rate + ((b[p + 2] >> 1) & 1);
            assertTrue("whole frame at " + p, length > 4 && p + length <= b.length);
            if (first) {
                m.sampleRate = rate;
                m.samplesPerFrame = version == 3 ? 1152 : 576;
                m.stereo = ((b[p + 3] >> 6) & 3) != 3;
                int tag = indexOf(b, p, p + length, "Info");
                if (tag < 0) tag = indexOf(b, p, p + length, "Xing");
                m.infoFrameFirst = tag >= 0;
                if (m.infoFrameFirst) {
                    readLameTag(b, tag, m);
                }
            } else {
                assertEquals("sample rate at " + p, m.sampleRate, rate);
                m.frames++;
            }
            first = false;
            p += length;
        }
        if (!m.infoFrameFirst) m.frames++;
        return m;
    }

    /** Xing/Info header, then the LAME tag: encoder delay and padding (12 bits each) at its byte 21. */
    static void readLameTag(byte[] b, int tag, Mp3 m) {
        int flags = b[tag + 7] & 15;
        int p = tag + 8 + ((flags & 1) != 0 ? 4 : 0) + ((flags & 2) != 0 ? 4 : 0) + ((flags & 4) != 0 ? 100 : 0) + ((flags & 8) != 0 ? 4 : 0);
        assertEquals("LAME", new String(b, p, 4, StandardCharsets.US_ASCII));
        m.encoderDelay = (b[p + 21] & 0xff) << 4 | (b[p + 22] & 0xff) >> 4;
        m.padding = (b[p + 22] & 15) << 8 | (b[p + 23] & 0xff);
    }

    static int indexOf(byte[] b, int from, int to, String s) {
        byte[] n = s.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = from; i + n.length <= to; i++) {
            for (int j = 0; j < n.length; j++) {
                if (b[i + j] != n[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
