// Stand-in for SVGAPlayer's view (com.opensource.svgaplayer.SVGAImageView; JitPack only).
// A plain ImageView that keeps its loop count and plays nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;

    public SVGAImageView(Context context) {
        super(context);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }
}
