/*
 * Describes a tap target parsed from JSON: a type code, a display color, and an id, user id or URL
 * that jump uses to open the matching screen. getList builds a list of these targets from an array
 * under a given key. Parsing uses only opt calls, so missing fields become 0 or an empty string
 * rather than errors.
 */
package com.qk.right.module.recode;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.module.profile.ProfileEditActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppRouter;
import unnamed.CoverList;
import unnamed.KeyboardUtils;
import unnamed.NavigationHelper;

public class MsgJumpInfo extends ApiResponse {
    public int type;
    public int color;
    public long id;
    public long uid;
    public String url;

    public MsgJumpInfo() {
    }

    public MsgJumpInfo(JSONObject obj) {
        readJson(obj);
    }

    /**
     * Returns an empty list when the key has no array; elements that are not JSON objects are
     * logged and skipped.
     */
    public static CoverList<MsgJumpInfo> getList(JSONObject obj, String key) {
        CoverList<MsgJumpInfo> result = new CoverList<>();
        JSONArray array = obj.optJSONArray(key);
        if (array != null) {
            for (int i = 0, count = array.length(); i < count; ++i) {
                try {
                    result.add(new MsgJumpInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void jump(BaseActivity activity) {
        // Types 1, 2, 3 and 5 open a profile, the profile editor, a content page or a URL; any
        // other type does nothing.
        switch (type) {
            case 1: {
                NavigationHelper.navigateToProfile(activity, uid);
                break;
            }
            case 2: {
                activity.startActivityPage(ProfileEditActivity.class);
                break;
            }
            case 3: {
                NavigationHelper.navigateToContent(activity, id, 7);
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                AppRouter.getInstance().openUrl(activity, url);
                break;
            }
        }
    }

    @Override
    public void readJson(JSONObject obj) {
        type = obj.optInt("type");
        // 0xFF507DAF is passed to parseColor as its fallback argument.
        color = KeyboardUtils.parseColor(obj.optString("color"), 0xFF507DAF);
        uid = obj.optLong("uid");
        id = obj.optLong("id");
        url = obj.optString("url");
    }
}
