/*
 * Shows a web page in a Tencent X5 WebView, with optional sharing and a jump button in the top
 * bar. checkIntent reads the intent extras into the fields, onInitViews sets up the bar and the
 * view, and onInitData loads the page through reloadView and loadPage, which adds the session id
 * to the URL. PageClient sends every link back through loadPage, shows the view once a page
 * finishes, and switches to the error state on failure. ChromeClient shows alerts and starts file
 * picking; the picked file reaches the page through onActivityResult. Back steps through history
 * and then destroys the view and finishes.
 */
package com.qk.right.module.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mic.etoast2.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.account.MyInfo;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import unnamed.AppConfig;
import unnamed.AppRouter;
import unnamed.BaseDialog;
import unnamed.DebugFlags;
import unnamed.DeviceInfo;
import unnamed.EncodeUtil;
import unnamed.HttpManager;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.PromptDialog;
import unnamed.ShareCallback;
import unnamed.ShareManager;
import unnamed.ToastUtil;
import unnamed.X5WebJsInterface;

/**
 * 腾讯X5引擎WebView
 */
public class X5WebActivity extends MyActivity {
    /**
     * url is set in checkIntent and again by loadPage once the sid is appended, so handleBack
     * compares against the URL with the session id.
     */
    public String url, title, shareUrl;
    public String shareTitle, shareDes, sharePic;
    public int type;
    public WebView webView;
    public int jumpIconId;
    public String jumpName, jumpUrl, jumpTitle;
    public int jumpType, jumpSubType;
    /**
     * Holds the multi-file callback from onShowFileChooser until onActivityResult delivers a
     * result; it is cleared right after delivery.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-file callback used by openFileChooser; it is only used when filePathCallback is null.
     */
    public ValueCallback<Uri> uploadMessage;
    public AppRouter jumpHelper = AppRouter.getInstance();
    public long uid;
    /**
     * Set by onReceivedError and cleared by reloadView; while true, onPageFinished does not show
     * the view.
     */
    public boolean loadError;
    public List<Integer> shareTargets;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onInitViews() {
        // A share title wins over the jump button, and onClickTopRight uses the same order, so the
        // right label always matches the click action.
        if (!TextUtils.isEmpty(shareTitle)) {
            setTopTitleWithRight(title, "分享");
        } else if (!TextUtils.isEmpty(jumpUrl) && (jumpIconId > 0 || !TextUtils.isEmpty(jumpName))) {
            // A positive icon id is preferred over the text name.
            if (jumpIconId > 0) setTopTitleWithRight(title, jumpIconId);
            else setTopTitleWithRight(title, jumpName);
        } else setTopTitle(title);

        webView = (WebView) findViewById(R.id.webView);
        // Stays hidden until onBindData shows it after a page finishes without error.
        webView.setVisibility(View.GONE);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");   //防止代码执行
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings webSetting = webView.getSettings();
        webSetting.setSavePassword(false);
        webSetting.setAllowFileAccess(false);      //禁止访问文件
        // With a network the page is always fetched fresh (LOAD_NO_CACHE); without one the default
        // mode lets cached content load.
        webSetting.setCacheMode(KeyboardUtils.isNetworkAvailable(this, false) ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        webSetting.setJavaScriptEnabled(true);//支持js
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//允许js用window.open
        webSetting.setDomStorageEnabled(true);//开启本地DOM存储
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);  //支持自动加载图片

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        String app = AppConfig.isRightApp ? "right_app" : "";
        // Adds a marker for pages to read, e.g. versionName 2.1 gives " right_app#2.1#", or "
        // #2.1#" when isRightApp is false.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " " + app + "#" + DeviceInfo.versionName + "#");

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        // Page scripts reach the app through the name "jiyobridge"; notifyJsCallback answers them
        // by calling rpcallback.
        webView.addJavascriptInterface(new X5WebJsInterface(this), "jiyobridge");
    }

    /**
     * The three share methods below differ only in the last flag passed to ShareManager.share:
     * false here, true for the card and null for direct sharing.
     */
    public final void shareAsLink(ShareCallback listener, final String url, String title, String des, String pic) {
        ShareManager.share(self, 0L, listener, url, title, des, pic, false);
    }

    public final void shareAsCard(ShareCallback listener, final String url, String title, String des, String pic) {
        ShareManager.share(self, 0L, listener, url, title, des, pic, true);
    }

    public final void shareDirect(ShareCallback listener, final String url, String title, String des, String pic) {
        ShareManager.share(self, 0L, listener, url, title, des, pic, null);
    }

    public final void shareWithAppName(ShareCallback listener, final String url, String title, String des, String pic) {
        // Puts the description and the app name into the title, e.g. title "T", des "D" gives
        // "T，D#AppName#"; an empty des gives "T#AppName#".
        String mtitle = title + (TextUtils.isEmpty(des) ? "" : "，" + des) + "#" + getResources().getString(R.string.app_name) + "#";
        ShareManager.share(self, 0L, listener, url, true, mtitle, pic);
    }

