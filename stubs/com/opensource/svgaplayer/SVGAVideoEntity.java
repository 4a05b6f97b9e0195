// Stand-in for SVGAPlayer's parsed animation (com.opensource.svgaplayer.SVGAVideoEntity; JitPack only).
// Never made here: the stand-in parser decodes nothing.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
