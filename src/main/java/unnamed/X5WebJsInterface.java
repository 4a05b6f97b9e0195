/*
 * Exposes methods to JavaScript in a page hosted by X5WebActivity. They turn page requests, mostly
 * JSON strings, into routing, intents, analytics events, image saves, a share dialog or closing
 * the page. Every method works through the activity field, and ShareReporter reaches it through
 * getActivity. Empty or malformed input is mostly answered with a toast, a printed stack trace, or
 * showErrorDialog for sharing.
 */
package unnamed;

import com.qk.right.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qk.right.info.WebInfo;
import com.qk.right.module.web.X5WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X5WebJsInterface {

    /**
     * Host activity used by every bridge method and returned by getActivity.
     */
    public X5WebActivity activity;

    public X5WebJsInterface(X5WebActivity act) {

        activity = act;
    }

    public static X5WebActivity getActivity(X5WebJsInterface jsInterface) {

        return jsInterface.activity;
    }

    // 开始录音
    @JavascriptInterface
    public void gotoAudio() {

        AppRouter.getInstance().openAudioToolRecorder((Context) activity);
    }

    @JavascriptInterface
    public void rp() {

        AppRouter.getInstance().openFaceOneStep(activity);
    }

    // 离开当前页面
    @JavascriptInterface
    public void popBackView() {

        activity.finish();
    }

    // 第三方开打开地址
    @JavascriptInterface
    public void pushSafariWithUrl(String json) {

        // The argument is used directly as the URI of an ACTION_VIEW intent, not parsed as JSON;
        // empty input only shows a toast.
        LogUtil2.info("X5WebJsInterface pushSafariWithUrl", json);

        if (TextUtils.isEmpty(json)) {

            ToastUtil.show("获取数据失败");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(json));
        activity.startActivity(intent);
    }

    // 页面日志上传
    @JavascriptInterface
    public void stats(String json) {

        LogUtil2.info("X5WebJsInterface stats", json);

        if (TextUtils.isEmpty(json)) {

            // Empty input shows a toast only when HttpManager.isRelease is set; otherwise it
            // returns silently.
            if (HttpManager.isRelease) {

                ToastUtil.show("获取数据失败");
            }
            return;
        }

        try {

            JSONObject object = new JSONObject(json);
            // id is required. If it, or any list item's key or value, is missing, the
            // JSONException skips the whole call and no event is recorded.
            String id = object.getString("id");
            JSONArray array = object.optJSONArray("list");

            if (array == null || array.length() <= 0) {

                EventTracker.recordEvent(id);
            } else {

                // A later item with the same key overwrites an earlier one. Example:
                // {"id":"e1","list":[{"key":"a","value":"1"}]} records e1 with {a=1}.
                HashMap<String, String> params = new HashMap<>();

                for (int i = 0; i < array.length(); i++) {

                    JSONObject item = array.getJSONObject(i);
                    String key = item.getString("key");
                    String value = item.getString("value");
                    params.put(key, value);
                }

                EventTracker.recordEventWithParams(id, params);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    // 保存图片
    @JavascriptInterface
    public void saveImage(String json) {

        // If the storage permission check returns false, this call saves nothing and returns
        // before reading json.
        if (!PermissionUtils.requestStoragePermission(activity, 0)) {

            return;
        }

        LogUtil2.info("X5WebJsInterface saveImage", json);

        if (TextUtils.isEmpty(json)) {

            if (HttpManager.isRelease) {

                ToastUtil.show("获取数据失败");
            }
            return;
        }

        try {

            JSONObject object = new JSONObject(json);
            String url = object.getString("image_url");

            LogUtil2.info("X5WebJsInterface", " saveImage image_url " + url);

            if (TextUtils.isEmpty(url)) {

                ToastUtil.show("图片地址为空");
                return;
            }

            // The bitmap arrives through the callback; a null bitmap shows the failure toast
            // instead of saving.
            ImageUtils.fetchBitmap(activity, url, new BitmapCallback() {
                @Override
                public void onResult(Bitmap bitmap) {

                    if (bitmap != null) {

                        ImageUtils.saveImageToAlbum(activity, bitmap);
                        ToastUtil.show("已保存到相册");
                    } else {

                        ToastUtil.show("保存图片失败");
                    }
                }
            });
        } catch (JSONException e) {

            e.printStackTrace();

            ToastUtil.show("保存失败");
        }
    }

    // 截图保存图片
    @JavascriptInterface
    public void screenshotSaveImage() {

        if (!PermissionUtils.requestStoragePermission(activity, 0)) {

            return;
        }

        LogUtil2.info("X5WebJsInterface screenshotSaveImage", "start");

        try {

            // Captures the activity's webView; any exception from capturing or saving is caught
            // and shown as a failure toast.
            Bitmap bitmap = KeyboardUtils.captureBitmap(activity.webView);

            ImageUtils.saveImageToAlbum(activity, bitmap);
            ToastUtil.show("已保存到相册");
        } catch (Exception e) {

            e.printStackTrace();

            ToastUtil.show("保存图片失败");
        }
    }

    // 分享到第三方平台
    @JavascriptInterface
    public void shareToThirdPlatform(String json) {

        LogUtil2.info("X5WebJsInterface shareToThirdPlatform", json);

        if (TextUtils.isEmpty(json)) {

            ToastUtil.show("获取数据失败");
            return;
        }

        try {

            JSONObject root = new JSONObject(json);
            int rc = root.getInt("rc");

            // rc must be present; only rc 1 opens the dialog, but msg is shown for any rc.
            if (rc == 1) {

                JSONArray typeList = root.optJSONArray("type_list");
                List<Integer> typeArrayList = null;

                // A missing or empty type_list leaves the list null rather than empty.
                if (typeList != null) {

                    int typeLen = typeList.length();

                    if (typeLen > 0) {

                        typeArrayList = new ArrayList<>();

                        for (int i = 0; i < typeLen; i++) {

                            typeArrayList.add(typeList.getInt(i));
                        }
                    }
                }

                // url and title are required; des, img_url and tag fall back to empty strings when
                // absent.
                String url = root.getString("url");
                String title = root.getString("title");
                String des = root.optString("des");
                String imgUrl = root.optString("img_url");
                String tag = root.optString("tag");

                // The ShareReporter carries tag, so a finished share can be reported through
                // ShareReportTask.
                activity.showShareDialog(typeArrayList, new ShareReporter(this, tag), url, title, des, imgUrl);
            }

            String msg = root.optString("msg");

            if (!TextUtils.isEmpty(msg)) {

                ToastUtil.show(msg);
            }
        } catch (JSONException e) {

            e.printStackTrace();
            // Any missing or mistyped required field ends up here, before the dialog is shown.
            showErrorDialog("shareToThirdPlatform", json);
        }
    }

    // 打开地址
    @JavascriptInterface
    public void open(String json) {

        // The raw argument goes to UrlRouter unparsed, with no WebInfo.
        UrlRouter.getInstance().route((Context) activity, json, (WebInfo) null);
    }

    // 关闭当前页面
    @JavascriptInterface
    public void closePage(final String json) {

        LogUtil2.info("X5WebJsInterface closePage", json);

        // The page is finished before the argument is read, so any follow-up work runs after
        // closing.
        activity.finish();

        if (TextUtils.isEmpty(json)) {

            return;
        }

        try {

            JSONObject root = new JSONObject(json);
            final JSONObject obj = root.optJSONObject("action_params");

            if (obj != null) {

                // action_delay is in milliseconds because it goes to Thread.sleep; a missing or
                // zero delay submits at once. Example: {"action_params":{"action_delay":500}}
                // waits 500 ms, then submits the whole action_params object, delay key included.
                final int delay = obj.optInt("action_delay");

                TaskExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (delay > 0) {

                                Thread.sleep(delay);
                            }

                            ApiClient.getInstance().submitJson(obj, false);
                        } catch (InterruptedException e) {

                            // An interrupt during the wait skips the submission.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public final void showErrorDialog(String method, String json) {

        // With DebugFlags.enabled, a dialog shows the method name and the raw JSON; otherwise only
        // a generic toast appears.
        if (DebugFlags.enabled) {

            PromptDialog dialog = new PromptDialog(activity, R.style.dialog, true, "读取数据失败",
                    method + ":\n" + json, "知道了");
            dialog.show();
        } else {
            ToastUtil.show("读取数据失败");
        }
    }
}
