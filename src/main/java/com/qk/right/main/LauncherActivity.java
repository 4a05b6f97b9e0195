/*
 * Runs the splash screen and decides where the app goes next. onCreate either routes a
 * brought-to-front intent through checkIntent and finishes, or inflates the layout. onInitViews
 * then reports a notification-status event, and onInitData does first-launch setup and posts a 1.5
 * s decision. That decision either shows a cached banner, which is counted down by handler message
 * 1 in onHandleMessage, or calls navigateToMain. Two AtomicBooleans make the banner decision and
 * the jump to MainActivity happen at most once per instance, even when the skip click and the
 * countdown race.
 */
package com.qk.right.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.qk.right.MyApplication;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.BannerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppActions;
import unnamed.AppConfigManager;
import unnamed.AppPaths;
import unnamed.BaseActivityManager;
import unnamed.BannerCache;
import unnamed.DeviceInfo;
import unnamed.EventTracker;
import unnamed.HttpManager;
import unnamed.LogUtil2;
import unnamed.LoginManager;
import unnamed.Preferences;
import unnamed.TaskExecutor;
import unnamed.UserPrefs;
import unnamed.WorkDataRepository;

public class LauncherActivity extends MyActivity {
    /**
     * Cleared in onDestroy, so later instances in the same process skip host refresh, SDK init and
     * the config tasks.
     */
    public static boolean isFirstLaunch = true;
    /**
     * splashImageHidden swaps the logo image in onInitViews and hides the logo when a banner
     * shows; skipSchemeCheck forces one true result from checkIntent and is reset there.
     */
    public static boolean splashImageHidden = false,
            skipSchemeCheck = false;
    /**
     * bannerShown lets the delayed runnable decide only once; mainNavigated makes the skip click
     * and countdown expiry launch MainActivity only once.
     */
    public AtomicBoolean bannerShown = new AtomicBoolean(false),
            mainNavigated = new AtomicBoolean(false);
    public TextView skipButton;
    /**
     * Query of a "jy" URI captured in checkIntent; when non-empty it keeps this activity open and
     * is forwarded by startMain as the "scheme" extra.
     */
    public String schemeQuery;

    @Override
    public void playExitAnimation() {
        overridePendingTransition(R.anim.fade_out, R.anim.scale_out);
    }

    @Override
    public void onFocusChanged(boolean isFront) {

    }

