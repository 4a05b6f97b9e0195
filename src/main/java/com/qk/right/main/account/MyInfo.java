/*
 * Keeps the logged-in user's uid and profile in static fields, filling them lazily from UserPrefs
 * and ProfileManager. saveUid writes both the cache and the stored value. saveLoginProfile makes
 * sure a profile object exists, taking the stored one or a new one, before filling it from the
 * login JSON and saving it.
 */
package com.qk.right.main.account;

import com.qk.right.module.profile.ProfileInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.ProfileManager;
import unnamed.UserPrefs;

// 用于保存用户数据
public class MyInfo extends ApiResponse {
    public static long uid = 0;
    public static ProfileInfo profile;

    public static void saveUid(long uid) {
        MyInfo.uid = uid;
        UserPrefs.setLoginUid(uid);
    }

    public static ProfileInfo getProfile() {
        if (profile == null) profile = ProfileManager.getInstance().getProfile(getUid());
        return profile;
    }

    public static void saveLoginProfile(JSONObject data) {
        // getLocationProfile also reloads uid from UserPrefs; if data has no "profile" object, the
        // JSONException is printed and nothing is saved.
        if (profile == null) {
            if (!getLocationProfile()) {
                profile = new ProfileInfo();
            }
        }
        try {
            JSONObject profileJson = data.getJSONObject("profile");
            profile.getProfile(false, profileJson);
            profile.saveProfile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean getLocationProfile() {
        uid = UserPrefs.getLoginUid();
        if (uid > 0) {
            profile = ProfileManager.getInstance().getProfile(uid);
            return profile != null;
        }
        return false;
    }

    public static boolean checkLiveQK() {
        // True for uids 21000 through 21999 inclusive or one of the four listed values; uid 0
        // gives false.
        long uid = getUid();
        if (uid >= 21000 && uid <= 21999) {
            return true;
        }
        if (uid == 20001 || uid == 20005 || uid == 20013 || uid == 20022) {
            return true;
        }
        return false;
    }

    public static boolean checkQK() {
        long myUid = MyInfo.getUid();
        // Any uid under 1,000,000 gives true, including 0 when no login uid is stored.
        return myUid < 1000000;
    }


    public static long getUid() {
        // A non-positive cache makes every call re-read UserPrefs; the first positive result is
        // kept from then on.
        if (uid > 0) return uid;
        return uid = UserPrefs.getLoginUid();
    }


    public static void setProfile(ProfileInfo profile) {
        MyInfo.profile = profile;
    }


}
