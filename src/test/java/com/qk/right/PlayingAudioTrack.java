package com.qk.right;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The phone's audio output for an AudioTrack: a blocking write returns once what is queued beyond
 * the track's buffer has been played at the track's rate, as the hardware drains it (Robolectric's
 * own ShadowAudioTrack takes every write at once, so a streamed preview ends as soon as it starts).
 * Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class PlayingAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long begin = -1;
    private long written;

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        int n = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        int frameBytes = track.getChannelCount() * 2;
        long bytesPerMs = Math.max(1, track.getSampleRate() * frameBytes / 1000);
        long buffered = (long) track.getBufferSizeInFrames() * frameBytes;
        if (begin < 0) begin = SystemClock.uptimeMillis();
        written += Math.max(n, 0);
        while (isBlocking && SystemClock.uptimeMillis() < begin + (written - buffered) / bytesPerMs) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return n;
    }
}
