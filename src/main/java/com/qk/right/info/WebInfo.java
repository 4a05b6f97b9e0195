/*
 * Describes a web page to open, with an optional browser flag and share details. Parsing fails
 * with JSONException only when url is missing.
 */
package com.qk.right.info;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class WebInfo extends ApiResponse {

    public String url;
    public String title;
    public boolean isBrowser;
    public String sharePic;
    public String shareTitle;
    public String shareDes;
    public String shareUrl;

    public WebInfo(JSONObject jsonObject) throws JSONException {
        readJson(jsonObject);
    }

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {
        // getString throws when url is absent, so the constructor passes the failure on to its
        // caller.
        url = jsonObject.getString("url");
        title = jsonObject.optString("title");
        isBrowser = jsonObject.optBoolean("is_browser");
        sharePic = jsonObject.optString("share_pic");
        shareTitle = jsonObject.optString("share_title");
        shareDes = jsonObject.optString("share_des");
        // Falls back to the page url when share_url is absent.
        shareUrl = jsonObject.optString("share_url", url);
    }
}
