package unnamed;

import java.io.Serializable;

/**
 * What an editor hands to the publish page to mix and export (Intent extra "mix_params").
 * The arrays are parallel, one entry per track segment in track order, times in ms: paths the
 * audio file, pitches the pitch factor (1 = unchanged), volumes the volume (0..1), positions the
 * offset into the source file, delays the start on the timeline and ends the end on the timeline.
 * The voice/background fields are the inputs of the two-track export (saveEffects); outputPath is
 * the mp3 the publish page writes the mix to.
 */
public class MixParams implements Serializable {
    public final String[] paths;
    public final float[] pitches;
    public final float[] volumes;
    public final float[] positions;
    public final float[] delays;
    public final float[] ends;

    public String voicePath;
    public String bgmPath;
    public float voiceVolume = 1.0f;
    public float bgmVolume = 1.0f;
    public float bgmStart;
    public int effectType;
    public float effectParam;

    public String outputPath;

    /**
     * @param count number of track segments; every array gets this length, pitches and volumes
     *              start at 1.
     */
    public MixParams(int count) {
        paths = new String[count];
        pitches = new float[count];
        volumes = new float[count];
        positions = new float[count];
        delays = new float[count];
        ends = new float[count];
        for (int i = 0; i < count; i++) {
            pitches[i] = 1.0f;
            volumes[i] = 1.0f;
        }
    }

    /**
     * The editors fill only the arrays; the publish page reads the two-track fields from the
     * instance it takes from its intent, which Android hands over serialized. When the editor set
     * no voice, the first track (the editors' recording) becomes the voice and the first track on
     * another file (the background music) the music.
     */
    private Object readResolve() {
        if (voicePath == null && paths.length > 0) {
            voicePath = paths[0];
            voiceVolume = volumes[0];
            for (int i = 1; i < paths.length && bgmPath == null; i++) {
                if (paths[i] != null && !paths[i].equals(paths[0])) {
                    bgmPath = paths[i];
                    bgmVolume = volumes[i];
                    bgmStart = positions[i];
                }
            }
        }
        return this;
    }
}
