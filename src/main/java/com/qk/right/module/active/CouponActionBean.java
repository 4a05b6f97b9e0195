/*
 * Parses a coupon action response: status and popup type are read as ints, which org.json's optInt
 * returns as 0 when absent, and every object in coupon_list becomes one CouponBean.
 */
package com.qk.right.module.active;

import com.qk.lib.common.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class CouponActionBean extends ApiResponse {
    public int status;
    public int popupType;

    public List<CouponBean> couponList;

    @Override
    public void readJson(JSONObject jo) throws JSONException {
        status = jo.optInt("status");
        popupType = jo.optInt("popup_type");

        // The list is rebuilt on each call and is never null; it stays empty when coupon_list is
        // missing, while a non-object entry makes getJSONObject throw JSONException.
        couponList = new ArrayList<>();
        JSONArray jsonArray = jo.optJSONArray("coupon_list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                CouponBean couponBean = new CouponBean(jsonArray.getJSONObject(i));
                couponList.add(couponBean);
            }
        }
    }
}
