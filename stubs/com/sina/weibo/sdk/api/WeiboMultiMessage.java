// Stand-in for the Sina Weibo SDK 4.x share message (com.sina.weibo.sdk.api.WeiboMultiMessage): text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
