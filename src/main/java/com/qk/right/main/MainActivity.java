/*
 * Hosts the two-tab main screen (home and the user's own tab) with a pop-up publish menu, and runs
 * a chain of startup dialogs each time its fragments resume. onInitViews wires the tab host and
 * menu views, onInitData and initSdks do one-time device and push setup, and parseIntent,
 * onNewIntent and handleScheme turn incoming intents into routing or tab switches. The dialog
 * chain is a counter, dialogStep, that showNextDialog advances on the UI thread. Each checkAndShow
 * step either shows a dialog whose buttons may advance the chain, or advances it straight away,
 * while dialogsShown stops a second chain from starting. Tab switching is static, through tabHost
 * and the tabFragments callbacks, so TabSelectTask and other static callers can reach it without
 * an instance.
 */
package com.qk.right.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bugtags.library.Bugtags;
import com.igexin.sdk.PushManager;
import com.qk.lib.common.view.GuideCircleView;
import com.qk.lib.common.view.RoundImageView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.BannerInfo;
import com.qk.right.info.WebInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.audiotool.ShortAudioDraftsActivity;
import com.qk.right.module.audiotool.ShortAudioToolRecordActivity;
import com.qk.right.module.home.HomeFragment;
import com.qk.right.module.me.MeFragment;
import com.qk.right.tcp.TcpService;
import com.qk.right.utils.viewanimator.ViewAnimator;
import com.qk.right.view.MyFragmentTabHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityHelper;
import unnamed.ActivityTask;
import unnamed.AppActions;
import unnamed.AppConfig;
import unnamed.AppConfigManager;
import unnamed.AppPaths;
import unnamed.AppRouter;
import unnamed.AccountBinder;
import unnamed.BaseActivityManager;
import unnamed.BaseDialog;
import unnamed.BitmapLoader;
import unnamed.Callback;
import unnamed.CollectionUtils;
import unnamed.BaseRepository;
import unnamed.DensityUtils2;
import unnamed.DeviceInfo;
import unnamed.DeviceTimeManager;
import unnamed.EventTracker;
import unnamed.HttpManager;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.LoginCallback;
import unnamed.MessageEvent2;
import unnamed.MessageManager;
import unnamed.OnFooterClickListener;
import unnamed.OnResultListener;
import unnamed.Stoppable;
import unnamed.PermissionUtils;
import unnamed.PromptDialog;
import unnamed.Preferences;
import unnamed.SessionManager;
import unnamed.TaskExecutor;
import unnamed.Tips;
import unnamed.UpdateCallback;
import unnamed.UserPrefs;
import unnamed.WorkDataRepository;
import unnamed.ToastUtil;
import unnamed.ApiRequests;
import unnamed.UrlRouter;

/**
 * 主界面
 */

