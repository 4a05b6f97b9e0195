/*
 * Builds answer records from JSON. Each object fills the answer's own fields plus the author and
 * counter fields inherited from ContentBaseInfo, and getAnswerList turns a named array into a
 * CoverList of answers.
 */
package com.qk.right.info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CoverList;
import unnamed.JsonArrayUtil;

/**
 * 回答详情
 */

public class AnswerInfo extends ContentBaseInfo {
    public String title;
    public String content;
    public List<String> answerHeadList; // 回复的人头像
    public int answerNum;        // 回复的人数量
    public boolean isReview;
    public long qaId;


    public AnswerInfo(JSONObject json) {
        readJson(json);
    }

    /**
     * Every read uses an opt getter, so a missing key gives 0, false or an empty string instead of
     * an exception, and this method never throws; commentId keeps its inherited 0.
     */
    @Override
    public void readJson(JSONObject json) {
        qaId = json.optLong("qa_id");
        title = json.optString("title");
        answerHeadList = JsonArrayUtil.toStringList(json.optJSONArray("answer_head_list"));
        answerNum = json.optInt("answer_num");

        uid = json.optLong("uid");
        name = json.optString("name");
        head = json.optString("head");
        followState = json.optInt("follow_state");
        id = json.optLong("id");
        content = json.optString("content");
        releaseTms = json.optLong("release_tms");
        praiseNum = json.optInt("praise_num");
        isPraise = json.optBoolean("is_praise");
        collectNum = json.optInt("collect_num");
        isCollect = json.optBoolean("is_collect");
        commentNum = json.optInt("comment_num");
        readNum = json.optInt("read_num");
        isReview = json.optBoolean("is_review");
        tms = json.optLong("tms");
    }

    /**
     * An absent or non-array key gives an empty list. An element that is not an object throws in
     * getJSONObject and is skipped, so the list can be shorter than the array.
     */
    public static CoverList<AnswerInfo> getAnswerList(JSONObject json, String name) {
        CoverList<AnswerInfo> list = new CoverList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new AnswerInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

}
