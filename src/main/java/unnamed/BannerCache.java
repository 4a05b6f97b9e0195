/*
 * Reads the launcher banner JSON saved through UserPrefs and builds a BannerInfo from it, keeping
 * the JSON's "second" and "tms" values on the shared instance; clean has nothing to clear.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.right.info.BannerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerCache extends BaseRepository {

    public static BannerCache instance;

    public static synchronized BannerCache getInstance() {
        if (instance == null) {
            instance = new BannerCache();
        }
        return instance;
    }

    public int second;

    public long tms;

    /**
     * Returns null when nothing is stored or the JSON is malformed or lacks a field; second and
     * tms are set before BannerInfo is built, so they can change even on a null result.
     */
    public BannerInfo loadBanner() {
        String bannerJson = UserPrefs.getLauncherInfo();
        if (TextUtils.isEmpty(bannerJson)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(bannerJson);
            second = json.getInt("second");
            tms = json.getLong("tms");
            return new BannerInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clean() {

    }
}
