/*
 * Wraps the server calls for app-level settings: the popup banner, the subtitle effect list,
 * remote config and verification codes, plus activity, page-view and crash reports. Each response
 * string is checked through CommonHttpManager, and accepted values are saved into UserPrefs.
 * applyConfig then calls downloadFonts, which starts DownloadFontService for each listed font not
 * yet stored under the font directory. The single shared instance keeps lastPingTime, which both
 * the calling thread and a background task read and write to limit activity reports.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.qk.lib.common.BaseApplication;
import com.qk.right.info.BannerInfo;
import com.qk.right.info.ConfigInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.audiotool.DownloadFontService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置管理
 */
public class AppConfigManager extends BaseRepository {
    /**
     * Time in milliseconds of the last activity report, or 0 so the next call retries; volatile
     * because the background task resets it.
     */
    public volatile long lastPingTime;
    public static AppConfigManager instance;

    public static String getFontDir() {
        return AppPaths.getRootDir() + "/qk/font/";
    }

    /**
     * Lazy singleton; synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    //获取弹窗推荐信息
    public BannerInfo getBannerInfo() {
        // The request carries the timestamp saved by the previous call, and only afterwards is it
        // moved to now, so each call asks about the time since the last one.
        String s = ApiRequests.getPopupRecommend(UserPrefs.getPopupRecommendTms());
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis != UserPrefs.getPopupRecommendTms()) {
            UserPrefs.setPopupRecommendTms(currentTimeMillis);
        }
        if (CommonHttpManager.checkResultSimple(s, false)) {
            try {
                // A valid response without a data key yields null, just like a failed check or a
                // JSON parse error.
                if (new JSONObject(s).has("data")) {
                    JSONObject jsonObject = HttpManager.parseJsonObject(s);
                    return new BannerInfo(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 拉取字幕特效列表并保存到本地
     */
    public void syncCache() {
        String result = ApiRequests.getSubtitleEffectList();
        CoverList pageResult = new CoverList();
        // The list is saved only when the check fills pageResult; on failure the earlier cached
        // value stays.
        if (CommonHttpManager.checkResult(pageResult, result, true)) {
            try {
                UserPrefs.setSubtitleEffectInfo(pageResult.getData().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用服务器下发的配置
     */
    public void applyConfig() {
        String result = ApiRequests.syncConfig(UserPrefs.getLoginUid());
        ConfigInfo configInfo = new ConfigInfo();
        if (CommonHttpManager.checkResult(configInfo, result, false)) {
            try {
                // Only a JSONException is caught here, so a parse failure skips every setting
                // below and the font download.
                configInfo.readData();
                //处理配置信息
                UserPrefs.setShortAudioToolNetworkBgm(configInfo.is_network_bgm);
                UserPrefs.setShortAudioToolSupportUploadLocal(configInfo.upload_button_visibility == 1);
                UserPrefs.setShowSearch(configInfo.show_search);
                UserPrefs.setRecognitionType(configInfo.recognition_type);

                downloadFonts(configInfo.fontInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 最多每5分钟上报一次用户活跃
     */
    public synchronized void pingUserActive() {
        // 5 * 60 * 1000 = 300000 ms; with no session id nothing is sent and lastPingTime stays
        // unchanged.
        if (System.currentTimeMillis() - lastPingTime > 5 * 60 * 1000
                && !TextUtils.isEmpty(HttpManager.getSessionId())) {
            // Set before the task runs, so calls made while the report is in flight are throttled
            // too.
            lastPingTime = System.currentTimeMillis();
            TaskExecutor.executeTimed(new Runnable() {
                public void run() {
                    try {
                        LogUtil2.info(className, "userActive start");
                        String json = ApiRequests.reportUserActive(MyInfo.getUid());
                        if (CommonHttpManager.checkResultSimple(json, false)) {
                            LogUtil2.info(className, "userActive ok");
                        } else {
                            // A rejected report clears the throttle so the next call tries again
                            // instead of waiting five minutes.
                            lastPingTime = 0;
                        }
                    } catch (Exception e) {
                        lastPingTime = 0;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void sendRecord(long time, int type) {
        try {
            String s = ApiRequests.reportPageView(time, type, MyInfo.getUid());
            CommonHttpManager.checkResult(new ApiResponse(), s, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportCrash(String crashError) {
        LogUtil2.info("上报设备异常", "检测");
        if (TextUtils.isEmpty(crashError)) {
            // An empty argument falls back to the crash text saved earlier.
            crashError = UserPrefs.getCrashError();
        }
        if (!TextUtils.isEmpty(crashError)) {
            LogUtil2.info("上报设备异常", "启动");
            DeviceTimeManager.getInstance().reportDeviceActive("Crash " + crashError);
            if (CommonHttpManager.checkResultSimple(ReportBuilder.buildCrashReport(MyInfo.getUid(),
                    "Android_" + MyInfo.getUid() + "_" + crashError), false)) {
                // The saved text is cleared only on success, so a failed report leaves it for a
                // later call.
                UserPrefs.setCrashError("");
                LogUtil2.info("上报设备异常", "成功");
            } else {
                LogUtil2.info("上报设备异常", "失败");
            }
        }
    }

    //发起验证码请求
    public ApiResponse requestWithBinding(String phone, int requestType, int bindType, boolean checked) {
        String s = ApiRequests.getVcodeWithType(phone, requestType, bindType);
        ApiResponse apiResponse = new ApiResponse();
        CommonHttpManager.checkResult(apiResponse, s, checked);
        // When a bind type is given and the server reports bind_phone as true, the result code
        // becomes 2.
        if (bindType > 0 && apiResponse.isOK()) {
            //校验绑定状态
            JSONObject data = apiResponse.getData();
            if (data.optBoolean("bind_phone")) {
                apiResponse.setRC(2);
            }
        }
        return apiResponse;
    }

    public ApiResponse request(String phone, int type, boolean checked) {
        // 无需绑定时传0
        int bindType = 0;
        return requestWithBinding(phone, type, bindType, checked);
    }


    //下载本地不存在的字体
    public final void downloadFonts(List<ConfigInfo.FontInfo> fontInfoList) {
        for (int i = 0; i < fontInfoList.size(); i++) {
            String url = fontInfoList.get(i).url;
            // The file name is the font name plus the URL's extension, e.g. name "Hei" with
            // ".../a.ttf" gives "Hei.ttf"; the URL must contain a dot.
            String name = fontInfoList.get(i).name + url.substring(url.lastIndexOf("."), url.length());
            File fontDir = new File(AppConfigManager.getFontDir());
            File file = new File(fontDir, name);
            LogUtil2.debug("sss", file + "---" + file.exists() + fontInfoList.size() + "---" + fontInfoList.get(i));
            // Names whose resolved path falls outside the font directory, such as "../x.ttf", are
            // skipped.
            if (!isInsideDir(fontDir, file)) {
                continue;
            }
            // Fonts already on disk are not fetched again.
            if (!file.exists()) {
                //去下载
                Intent intent = new Intent(BaseApplication.appContext, DownloadFontService.class);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                BaseApplication.appContext.startService(intent);
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // A trailing separator is added so a sibling like "/r/qk/fontx/a" does not match base
            // "/r/qk/font"; an IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
