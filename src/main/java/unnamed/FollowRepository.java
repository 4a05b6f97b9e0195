/*
 * A lazily created singleton that runs visitor-history requests through
 * CommonHttpManager.checkResult and parses the results. The two readers return null when the check
 * fails, and fetchFollowPage also returns null when parsing throws. The upload call returns the
 * check result directly.
 */
package unnamed;

import com.qk.right.info.ShortAudioInfo;
import com.qk.right.module.home.HomeFollowPageInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class FollowRepository extends BaseRepository {

    public static FollowRepository mInstance;

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public synchronized static FollowRepository getInstance() {
        if (mInstance == null) {

            mInstance = new FollowRepository();
        }

        return mInstance;
    }

    public HomeFollowPageInfo fetchFollowPage(int pageSize) {
        HomeFollowPageInfo info = new HomeFollowPageInfo();

        // Always asks for page 1 with count 0; checkResult fills info before readData parses it.
        if (CommonHttpManager.checkResult(info,
                ApiRequests.getVisitorHistory(1,pageSize,0 ), true)) {

            try {
                info.readData();

                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public CoverList<ShortAudioInfo> fetchShortAudioList(int page, int pageSize,
                                                         int count) {
        ApiResponse apiResponse = new ApiResponse();

        if (CommonHttpManager.checkResult(apiResponse,
                ApiRequests.getVisitorHistory(page, pageSize, count),
                true)) {

            // Items are read from the "list" entry of the response data.
            return ShortAudioInfo.getShortAudioList(apiResponse.getData(),
                    "list");
        }

        return null;
    }

    public boolean uploadShortAudios(JSONArray lastAids, boolean isFlat) {
        ApiResponse response = new ApiResponse();
        return CommonHttpManager.checkResult(response,
                ApiRequests.deleteVisitorHistory(lastAids, isFlat), true);
    }

    @Override
    public void clean() {

    }
}
