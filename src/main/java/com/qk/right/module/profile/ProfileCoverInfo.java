/*
 * Holds one cover entry parsed from JSON: a missing id makes getInt throw JSONException, while
 * url, tag_url and tms fall back to defaults instead.
 */
package com.qk.right.module.profile;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class ProfileCoverInfo extends ApiResponse {
    public int id;
    public String url;
    public String tagUrl;
    public long tms;

    @Override
    public void readJson(JSONObject data) throws JSONException {
        id = data.getInt("id");
        url = data.optString("url");
        tagUrl = data.optString("tag_url");
        tms = data.optLong("tms");
    }
}
