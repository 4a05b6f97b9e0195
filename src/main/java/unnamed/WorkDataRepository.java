/*
 * A singleton repository. Its network methods each build a request with ApiRequests and pass it to
 * CommonHttpManager.checkResult, which fills a response holder; the data is then read right away.
 * So the request has finished by the time checkResult returns, and the calling thread waits for
 * it. The data is parsed into CoverList pages or page objects. null is returned when the check
 * fails or parsing throws, and callers must treat null as no data. Several requests send the
 * current user's uid from MyInfo. loadCachedList instead reads serialized drafts from that user's
 * draft directory on disk.
 */
package unnamed;

import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.home.HomeFollowPageInfo;
import com.qk.right.module.home.HomeRecommendPageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDataRepository extends BaseRepository {
    public static WorkDataRepository instance;

    public HomeRecommendPageInfo homeRecommend;

    /**
     * synchronized makes concurrent first calls create exactly one instance.
     */
    public static synchronized WorkDataRepository getInstance() {
        if (instance == null)
            instance = new WorkDataRepository();
        return instance;
    }

    @Override
    public void clean() {

    }

    /**
     * 获取作品分页列表
     */

    public CoverList<ShortAudioInfo> getUserAudioList(long workId, int page) {
        ApiResponse response = new ApiResponse();
        // On success, items are parsed from the "list" array inside the response data.
        if(CommonHttpManager.checkResult(response, ApiRequests.getWorkSimilar(workId,page), true)){
            return ShortAudioInfo.getShortAudioList
                    (response.getData(), "list");
        }
        return null;
    }

    /**
     * @param worksId：作品的ID
     * @param page:当前页码
     */

    public ShortAudioInfo getAudioDetail(long worksId, int page) {
        ApiResponse response = new ApiResponse();
        // Unlike the list calls, this passes false as checkResult's third argument.
        if (CommonHttpManager.checkResult(response, ApiRequests.getWorksInfo(worksId, page), false)) {
            try {
                // The data must hold a "works" object. A missing key throws JSONException, which
                // is printed, and the method returns null.
                JSONObject jsonObject = response.getData().getJSONObject("works");
                return  new ShortAudioInfo(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public CoverList<ShortAudioInfo> getAudioList(long workId, int page, boolean uesCache) {
        ApiResponse response = new ApiResponse();
        // Uses the same endpoint as getRecommendPage, with the city flag fixed to false and the
        // page and work id supplied by the caller.
        if(CommonHttpManager.checkResult(response, ApiRequests.getHomeRecommend(page,workId,false,uesCache),true)){
            return ShortAudioInfo.getShortAudioList
                    (response.getData(),"list");
        }
        return null;
    }


    /**
     * 用户关注页的列表
     */

    public HomeFollowPageInfo getFollowPage(){
        HomeFollowPageInfo followPage = new HomeFollowPageInfo();
        // The page object is itself the response holder that readData parses. The request always
        // asks for page 1 for the current uid.
        if (CommonHttpManager.checkResult(followPage, ApiRequests.getFollowPageInfo(MyInfo.getUid(), 0, 1),true)) {
            try {
                followPage.readData();
                return followPage;
            } catch (JSONException e) {
                e.printStackTrace();
                // The empty-list flag is set on parse failure, but the method still returns null.
                followPage.setNoDate(followPage.shortAudioInfoList == null || followPage.shortAudioInfoList.size() == 0);
            }
        }
        return null;
    }

    /**
     * 获取用户作品列表
     */
    public CoverList<ShortAudioInfo> getMyAudioList(long uid, int page) {
        ApiResponse response = new ApiResponse();
        // Sends both the current uid and the viewed user's uid, so one endpoint serves any user's
        // work list.
        if (CommonHttpManager.checkResult(response, ApiRequests.getFollowPageInfo(MyInfo.getUid(), uid, page),true)) {
            return ShortAudioInfo.
                    getShortAudioList(response.getData(), "list");
        }
        return null;

    }

    /**
     * @param page：页码
     */


    public CoverList<ShortAudioInfo> getFavoriteAudioList(long uid, int page) {
        ApiResponse response = new ApiResponse();
        if (CommonHttpManager.checkResult(response, ApiRequests.getWorksList(MyInfo.getUid(), uid, page), true)) {
            return ShortAudioInfo.
                    getShortAudioList(response.getData(), "list");
        }
        return null;
    }
    /**
     * 获取用户点赞作品列表
     */

    public CoverList<ShortAudioInfo> getCollectedAudioList(long uid, int page) {
        ApiResponse response = new ApiResponse();
        if (CommonHttpManager.checkResult(response, ApiRequests.getPraiseContentList(MyInfo.getUid(), uid, page), true)) {
            return ShortAudioInfo.
                    getShortAudioList(response.getData(), "list");
        }
        return null;

    }


    /**
     * 首页列表
     *
     * @param isCitySelected :  是否选中
     * @param hasCached :判断是否有缓存数据
     */
    public HomeRecommendPageInfo getRecommendPage(boolean isCitySelected, boolean hasCached) {
        HomeRecommendPageInfo homeRecommendPage = new HomeRecommendPageInfo();
        // Always asks for page 1 with work id 0; the page object parses itself through readData.
        if (CommonHttpManager.checkResult(homeRecommendPage, ApiRequests.getHomeRecommend(1, 0, isCitySelected, hasCached), true)){
            try {
                homeRecommendPage.readData();
                return homeRecommendPage;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<ShortAudioDrafts> loadCachedList() {
        // Drafts are stored per user, so this reads only the current uid's directory.
        File dir = new File(ImageFileUtil.getDraftDir(MyInfo.getUid()));
        List<ShortAudioDrafts> cachedList = new ArrayList<>();
        File[] fileList = dir.listFiles();
        FileInputStream fileInputStream;
        ObjectInputStream objectInputStream;
        ShortAudioDrafts shortDraft;
        // listFiles returns null for a missing directory; both that and an empty directory give an
        // empty list. File order from listFiles is not guaranteed.
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(fileList[i]);
                    objectInputStream = new ObjectInputStream(fileInputStream);
                    // Each file must hold exactly one serialized ShortAudioDrafts.
                    shortDraft = (ShortAudioDrafts) objectInputStream.readObject();
                    cachedList.add(shortDraft);
                    objectInputStream.close();
                    fileInputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Any read failure ends the whole scan and returns the drafts read so far. For
                    // example, with files A, B and C where B is unreadable, only A's draft is
                    // returned.
                    return cachedList;
                } catch (IOException e) {
                    e.printStackTrace();
                    return cachedList;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return cachedList;
                } finally {
                    // Runs after the returns in the catch blocks too, so the file stream is closed
                    // on every path.
                    FileUtils2.closeQuietly(fileInputStream);
                }
            }
            return cachedList;
        }
        return cachedList;
    }
}
