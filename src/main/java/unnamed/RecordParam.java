/*
 * Serializable holder for a PCM file path and an int that getSampleRate returns. Both fields are
 * public and also reachable through getters and setters.
 */
package unnamed;

import android.util.Log;

import java.io.Serializable;

public class RecordParam implements Serializable {
    public String pcmPath;
    public int sampleRate;

    public String getPcmPath() {
        return pcmPath;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setPcmPath(String pcmPath) {
        // Each call logs under the tag "recdebug" before the path is stored.
        Log.i("recdebug", "[param] set record pcm");
        this.pcmPath = pcmPath;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Length of the recording in ms: the value getSampleRate gives the editors.
     */
    public void setDuration(int duration) {
        this.sampleRate = duration;
    }
}
