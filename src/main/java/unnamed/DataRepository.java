package unnamed;

import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.home.HomeFollowPageInfo;

import org.json.JSONException;

/**
 * A user's works (profile/get_works_list) and liked works (profile/get_praise_content_list), and
 * works search. Without a page the first page comes as a HomeFollowPageInfo (marked as having no
 * data when the request failed); with a page the works of that page come as a list, null when the
 * request failed.
 */
public class DataRepository {

    public static DataRepository instance;

    public static synchronized DataRepository getInstance() {
        if (instance == null) {
            instance = new DataRepository();
        }
        return instance;
    }

    public Object getUserWorks(long uid) {
        return readPage(ApiRequests.getWorksList(MyInfo.getUid(), uid, 1));
    }

    public Object getUserWorks(long uid, int page) {
        return readList(ApiRequests.getWorksList(MyInfo.getUid(), uid, page));
    }

    public Object getUserLikes(long uid) {
        return readPage(ApiRequests.getPraiseContentList(MyInfo.getUid(), uid, 1));
    }

    public Object getUserLikes(long uid, int page) {
        return readList(ApiRequests.getPraiseContentList(MyInfo.getUid(), uid, page));
    }

    /**
     * Works matching the keyword, as a SearchPageInfo.
     */
    public Object searchWorks(String keyword, int page, int type) {
        return SearchApi.getInstance().search(keyword, page, type);
    }

    public static HomeFollowPageInfo readPage(String resp) {
        HomeFollowPageInfo pageInfo = new HomeFollowPageInfo();
        boolean ok = CommonHttpManager.checkResult(pageInfo, resp, true);
        if (ok) {
            try {
                pageInfo.readData();
            } catch (JSONException e) {
                e.printStackTrace();
                ok = false;
            }
        }
        pageInfo.setNoDate(!ok || pageInfo.isShowNothing());
        return pageInfo;
    }

    public static CoverList<ShortAudioInfo> readList(String resp) {
        ApiResponse response = new ApiResponse();
        if (CommonHttpManager.checkResult(response, resp, true)) {
            return ShortAudioInfo.getShortAudioList(response.getData(), "list");
        }
        return null;
    }
}
