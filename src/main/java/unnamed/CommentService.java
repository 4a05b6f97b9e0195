/*
 * Singleton repository for comment requests. Each method takes the string ApiRequests builds for
 * the current uid from MyInfo and gives it to CommonHttpManager.checkResult together with a result
 * object. The response JSON is then parsed into that object. A failed check returns null, or false
 * for publishComment.
 */
package unnamed;

import com.qk.right.info.CommentInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.audiotool.BgmAudioInfo;
import com.qk.right.module.community.CommentListInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentService extends BaseRepository {
    public static CommentService instance;

    public CommentService() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized CommentService getInstance() {
        if (instance == null) {
            instance = new CommentService();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * The "comment" object under data fills the result. commentId is then overwritten with the
     * argument, and a JSON parse error returns null.
     */
    public CommentInfo getComment(int type, long commentId, String content) {
        CommentInfo commentInfo = new CommentInfo();
        String releaseComment = ApiRequests.releaseComment(MyInfo.getUid(), type, commentId, content);
        if (CommonHttpManager.checkResult(commentInfo, releaseComment, true)) {
            try {
                commentInfo.readJson(commentInfo.getData().optJSONObject("comment"));
                commentInfo.commentId = commentId;
                return commentInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null both for a failed request and for a parse error.
     */
    public CommentListInfo fetchCommentList(long commentId, long uid, int num) {
        String commentListUrl = ApiRequests.getCommentList(MyInfo.getUid(), commentId, uid, num);
        CommentListInfo commentList = new CommentListInfo();
        if (CommonHttpManager.checkResult(commentList, commentListUrl, true)) {
            try {
                commentList.readData();
                return commentList;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike fetchCommentList, a parse error still returns the object. setNoDate is true when list
     * is null or empty, so callers can show an empty state.
     */
    public CommentListInfo getCommentList(long commentId, long uid, int num) {
        String commentListUrl = ApiRequests.getCommentList(MyInfo.getUid(), commentId, uid, num);
        CommentListInfo commentList = new CommentListInfo();
        if (CommonHttpManager.checkResult(commentList, commentListUrl, true)) {
            try {
                commentList.readData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<CommentInfo> list = commentList.list;
            commentList.setNoDate(list == null || list.size() == 0);
            return commentList;
        }
        return null;
    }

    /**
     * Reports only whether the works release request passed checkResultSimple.
     */
    public boolean publishComment(String content, String bgm, int uid, JSONArray brands, String bgmUrl, JSONArray movies_ids, long commentId, String username, long countryId, JSONObject pictures, String current) {
        return CommonHttpManager.checkResultSimple(ApiRequests.releaseWorks(MyInfo.getUid(), content, bgm, uid, brands, bgmUrl, movies_ids, commentId, username, countryId, pictures, current), true);
    }

    /**
     * The bgm entries come from the "list" key of the response JSON.
     */
    public CoverList<BgmAudioInfo> getBgmList(int uid) {
        String BgmListUrl = ApiRequests.getBgmList(MyInfo.getUid(), uid);
        CoverList<BgmAudioInfo> bgmListCoverList = new CoverList<>();
        if (CommonHttpManager.checkResult(bgmListCoverList, BgmListUrl, true)) {
            return BgmAudioInfo.getBgmList(bgmListCoverList.getJson(), "list");
        }
        return null;
    }
}
