// Stand-in for the Aliyun number-auth SDK's China Unicom token reply (com.mobile.auth.gatewayauth.model.CUCCTokenRB),
// a fastjson bean (fastjson fills its public fields).
package com.mobile.auth.gatewayauth.model;

public class CUCCTokenRB {
    public int resultCode;
    public String resultMsg;
    public ResultDataBean resultData;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public ResultDataBean getResultData() {
        return resultData;
    }

    public static class ResultDataBean {
        public String accessCode;
        public String mobile;
        public String access_token;

        public String getAccessCode() {
            return accessCode;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAccess_token() {
            return access_token;
        }
    }
}
