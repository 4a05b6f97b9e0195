// Stand-in for SVGAPlayer's parser (com.opensource.svgaplayer.SVGAParser; SVGAPlayer is on JitPack only).
// Decodes nothing: every load ends in onError.
package com.opensource.svgaplayer;

import android.content.Context;

import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        callback.onError();
    }
}
