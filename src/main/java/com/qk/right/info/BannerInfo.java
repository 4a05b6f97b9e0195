/*
 * Parses clickable banners, each with a picture URL and a jump target, and collects a named JSON
 * array of them into a CoverList that is also given the array's raw text.
 */
package com.qk.right.info;

import com.qk.lib.common.base.BaseBannerBean;
import com.qk.right.module.jump.JumpInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CoverList;

/**
 * 适用于可跳转的banner
 */
public class BannerInfo extends BaseBannerBean {
    public JumpInfo jump;

    @Override
    public void readJson(JSONObject json) {
        pic = json.optString("pic");
        // The whole banner object, not a nested key, is passed to JumpInfo.getJumpInfo.
        jump = JumpInfo.getJumpInfo(json);
    }

    public BannerInfo(JSONObject json) {
        readJson(json);
    }

    public static CoverList<BannerInfo> getBannerList(JSONObject json, String name) {
        CoverList<BannerInfo> bannerList = new CoverList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            // The raw text is stored before parsing, so it covers every element, including any
            // that later fail and are skipped.
            bannerList.setRawJson(array.toString());
            for (int i = 0; i < array.length(); i++) {
                try {
                    bannerList.add(new BannerInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bannerList;
    }
}
