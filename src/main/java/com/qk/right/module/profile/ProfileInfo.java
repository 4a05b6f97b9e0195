/*
 * Holds a user's extended profile on top of UserInfo and converts it to and from JSON in two modes
 * chosen by the boolean `s`. When `s` is false the core identity fields are included as well; the
 * note, type and cover are read in both modes. The star sign is derived from the birthday on first
 * use and cached. `saveProfile` hands the object plus a small JSON summary to DatabaseManager for
 * local storage.
 */
package com.qk.right.module.profile;

import android.text.TextUtils;

import com.qk.right.info.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DatabaseManager;
import unnamed.StarSignUtils;

public class ProfileInfo extends UserInfo implements Serializable {
    public long uid;
    public String birthday;
    public String starSign;
    public String city;
    public boolean canChat;
    public int fansNum;
    public int praiseNum;
    public int getPraiseNum;
    public int workNum;
    public int flowNum;
    public int flwState;
    public String coverUrl;
    public int coverId;

    /**
     * Computed only while `starSign` is empty, and only from a 10-character birthday, whose month
     * and day are at fixed positions. For example, "1998-07-15" calls getStarSign(7, 15) and
     * caches the result. The method never returns null.
     */
    public String getStarSign() {
        if (TextUtils.isEmpty(starSign)) {
            if (birthday != null && birthday.length() == 10) {
                starSign = StarSignUtils.getStarSign(Integer.parseInt(birthday.substring(5, 7)), Integer.parseInt(birthday.substring(8, 10)));
            }
        }

        return starSign == null ? "" : starSign;
    }

    /**
     * Missing keys fall back to org.json's defaults: "" for strings and 0 for numbers. `uid` is
     * read in both modes.
     */
    public void getProfile(boolean s, JSONObject jo) {
        if (!s) {
            this.uid = jo.optLong("uid");
            name = jo.optString("name");
            sex = jo.optInt("gender");
            head = jo.optString("head");
            birthday = jo.optString("birthday");
            city = jo.optString("city");
            tms = jo.optLong("tms");
        }
        type = jo.optInt("type");
        uid = jo.optLong("uid");
        note = jo.optString("note");
        coverUrl = jo.optString("cover");
    }

    /**
     * When `s` is false it also writes head, type, tms and an empty `member` object. It returns
     * null if any put fails.
     */
    public JSONObject toJson(boolean s) {
        JSONObject jo = null;

        try {
            jo = new JSONObject();

            if (!s) {
                jo.put("uid"  , uid);
                jo.put("head" , head);
                jo.put("member", new JSONObject());
                jo.put("type" , type);
                jo.put("tms"  , tms);
                jo.put("uid"  , uid);
            }

            jo.put("name"    , name);
            jo.put("birthday", birthday);
            jo.put("gender"  , sex);
            jo.put("city"    , city);
            jo.put("uid"     , uid);
            jo.put("note"    , note);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jo;
    }

    /**
     * Only uid, note, cover and city go into the JSON string; the full object is passed alongside
     * it.
     */
    public void saveProfile() {
        JSONObject param = new JSONObject();

        try {
            param.put("uid", uid);
            param.put("note", note);
            param.put("cover", coverUrl);
            param.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DatabaseManager.saveProfile(this, param.toString());
    }
}
