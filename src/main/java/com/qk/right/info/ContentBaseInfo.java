/*
 * Base fields shared by content items such as questions and answers: identity, author, counters
 * and the viewer's praise and collect state. The @SerializedName annotations give Gson the
 * snake_case JSON keys, while the subclasses shown fill the same fields by hand through org.json.
 */
package com.qk.right.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import unnamed.ApiResponse;

/**
 * 内容相关信息基类
 */
public class ContentBaseInfo extends ApiResponse implements Serializable {
    public static final long serialVersionUID = 8655898522714547171L;
    public long id;// 作品id
    @SerializedName("release_tms")
    public long releaseTms;//发布时间戳
    public long uid;
    public String name;//作者昵称
    public String head;//作者头像
    @SerializedName("follow_state")
    public int followState;//关注状态
    public boolean deleted;//已删除
    @SerializedName("read_num")
    public int readNum;//阅读数
    public long tms;
    public long commentId = 0;
    @SerializedName("is_praise")
    public boolean isPraise;//是否点赞
    @SerializedName("praise_num")
    public int praiseNum;//点赞数量
    /**
     * Without an annotation, Gson matches this field by its own name, collectNum.
     */
    public int collectNum;//收藏量
    @SerializedName("is_collect")
    public boolean isCollect;//是否收藏
    @SerializedName("comment_num")
    public int commentNum;//评论数量
}
