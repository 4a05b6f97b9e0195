// Stand-in for the Sina Weibo SDK 4.x text of a share (com.sina.weibo.sdk.api.TextObject).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
