/*
 * Parses a comment-list response into an optional single comment, a total count and the list read
 * from the "list" key.
 */
package com.qk.right.module.community;

import com.qk.right.info.CommentInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class CommentListInfo extends ApiResponse {
    public CommentInfo comment;
    public int commentNum;
    public List<CommentInfo> list;
    public long mUid;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        if (json.has("comment")) {
            comment = new CommentInfo(json.optJSONObject("comment"));
        }
        // optInt yields 0 when comment_num is missing.
        commentNum = json.optInt("comment_num");
        list = CommentInfo.getCommentList(json, "list");
    }
}
