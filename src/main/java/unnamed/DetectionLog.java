/*
 * Builds a plain-text trace of a liveness session by turning detector actions and failure states
 * into one-letter codes. Each entry is written as elapsed milliseconds, a colon, the code and a
 * newline. The first entry of a session is preceded by a line with the wall-clock time in seconds.
 * reset starts a new trace.
 */
package unnamed;

import com.megvii.livenessdetection.Detector;

public final class DetectionLog {
    /**
     * -1 marks a session with no entries yet; recordTimestamp replaces it with the time of the
     * first entry.
     */
    public long startTime = -1;
    public StringBuilder log = new StringBuilder();

    /**
     * Actions get upper-case codes and failure states get lower-case ones, so both kinds can share
     * one log. A constant not listed below leaves the code empty, which still writes an "elapsed:"
     * line.
     */
    public final synchronized void recordAction(final Detector.c action) {
        if (action == null) {
            return;
        }
        recordTimestamp();
        String a_char = "";
        switch (action) {
            case NONE:
                a_char = "N";
                break;
            case DONE:
                a_char = "O";
                break;
            case BLINK:
                a_char = "E";
                break;
            case MOUTH:
                a_char = "M";
                break;
            case POS_YAW:
                a_char = "Y";
                break;
            case POS_YAW_LEFT:
                a_char = "L";
                break;
            case POS_YAW_RIGHT:
                a_char = "R";
                break;
            case POS_PITCH:
                a_char = "P";
                break;
            case POS_PITCH_UP:
                a_char = "U";
                break;
            case POS_PITCH_DOWN:
                a_char = "D";
                break;
            case AIMLESS:
                a_char = "A";
                break;
        }
        log.append(a_char);
        log.append("\n");
    }

    /**
     * Writes the prefix of an entry. For example, a first call at 1700000123456 ms appends
     * "1700000123" and a newline, then "0:". A later call 250 ms after that appends "250:".
     */
    public final void recordTimestamp() {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
            log.append(System.currentTimeMillis() / 1000);
            log.append("\n");
        }
        log.append(System.currentTimeMillis() - startTime);
        log.append(":");
    }

    @Override
    public final synchronized String toString() {
        return log.toString();
    }

    public final synchronized void recordState(final Detector.a status) {
        if (status == null) {
            return;
        }
        recordTimestamp();
        String a_char = "";
        switch (status) {
            case NOTVIDEO:
                a_char = "n";
                break;
            case ACTIONBLEND:
                a_char = "b";
                break;
            case TIMEOUT:
                a_char = "t";
                break;
            case MASK:
                a_char = "m";
                break;
            case TOOMANYFACELOST:
                a_char = "o";
                break;
            case FACELOSTNOTCONTINUOUS:
                a_char = "l";
                break;
            case FACENOTCONTINUOUS:
                a_char = "c";
                break;
        }
        log.append(a_char);
        log.append("\n");
    }

    /**
     * Replaces the builder rather than clearing it, and restores the -1 marker so the next entry
     * starts a new time base.
     */
    public final synchronized void reset() {
        log = new StringBuilder();
        startTime = -1;
    }
}
