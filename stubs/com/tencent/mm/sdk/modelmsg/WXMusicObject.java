// Stand-in for the legacy WeChat SDK's music object (com.tencent.mm.sdk.modelmsg.WXMusicObject).
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public static final int TYPE_MUSIC = 3;

    public String musicUrl;
    public String musicDataUrl;

    @Override
    public int type() {
        return TYPE_MUSIC;
    }
}
