/*
 * Reads the upload signature for an object storage service from a JSON response into public
 * fields, using strict getters so that any missing key stops the parse.
 */
package com.qk.right.info;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class AliOssSignatureInfo extends ApiResponse {

    public String access_id;
    public String access_secret;
    public String endpoint;
    public String dir;
    public String bucket_name;
    public String security_token;
    public long expire;
    public String host;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // Keys are read in this order, so a missing key throws a JSONException that leaves the
        // earlier fields set and the later ones untouched.
        access_id = json.getString("access_id");
        access_secret = json.getString("access_secret");
        endpoint = json.getString("endpoint");
        dir = json.getString("dir");
        bucket_name = json.getString("bucket_name");
        security_token = json.getString("security_token");
        expire = json.getLong("expire");
        host = json.getString("host");
    }

}
