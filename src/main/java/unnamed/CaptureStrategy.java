package unnamed;

/**
 * Where the media picker puts a photo taken with the camera: a public or app-private dir, the
 * FileProvider authority that shares it, and a sub-dir.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
