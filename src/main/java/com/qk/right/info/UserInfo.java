/*
 * Holds a user record read from JSON through one of two paths. The JSON constructor reads only
 * uid, name, head and tms, while getBaseInfo, used by getUserBaseList on a blank instance, also
 * reads type, gender, note and create_time. Both list helpers return an empty list when the key is
 * missing.
 */
package com.qk.right.info;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.CoverList;

public class UserInfo extends ApiResponse implements Serializable {

    public long uid;

    public String name;

    public String head;

    public int sex;

    public String note;

    public long tms;

    public String tag;

    public long createTime;

    public int type;

    public UserInfo() {

    }

    /**
     * Elements are built with the short constructor, so sex, note, type and createTime stay at
     * their defaults.
     */
    public static CoverList<UserInfo> getUserList(JSONObject jsonObject, String key) {
        CoverList<UserInfo> list = new CoverList<>();
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(new UserInfo(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Builds each entry with the empty constructor followed by getBaseInfo, which gives the fuller
     * record; non-object elements are logged and skipped.
     */
    public static CoverList<UserInfo> getUserBaseList(JSONObject jsonObject, String key) {
        CoverList<UserInfo> list = new CoverList<>();
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    UserInfo info = new UserInfo();
                    info.getBaseInfo(jsonArray.getJSONObject(i));
                    list.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Missing keys give 0 or an empty string because every read uses an opt getter.
     */
    public UserInfo(JSONObject jsonObject) {
        uid = jsonObject.optLong("uid");
        name = jsonObject.optString("name");
        head = jsonObject.optString("head");
        tms = jsonObject.optLong("tms");
    }

    public void getBaseInfo(JSONObject jsonObject) {
        type = jsonObject.optInt("type");
        uid = jsonObject.optLong("uid");
        name = jsonObject.optString("name");
        // The JSON key is gender, but the value is stored in sex.
        sex = jsonObject.optInt("gender");
        head = jsonObject.optString("head");
        note = jsonObject.optString("note");
        tms = jsonObject.optLong("tms");
        createTime = jsonObject.optLong("create_time");
    }
}
