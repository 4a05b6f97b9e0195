package unnamed;

/**
 * Tells shared code who the current user is (AppInitializer registers the app's one).
 */
public interface UserProvider {
    long getUid();
}
