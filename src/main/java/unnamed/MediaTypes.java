package unnamed;

/**
 * Types of download tasks (DownloadInfo.type, Intent extra "TYPE" of the download broadcasts).
 */
public class MediaTypes {
    /**
     * Background music of the add-audio page.
     */
    public static final int TYPE_AUDIO = 2;

    /**
     * Whether a download of this type is background music, the kind the add-audio page lists.
     */
    public static boolean isAudioType(int type) {
        return type == TYPE_AUDIO;
    }
}
