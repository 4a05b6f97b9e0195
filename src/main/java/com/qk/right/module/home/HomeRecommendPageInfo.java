/*
 * Holds one recommend page parsed from JSON: "banner_list" becomes the banners and "list" becomes
 * the short audio items. isShowNothing is true only when both lists are null or empty, and the
 * fragment then shows its error view.
 */
package com.qk.right.module.home;

import com.qk.right.info.BannerInfo;
import com.qk.right.info.ShortAudioInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class HomeRecommendPageInfo extends ApiResponse {

    public List<BannerInfo> bannerList;
    public List<ShortAudioInfo> shortAudioInfoList;

    public boolean isShowNothing() {
        return (bannerList==null||bannerList.isEmpty())&&(shortAudioInfoList==null||shortAudioInfoList.isEmpty());
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        bannerList= BannerInfo.getBannerList(json,"banner_list");
        shortAudioInfoList= ShortAudioInfo.getShortAudioList(json,"list");
    }
}
