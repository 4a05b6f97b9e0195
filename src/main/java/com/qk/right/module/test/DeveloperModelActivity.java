/*
 * Developer screen that wires each button in its layout to a debug switch held outside this class.
 * The switches are the HttpManager base URL, picked from a preset list or typed in, login on or
 * off through AppConfig, and the system settings page for this app's package. Others flip and
 * store HttpManager.mockEnabled, show or hide a floating debug overlay, set the log level of
 * EventTracker and ActionStats, and copy the session id. All handlers are set in onInitViews, and
 * most write static fields or preferences directly, so a change takes hold wherever those are next
 * read.
 */
package com.qk.right.module.test;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionStats;
import unnamed.AppConfig;
import unnamed.DebugOverlay;
import unnamed.DensityUtils2;
import unnamed.DownloadHelper;
import unnamed.EventTracker;
import unnamed.HttpManager;
import unnamed.InputDialog;
import unnamed.ItemClickListener;
import unnamed.KeyboardUtils;
import unnamed.ListDialogFactory;
import unnamed.PromptDialog;
import unnamed.TextInputCallback;
import unnamed.ToastUtil;
import unnamed.UserPrefs;

public class DeveloperModelActivity extends MyActivity {

    @Override
    public void onInitViews() {
        super.onInitViews();
        showMessage("开发者模式");

        // The action bar is made visible here.
        findViewById(R.id.actionbar_linear).setVisibility(View.VISIBLE);

        // On API 23 and up the bar's top margin is set to the status bar height so it sits below
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((LinearLayout.LayoutParams) findViewById(R.id.actionbar_linear).getLayoutParams()).topMargin = DensityUtils2.statusBarHeight;
        }

        findViewById(R.id.test_url_switch_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current base URL is shown first, and the list opens only after the confirm
                // button.
                new PromptDialog(self, R.style.AlertDialogStyle, true,
                        "线下接口地址切换",
                        "当前地址: " + HttpManager.getBaseUrl() + "\n是否切换接口地址？", "否",
                        "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is manual entry and every other position indexes this list
                        // directly, so inserting an entry shifts the indexes.
                        final List<String> urlList = new ArrayList<String>();
                        urlList.add("手动输入地址");
                        urlList.add("https://dev.app.example:31001/");
                        urlList.add("https://test.app.example:31002/");
                        urlList.add("https://app.example/");
                        urlList.add("http://192.168.20.143/");
                        urlList.add("http://192.168.20.131/");
                        urlList.add("http://192.168.20.132/");
                        urlList.add("http://192.168.20.133/");
                        urlList.add("http://192.168.20.134/");
                        urlList.add("http://192.168.20.135/");
                        urlList.add("http://192.168.20.136/");
                        urlList.add("http://192.168.20.137/");
                        urlList.add("http://192.168.20.128/");
                        ListDialogFactory.showListDialog(self, true, Gravity.NO_GRAVITY, urlList,
                                new ItemClickListener() {

                                    @Override
                                    public void onItemClick(int tag, int position) {
                                        if (position == 0) {
                                            // The input is prefilled with a prefix, and an empty
                                            // entry is refused with the given message.
                                            InputDialog dialog = new InputDialog(self, true, Gravity.NO_GRAVITY, false, "测试地址", null, "取消", true, "确定", true);
                                            dialog.setupInput("192.168.20.", null, "地址不能为空", new TextInputCallback() {

                                                @Override
                                                public void onInput(String text) {
                                                    // Text ending in a dot, such as the untouched
                                                    // prefix, is refused.
                                                    if (text.endsWith(".")) {
                                                        ToastUtil.show("请输入有效地址");
                                                    } else {
                                                        if (!text.contains("://")) {
                                                            text = "http://" + text;
                                                        }
                                                        if (!text.endsWith("/")) {
                                                            text += "/";
                                                        }
                                                        // Only the normalized form is cached.
                                                        HttpManager.cacheUrl(text);
                                                    }
                                                }
                                            }, true);
                                            dialog.show();
                                        } else {
                                            // Preset entries are cached exactly as listed.
                                            HttpManager.cacheUrl(urlList.get(position));
                                        }
                                    }
                                }
                        ).show();
                    }
                }, true).show();
            }
        });

        findViewById(R.id.login_enable_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enable and disable buttons differ only in the flag passed.
                AppConfig.setLoginEnabled(self, true);
            }
        });

        findViewById(R.id.login_disable_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppConfig.setLoginEnabled(self, false);
            }
        });

        findViewById(R.id.test_package_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings page for this app's own package name.
                DownloadHelper.openAppSettings(self, "com.qk.right");
            }
        });

        findViewById(R.id.fake_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built when the dialog opens, so it shows the mock state at that
                // moment.
                new PromptDialog(self, R.style.AlertDialogStyle, true,
                        "mock开关",
                        HttpManager.mockEnabled ? "当前mock已开启，是否关闭？" : "当前mock已关闭，是否开启？", "取消",
                        null, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped in memory and then saved, so the choice is kept in
                        // UserPrefs.
                        HttpManager.mockEnabled = !HttpManager.mockEnabled;
                        UserPrefs.setHttpXxMock(HttpManager.mockEnabled);
                    }
                }, true).show();
            }
        });

        ((CheckBox) findViewById(R.id.open_debug_info_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box turns red while the overlay is shown and white once it is hidden; the
                // overlay gets the application context rather than the activity.
                if (isChecked) {
                    buttonView.setTextColor(Color.RED);
                    DebugOverlay.show(getApplicationContext());
                } else {
                    buttonView.setTextColor(Color.WHITE);
                    DebugOverlay.hide();
                }
            }
        });

        findViewById(R.id.local_talk_man_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.popup_mode_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen position becomes the level as is, in label order: 0 off, 1 toast, 2
                // dialog.
                List<String> urlList = Arrays.asList("关闭提示", "Toast提示", "弹框提示");
                ListDialogFactory.showListDialog(self, true, Gravity.NO_GRAVITY, urlList,
                        new ItemClickListener() {

                            @Override
                            public void onItemClick(int tag, int position) {
                                EventTracker.logLevel = position;
                            }
                        }
                ).show();
            }
        });
        findViewById(R.id.action_notice_mode_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same three choices as above, applied to ActionStats instead of EventTracker.
                List<String> urlList = Arrays.asList("关闭提示", "Toast提示", "弹框提示");
                ListDialogFactory.showListDialog(self, true, Gravity.NO_GRAVITY, urlList,
                        new ItemClickListener() {

                            @Override
                            public void onItemClick(int tag, int position) {
                                ActionStats.logLevel = position;
                            }
                        }
                ).show();
            }
        });

        findViewById(R.id.session_list_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 copies the current session id through KeyboardUtils.copyText.
                List<String> menuList = Arrays.asList("复制SessionID", "新手推荐");
                ListDialogFactory.showListDialog(self, true, Gravity.NO_GRAVITY, menuList,
                        new ItemClickListener() {

                            @Override
                            public void onItemClick(int tag, int position) {
                                switch (position) {
                                    case 0:
                                        KeyboardUtils.copyText(self, HttpManager.getSessionId(), true);
                                        break;
                                }
                            }
                        }
                ).show();
            }
        });


    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set after super.onCreate, so the views used in onInitViews come from this
        // layout.
        setContentLayout(R.layout.activity_developer_model);
    }

}
