/*
 * Parses a configuration response: readJson reads required flags with strict getters and fills
 * four style lists through the nested classes' list builders, each of which walks a named JSON
 * array and skips elements that are not objects. FontInfo, ColorInfo, ContourInfo and PureInfo
 * each read two or three string keys, and their JSON constructors catch parse failures, so a
 * partly filled item is still added. AudioEditInfo pairs a picture with a JumpInfo read from a
 * nested "jump" object.
 */
package com.qk.right.info;

import androidx.annotation.NonNull;

import com.qk.right.module.jump.JumpInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.CoverList;

/**
 * 通用底部信息
 */

public class ConfigInfo extends ApiResponse {
    public List<FontInfo> fontInfoList;//自定义字体
    public List<ColorInfo> colorInfoList;//自定义背景色
    public List<ContourInfo> contourInfoList;//口廓
    public List<PureInfo> pureList;
    public int upload_button_visibility;//底部发布按钮显隐
    public int show_search;//底部搜索按钮显隐
    public String audioEditText;//音频编辑文案
    public AudioEditInfo audioEditInfo;

    public boolean is_network_bgm;
    public int recognition_type;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // The superclass parse runs first. After it, a missing is_network_bgm,
        // upload_button_visibility, show_search or recognition_type throws and ends the method,
        // leaving the fields after it unset.
        super.readJson(json);
        is_network_bgm = json.getBoolean("is_network_bgm");
        upload_button_visibility = json.getInt("upload_button_visibility");
        show_search = json.getInt("show_search");
        // After a full parse these list fields are never null, because each builder returns an
        // empty list when its key is absent.
        fontInfoList = FontInfo.getFonttInfoList(json, "fonts");
        colorInfoList = ColorInfo.getColorInfoList(json, "colors");
        contourInfoList = ContourInfo.getContourInfoList(json, "contours");
        // recognition_type is read after three of the lists, so if it is missing fonts, colors and
        // contours are already assigned but pureList and audioEditText are not.
        recognition_type = json.getInt("recognition_type");
        pureList = PureInfo.getPureInfoList(json, "pure");
        // Optional: an absent key gives an empty string.
        audioEditText = json.optString("audio_edit_text");
    }

    /**
     * One selectable custom font; isSelected is not read from JSON and starts false.
     */
    public static class FontInfo extends ApiResponse {
        public String name;//名称
        public String url;//下载地址
        public boolean isSelected;
        public String bgUrl;

        public FontInfo() {
        }

        /**
         * The JSONException is caught here, so a readJson that stops at a missing key still yields
         * an object: with "name" and "url" present but "bg_url" absent, name and url are set and
         * bgUrl stays null.
         */
        public FontInfo(JSONObject json) {
            try {
                readJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Because the constructor swallows parse errors, the catch below fires only when an
         * element is not a JSON object.
         */
        public static CoverList<FontInfo> getFonttInfoList(JSONObject json, String name) {
            CoverList<FontInfo> list = new CoverList<>();
            JSONArray array = json.optJSONArray(name);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new FontInfo(array.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            name = json.getString("name");
            url = json.getString("url");
            bgUrl = json.getString("bg_url");
        }

        @NonNull
        @Override
        public String toString() {
            return "name:" + name + "url:" + url + "bg_url:" + bgUrl;
        }
    }

    /**
     * A background colour option read from "color_string" and "back_url"; ContourInfo reads the
     * same two keys into the same fields.
     */
    public static class ColorInfo extends ApiResponse {
        public String color;
        public boolean isSelected;
        public String url;

        public ColorInfo(JSONObject json) {
            try {
                readJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Works like getFonttInfoList: a missing key gives an empty list, and only non-object
         * elements are skipped.
         */
        public static CoverList<ColorInfo> getColorInfoList(JSONObject json, String name) {
            CoverList<ColorInfo> list = new CoverList<>();
            JSONArray array = json.optJSONArray(name);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new ColorInfo(array.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            // Both keys are required. A missing "color_string" leaves color and url null, while a
            // missing "back_url" leaves only url null.
            color = json.getString("color_string");
            url = json.getString("back_url");
        }

        @NonNull
        @Override
        public String toString() {
            return "name:" + color + "url" + url;
        }
    }

    /**
     * Contour option, parsed exactly like ColorInfo from "color_string" and "back_url".
     */
    public static class ContourInfo extends ApiResponse {
        public String color;
        public boolean isSelected;
        public String url;

        public ContourInfo() {
        }

        public ContourInfo(JSONObject json) {
            try {
                readJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public static CoverList<ContourInfo> getContourInfoList(JSONObject json, String name) {
            CoverList<ContourInfo> list = new CoverList<>();
            JSONArray array = json.optJSONArray(name);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new ContourInfo(array.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            color = json.getString("color_string");
            url = json.getString("back_url");
        }

        @NonNull
        @Override
        public String toString() {
            return "name:" + color + "url" + url;
        }
    }

    /**
     * Like ContourInfo, but its picture comes from "url" instead of "back_url".
     */
    public static class PureInfo extends ApiResponse {
        public String color;
        public boolean isSelected;
        public String url;

        public PureInfo() {
        }

        public PureInfo(JSONObject json) {
            try {
                readJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public static CoverList<PureInfo> getPureInfoList(JSONObject json, String name) {
            CoverList<PureInfo> list = new CoverList<>();
            JSONArray array = json.optJSONArray(name);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new PureInfo(array.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            color = json.getString("color_string");
            url = json.getString("url");
        }

        @NonNull
        @Override
        public String toString() {
            return "name:" + color + "url" + url;
        }
    }

    /**
     * Pairs an optional picture URL with a jump target.
     */
    public static class AudioEditInfo extends ApiResponse {
        public String picUrl;//背景图片地址
        public JumpInfo jumpInfo;//跳转内容

        public AudioEditInfo(JSONObject json) {
            try {
                readJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            picUrl = json.optString("pic");
            // "jump" is required: if it is absent or not an object, getJSONObject throws and the
            // constructor catches it, so jumpInfo stays null while picUrl is already set.
            jumpInfo = new JumpInfo(json.getJSONObject("jump"));
        }
    }
}