public class MainActivity extends MyActivity implements OnResultListener, OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static so that the static selectTabAt and posted tasks can switch tabs; it is assigned in
     * onInitViews and is null before that.
     */
    public static MyFragmentTabHost tabHost;

    /**
     * Titles double as tab tags, so getCurrentTabTag() is compared with these strings in
     * onActivityResult, onRequestPermissionsResult and the tab touch listener.
     */
    public static final String[] tabTitles = {"首页", "我的"};
    public static final int[] tabIcons = {R.drawable.btn_recharge_adddollar, R.drawable.btn_sendgift};
    /**
     * One callback slot per tab, null until filled; every reader checks for null before calling
     * onComplete (re-tap of the current tab) or onProgress (sub-tab selection).
     */
    public static Callback[] tabFragments = new Callback[tabTitles.length];

    /**
     * Time of the last accepted publish tap, used by onClickPublish for its 500 ms debounce.
     */
    public static long lastPublishClickTime;
    /**
     * Time of the first back press; a second press within 2000 ms of it sends the app to the home
     * screen.
     */
    public static long lastBackPressTime = 0;

    /**
     * True while the publish menu is open; toggleFooterMenu, startShortAudioRecord and the drafts
     * branch of onClick invert it rather than assign it, so callers check it before calling
     * toggleFooterMenu.
     */
    public boolean publishMenuOpen;

    public View homeTabView;
    public View anchorView;
    public ImageView publishButtonIcon;
    public View publishMask;
    public View publishMenu;
    public View publishLabel;

    public View episodePublishButton;
    public View publishIconRight;
    public ImageView publishIconLeft;
    public ImageView publishIconBottom;
    public View publishIcon;

    public TextView draftCountView;
    public TextView draftsView;
    /**
     * Set by checkIntent from the relogin extra; onResume shows it once and then clears it.
     */
    public String reloginMessage;

    /**
     * Guards checkAndShowAllDialogs against starting a second chain while one runs; set back to
     * false when the chain runs past its last step, throws, or is ended by tapping the recommend
     * image.
     */
    public boolean dialogsShown;

    /**
     * Time of the last banner fetch that returned info; checkAndShowRecommendDialog skips the
     * banner for 60 seconds after it.
     */
    public long lastRecommendTime;
    /**
     * Step that showNextDialog last ran: 1 update, 2 privacy, 3 recommend, 4 publish guide, 5
     * notification; any higher value ends the chain.
     */
    public int dialogStep = 0;

    /**
     * Static, so the 10 second update-check throttle holds across instances of this activity.
     */
    public static long lastUpdateCheckTime;

    /**
     * Finds the publish-menu views, routes their clicks to onClick, builds the two tabs with
     * custom indicators and selects the home tab.
     */
    @Override
    public void onInitViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        publishMenu = findViewById(R.id.main_layout_active);
        publishButtonIcon = findViewById(R.id.imv_publish_button);
        publishIconLeft = (ImageView) findViewById(R.id.imv_publish_menu_left);
        publishIconBottom = (ImageView) findViewById(R.id.imv_publish_menu_bottom);

        draftCountView = (TextView) findViewById(R.id.tv_draft_count);


        publishMask = findViewById(R.id.v_mask);
        publishIcon = findViewById(R.id.main_layout_active);
        publishLabel = (TextView) findViewById(R.id.tv_info1);
        anchorView = findViewById(R.id.v_anchor);


        publishIcon.setOnClickListener(this);
        publishMask.setOnClickListener(this);

        episodePublishButton = findViewById(R.id.root_layout);
        publishIconRight = findViewById(R.id.imv_publish_menu_right);

        publishIconRight.setOnClickListener(this);
        episodePublishButton.setOnClickListener(this);

        draftsView = (TextView) findViewById(R.id.tv_drafts);
        draftsView.setOnClickListener(this);


        // Assigns the static tabHost; tab content goes into R.id.tabcontent, with fragments
        // handled by the support FragmentManager.
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setupTabs(this, getSupportFragmentManager(), R.id.tabcontent);
        tabHost.getTabWidget().setBackgroundColor(0xffffffff);
        // 去除tabWidget分隔线
        tabHost.getTabWidget().setDividerDrawable(null);

        homeTabView = createTabView(inflater, 0, tabIcons[0]);
        // The home tab hosts HomeFragment; the second tab hosts MeFragment with an empty argument
        // bundle.
        tabHost.addFragmentTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(homeTabView),
                HomeFragment.class, null);

        Bundle b = new Bundle();
        tabHost.addFragmentTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(
                        createTabView(inflater, 1, tabIcons[1])),
                MeFragment.class, b);
        // selectTab passes sub-tab -1, so no TabSelectTask is posted here.
        selectTab(0);

        // Replaces the default click on the second tab: logged-in users switch straight to it,
        // others go through checkLogin first.
        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new OnFooterClickListener() {

            @Override
            public void onViewClick(View v) {
                EventTracker.recordEvent("click_footer_my");
                if (AppActions.isLoggedIn()) {
                    tabHost.setCurrentTab(1);
                } else {
                    SessionManager.getInstance().checkLogin(MainActivity.this, new LoginCallback() {

                        @Override
                        public void onLoggedIn() {
                            // Login state is checked again inside the callback before switching.
                            if (AppActions.isLoggedIn()) {
                                tabHost.setCurrentTab(1);
                            }
                        }
                    });
                }
            }
        });
        // Only a change to the home tab is tracked here; taps on the second tab are tracked in its
        // click listener instead.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(tabTitles[0])) {
                    EventTracker.recordEvent("click_footer_home");
                }
            }
        });

        // Shows the home tab dot at startup when the preference reports new follow activity;
        // setHomeTabDotVisible changes it later.
        if (UserPrefs.isNewFollowDynamic()) {
            homeTabView.findViewById(R.id.tv_dot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers this activity as MessageManager's main listener, runs the one-time SDK setup, then
     * may ask for the phone-state permission.
     */
    @Override
    public void onInitData() {
        MessageManager.getInstance().mainListener = this;

        initSdks();
        // The request, with code 0, is made when the permission is not known to be granted (below
        // API 23 checkSelfPermission is not reached and this part is true) and the phone-state
        // preference flag is unset; initSdks, run just before, reads and sets that same flag.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && self.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                && !UserPrefs.isCheckPhoneState()) {
            PermissionUtils.requestPhoneStatePermission(this, 0, true);
        }
    }

    /**
     * Entry to the dialog chain, called on every onResumeFragments; synchronized, and returns at
     * once while a chain is running.
     */
    public final synchronized void checkAndShowAllDialogs() {
        LogUtil2.info(TAG, "checkAndShowAllDialog");
        if (dialogsShown) {
            return;
        }
        dialogsShown = true;
        // A chain that has never run (0) stays at 0, so the next step is the update check; after
        // any earlier run, e.g. dialogStep 6 from a finished chain, it becomes 1, so the chain
        // restarts at the privacy dialog and skips the update check.
        dialogStep = dialogStep <= 0 ? 0 : 1;
        showNextDialog();
    }

    /**
     * Advances the chain by one step on the UI thread, so background tasks and dialog callbacks
     * can both call it; does nothing once the activity is finishing.
     */
    public final void showNextDialog() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The increment happens inside the posted runnable, so two calls made before
                    // it runs each advance one step.
                    dialogStep++;
                    LogUtil2.info(TAG, "checkAndShowNextDialog step:" + dialogStep);
                    switch (dialogStep) {
                        case 1:
                            checkAndShowUpdateDialog();
                            break;
                        case 2:
                            checkAndShowPrivacyDialog();
                            break;
                        case 3:
                            checkAndShowRecommendDialog();
                            break;
                        case 4:
                            checkAndShowPublishGuideDialog();
                            break;
                        case 5:
                            checkAndShowNotificationDialog();
                            break;
                        // Past step 5 the chain is over, and dialogsShown is cleared so the next
                        // resume can start a new one.
                        default:
                            dialogsShown = false;
                            LogUtil2.info(TAG, "checkAndShowDialog over");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogsShown = false;
                    LogUtil2.info(TAG, "checkAndShowDialog error stop");
                }
            }
        });
    }

    /**
     * 检测并显示 通知栏权限提示
     */
    public final void checkAndShowNotificationDialog() {
        LogUtil2.info(TAG, "checkAndShowNotificationDialog");
        // The first time, it shows the settings prompt only if notifications are off and marks the
        // check done, without calling showNextDialog; once the check is marked, later runs advance
        // straight on.
        if (!UserPrefs.isNotificationCheck()) {
            boolean isNotifyEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            LogUtil2.debug(TAG, "NotificationManagerCompat:" + isNotifyEnabled);
            if (!isNotifyEnabled) { //无权限 去开启
                showNotificationDialog();
            }
            UserPrefs.markNotificationCheck();
        } else {
            showNextDialog();
        }
    }

    /**
     * 检测并显示  隐私政策
     */
    public final void checkAndShowPrivacyDialog() {
        LogUtil2.info(TAG, "checkAndShowPrivacyDialog");
        // Shown until the user agrees; agreement is stored with markGuidePrivacyPolicy, so later
        // chains pass straight through.
        if (!UserPrefs.isGuidePrivacyPolicy()) {
            final BaseDialog dialog = new BaseDialog(self, false, R.layout.dialog_privacy_guide);

            TextView contentInfo = ((TextView) dialog.findViewById(R.id.content_info));
            SpannableString privacyString = new SpannableString("《用户协议》、");
            // One color span instance is applied to both link strings; each ClickableSpan also
            // sets the same color in updateDrawState, which decides how the link text is drawn.
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#0B97FF"));
            privacyString.setSpan(color, 0, privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight hides the background that LinkMovementMethod draws behind a
            // tapped link.
            contentInfo.setHighlightColor(Color.TRANSPARENT);
            privacyString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Opens the server copy of the agreement when the network is up, otherwise the
                    // copy bundled in assets.
                    if (KeyboardUtils.isNetworkAvailable(self, false)) {
                        AppRouter.getInstance().openWeb(self, HttpManager.buildUrl("app/protocol/user_protocol.html"), "用户协议");
                    } else {
                        AppRouter.getInstance().openWeb(self, "file:///android_asset/user_protocol.html", "用户协议");
                    }

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0B97FF"));
                    // clearShadowLayer removes any shadow from the paint; the underline set by the
                    // superclass stays.
                    ds.clearShadowLayer();
                }
            }, 0, privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString lawString = new SpannableString("《隐私政策》");
            lawString.setSpan(color, 0, lawString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lawString.setSpan(new ClickableSpan() {

                public void onClick(View widget) {
                    if (KeyboardUtils.isNetworkAvailable(self, false)) {
                        AppRouter.getInstance().openWeb(self, HttpManager.buildUrl("app/protocol/privacy_policy.html"), "隐私政策");
                    } else {
                        AppRouter.getInstance().openWeb(self, "file:///android_asset/privacy_policy.html", "隐私政策");
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0B97FF"));
                    ds.clearShadowLayer();
                }
            }, 0, lawString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Builds plain text, then the two link strings, then the closing text;
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            contentInfo.setText("3.你选择同意并进入即表示充分阅读、理解并接受");

            contentInfo.append(privacyString);
            contentInfo.append(lawString);
            contentInfo.append("的全部内容。");
            contentInfo.setMovementMethod(LinkMovementMethod.getInstance());

            // Declining cancels the dialog and logs out after a delay; the chain is not advanced.
            dialog.findViewById(R.id.logoutBtn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.reportEvent("click_secret_pop_disagree");
                    dialog.cancel();
                    AppActions.logoutWithDelay(self);
                }
            });
            // Agreeing stores the flag before advancing, so the dialog does not come back.
            dialog.findViewById(R.id.sureBtn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.reportEvent("click_secret_pop_agree");
                    dialog.cancel();
                    UserPrefs.markGuidePrivacyPolicy();
                    showNextDialog();
                }
            });
            dialog.show();
        } else {
            showNextDialog();
        }
    }

    /**
     * 检测并显示引导弹框
     */
    public final void checkAndShowPublishGuideDialog() {
        LogUtil2.info(TAG, "checkAndShowPublishGuideDialog");
        // The guide is marked as shown before it is displayed, so it appears at most once even if
        // the user leaves it without tapping a button.
        if (!UserPrefs.isMainPublish()) {
            UserPrefs.markMainPublish();
            showPublishGuideDialog();
        } else {
            showNextDialog();
        }
    }

    /**
     * 检测是否需要推荐弹框
     */
    public final void checkAndShowRecommendDialog() {
        LogUtil2.info(TAG, "checkAndShowRecommendDialog");
        // At most one banner fetch per minute: with lastRecommendTime at 100000 ms, a check at
        // 150000 advances straight on and one at 170000 fetches again.
        final long now = System.currentTimeMillis();
        if (now - lastRecommendTime > 60 * 1000) {
            // The banner lookup and bitmap download run off the UI thread; the dialog is built
            // back on it with runOnUiThread.
            TaskExecutor.executeTimed(new Runnable() {

                @Override
                public void run() {
                    try {
                        final BannerInfo info = AppConfigManager.getInstance().getBannerInfo();
                        if (info != null) {
                            // The throttle time is recorded only when banner info exists, so a
                            // null result lets the next chain try again.
                            lastRecommendTime = now;
                            // No picture URL, a failed bitmap load, null info or any exception
                            // each skip the dialog and advance the chain.
                            if (!TextUtils.isEmpty(info.pic)) {
                                final Bitmap b = BitmapLoader.load(info.pic);
                                if (b != null) {
                                    self.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            final BaseDialog dialog = new BaseDialog(self, false, R.layout.dialog_opey_image);
                                            final RoundImageView imageView = (RoundImageView) dialog.findViewById(R.id.dialog_image);
                                            // Rounds the image corners with a 5 dp radius.
                                            imageView.setRadius(DensityUtils2.dp2px(5f));
                                            imageView.setImageBitmap(b);
                                            imageView.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Tapping the image tracks the banner's web link and
                                                    // routes to it; a missing jump or web object throws
                                                    // NullPointerException, which is caught so the
                                                    // dialog still closes.
                                                    try {
                                                        EventTracker.reportEventWithParam("click_secret_pop_goto", "link", info.jump.web.url);
                                                        UrlRouter.getInstance().route(self, info.jump.web.url, info.jump.web);
                                                    } catch (NullPointerException e) {
                                                        e.printStackTrace();
                                                    }
                                                    dialog.cancel();
                                                    // Following the banner ends the chain here instead
                                                    // of advancing it.
                                                    dialogsShown = false;
                                                    LogUtil2.info(TAG, "checkAndShowDialog stop");
                                                }
                                            });
                                            // The close icon advances the chain.
                                            dialog.findViewById(R.id.dialog_iv_cancel).setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    EventTracker.reportEvent("click_secret_pop_close");
                                                    dialog.cancel();
                                                    showNextDialog();
                                                }
                                            });
                                            // The listener given to setOnCancelClickListener also
                                            // advances the chain.
                                            dialog.setOnCancelClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    showNextDialog();
                                                }
                                            }, true);
                                            // Whenever the dialog is cancelled, the image view's
                                            // bitmap is released through recycleImageView.
                                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    ImageUtils.recycleImageView(imageView);
                                                }
                                            });
                                            dialog.show();
                                        }
                                    });
                                } else {
                                    showNextDialog();
                                }
                            } else {
                                showNextDialog();
                            }
                        } else {
                            showNextDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNextDialog();
                    }
                }
            });
        } else {
            showNextDialog();
        }
    }

    /**
     * 检测并显示版本更新
     */
    public final void checkAndShowUpdateDialog() {
        LogUtil2.info(TAG, "checkAndShowUpdateDialog");
        // At most one server check per 10 seconds; e.g. a check at 0 s followed by a resume at 5 s
        // advances straight to the next step.
        final long currTime = System.currentTimeMillis();
        if (currTime - lastUpdateCheckTime > 10 * 1000) {
            lastUpdateCheckTime = currTime;
            // ActivityTask runs doInBackground and then calls onSuccess or onEmpty; both paths
            // advance the chain, onSuccess only after AppConfig.checkUpdate reports that it has
            // finished.
            new ActivityTask(self, false) {

                @Override
                public Object doInBackground() {
                    // The background result is true only when the response's update field is 1;
                    // optInt reads a missing field as 0.
                    return HttpManager.getJson(ApiRequests.getUpdateInfo()).optInt("update") == 1;
                }

                @Override
                public void onSuccess(View v, Object data) {
                    AppConfig.checkUpdate(self, new UpdateCallback() {

                        @Override
                        public void onFinish(boolean dialogShown) {
                            showNextDialog();
                        }
                    });
                }

                @Override
                public void onEmpty(View v) {
                    showNextDialog();
                }
            };
        } else {
            showNextDialog();
        }
    }

    /**
     * 立即收起发布菜单的按钮
     */
    public final void playPublishMenuOpenAnimation() {
        // Snaps the publish menu shut with no visible motion: each item animates over 1 ms and all
        // four items become INVISIBLE when the animator stops. txl is the horizontal gap between
        // the episode button and the label, tyl the vertical gap between the button and the
        // anchor; e.g. button right 900 and label right 600 give txl 300.
        int txl = episodePublishButton.getRight() - publishLabel.getRight();
        int tyl = episodePublishButton.getTop() - anchorView.getTop();
        ViewAnimator.animate(episodePublishButton)
                .translationX(0, txl)
                .translationY(0, tyl)
                .setDuration(1)
                .targetViews(publishIconRight)
                .translationX(0, -txl)
                .translationY(0, tyl)
                .setDuration(1)
                .targetViews(publishIconBottom)
                .translationY(0, publishIconBottom.getHeight())
                .setDuration(1)
                .targetViews(publishMask)
                .alpha(0, 1)
                .setDuration(1)
                .addViews(publishIconLeft)
                .translationY(0, publishIconLeft.getHeight() - DensityUtils2.dp2px(25f))
                .setDuration(1)
                .setListener(new Stoppable() {

                    @Override
                    public void onStop() {
                        episodePublishButton.setVisibility(View.INVISIBLE);
                        publishIconRight.setVisibility(View.INVISIBLE);
                        publishIconLeft.setVisibility(View.INVISIBLE);
                        publishIconBottom.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    /**
     * 获取草稿箱提示文字
     */
    public String getDraftSummary() {
        // Counts drafts in the cached work-data list: an empty list gives the no-drafts text, and
        // three items give 您有3份草稿待发布.
        List workDataList = WorkDataRepository.getInstance().loadCachedList();
        String draftInfo;
        if (CollectionUtils.isEmpty(workDataList)) {
            draftInfo = "暂无草稿";
        } else {
            draftInfo = "您有" + workDataList.size() + "份草稿待发布";
        }
        return draftInfo;
    }

    /**
     * One-time device and push setup, guarded by the phone-state preference flag; the flag is set
     * before the work, so the setup does not run again even if a later step throws.
     */
    public final void initSdks() {
        if (UserPrefs.isCheckPhoneState()) {
            return;
        }
        UserPrefs.markCheckPhoneState();
        DeviceInfo.initDeviceId(this);
        // The device id is initialised before it is read for binding.
        AccountBinder.bindDevice(DeviceInfo.getDeviceId());

        // The push client id is sent with the device-active report.
        String clientId = PushManager.getInstance().getClientid(this);
        DeviceTimeManager.getInstance().reportDeviceActive(clientId);

        // Creating the config manager and sending the record run on a background task.
        TaskExecutor.executeTimed(new Runnable() {

            @Override
            public void run() {
                AppConfigManager.getInstance();
                AppConfigManager.sendRecord(0L, 3);
            }
        });
    }


    /**
     * Asks the user to turn notifications on; the open button goes to the settings page that fits
     * the running API level.
     */
    public final void showNotificationDialog() {
        final BaseDialog dialog = new BaseDialog(self, true, R.layout.dialog_notification);
        dialog.findViewById(R.id.tv_ignore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_notification_open).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Marks the check again on the open path; checkAndShowNotificationDialog has
                // already set it before this dialog appears.
                UserPrefs.markNotificationCheck();
                Intent intent = new Intent();
                // API 26 and up use the public package extra; 21 to 25 pass package and uid
                // through the app_package and app_uid extras; 19 opens the app details page; 15 to
                // 18 and 20 open app details in a new task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == 19) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                } else if (Build.VERSION.SDK_INT >= 15) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                }
                startActivity(intent);
            }
        });
        // A dialog cannot be shown on a finishing or destroyed activity, so both are checked
        // first; isDestroyed exists only from API 17, hence the version test.
        if (self.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT > 16 && self.isDestroyed()) {
            return;
        }
        dialog.show();
    }

    /**
     * 显示发布引导蒙层
     */
    public final void showPublishGuideDialog() {
        // Full-screen overlay in which GuideCircleView highlights the dialog's own copy of the
        // publish button.
        final BaseDialog dialog = new BaseDialog(self, false, R.layout.dialog_publish_guide);
        dialog.setFullScreen();
        dialog.setGravity(0);
        GuideCircleView guideView = ((GuideCircleView) dialog
                .findViewById(R.id.guideCircleView));
        final View publishBtn = dialog.findViewById(R.id.fl_foot_publish);
        guideView.setGuideTarget(publishBtn);
        // Tapping the highlighted button opens the publish menu through onClickPublish and closes
        // the guide without advancing the chain.
        publishBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickPublish(null);
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close dismisses the guide and moves to the next step.
                dialog.dismiss();
                showNextDialog();
            }
        });
        dialog.show();
    }

    /**
     * Resets the configuration to defaults on every call, so settings such as the user's font
     * scale (reset to 1.0) do not change this activity's resources.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Results are forwarded only when they are RESULT_OK and the second tab is current; its
     * fragment is found by the tab tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String tabTag = tabHost.getCurrentTabTag(); // tag和title是同一个
        if (tabTag.equals(tabTitles[1])) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is ignored while finishing; otherwise the default handling runs.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The mask closes an open menu, the drafts link snaps the menu shut before opening drafts, and
     * the two record buttons start the recorder with type 1 or 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_mask:
                if (publishMenuOpen) {
                    toggleFooterMenu(false);
                }
                break;
            case R.id.tv_drafts:
                if (publishMenuOpen) {
                    playPublishMenuOpenAnimation();
                    publishMenu.setVisibility(View.GONE);
                    publishMenuOpen = !publishMenuOpen;
                    publishMask.setVisibility(View.GONE);
                    publishButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_pop_up));
                }
                startActivityPage(ShortAudioDraftsActivity.class);
                EventTracker.recordEvent("click_publish_pop_garbage");
                break;
            case R.id.root_layout:
                startShortAudioRecord(1);
                EventTracker.reportEvent("immediate_click_publish_pop_episode");
                break;
            case R.id.imv_publish_menu_right:
                startShortAudioRecord(2);
                EventTracker.reportEvent("immediate_click_publish_pop_voice");
                break;
        }
    }

    /**
     * Requires login, then toggles the publish menu; taps within 500 ms of the last accepted one
     * are dropped, so taps at 1000 ms and 1300 ms open the menu only once.
     */
    public void onClickPublish(View v) {
        SessionManager.getInstance().checkLogin(MainActivity.this, new LoginCallback() {

            @Override
            public void onLoggedIn() {
                long time = System.currentTimeMillis();
                if (time - getPublishClickTime() < 500) {
                    return;
                }
                setPublishClickTime(time);
                if (!publishMenuOpen) {
                    // The tracked type is 1 for opening and 2 for closing.
                    EventTracker.reportEventWithParam("immediate_click_footer_publish_pop", "type", "1");
                    toggleFooterMenu(true);
                } else {
                    EventTracker.reportEventWithParam("immediate_click_footer_publish_pop", "type", "2");
                    toggleFooterMenu(false);
                }
            }
        });
    }

    /**
     * Sets the inherited retryCount before super.onCreate, registers with ActivityHelper, binds
     * the user id and records it with setUserData, starts TcpService, inflates the layout and
     * handles the launch intent through parseIntent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        retryCount = 2;
        super.onCreate(savedInstanceState);
        setWindowFlag(false);

        ActivityHelper.register(this);
        AccountBinder.bindUser(this, MyInfo.getUid());
        Bugtags.setUserData("uid", String.valueOf(MyInfo.getUid()));

        TcpService.sendStart(this);
        initLayout(R.layout.activity_main);
        parseIntent();
    }

    /**
     * An event of type 1013 switches to the home tab and its first sub-tab.
     */
    @Override
    public void onEventMainThread(MessageEvent2 event) {
        super.onEventMainThread(event);
        if (event.getType() == 1013) {
            selectTabAt(0, 0);
        }
    }

    /**
     * In the normal path back does not finish this activity: a first press shows a hint and opens
     * a 2 second window, and a second press inside it reports the session and starts the
     * launcher's home intent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.show("再按一次返回键切换到桌面");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    Map<String, String> params = new HashMap<>();
                    boolean isOpenNotify = NotificationManagerCompat.from(this).areNotificationsEnabled();
                    if (isOpenNotify) {
                        params.put("news_type", "true");
                    } else {
                        params.put("news_type", "false");
                    }
                    long currTime = System.currentTimeMillis();
                    // Session length is now minus the startTime preference; with no stored value
                    // the default is now, which gives 0.
                    params.put("time", String.valueOf(currTime - Preferences.getLong(MainActivity.this, "startTime", currTime)));
                    EventTracker.reportEventWithParams("close_equipment", params);
                    Intent h = new Intent(Intent.ACTION_MAIN);
                    h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    h.addCategory(Intent.CATEGORY_HOME);
                    startActivity(h);
                }
                // The key is consumed in both branches; only an exception falls through to the
                // default handling.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For intents whose type extra is 0 or missing, switches tab from the tab and sub_tab extras
     * (-1 means absent) and handles any scheme extra; every intent is then stored with setIntent
     * and routed by parseIntent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("type", 0) <= 0) {
            int tabIndex = intent.getIntExtra("tab", -1);
            int subTabIndex = intent.getIntExtra("sub_tab", -1);
            if (tabIndex >= 0) {
                // With tab 0 and sub_tab 2 this calls selectTabAt(0, 2); with only tab 1 it calls
                // selectTab(1).
                if (subTabIndex >= 0) {
                    selectTabAt(tabIndex, subTabIndex);
                } else {
                    selectTab(tabIndex);
                }
            }
            handleSchemeIntent(intent);
        }
        // setIntent must come before parseIntent, which reads getIntent().
        setIntent(intent);
        parseIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the phone-state request from onInitData; codes 2 and 3 go to the second tab's
        // fragment when that tab is current.
        switch (requestCode) {
            case 0:
                PermissionUtils.allGranted(grantResults);
                break;
            case 2:
            case 3:
                String tabTag = tabHost.getCurrentTabTag(); // tag和title是同一个
                if (tabTag.equals(tabTitles[1])) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the relogin message once; clearing it afterwards keeps the prompt from coming back
        // on later resumes.
        if (reloginMessage != null && reloginMessage.length() > 0) {
            new PromptDialog(this, R.layout.dialog_prompt_warn, true, null, reloginMessage, "我知道了").show();
        }
        reloginMessage = null;
    }

    /**
     * Each fragment resume records this as the current activity, tries to start the dialog chain,
     * and refreshes the synced device time on a background task that swallows errors.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        BaseActivityManager.setCurrentActivity(this);
        checkAndShowAllDialogs();
        TaskExecutor.executeTimed(new Runnable() {

            @Override
            public void run() {
                try {
                    DeviceTimeManager.getInstance().getSyncedTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void parseIntent() {
        // A VIEW action is routed by its data URI; otherwise a url extra is routed and, if a
        // push_id is present, reported as a user action on a background task. A record_id is
        // reported 2 seconds later through the activity's handler.
        Intent intent = getIntent();
        String action = intent.getAction();
        String dataString = intent.getDataString();
        String url = intent.getStringExtra("url");
        final String pushId = intent.getStringExtra("push_id");
        final String recordId = intent.getStringExtra("record_id");
        LogUtil2.info(TAG, "parseIntent -> action = " + action + "\ndataString = " + dataString + "\nurl = " + url
                + "\npushId = " + pushId + "\nrecordId = " + recordId);
        if (!TextUtils.isEmpty(recordId)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventTracker.reportEventWithParam("click_app_news_push", "news_id", "" + recordId);
                }
            }, 2000);
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            UrlRouter.getInstance().route((Context) this, dataString, (WebInfo) null);
        } else if (url != null) {
            UrlRouter.getInstance().route((Context) this, url, (WebInfo) null);
            if (pushId != null) {
                TaskExecutor.executeTimed(new Runnable() {

                    @Override
                    public void run() {
                        ApiRequests.reportUserAction(2, pushId);
                    }
                });
            }
        }
    }

    /**
     * Returns the value it stores, like an assignment expression.
     */
    public static long setPublishClickTime(long time) {
        return lastPublishClickTime = time;
    }

    public static long getPublishClickTime() {
        return lastPublishClickTime;
    }

    /**
     * Switches to tabIndex; for the home tab with a non-negative sub-tab, posts a TabSelectTask
     * that passes the sub-tab to the tab's callback. Any exception, for example from tabHost still
     * being null, is caught and printed.
     */
    public static void selectTabAt(int tabIndex, int subTabIndex) {
        try {
            tabHost.setCurrentTab(tabIndex);
            if (subTabIndex >= 0 && tabIndex == 0) { // 首页
                AppPaths.post(new TabSelectTask(tabIndex, subTabIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void selectTab(int tabIndex) {
        // -1 means no sub-tab, so no task is posted.
        selectTabAt(tabIndex, -1);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        BaseRepository.cleanAll();
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the tab layout.
     */
    public synchronized void setHomeTabDotVisible(boolean visible) {
        homeTabView.findViewById(R.id.tv_dot).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens or closes the publish menu. Because publishMenuOpen is inverted rather than set,
     * callers pass the state opposite to the current one, as onClickPublish and the mask click do.
     */
    public final void toggleFooterMenu(boolean opened) {
        if (opened) {
            // The tip and the underlined draft summary are refreshed each time the menu opens.
            draftCountView.setText(Tips.randomSingingTip() + "");
            draftsView.setText(Html.fromHtml("<u>" + getDraftSummary() + "</u>"));
            publishMenuOpen = !publishMenuOpen;
            publishMenu.setVisibility(View.VISIBLE);
            ViewAnimator.showAnimated(publishMenu, 500);
            ImageUtils.setImageResId(publishButtonIcon, R.drawable.btn_pop_up);
            // After 300 ms the mask and items are shown and animated: the episode button by (-txl,
            // -tyl) and the right icon by (txl, -tyl) over 600 ms, the bottom icon up by its
            // height, the mask fading in, and the left icon rising by its height plus 25 dp with a
            // 1.5x pulse.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    publishMask.setVisibility(View.VISIBLE);
                    publishIconLeft.setVisibility(View.VISIBLE);
                    publishIconBottom.setVisibility(View.VISIBLE);
                    episodePublishButton.setVisibility(View.VISIBLE);
                    publishIconRight.setVisibility(View.VISIBLE);
                    // Offsets are measured inside the delayed runnable; e.g. button top 1500 and
                    // anchor top 1200 give tyl 300, so the button rises 300 px.
                    int txl = episodePublishButton.getRight() - publishLabel.getRight();
                    int tyl = episodePublishButton.getTop() - anchorView.getTop();
                    ViewAnimator.animate(episodePublishButton)
                            .translationX(0, -txl)
                            .translationY(0, -tyl)
                            .setDuration(600)
                            .targetViews(publishIconRight)
                            .translationX(0, txl)
                            .translationY(0, -tyl)
                            .setDuration(600)
                            .targetViews(publishIconBottom)
                            .translationY(0, -publishIconBottom.getHeight())
                            .setDuration(200)
                            .targetViews(publishMask)
                            .alpha(0, 1)
                            .setDuration(200)
                            .addViews(publishIconLeft)
                            .translationY(0, -publishIconLeft.getHeight() - DensityUtils2.dp2px(25f))
                            .scaleX(1f, 1.5f, 1f)
                            .scaleY(1f, 1.5f, 1f)
                            .setDuration(250)
                            .setListener(new Stoppable() {

                                @Override
                                public void onStop() {

                                }
                            }).start();
                }
            }, 300);
        } else {
            // Closing flips the flag and hides the mask at once; after 250 ms the menu fades out
            // over 350 ms, the items snap back with 1 ms animations, and they become INVISIBLE
            // when the animator stops.
            publishMenuOpen = !publishMenuOpen;
            publishMask.setVisibility(View.GONE);
            ImageUtils.setImageResId(publishButtonIcon, R.drawable.main_close_btn);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ViewAnimator.hideAnimated(publishMenu, 350);
                    int txl = episodePublishButton.getRight() - publishLabel.getRight();
                    int tyl = episodePublishButton.getTop() - anchorView.getTop();
                    ViewAnimator.animate(episodePublishButton)
                            .translationX(0, txl)
                            .translationY(0, tyl)
                            .setDuration(1)
                            .targetViews(publishIconRight)
                            .translationX(0, -txl)
                            .translationY(0, tyl)
                            .setDuration(1)
                            .targetViews(publishIconBottom)
                            .translationY(0, publishIconBottom.getHeight())
                            .setDuration(1)
                            .targetViews(publishMask)
                            .alpha(0, 1)
                            .setDuration(1)
                            .addViews(publishIconLeft)
                            .translationY(0, publishIconLeft.getHeight() - DensityUtils2.dp2px(25f))
                            .setDuration(1)
                            .setListener(new Stoppable() {

                                @Override
                                public void onStop() {
                                    episodePublishButton.setVisibility(View.INVISIBLE);
                                    publishIconRight.setVisibility(View.INVISIBLE);
                                    publishIconLeft.setVisibility(View.INVISIBLE);
                                    publishIconBottom.setVisibility(View.INVISIBLE);
                                }
                            })
                            .start();
                }
            }, 250);
        }
    }

    /**
     * Inflates a tab indicator with its icon and title, and attaches a touch listener that detects
     * a tap on the tab that is already selected.
     */
    public final View createTabView(LayoutInflater inflater, final int index, int icon) {
        View tabView = inflater.inflate(R.layout.tab_indicator_zyl, null);
        ((ImageView) tabView.findViewById(R.id.imv_tab)).setImageResource(icon);
        ((TextView) tabView.findViewById(R.id.tv_tab)).setText(tabTitles[index]);
        ImageView dotView = ((ImageView) tabView.findViewById(R.id.tv_dot));

        // onTouch returns false, so the touch still reaches the normal click handling and tab
        // switching.
        tabView.setOnTouchListener(new OnTouchListener() {
            boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // pressed is set only when the touched tab is already current and its callback
                    // is registered.
                    case MotionEvent.ACTION_DOWN:
                        // 仅当按下的是当前选中的标签时才记录
                        pressed = tabTitles[index].equals(tabHost.getCurrentTabTag())
                                && tabFragments[index] != null;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        if (pressed) {
                            float x = event.getX();
                            float y = event.getY();
                            // Leaving the view bounds cancels the re-tap for the rest of the
                            // gesture.
                            if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                                pressed = false; // 移出caption区域
                            }
                        }
                        // On ACTION_UP or ACTION_CANCEL with the pointer still inside, the tab's
                        // onComplete fires; ACTION_MOVE only checks the bounds.
                        if (pressed && event.getAction() != MotionEvent.ACTION_MOVE) {
                            tabFragments[index].onComplete();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        return tabView;
    }

    /**
     * Reads the relogin extra from getIntent() for onResume to show, and accepts every intent.
     */
    @Override
    public boolean checkIntent(Intent intent) {
        reloginMessage = getIntent().getStringExtra("relogin");
        return true;
    }


    /**
     * 打开短声频录制
     */
    public final void startShortAudioRecord(int type) {
        // Snaps the publish menu shut, hides it and the mask, then opens the recorder with the
        // given type (1 from the episode button, 2 from the right icon).
        playPublishMenuOpenAnimation();
        publishMenu.setVisibility(View.GONE);
        publishMenuOpen = !publishMenuOpen;
        publishMask.setVisibility(View.GONE);
        publishButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_pop_up));
        Intent intent = new Intent(this, ShortAudioToolRecordActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public final void handleSchemeIntent(Intent intent) {
        // Integer.parseInt in handleScheme throws NumberFormatException for a missing or
        // non-numeric type or index; catching it here makes a bad scheme do nothing.
        try {
            handleScheme(self, intent.getStringExtra("scheme"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int requestCode, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Acts on the scheme URL's numeric type parameter: 6 opens the embedded web address, 7 selects
     * a home sub-tab by the index parameter, and other types do nothing.
     */
    public static void handleScheme(MyActivity context, String url) {
        if (!TextUtils.isEmpty(url)) {
            LogUtil2.info(TAG, "scheme:" + url);
            String type = KeyboardUtils.getUrlParam(url, "type");
            int m_type = Integer.parseInt(type);
            KeyboardUtils.parseUrlParam(url, "uid");
            KeyboardUtils.parseUrlParam(url, "id");

            switch (m_type) {
                case 6: {
                    // The web address is everything after &url= or, failing that, ?url=, skipping
                    // those 5 characters; for ...?type=6&url=X&y=1 the result is X&y=1.
                    int position = url.indexOf("&url=");
                    if (position == -1) {
                        position = url.indexOf("?url=");
                    }
                    if (position != -1) {
                        String realUrl = url.substring(position + 5);
                        LogUtil2.info(TAG, "scheme web url = " + realUrl);
                        AppRouter.getInstance().openUrl(context, realUrl);
                    }
                }
                break;
                case 7: {
                    // index is parsed the same way as type and goes to selectTabAt as the home
                    // sub-tab.
                    int index = Integer.parseInt(KeyboardUtils.getUrlParam(url, "index"));
                    MainActivity.selectTabAt(0, index);
                }
                break;
            }
        }
    }
}
