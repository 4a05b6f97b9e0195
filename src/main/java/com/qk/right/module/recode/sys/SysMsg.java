/*
 * Holds one system message built from a message id, a user id, a timestamp and a JSON object. The
 * JSON constructor copies each field by key with the org.json opt getters. A missing string key
 * therefore gives an empty string and a missing int key gives 0, instead of throwing.
 */
package com.qk.right.module.recode.sys;

import android.text.TextUtils;

import com.qk.right.module.recode.MsgJumpInfo;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.LogUtil2;

public class SysMsg extends ApiResponse {
    public long sid;
    public long uid;
    public long tms;
    public String name;
    public String head;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String content;
    public List<MsgJumpInfo> contentJumpList;
    public MsgJumpInfo jump;
    public String tail;

    public SysMsg() {
    }

    public SysMsg(long sid, long uid, long timestamp, JSONObject data) {
        this.sid = sid;
        this.uid = uid;
        this.tms = timestamp;
        this.name = data.optString("name");
        this.head = data.optString("head");
        this.imageUrl = data.optString("image_url");
        this.imageWidth = data.optInt("image_width");
        this.imageHeight = data.optInt("image_height");
        this.content = data.optString("content");
        // Content links are read only when content is non-empty; otherwise contentJumpList stays
        // null.
        if (!TextUtils.isEmpty(this.content))
            this.contentJumpList = MsgJumpInfo.getList(data, "content_link_list");

        JSONObject jsonObject = data.optJSONObject("jump");
        LogUtil2.info(this.TAG, "data : " + data);
        // jump stays null when the data has no "jump" object.
        if (jsonObject != null)
            this.jump = new MsgJumpInfo(jsonObject);
        this.tail = data.optString("tail");
    }
}
