/*
 * Result page of a search, holding a user list and a works list. readJson fills both lists from
 * the "user_list" and "works_list" keys, and the two isShow methods report an empty side.
 */
package com.qk.right.module.search;

import com.google.gson.annotations.SerializedName;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.info.UserInfo;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResponse;

public class SearchPageInfo extends ApiResponse {

    @SerializedName("user_list")
    public List<UserInfo> userInfoList;
    @SerializedName("works_list")
    public List<ShortAudioInfo> shortAudioInfoList;

    public boolean isShowNobody() {
        // True when the list is null or empty, so callers need not null-check it first.
        return this.userInfoList == null || this.userInfoList.isEmpty();
    }

    public boolean isShowNothing() {
        return this.shortAudioInfoList == null || this.shortAudioInfoList.isEmpty();
    }

    @Override
    public void readJson(JSONObject data) {
        this.userInfoList = UserInfo.getUserBaseList(data, "user_list");
        this.shortAudioInfoList = ShortAudioInfo.getShortAudioList(data, "works_list");
    }

}
