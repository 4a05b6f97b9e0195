// Stand-in for the Sina Weibo SDK 4.x token (com.sina.weibo.sdk.auth.Oauth2AccessToken; the served
// io.github.sinaweibosdk:core 11.x has a different API).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** expiresIn is in seconds from now, as Weibo hands it out. */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token == null ? "" : token;
        long seconds = 0L;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (Exception e) {
            seconds = 0L;
        }
        this.expiresTime = seconds == 0L ? 0L : System.currentTimeMillis() + seconds * 1000L;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? "" : uid;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.length() > 0 && expiresTime != 0L && System.currentTimeMillis() < expiresTime;
    }
}
