/*
 * Builds a WeChat share request for a webpage or a music item and sends it through
 * WeChatConfig.api. Each method first checks that WeChat is installed and the API is ready, then
 * sets title, description and a thumbnail scaled to 144×144, using the share_thumb drawable when
 * none is given. It picks the timeline or chat scene from isToTL and stores the listener and
 * request flags in WXEntryActivity's static fields before sending. Any exception while building or
 * sending is printed and the share is dropped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qk.right.R;
import com.qk.right.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 把微信分享相关放在这个文件里
 */
public class WeChatShare {

    /**
     * 分享网页到微信
     *
     * @param protocolUrl 协议或者Url
     * @param image       为null时，会填充默认图片
     * @param isToTL      true,分享到朋友圈。 false, 分享给朋友
     */
    public static void shareWebpage(Context context, ShareCallback listener,
                                    String protocolUrl, String title, String description, Bitmap image,
                                    boolean isToTL) {

        //检查微信app是否已安装
        if (!WeChatConfig.isWeChatInstalled(context, true)) {
            // When WeChat is missing, the method returns without calling listener.
            return;
        }

        // If the API is not ready, nothing is sent and listener is not called.
        try {
            // 检查微信api是否已初始化
            if (WeChatConfig.isApiReady(context)) {

                //初始化WXWebpageObject
                WXWebpageObject webpage = new WXWebpageObject();
                //填入协议或者Url
                webpage.webpageUrl = protocolUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;

                //填入图片
                if (image != null)
                    msg.setThumbImage(ImageUtils.scaleBitmapToSize(image, 144.0F, 144.0F));
                else {
                    msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_thumb));
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is a type prefix plus the current time in milliseconds, so
                // requests sent in different milliseconds get different ids.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                req.scene = isToTL ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // The listener and flags are left in WXEntryActivity's static fields, so a share
                // sent before the previous one returns replaces them.
                WXEntryActivity.reqType = 2;
                WXEntryActivity.isShareRequest = isToTL;
                WXEntryActivity.resultCallback = listener;
                WeChatConfig.api.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as shareWebpage, with a WXMusicObject holding httpUrl and dataUrl in place of the
     * webpage object.
     */
    public static void shareMusic(Context context, ShareCallback listener, String httpUrl,
                                  String title, String description, Bitmap image,
                                  String dataUrl, boolean isToTL) {

        if (!WeChatConfig.isWeChatInstalled(context, true)) {
            return;
        }

        try {
            if (WeChatConfig.isApiReady(context)) {
                WXMusicObject music = new WXMusicObject();

                music.musicUrl = httpUrl;
                music.musicDataUrl = dataUrl;

                WXMediaMessage msg = new WXMediaMessage(music);
                msg.title = title;
                msg.description = description;

                if (image != null)
                    msg.setThumbImage(ImageUtils.scaleBitmapToSize(image, 144.0F, 144.0F));
                else {
                    msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_thumb));
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "music" + System.currentTimeMillis();
                req.message = msg;
                req.scene = isToTL ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                WXEntryActivity.reqType = 2;
                WXEntryActivity.isShareRequest = isToTL;
                WXEntryActivity.resultCallback = listener;
                WeChatConfig.api.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
