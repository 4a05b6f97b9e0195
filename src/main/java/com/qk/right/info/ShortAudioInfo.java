/*
 * Represents one short audio post, built either from a server JSON object or locally through
 * Builder for a preview, and also carries UI state such as selection, play state and play progress
 * that neither construction path sets. getShortAudioList turns a JSON array into a list by calling
 * the JSON constructor on each element, which delegates to readJson. readJson fills the inherited
 * content fields and this class's own fields, and hands nested parts to SubTitle.getSubTitleList
 * and ExtInfo.getExtInfo. Builder gathers a subset of fields and passes them to the long
 * constructor, which does not touch counters or shareInfo.
 */
package com.qk.right.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qk.right.module.audiotool.SubTitleEffectInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.CoverList;

public class ShortAudioInfo extends ContentBaseInfo implements Serializable {

    /**
     * 正在播放
     */
    public static final int STATE_PLAY = 1;

    /**
     * 手动暂停
     */
    public static final int STATE_PAUSE = 2;

    /**
     * 被动暂停
     */
    public static final int STATE_PAUSE_BY_OTHER = 3;

    /**
     * 播放结束
     */
    public static final int STATE_STOP = 0;

    public static final long serialVersionUID = 865612822271454171L;

    /**
     * 是否选中
     */
    public boolean isChoosed = false;

    /**
     * 是否显示删除内容
     */
    public boolean isShowDeleted = false;

    /**
     * 音频专用，分享信息
     */
    public ShareInfo shareInfo;

    /**
     * 音频播放状态
     */
    public int playState = STATE_STOP;

    /**
     * 音频播放进度
     */
    public int playMilliseconds = 0;

    public int topMargin = 0;
    /**
     * 是否播放完毕
     */
    public boolean isPlayComplete = false;

    /**
     * 是否预览
     */
    public boolean isPreview = false;

    /**
     * 音频时长
     */
    @SerializedName("audio_dur")
    public int audioDur;

    /**
     * Read from is_review; optBoolean gives false when the key is absent.
     */
    public boolean isReview;

    /**
     * 音频地址
     */
    @SerializedName("audio_url")
    public String audioUrl;

    /**
     * 文本描述
     */
    public String des;

    /**
     * 图片列表信息
     */
    @SerializedName("image_list")
    public List<ImageInfo> imageList;

    /**
     * 标签列表信息
     */
    public List<TagInfo> tagList;

    /**
     * Assigned only when the JSON has a cover key, so it stays null rather than becoming an empty
     * string when the key is missing.
     */
    public String coverUrl;
    public List<SubTitle> subtitleList;
    /**
     * Filled only by the long constructor: readJson never reads it and Builder has no setter for
     * it, so builder output carries 0 unless the public Builder field is assigned directly.
     */
    public long sutitleEffectId;
    public SubTitleEffectInfo subTitleEffectInfo;
    public ExtInfo extInfo;

    /**
     * Leaves every field at its declared default, for example playState at STATE_STOP and
     * isPreview false.
     */
    public ShortAudioInfo(){

    }