    @Override
    public void onInitViews() {
        if (splashImageHidden) {
            ((ImageView) findViewById(R.id.splash_logo)).setImageResource(R.drawable.splash);
        }
        skipButton = findViewById(R.id.app_banner_skip);
        // Stays hidden until the first countdown tick in onHandleMessage makes it visible.
        skipButton.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("type", "cool");
        // Sent as the string "true" or "false" under "news_type", depending on whether app
        // notifications are enabled.
        boolean isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isOpen) {
            map.put("news_type", "true");
        }else{
            map.put("news_type", "false");
        }
        EventTracker.reportEventWithParams("open_equipment", map);
        Preferences.putLong(this,"startTime",System.currentTimeMillis());
    }

    @Override
    public void onInitData() {
        if (isFirstLaunch) {
            LogUtil2.info(tag, "isFirst true");
            HttpManager.refreshHostConfig();
            MyApplication.initSdks(this);
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    AppConfigManager.getInstance().applyConfig();
                }
            });
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    AppConfigManager.getInstance().syncCache();
                }
            });
        }
        // The guide shows only when the version name is exactly "0.0.0" and differs from the
        // stored guide version; storing it afterwards stops a repeat for that version, and
        // returning skips the splash timer.
        String dialogCount = DeviceInfo.versionName  ;
        /*显示新的版本引导页*/
        if (dialogCount!=null&&dialogCount.equals("0.0.0")
                && !UserPrefs.getGuideVersionName().equals(DeviceInfo.versionName)) {
                startActivityPage(VersionIntroActivity.class);
                finish();
                UserPrefs.setGuideVersionName(DeviceInfo.versionName);
                return;
        }
        // After 1500 ms a banner shows only for a logged-in user with a cached banner whose tms is
        // later than AppPaths.getCurrentTime(); otherwise the app goes straight to main.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!bannerShown.compareAndSet(false, true)) return;
                if (AppActions.isLoggedIn()) {
                    final BannerInfo info = BannerCache.getInstance().loadBanner();
                    if (info != null && BannerCache.getInstance().tms > AppPaths.getCurrentTime()) {
                        showBanner(info);
                        return;
                    }
                }
                navigateToMain();
            }
        }, 1500);
    }

    public final void navigateToMain() {
        // Logged-in users get MainActivity at once; others have their session id cleared, and
        // startMain runs inside the same task, right after fetchUserInfo returns.
        if (!mainNavigated.compareAndSet(false, true)) return;
        if (AppActions.isLoggedIn()) {
            startMain(0, null);
        } else {
            HttpManager.setSessionId("");
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().fetchUserInfo();
                    startMain(0, null);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        retryCount = 1;
        super.onCreate(savedInstanceState);
        // When launched into an existing task, the intent is only routed and the activity finishes
        // without a layout; isFinishing avoids a second finish if checkIntent already called it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            checkIntent(getIntent());
            if (!isFinishing()) finish();
            return;
        }
        setShowTitleBar(false);
        initLayout(R.layout.activity_launcher);
    }

    @Override
    public void onDestroy() {
        isFirstLaunch = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Returns true when this activity should stay open. A typed push (type > 0) with a kept
        // main activity goes straight to main. A "scheme" extra replaces the intent data. A "jy"
        // URI stores its query and reopens main if one exists. Otherwise the activity stays when a
        // query exists, skipSchemeCheck is set, there is no top activity, or at most one activity
        // is tracked; in every other case it finishes.
        final boolean hasMain = BaseActivityManager.hasKeptActivity();
        final int type = intent.getIntExtra("type", 0);
        if (type > 0 && hasMain) {
            startMain(type, intent.getStringExtra("info"));
            return false;// 不需要打开当前Activity
        }
        String scheme = intent.getStringExtra("scheme");
        if (!TextUtils.isEmpty(scheme)) {
            intent.setData(Uri.parse(scheme));
        }
        scheme = intent.getScheme();
        if (scheme != null && scheme.equals("jy")) {
            Uri data = intent.getData();
            if (data != null) {
                String host = data.getHost();
                schemeQuery = data.getQuery();
                LogUtil2.info(tag, "scheme host:" + host + "\ndata:" + schemeQuery);
                if (hasMain) {
                    startMain(0, null);
                    return false;// 不需要打开当前Activity
                }
            }
        }
        if (!TextUtils.isEmpty(schemeQuery) || skipSchemeCheck || BaseActivityManager.getTopActivity() == null ||
                BaseActivityManager.activities == null || BaseActivityManager.activities.size() <= 1) {
            skipSchemeCheck = false;
            return true;// 需要打开当前Activity
        }
        finish();
        return false;// 不需要打开当前Activity
    }

    public final void startMain(int type, String info) {
        // type is added only when positive, and info and scheme only when non-empty;
        // REORDER_TO_FRONT brings an existing MainActivity forward rather than stacking a new one.
        Intent intent = new Intent(self, MainActivity.class);
        if (type > 0) intent.putExtra("type", type);
        if (!TextUtils.isEmpty(info)) intent.putExtra("info", info);
        if (!TextUtils.isEmpty(schemeQuery)) intent.putExtra("scheme", schemeQuery);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        BaseActivityManager.finishStaleActivities();
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Each tick shows "跳过 N", decrements, and reschedules after 1000 ms, or after 100 ms once
        // the count hits 0 with homeRecommend loaded. For example, second=2 shows 2, then 1; the
        // next tick finds 0 and navigates.
        if (msg.what == 1) {
            if (BannerCache.getInstance().second > 0) {
                skipButton.setText("跳过 " + BannerCache.getInstance().second);
                skipButton.setVisibility(View.VISIBLE);
                BannerCache.getInstance().second--;

                if (BannerCache.getInstance().second == 0 && WorkDataRepository.getInstance().homeRecommend != null
                        ) {
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else {
                navigateToMain();
            }
        }
    }

    public final void showBanner(BannerInfo banner) {
        // Wires the skip area to navigateToMain and starts the countdown with an immediate message
        // 1.
        if (splashImageHidden) findViewById(R.id.splash_logo).setVisibility(View.GONE);
        findViewById(R.id.view_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMain();
            }
        });
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }
}
