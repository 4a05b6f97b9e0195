/*
 * Describes one subtitle effect preset parsed from JSON: a cover image URL, an id, a background
 * colour and a list of timed EffectInfo steps. Each step carries a duration, a font colour, a font
 * and an animation type. Static helpers build a single preset from a "subtitle_effect" key or a
 * list from any array key. selected is local state used only by single-choice lists such as
 * SubtitleEffectAdapter.
 */
package com.qk.right.module.audiotool;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.CoverList;

public class SubTitleEffectInfo extends ApiResponse implements Serializable {
    public String          imgUrl;// png封面
    public long            id;
    public String          backgroundColor;
    public List<EffectInfo> effectInfoList;

    public boolean selected = false; // 这个字段不作为服务器拿下来数据的含义,只在做单选的时候使用

    /**
     * Parse errors are printed and swallowed. Fields are read in order, so a missing
     * background_color leaves effectInfoList null, while a missing "list" key still gives an empty
     * list.
     */
    public SubTitleEffectInfo(JSONObject jsonObject) {
        try {
            readJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also returns null when the key exists but its value is not a JSON object, since
     * getJSONObject throws and the catch returns null.
     */
    public static SubTitleEffectInfo getInfo(JSONObject jsonObject) {
        if (jsonObject.has("subtitle_effect")) {
            // 存在对应的json时解析，若不存在则返回null
            try {
                SubTitleEffectInfo info = new SubTitleEffectInfo(
                        jsonObject.getJSONObject("subtitle_effect")
                );
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A missing key or non-array value gives an empty list. Elements that are not objects are
     * skipped, while objects with missing fields are still added with the fields read so far.
     */
    public static CoverList<SubTitleEffectInfo> getSubtitleEffectInfoList(JSONObject jsonObject, String key) {
        CoverList<SubTitleEffectInfo> subtitleEffectInfoList = new CoverList<SubTitleEffectInfo>();
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    SubTitleEffectInfo subtitleEffect = new SubTitleEffectInfo(jsonArray.getJSONObject(i));
                    subtitleEffectInfoList.add(subtitleEffect);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return subtitleEffectInfoList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Leaves every field at its default, with effectInfoList null, for callers that fill the
     * fields themselves.
     */
    public SubTitleEffectInfo() {
    }

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {
        imgUrl = jsonObject.getString("img_url");
        id = jsonObject.getLong("id");
        backgroundColor = jsonObject.getString("background_color");

        // The nested array under "list" is parsed by EffectInfo's helper, which never returns
        // null.
        effectInfoList = EffectInfo.getEffectInfoList(jsonObject, "list");
    }

    public static class EffectInfo extends ApiResponse implements Serializable {

        public long duration;// 展示时长
        public String fontColor;//字体颜色,
        public String font; //字体样式
        public int animationType; // 动画样式

        /**
         * Errors are swallowed as in the outer class. The read order is duration, font_color,
         * animation_type, font, so a missing animation_type also leaves font null.
         */
        public EffectInfo(JSONObject jsonObject) {
            try {
                readJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same rules as the outer list helper: empty list for a missing array, non-object elements
         * skipped.
         */
        public static CoverList<EffectInfo> getEffectInfoList(JSONObject jsonObject, String key) {
            CoverList<EffectInfo> infoList = new CoverList<EffectInfo>();
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        EffectInfo effectInfo = new EffectInfo(jsonArray.getJSONObject(i));
                        infoList.add(effectInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return infoList;
        }

        @Override
        public void readJson(JSONObject jsonObject) throws JSONException {
            duration = jsonObject.getLong("duration");
            fontColor = jsonObject.getString("font_color");
            animationType = jsonObject.getInt("animation_type");
            font = jsonObject.getString("font");
        }

        @NonNull
        @Override
        public String toString() {
            // Includes only duration, font colour and animation type, with no separator before
            // each label, e.g. "duration:3000font_color#FFFFFFanimationType1".
            return "duration:" + duration + "font_color" + fontColor + "animationType" + animationType;
        }
    }
}
