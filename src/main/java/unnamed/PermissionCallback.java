package unnamed;

/**
 * Called once the requested permissions are granted.
 */
public interface PermissionCallback {
    void onGranted();
}
