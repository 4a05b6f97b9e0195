// Stand-in for the Sina Weibo SDK 4.x image of a share (com.sina.weibo.sdk.api.ImageObject): a local file.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
