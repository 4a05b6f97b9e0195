/*
 * Parses a question from JSON into its own fields and the inherited ContentBaseInfo fields, with
 * getQAList turning a named array into a CoverList of questions.
 */
package com.qk.right.info;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CoverList;
import unnamed.JsonArrayUtil;

/**
 * 问答详情
 */

public class QAInfo extends ContentBaseInfo {
    public String title;
    public String des;
    public List<String> imageList;//图片地址
    public List<String> answerHeadList; // 回复的人头像
    public int answerNum;        //回复的人数量
    public boolean isReview;


    public QAInfo(JSONObject json) {
        readJson(json);
    }

    /**
     * All keys are optional, so missing ones become 0, false or an empty string, and the method
     * never throws.
     */
    @Override
    public void readJson(JSONObject json) {
        id = json.optLong("id");
        uid = json.optLong("uid");
        name = json.optString("name");
        head = json.optString("head");
        title = json.optString("title");
        des = json.optString("des");
        followState = json.optInt("follow_state");
        releaseTms = json.optLong("release_tms");
        // Both string lists come from JsonArrayUtil, which is given null when the key is absent or
        // not an array.
        imageList = JsonArrayUtil.toStringList(json.optJSONArray("image_list"));
        answerHeadList = JsonArrayUtil.toStringList(json.optJSONArray("answer_head_list"));
        answerNum = json.optInt("answer_num");

        // Among the counters, comment_num is never read and commentNum is copied from answerNum,
        // so answer_num 5 gives commentNum 5.
        praiseNum = json.optInt("praise_num");
        isPraise = json.optBoolean("is_praise");
        collectNum = json.optInt("collect_num");
        isCollect = json.optBoolean("is_collect");
        // 问答的评论数即回答数
        commentNum = answerNum;
        readNum = json.optInt("read_num");

        isReview = json.optBoolean("is_review");
        tms = json.optLong("tms");
    }

    /**
     * An element that is not a JSON object throws in getJSONObject and is skipped; every other
     * element parses, since the constructor cannot throw.
     */
    public static CoverList<QAInfo> getQAList(JSONObject json, String name) {
        CoverList<QAInfo> list = new CoverList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new QAInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

}
