/*
 * Builds a coupon from a JSON object so it can be carried as an API response.
 */
package com.qk.lib.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

/**
 * 优惠券
 */

public class CouponBean extends ApiResponse {

    public long id;
    public long expire_tms;
    public String name;
    public String desc;
    public int discount;
    public String discountDesc;
    public int type;
    public long couponUserId;

    public CouponBean(JSONObject object) throws JSONException {
        // id and type use get, so a missing one throws JSONException; the other fields default to
        // 0 or an empty string.
        id = object.getLong("id");
        type = object.getInt("type");
        discount = object.optInt("discount");
        name = object.optString("name");
        desc = object.optString("desc");
        expire_tms = object.optLong("expire_tms");
        couponUserId = object.optLong("coupon_user_id");
        discountDesc = object.optString("discount_desc");
    }
}
