package unnamed;

/**
 * Callbacks of the audio conversion (decode to PCM, encode to MP3) that AudioConverter runs.
 */
public class AudioConvertManager {

    public interface OnConvertListener {
        void onConvertSuccess(String outputPath, long durationMs);

        void onConvertFailed();
    }
}
