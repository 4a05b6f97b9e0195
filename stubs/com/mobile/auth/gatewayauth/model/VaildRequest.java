// Stand-in for the Aliyun number-auth SDK's token validation request (com.mobile.auth.gatewayauth.model.VaildRequest).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VaildRequest {
    private String accessCode;
    private String csrf;
    private String deviceType;
    private String osType;
    private String vendorKey;

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setCsrf(String csrf) {
        this.csrf = csrf;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accessCode", accessCode);
        json.put("csrf", csrf);
        json.put("deviceType", deviceType);
        json.put("osType", osType);
        json.put("vendorKey", vendorKey);
        return json.toString();
    }
}