    @Override
    public void onInitData() {
        reloadView(null);
    }

    public final void destroyWebView() {
        // The destroy and finish only happen when compareAndSetReady(true, false) returns true;
        // onDestroy and handleBack both call here.
        if (compareAndSetReady(true, false)) {
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Avoids a second finish when called from onDestroy, where the activity is already
            // finishing.
            if (!isFinishing()) finish();
        }
    }

    public void showLoadError() {
        webView.setVisibility(View.GONE);
        showLoadingNet(null);
    }

    /**
     * Request code 0 is the one onActivityResult and handleFileChooserResult look for.
     */
    public final void startFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.info(tag, "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Request code 0 always takes the RESULT_OK branch, even when the picker is cancelled, so
        // the waiting callback still gets null and is cleared; other request codes need a real
        // RESULT_OK.
        switch (requestCode == 0 ? RESULT_OK : resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        // Neither callback is waiting, so there is nothing to answer.
                        if (uploadMessage == null && filePathCallback == null)
                            return;
                        // On cancel or missing data this is null; it is only used for the
                        // single-file callback.
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                        if (filePathCallback != null) {
                            handleFileChooserResult(requestCode, resultCode, data);
                        } else if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        }
                        break;
                    // Passes the "code" extra (-1 when missing) back to the page through
                    // rpcallback.
                    case 1002:
                        if (data == null)
                            return;
                        notifyJsCallback(data.getIntExtra("code", -1));
                        break;
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Does nothing unless this is the picker request and a callback is still waiting.
        if (requestCode == 0 && filePathCallback != null) {
            Uri[] dataUris;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                Uri[] clipUris;
                if (clipData != null) {
                    clipUris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        clipUris[i] = item.getUri();
                    }
                } else {
                    clipUris = null;
                }
                // A single data URI wins over the clip list, e.g. picking one file gives a
                // one-element array; with no data string the clip URIs are used, and if there is
                // neither the result is null.
                dataUris = dataString != null ? new Uri[]{Uri.parse(dataString)} : clipUris;
            } else {
                dataUris = null;
            }
            // Clearing the callback after use means a later result is not delivered twice.
            filePathCallback.onReceiveValue(dataUris);
            filePathCallback = null;
        }
    }

    @Override
    public void onClickTopRight(View v) {
        if (!TextUtils.isEmpty(shareTitle)) {
            showShareDialog(shareTargets, null, shareUrl, shareTitle, shareDes, sharePic);
        } else if (!TextUtils.isEmpty(jumpUrl)) {
            jumpHelper.openWebPageWithUid(self, jumpUrl, jumpTitle, jumpType, jumpSubType, uid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_x5web);
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    public void notifyJsCallback(int stat) {
        // For example stat 0 runs "javascript:rpcallback(0)" in the current page.
        webView.loadUrl("javascript:rpcallback(" + stat + ")");
    }

    public final void loadPage(String url) {
        // The sid is only appended when compareAndSetBusy(false, true) succeeds; otherwise the URL
        // is loaded as given.
        if (compareAndSetBusy(false, true)) {
            String mSessionId = HttpManager.getSessionId();
            if (!TextUtils.isEmpty(mSessionId)) {
                this.url = url += (url.indexOf("?") > 0 ? "&sid=" : "?sid=") + EncodeUtil.encode(mSessionId.getBytes());
            }
        }
        webView.loadUrl(url);
        // 日志中隐藏会话id
        LogUtil2.info(tag, url == null ? null : url.replaceAll("sid=[^&#]*", "sid=***"));
    }

    @Override
    public void onBindData(Object object) {
        // Only the first good page after hiding shows the view and changes the loading indicator.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            setLoadingVisible(null, true);
        }
    }

    @Override
    public void reloadView(View v) {
        showLoading(null);
        loadError = false;
        // Reloads the page currently shown if there is one, otherwise the start URL from the
        // intent.
        String url = webView.getUrl();
        loadPage(TextUtils.isEmpty(url) ? this.url : url);
    }

    @Override
    public void handleBack(boolean hasConfirm) {
        if (hasConfirm) {
            String webUrl = webView.getUrl();
            // A null URL or the start URL means there is no history of our own, so back closes the
            // screen.
            if (webUrl == null || webUrl.equals(url)) {
                destroyWebView();
            } else if (webView.canGoBack()) {
                webView.goBack();
                // If the step back lands on a URL that ends with the one just left, the same page
                // appeared twice in history, so it goes back once more or closes when it can't.
                if (webView.getUrl() != null && webView.getUrl().endsWith(webUrl)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        destroyWebView();
                    }
                }
            } else {
                destroyWebView();
            }
        } else {
            destroyWebView();
        }
    }

    @Override
    public boolean checkIntent(Intent intent) {
        url = intent.getStringExtra("url");
        // 防錯
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("地址为空");
            finish();
            return false;
        }
        // Only in debug builds, warns when the URL contains both "https:" and "http:".
        if (DebugFlags.isDebug && url.contains("https:") && url.contains("http:")) {
            ToastUtil.show("Https和Http共存");
        }

        title = intent.getStringExtra("title");
        if (title == null)
            title = "";
        type = intent.getIntExtra("type", 0);
        intent.getIntExtra("sub_type", 0);
        // Falls back to the current user's uid; it is later passed to the jump page.
        uid = intent.getLongExtra("uid", MyInfo.getUid());
        shareTitle = intent.getStringExtra("share_title");
        if (!TextUtils.isEmpty(shareTitle)) {
            shareDes = intent.getStringExtra("share_des");
            sharePic = intent.getStringExtra("share_pic");
            shareUrl = intent.getStringExtra("share_url");
            // The share extras are only read when a share title is present, and the share URL
            // falls back to the page URL.
            if (TextUtils.isEmpty(shareUrl))
                shareUrl = url;
        }
        jumpIconId = intent.getIntExtra("jump_icon_id", 0);
        jumpName = intent.getStringExtra("jump_name");
        // The jump target is only read when an icon or a name exists, matching the check in
        // onInitViews.
        if (jumpIconId > 0 || !TextUtils.isEmpty(jumpName)) {
            jumpUrl = intent.getStringExtra("jump_url");
            jumpTitle = intent.getStringExtra("jump_title");
            jumpType = intent.getIntExtra("jump_type", 0);
            jumpSubType = intent.getIntExtra("jump_sub_type", 0);
        }
        return true;
    }

    public void showShareDialog(
            List<Integer> targets, final ShareCallback listener, final String url,
            final String title, final String des, final String pic) {
        final BaseDialog dialog = new BaseDialog(self, true, R.layout.dialog_share);
        dialog.setDimAmount(0.3f, true);
        dialog.initWindow();
        // The share buttons get the URL with the current uid added; the copy button copies the
        // plain url.
        final String mUrl = url + (url.contains("?") ? "&" : "?") + "uid=" + MyInfo.getUid();

        View copy = dialog.findViewById(R.id.tvCopy);
        if (url != null) {
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    KeyboardUtils.copyToClipboard(self, url, true);
                }
            });
            copy.setVisibility(View.VISIBLE);
        } else copy.setVisibility(View.INVISIBLE);
        //分享链接
        dialog.findViewById(R.id.tvLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareAsLink(listener, mUrl, title, des, pic);
            }
        });
        //分享卡片
        dialog.findViewById(R.id.tvCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareAsCard(listener, mUrl, title, des, pic);
            }
        });
        //分享到平台
        dialog.findViewById(R.id.tvAppName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareWithAppName(listener, mUrl, title, des, pic);
            }
        });
        //直接分享
        dialog.findViewById(R.id.tvDirect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                shareDirect(listener, mUrl, title, des, pic);
            }
        });
        dialog.show();
    }

    /**
     * Handles page alerts and file picking for the WebView.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returns true so the engine shows no alert of its own; the JsResult is confirmed only
            // when this dialog is cancelled.
            PromptDialog dialog = new PromptDialog(
                    self, R.layout.dialog_prompt, true,
                    null, message, "确定");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept on the activity because the answer comes later, in
            // onActivityResult.
            X5WebActivity.this.filePathCallback = filePathCallback;
            startFileChooser();
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            startFileChooser();
        }
    }

    /**
     * Handles navigation, page completion and load errors for the WebView.
     */
    public class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil2.info(tag, "shouldOverrideUrlLoading: url " + url);
            // Always returns true, so the engine never loads the link itself; only URLs starting
            // with "http" (http and https) are loaded, through loadPage, and other schemes are
            // ignored.
            if (tryLock()) {
                if (url.startsWith("http")) {
                    loadPage(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Each callback body here runs only when tryLock() returns true.
            if (tryLock()) {
                try {
                    if (!loadError) {
                        // Uses the document title only when the intent gave none, and skips titles
                        // containing "/", e.g. a title that is itself a URL path.
                        if (TextUtils.isEmpty(title)) {
                            title = webView.getTitle();
                            if (!TextUtils.isEmpty(title) && title.indexOf("/") == -1) {
                                ((TextView) findViewById(R.id.tvTitle)).setText(title);
                                LogUtil2.info(tag, "onPageFinished:title " + title);
                            }
                        }

                        onBindData(null);
                    }
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Marks the error before the page-finished callback runs, so the view stays hidden and
            // the network-error screen is shown instead.
            if (tryLock()) {
                LogUtil2.info(tag, "onReceivedError: errorCode " + errorCode + " description " + description + " failingUrl " + failingUrl);
                loadError = true;
                showLoadError();
                // Debug builds show the error code and description; other builds show a generic
                // message.
                ToastUtil.show(DebugFlags.isDebug ? errorCode + " " + description : "加载内容失败");
            }
        }
    }
}