    /**
     * Returns an empty list, never null, when the key is absent or not an array.
     */
    public static CoverList<ShortAudioInfo> getShortAudioList(JSONObject jsonObject, String key) {
        CoverList<ShortAudioInfo> list = new CoverList<>();
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An element that is not a JSON object is logged and skipped without stopping
                    // the loop, so an array of [object, 5, object] yields two entries.
                    list.add(new ShortAudioInfo(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Does no parsing of its own and relies entirely on readJson, so the UI state fields keep
     * their declared defaults.
     */
    public ShortAudioInfo(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    /**
     * Takes the values Builder collects; counters, tags, share info and timestamps are not set
     * here.
     */
    public ShortAudioInfo(String audio_url, int audio_dur, String des,
                          List<ImageInfo> image_list, long subtitle_effect_id, List<SubTitle> subtitle_list,
                          SubTitleEffectInfo subTitleEffectInfo, long id, long uid, String head, String name, boolean isPreview, ExtInfo extInfo) {
        this.audioUrl = audio_url;
        this.audioDur = audio_dur;
        this.des = des;
        this.imageList = image_list;
        this.sutitleEffectId = subtitle_effect_id;
        this.subtitleList = subtitle_list;
        this.subTitleEffectInfo = subTitleEffectInfo;
        this.id = id;
        this.uid = uid;
        this.head = head;
        this.name = name;
        this.isPreview = isPreview;
        this.extInfo = extInfo;
    }



    /**
     * Scalar keys go through opt* getters, so a missing key yields 0, false or an empty string
     * instead of throwing.
     */
    @Override
    public void readJson(JSONObject jsonObject) {
        shareInfo = ShareInfo.getInfo(jsonObject);
        id = jsonObject.optLong("id");
        uid = jsonObject.optLong("uid");
        name = jsonObject.optString("name");
        head = jsonObject.optString("head");
        followState = jsonObject.optInt("follow_state");
        audioUrl = jsonObject.optString("audio_url");
        des = jsonObject.optString("des");
        releaseTms = jsonObject.optLong("release_tms");
        audioDur = jsonObject.optInt("audio_dur");
        imageList = ImageInfo.getImgList(jsonObject);
        tagList = TagInfo.getTagList(jsonObject);
        praiseNum = jsonObject.optInt("praise_num");
        isPraise = jsonObject.optBoolean("is_praise");
        collectNum = jsonObject.optInt("collect_num");
        isCollect = jsonObject.optBoolean("is_collect");
        commentNum = jsonObject.optInt("comment_num");
        readNum = jsonObject.optInt("read_num");
        isReview = jsonObject.optBoolean("is_review");
        tms = jsonObject.optLong("tms");
        deleted = jsonObject.optBoolean("deleted");
        // The four guarded fields below are assigned only when their key exists, so calling
        // readJson again on an existing object keeps their previous values when the new JSON lacks
        // the key.
        if (jsonObject.has("subtitle_effect")){
            subTitleEffectInfo = SubTitleEffectInfo.getInfo(jsonObject);
        }
        // The key name passed here must match the one checked in the guard above.
        if (jsonObject.has("subtitle_list")){
            subtitleList = SubTitle.getSubTitleList(jsonObject,"subtitle_list");
        }
        if (jsonObject.has("ext")){
            extInfo = ExtInfo.getExtInfo(jsonObject);
        }
        if (jsonObject.has("cover")){
            coverUrl = jsonObject.optString("cover");
        }
    }


    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean isChoosed) {
        this.isChoosed = isChoosed;
    }

    public boolean isShowDeleted() {
        return isShowDeleted;
    }

    public void setShowDeleted(boolean isShowDeleted) {
        this.isShowDeleted = isShowDeleted;
    }

    /**
     * True only when audioUrl is neither null nor empty; after readJson a missing audio_url
     * becomes an empty string, so this returns false.
     */
    public boolean isExistAudio(){
        boolean isExist = !TextUtils.isEmpty(audioUrl);
        return isExist;
    }

    /**
     * One timed subtitle line: a start time, a duration and the text shown for that span.
     */
    public static class SubTitle extends ApiResponse{
        public long beginTime;
        public long durTime;
        public String subtitleText;

        public SubTitle(long beginTime, long durTime, String subtitleText) {
            this.beginTime = beginTime;
            this.durTime = durTime;
            this.subtitleText = subtitleText;
        }

        /**
         * Same pattern as getShortAudioList: a missing key gives an empty list, and non-object
         * elements are logged and skipped.
         */
        public static CoverList<SubTitle> getSubTitleList(JSONObject jsonObject, String key) {
            CoverList<SubTitle> list = new CoverList<>();
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        list.add(new SubTitle(jsonArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        /**
         * A parse failure is swallowed, and the partly filled subtitle is still returned and added
         * to the list by getSubTitleList.
         */
        public SubTitle(JSONObject jsonObject){
            try {
                readJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void readJson(JSONObject jsonObject) throws JSONException {
            // All three keys are required: if dur_time is missing, beginTime is already set, while
            // durTime stays 0 and subtitleText stays null.
            beginTime = jsonObject.getLong("begin_time");
            durTime = jsonObject.getLong("dur_time");
            subtitleText = jsonObject.getString("subtitle_text");
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getDurTime() {
            return durTime;
        }

        public void setDurTime(long durTime) {
            this.durTime = durTime;
        }

        public String getSubtitleText() {
            return subtitleText;
        }

        public void setSubtitleText(String subtitleText) {
            this.subtitleText = subtitleText;
        }
    }

    /**
     * Text style values for the post; each field becomes an empty string when its key is absent,
     * because readJson uses optString.
     */
    public static class ExtInfo extends ApiResponse{
        public String fontColor;
        public String strokeColor;
        public String fontName;

        public ExtInfo(){

        }

        public ExtInfo(JSONObject jsonObject){
            try {
                readJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects the parent post object, not the ext object itself, and returns null when ext is
         * absent or is not a JSON object.
         */
        public static ExtInfo getExtInfo(JSONObject jsonObject){
            if (jsonObject.has("ext")){
                try {
                    return new ExtInfo(jsonObject.getJSONObject("ext"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void readJson(JSONObject jsonObject) throws JSONException {
            fontColor = jsonObject.optString("font_color");
            strokeColor = jsonObject.optString("stroke_color");
            fontName = jsonObject.optString("font_name");
        }
    }

    /**
     * Assembles a locally created post for the long constructor, with audio URL and duration
     * required up front and everything else optional.
     */
    public static class Builder{
        @SerializedName("audio_url")
        public String audioUrl;
        @SerializedName("audio_dur")
        public int audioDur;
        public String des;
        @SerializedName("image_list")
        public List<ImageInfo> imageList;
        public long sutitleEffectId;
        public List<SubTitle> subtitleList;
        public SubTitleEffectInfo subTitleEffectInfo;
        public long id;
        public long uid;
        public String head;
        public String name;
        /**
         * Defaults to true, unlike the outer class where isPreview starts false, so built objects
         * count as previews unless setPreview(false) is called.
         */
        public boolean isPreview = true;
        public ExtInfo extInfo;

        /**
         * id has no setter, so built objects carry id 0 unless the public field is assigned before
         * build.
         */
        public Builder(String audio_url, int audio_dur){
            audioUrl = audio_url;
            audioDur = audio_dur;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        public Builder setSubtitleList(List<SubTitle> subtitleList) {
            this.subtitleList = subtitleList;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageList(List<ImageInfo> imageList) {
            this.imageList = imageList;
            return this;
        }

        public Builder setHead(String head) {
            this.head = head;
            return this;
        }

        public Builder setSubTitleEffectInfo(SubTitleEffectInfo subTitleEffectInfo) {
            this.subTitleEffectInfo = subTitleEffectInfo;
            return this;
        }

        public Builder setUid(long uid) {
            this.uid = uid;
            return this;
        }

        public Builder setPreview(boolean preview) {
            isPreview = preview;
            return this;
        }

        public Builder setExtInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        /**
         * Each call creates a new object but shares the same list and info references held by the
         * builder.
         */
        public ShortAudioInfo build(){
            return new ShortAudioInfo(audioUrl, audioDur,des,imageList,sutitleEffectId,subtitleList,subTitleEffectInfo,
                    id,uid,head,name,isPreview,extInfo);
        }
    }
}
