/*
 * An image-library picture with a thumbnail URL, a full URL and an int named random. It can be
 * built from values directly or from JSON, and getImgList parses the fixed "image_list" array into
 * a plain ArrayList.
 */
package com.qk.right.info;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

/**
 * 图片库图片
 */

public class ImageInfo extends ApiResponse {
    public int random;
    @SerializedName("small_url")
    public String smallUrl;
    public String url;

    /**
     * Sets the three fields directly, without touching JSON or the superclass parse.
     */
    public ImageInfo(String smallUrl, String url, int random) {
        this.smallUrl = smallUrl;
        this.url = url;
        this.random = random;
    }

    public ImageInfo(JSONObject json) throws JSONException {
        readJson(json);
    }

    /**
     * Unlike the other list builders the key is fixed. A missing array gives an empty list, and
     * elements that are not objects are skipped.
     */
    public static List<ImageInfo> getImgList(JSONObject json) {
        List<ImageInfo> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("image_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new ImageInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // The superclass parse runs first; the three keys after it are optional and default to an
        // empty string or 0.
        super.readJson(json);
        smallUrl = json.optString("small_url");
        url = json.optString("url");
        random = json.optInt("random");
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
