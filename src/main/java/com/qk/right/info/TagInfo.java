/*
 * Parses one tag entry from JSON into display text, an image and two colours; getTagList collects
 * every object in a parent's tag_list array. Colours arrive as hex strings without a leading hash.
 */
package com.qk.right.info;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class TagInfo extends ApiResponse {

    public String text;

    public int textColor;

    public String image;

    public int bgColor;


    /**
     * Returns an empty list when tag_list is missing; non-object elements are logged and skipped.
     */
    public static List<TagInfo> getTagList(JSONObject jsonObj) {
        List<TagInfo> list = new ArrayList<>();
        JSONArray array = jsonObj.optJSONArray("tag_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new TagInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public TagInfo(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    @Override
    public void readJson(JSONObject jsonObject) {
        text = jsonObject.optString("text");
        if (jsonObject.has("text_color")) {
            try {
                // Adds the hash and parses, so "ff0000" becomes 0xFFFF0000; an unparsable value is
                // ignored and leaves textColor at 0, which is fully transparent.
                textColor = Color.parseColor("#" + jsonObject.optString("text_color"));
            } catch (Exception e) {

            }
        }
        image = jsonObject.optString("image");
        if (jsonObject.has("bg_color")) {
            try {
                // Follows the same rule as textColor: a missing or invalid value leaves bgColor at
                // 0.
                bgColor = Color.parseColor("#" + jsonObject.optString("bg_color"));
            } catch (Exception e) {

            }
        }
    }
}
