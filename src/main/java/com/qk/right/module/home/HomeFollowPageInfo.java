/*
 * Follow-page response holding the banner list, the audio list and a boolean flag. readJson fills
 * all three from the "banner_list", "list" and "world_destruction" keys, and the Gson names match
 * the first two. isShowNothing is true only when both lists are null or empty.
 */
package com.qk.right.module.home;

import com.google.gson.annotations.SerializedName;
import com.qk.right.info.BannerInfo;
import com.qk.right.info.ShortAudioInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class HomeFollowPageInfo extends ApiResponse {
    @SerializedName("banner_list")
    public List<BannerInfo> bannerList;
    @SerializedName("list")
    public List<ShortAudioInfo> shortAudioInfoList;

    /**
     * 世界是否毁灭了
     */
    public boolean worldDestruction;

    public boolean isShowNothing() {
        return (bannerList == null || bannerList.isEmpty()) &&
                (shortAudioInfoList == null || shortAudioInfoList.isEmpty());
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        bannerList = BannerInfo.getBannerList(json, "banner_list");
        shortAudioInfoList = ShortAudioInfo.getShortAudioList(json, "list");
        // optBoolean yields false when the key is missing.
        worldDestruction = json.optBoolean("world_destruction");
    }
}
