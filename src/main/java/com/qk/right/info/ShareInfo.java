/*
 * Holds share texts and URLs read from a "share" object; getInfo is the entry point, and it
 * returns null when nothing can be read.
 */
package com.qk.right.info;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

/**
 * 分享的信息
 */

public class ShareInfo extends ApiResponse {
    public String title;
    public String content;
    public String sina;	//新浪分享内容
    public String copy;//复制分享内容
    @SerializedName("web_url")
    public String webUrl;	//外网地址
    @SerializedName("image_url")
    public String imageUrl;//图片分享地址
    @SerializedName("music_url")
    public String musicUrl;//音乐分享地址

    public ShareInfo(JSONObject json) throws JSONException {
        readJson(json);
    }

    /**
     * Returns null when "share" is absent, or present but not an object, because getJSONObject
     * then throws and the exception is caught.
     */
    public static ShareInfo getInfo(JSONObject json) {
        if (json.has("share")){
            try {
                return new ShareInfo(json.getJSONObject("share"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // Every key is optional and defaults to an empty string, so readJson itself never throws.
        title = json.optString("title");
        content = json.optString("content");
        sina = json.optString("sina");
        copy = json.optString("copy");
        webUrl = json.optString("web_url");
        imageUrl = json.optString("image_url");
        musicUrl = json.optString("music_url");
    }
}
