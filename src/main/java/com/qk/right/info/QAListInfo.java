/*
 * Wraps one feed entry that is either a question or an answer, chosen by "type", and gives it a
 * timestamp.
 */
package com.qk.right.info;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

/**
 * 问答/回答
 */

public class QAListInfo extends ApiResponse{
    public int type; // 返回内容类型，0 问题，1 回答
    public QAInfo qaInfo;
    public AnswerInfo answerInfo;
    public long tms;

    public QAListInfo(JSONObject json) throws JSONException {
        readJson(json);
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        type = json.getInt("type");
        tms = json.optLong("tms");
        // Type 0 requires a "qa" object and type 1 an "answer" object; any other type leaves both
        // null.
        if (type == 0) {
            JSONObject object = json.getJSONObject("qa");
            qaInfo = new QAInfo(object);
            // Falls back to the inner item's tms when the outer one is missing or 0: an absent
            // outer tms with an inner 1700 gives 1700.
            if (tms == 0){
                tms = qaInfo.tms;
            }
        } else if (type == 1){
            JSONObject object = json.getJSONObject("answer");
            answerInfo = new AnswerInfo(object);
            if (tms == 0){
                tms = answerInfo.tms;
            }
        }
    }
}
