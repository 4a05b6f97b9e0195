// Stand-in for SVGAPlayer's playback callback (com.opensource.svgaplayer.SVGACallback; SVGAPlayer is on JitPack only).
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
