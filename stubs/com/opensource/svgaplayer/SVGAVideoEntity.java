// Stand-in for SVGAPlayer's parsed animation (com.opensource.svgaplayer.SVGAVideoEntity; JitPack only).
// Holds what the stand-in player draws: the view box, frame rate and count, the bitmap sprites with
// their per-frame alpha, layout and transform, and the images by key. Vector shapes are not kept.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SVGAVideoEntity {
    public float videoWidth;
    public float videoHeight;
    public int fps = 20;
    public int frames;
    public final List<Sprite> sprites = new ArrayList<>();
    public final Map<String, Bitmap> images = new HashMap<>();

    public static class Sprite {
        public String imageKey;
        public final List<Frame> frames = new ArrayList<>();
    }

    public static class Frame {
        public float alpha;
        public final RectF layout = new RectF();
        public final Matrix transform = new Matrix();
    }
}
