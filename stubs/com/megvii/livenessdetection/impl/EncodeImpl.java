// Stand-in for the Face++ (Megvii) liveness SDK's image packer (com.megvii.livenessdetection.impl.EncodeImpl).
// The vendor's native code wraps the JPEG in its own encrypted envelope; that format and key are not
// had, so the image bytes pass through unchanged (null stays null).
package com.megvii.livenessdetection.impl;

public class EncodeImpl {

    public static byte[] a(byte[] image, boolean useNfc, boolean spoofSupport, int maxScale, String faceRect) {
        return image;
    }

    public static byte[] a(byte[] image, boolean useNfc, boolean spoofSupport, int maxScale) {
        return image;
    }
}
