/*
 * Holds one comment or praise message parsed from JSON, plus a helper that turns a JSON array
 * under a given key into a list of these messages. type, id and uid are required; the other fields
 * fall back to org.json defaults.
 */
package com.qk.right.module.recode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.CoverList;

/**
 * 我的消息界面，评论消息和点赞消息信息封装
 */
public class MsgCommentPraiseInfo extends ApiResponse {

    public int type;
    public long id;
    public long contentId;
    public long uid;
    public String name;
    public String head;
    public String content;
    public String img;
    public String des;
    public long tms;
    public boolean targetDeleted;
    public boolean commentDeleted;

    /**
     * Throws JSONException when a required field is missing.
     */
    public MsgCommentPraiseInfo(JSONObject data) throws JSONException {
        super();
        readJson(data);
    }

    /**
     * Returns an empty list when the key holds no array. Entries that fail to parse are logged and
     * skipped, so the result can be shorter than the array.
     */
    public static CoverList<MsgCommentPraiseInfo> getCommentPraiseMsgList(JSONObject data, String key) {
        CoverList<MsgCommentPraiseInfo> result = new CoverList<>();
        JSONArray jsonArray = data.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                try {
                    result.add(new MsgCommentPraiseInfo(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void readJson(JSONObject data) throws JSONException {
        // getInt and getLong throw when the key is missing or not numeric, while the opt calls
        // give 0, an empty string or false instead.
        type = data.getInt("type");
        id = data.getLong("id");
        contentId = data.optLong("content_id");
        uid = data.getLong("uid");
        name = data.optString("name");
        head = data.optString("head");
        content = data.optString("content");
        img = data.optString("image");
        des = data.optString("des");
        commentDeleted = data.optBoolean("comment_deleted");
        // The message fragments also use tms as the paging cursor.
        tms = data.optLong("tms");
        targetDeleted = data.optBoolean("target_deleted");
    }

}
