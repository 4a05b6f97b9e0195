package unnamed;

/**
 * Which download broadcasts the download manager page handles.
 */
public class DownloadTypeChecker {

    /** Type of the downloads the download manager lists (queryDownloadInfoByType(1)). */
    public static final int TYPE_MANAGED = 1;

    public static boolean isValidType(int type) {
        return type == TYPE_MANAGED;
    }
}
