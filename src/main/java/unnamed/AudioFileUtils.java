package unnamed;

import java.io.File;

/**
 * Working files of the publish page's mix (wav, pcm, mp3), all in one dir that the page empties
 * after publishing.
 */
public class AudioFileUtils {

    /**
     * The mix dir (created if needed), without a trailing separator.
     */
    public static String getAudioDir() {
        File dir = new File(FileUtils2.getTempDir(), "mix");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A new, unused path in the mix dir with the given extension.
     */
    public static String newFilePath(String extension) {
        return new File(getAudioDir(), FileUtils2.newFileName(extension)).getAbsolutePath();
    }
}
