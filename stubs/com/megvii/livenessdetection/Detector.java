// Stand-in for the Face++ (Megvii) liveness SDK's detector (com.megvii.livenessdetection.Detector, vendor AAR only).
// Only the nested enums the app switches on: the detection actions (c) and the failure kinds (a).
// No face detection runs without the vendor's native engine.
package com.megvii.livenessdetection;

public class Detector {

    /** Detection action. */
    public enum c {
        NONE, DONE, BLINK, MOUTH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH, POS_PITCH_UP, POS_PITCH_DOWN, AIMLESS
    }

    /** Detection failure type. */
    public enum a {
        NOTVIDEO, ACTIONBLEND, TIMEOUT, MASK, TOOMANYFACELOST, FACELOSTNOTCONTINUOUS, FACENOTCONTINUOUS
    }
}
