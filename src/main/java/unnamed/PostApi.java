package unnamed;

import com.qk.right.main.account.MyInfo;

import org.json.JSONArray;

/**
 * Publishing of works (community/release_works).
 */
public class PostApi {

    public static PostApi instance;

    public static synchronized PostApi getInstance() {
        if (instance == null) {
            instance = new PostApi();
        }
        return instance;
    }

    /**
     * Publishes a work with its text, mixed audio url and duration, image list and dry audio url;
     * returns Boolean true when the server accepted it (a failure shows its message).
     */
    public Object publishShortAudio(String content, String audioUrl, int duration, JSONArray images, String dryAudioUrl) {
        String resp = ApiRequests.releaseWorks(MyInfo.getUid(), content, audioUrl, duration,
                images == null ? new JSONArray() : images, dryAudioUrl, new JSONArray(), 0, "", 0, null, "");
        return CommonHttpManager.checkResultSimple(resp, true);
    }
}
