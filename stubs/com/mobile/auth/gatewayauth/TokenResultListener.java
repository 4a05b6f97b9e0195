// Stand-in for the Aliyun number-auth SDK's token listener (com.mobile.auth.gatewayauth.TokenResultListener,
// offline AAR only). Results arrive as the SDK's JSON strings.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
