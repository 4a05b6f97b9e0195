/*
 * Models a comment and its optional hot reply. readJson fills the comment from a JSON object and
 * wraps a "hot_reply" object, if there is one, into a CommentBuilder held in hotReplyInfoList;
 * getCommentList applies this to every element of a named array. CommentInfo.build and
 * CommentBuilder.build copy a shared subset of fields between the two types in either direction.
 */
package com.qk.right.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.CoverList;

/**
 * 评论
 */
public class CommentInfo extends ApiResponse {
    public long id;
    public long uid;
    public String name;
    public String head;
    public int followState;
    public String content;
    public String replyName;//回复对象的名称
    public long releaseTms;
    public int praiseNum;
    public boolean isPraise;
    public int replyNum;
    public long tms;
    public boolean commentDeleted;
    public long commentId;

    /**
     * Holds zero or one entry after readJson, since only a single "hot_reply" object is read.
     */
    public List<CommentBuilder> hotReplyInfoList;//回复的评论信息

    /**
     * Left empty for CommentBuilder.build, which sets the fields directly after construction.
     */
    public CommentInfo() {

    }

    public CommentInfo(JSONObject json) throws JSONException {
        readJson(json);
    }

    /**
     * Copies id, uid, name, head, content, replyName, release time and praise state; followState,
     * replyNum, tms and commentDeleted are not carried over.
     */
    public CommentBuilder build() {
        CommentBuilder builder = new CommentBuilder();
        builder.id = id;
        builder.uid = uid;
        builder.name = name;
        builder.head = head;
        builder.content = content;
        builder.replyName = replyName;
        builder.releaseTms = releaseTms;
        builder.praiseNum = praiseNum;
        builder.isPraise = isPraise;
        return builder;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // id is the only required key: a missing or non-numeric id throws here, before any other
        // field is set, and getCommentList then drops that element.
        id = json.getLong("id");
        uid = json.optLong("uid");
        name = json.optString("name");
        head = json.optString("head");
        followState = json.optInt("follow_state");
        content = json.optString("content");
        replyName = json.optString("reply_name");
        releaseTms = json.optLong("release_tms");
        praiseNum = json.optInt("praise_num");
        isPraise = json.optBoolean("is_praise");
        replyNum = json.optInt("reply_num");
        commentDeleted = json.optBoolean("comment_deleted");
        //热门评论信息
        hotReplyInfoList = new ArrayList<>();

        // hotReplyInfoList is replaced with a fresh list on each call, so re-reading discards an
        // earlier hot reply; it gets one entry only when "hot_reply" is an object, and missing
        // keys inside it default to 0, false or an empty string.
        JSONObject joriginalComment = json.optJSONObject("hot_reply");
        if (joriginalComment != null) {
            String reply_name = joriginalComment.optString("name");
            String reply_head = joriginalComment.optString("head");
            String reply_content = joriginalComment.optString("content");
            int reply_praiseNum = joriginalComment.optInt("praise_num");
            boolean reply_isPraise = joriginalComment.optBoolean("is_praise");
            long reply_releaseTms = joriginalComment.optLong("release_tms");
            //id
            long reply_id = joriginalComment.optLong("id");
            //uid
            long reply_uid = joriginalComment.optLong("uid");
            String reply_Reply_name = joriginalComment.optString("reply_name");

            CommentBuilder info = new CommentBuilder();
            info.setId(reply_id);
            info.setUid(reply_uid);
            info.setPraise(reply_isPraise);
            info.setName(reply_name);
            info.setHead(reply_head);
            info.setContent(reply_content);
            info.setPraiseNum(reply_praiseNum);
            info.setReplyName(reply_Reply_name);
            info.setReleaseTms(reply_releaseTms);
            hotReplyInfoList.add(info);
        }

        tms = json.optLong("tms");

    }

    /**
     * Elements whose parse throws are logged and skipped, so a three-element array with one entry
     * lacking "id" yields a two-element list.
     */
    public static CoverList<CommentInfo> getCommentList(JSONObject json, String name) {
        CoverList<CommentInfo> list = new CoverList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new CommentInfo(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Plain holder for a comment in reduced form, filled either by CommentInfo.build or field by
     * field through its setters, as readJson does for the hot reply.
     */
    public static class CommentBuilder {
        public String name;//昵称
        public String head;//头像
        public String content;//评论
        public long releaseTms;//时间
        public int praiseNum;//点赞数量
        public boolean isPraise;//是否点赞
        public long id;//id
        public long uid;//uid
        public String replyName;

        public CommentBuilder() {

        }

        /**
         * Copies name, head, content, release time, praise count and state, id and uid into a new
         * CommentInfo; its other fields keep their defaults.
         */
        public CommentInfo build() {
            CommentInfo commentInfo = new CommentInfo();
            commentInfo.name = name;
            commentInfo.head = head;
            commentInfo.content = content;
            commentInfo.releaseTms = releaseTms;
            commentInfo.praiseNum = praiseNum;
            commentInfo.isPraise = isPraise;
            commentInfo.id = id;
            commentInfo.uid = uid;
            return commentInfo;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setReplyName(String replyName) {
            this.replyName = replyName;
        }

        public void setReleaseTms(long releaseTms) {
            this.releaseTms = releaseTms;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPraiseNum(int praiseNum) {
            this.praiseNum = praiseNum;
        }

        public void setPraise(boolean praise) {
            isPraise = praise;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
