/*
 * Holds a list of fan entries; FansClass is a non-static inner class, so each instance needs an
 * enclosing MyFansNewInfo.
 */
package com.qk.right.info;

import java.util.List;

import unnamed.ApiResponse;

/**
 * 粉丝列表
 */

public class MyFansNewInfo extends ApiResponse {
    public List<FansClass> list;

    public class FansClass extends ApiResponse {
        public long uid;
        public String head;
        public String name;
        public int gender;
        public int flowed;//是否已关注
        public String note;
        public long tms;
    }
}
