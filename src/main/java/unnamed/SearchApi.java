package unnamed;

import com.qk.right.module.search.SearchPageInfo;

import org.json.JSONException;

/**
 * Search (search/get_search_keys_result): one page of users and works for a keyword.
 */
public class SearchApi {

    public static SearchApi instance;

    public static synchronized SearchApi getInstance() {
        if (instance == null) {
            instance = new SearchApi();
        }
        return instance;
    }

    /**
     * A SearchPageInfo for the page (its rc/error tell a failed request), or null when the reply
     * could not be read.
     */
    public Object search(String keyword, int page, int type) {
        SearchPageInfo info = new SearchPageInfo();
        if (CommonHttpManager.checkResult(info, ApiRequests.searchKeysResult(keyword, page, type), true)) {
            try {
                info.readData();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return info;
    }
}
