package unnamed;

/**
 * After a new work is published: the cached recommend page is dropped, so the home list is
 * fetched again instead of shown from the cache.
 */
public class ContentManager {

    public static void refresh() {
        WorkDataRepository.getInstance().homeRecommend = null;
    }
}
