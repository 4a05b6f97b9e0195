/*
 * Reads a JSON response into group id, name, phone and VIP level; only name is required, as
 * getString throws JSONException when it is absent.
 */
package com.qk.right.module.me;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class QyUserInfo extends ApiResponse {

    public long groupId;
    public String name;
    public String phone;
    public String vipLevel;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        groupId = json.optLong("qy_gid");
        name = json.getString("name");
        phone = json.optString("phone");
        vipLevel = json.optString("vip_level");
    }
}
