/*
 * Loads a user's first followed-feed page: the uid is parsed as a number, the request result is
 * checked into a HomeFollowPageInfo, and its data is read; any failure returns null.
 */
package unnamed;

import com.qk.right.module.home.HomeFollowPageInfo;

import org.json.JSONException;

/**
 * First page of the followed feed (home/get_follow_page_info) for a user.
 */
public class FollowDataRepository {

    public static FollowDataRepository instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized FollowDataRepository getInstance() {
        if (instance == null) {
            instance = new FollowDataRepository();
        }
        return instance;
    }

    /**
     * The page, or null when the request failed.
     */
    public Object getFollowPage(String uid) {
        long id;
        try {
            // A non-numeric uid returns null before any request is made.
            id = Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return null;
        }
        HomeFollowPageInfo page = new HomeFollowPageInfo();
        if (CommonHttpManager.checkResult(page, ApiRequests.getFollowPageInfo(id, 0, 1), false)) {
            try {
                page.readData();
                return page;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
