/*
 * An API response whose only field of its own is a list of coupons.
 */
package com.qk.lib.common.http.infosubmit;

import com.qk.lib.common.bean.CouponBean;

import java.util.List;

import unnamed.ApiResponse;

public class SubmitShareResultBean extends ApiResponse {

    public List<CouponBean> couponList;

}
