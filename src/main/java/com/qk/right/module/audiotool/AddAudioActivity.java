/*
 * Screen for picking music: it builds a local AudioFragment and, when the intent extra "online" is
 * true, a second online one, shown in a non-swipeable pager driven by a tab menu. Fragment
 * creation waits for storage permission; if it is missing, initTabs returns early and
 * onRequestPermissionsResult calls it again with request code 8 once granted. Each page switch,
 * tab click, pause and destroy stops playback in the fragments so only the visible list can play.
 * An empty-list overlay, also used for importing from a computer, rescans the local list when
 * tapped.
 */
package com.qk.right.module.audiotool;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyFragmentPagerAdapter;
import com.qk.lib.common.base.BaseFragment;
import com.qk.lib.common.view.MyViewPager;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.lib.common.view.HorizontalMenuView;
import com.qk.right.view.MyHorizontalMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PermissionUtils;
import unnamed.PromptDialog;
import unnamed.ToastUtil;
import unnamed.UserPrefs;

/**
 * 添加音乐
 */
public class AddAudioActivity extends MyActivity {

    public MyHorizontalMenuView tabMenu;
    public View tabMenuDivider;
    public MyViewPager viewPager;
    public View emptyView;
    public View maskView;
    public Dialog permissionDialog;

    /**
     * Set from the intent extra in checkIntent; it must be set before initTabs runs, because it
     * decides whether the second fragment and the tab menu appear.
     */
    public boolean online = false;

    /**
     * Index 0 is always the local fragment and index 1, when present, the online one; the
     * lifecycle and click handlers rely on this order and on a size of 1 or 2.
     */
    public List<BaseFragment> fragments = new ArrayList<>();

    /**
     * True until the add-music guide marker has been stored; handleBackPress consumes it once.
     */
    public boolean hasPendingBack;

    @Override
    public void playExitAnimation() {
        // Uses the same transition pair as onCreate, so the screen enters with no animation and
        // leaves by sliding down.
        overridePendingTransition(R.anim.anim_no_animation, R.anim.anim_out_to_buttom);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        showMessage("添加音乐");
        // The pending-back flag is true only while the guide marker is unset in preferences.
        hasPendingBack = !UserPrefs.isGuideShortAudioToolAddMusicMarker();

        tabMenu = findViewById(R.id.main_audio_tool_tab_menu);
        tabMenuDivider = findViewById(R.id.add_audio_tab_menu_divider);
        viewPager = findViewById(R.id.add_audio_view_pager);
        // Swiping is off, so pages change only through the tab listener's setCurrentItem.
        viewPager.setCanSlide(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("jimwind", "ViewPager onPageSelected " + position);

                // With two pages, the page that was left is stopped; for example, selecting
                // position 1 stops fragment 0.
                if (fragments.size() == 2) {
                    if (position == 0) {
                        ((AudioFragment) fragments.get(1)).stopPlayback();
                    } else if (position == 1) {
                        ((AudioFragment) fragments.get(0)).stopPlayback();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emptyView = findViewById(R.id.add_audio_empty_container);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it and makes the local list stop and rescan, picking
                // up files copied from a computer.
                emptyView.setVisibility(View.GONE);

                if (fragments.size() > 0) {
                    ((AudioFragment) fragments.get(0)).stopPlayback();
                    ((AudioFragment) fragments.get(0)).refreshList();
                }
            }
        });
        maskView = findViewById(R.id.add_audio_mask);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask only hides the overlay, without a rescan.
                emptyView.setVisibility(View.GONE);
            }
        });

        initTabs();
    }

    /**
     * Returns true the first time it runs while the guide is pending and stores the marker, so
     * later calls return false.
     */
    public boolean handleBackPress() {
        if (hasPendingBack) {
            hasPendingBack = false;
            // 标记新手引导了
            unnamed.UserPrefs.markGuideShortAudioToolAddMusicMarker();
            return true;
        }
        return false;
    }

    public final void initTabs() {
        // When permission is missing this returns without creating fragments; the result arrives
        // in onRequestPermissionsResult under request code 8, which calls initTabs again.
        if (!PermissionUtils.requestStoragePermission(self, 8)) {
            return;
        }
        // exist permission
        fragments.add(new AudioFragment(false));
        if (online) {
            fragments.add(new AudioFragment(true));
            tabMenu.setVisibility(View.VISIBLE);
            tabMenuDivider.setVisibility(View.VISIBLE);
        } else {
            tabMenu.setVisibility(View.GONE);
            // invisible 占用空间，gone 不占用空间
            tabMenuDivider.setVisibility(View.INVISIBLE);
        }

        // Both labels are always passed, even when only the local fragment exists; in that case
        // the tab menu is hidden.
        List<String> tabs = Arrays.asList(new String[]{
                "本地",
                "乐库"});

        tabMenu.setTabs(tabs, -1, -1, 16, 16, -15021825, -16017409, 4, 16);
        tabMenu.setViewPager(viewPager);
        tabMenu.setOnTabClickListener(new HorizontalMenuView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Tab clicks stop playback in every fragment before the page changes.
                if (fragments.size() == 1) {
                    ((AudioFragment) fragments.get(0)).stopPlayback();
                } else if (fragments.size() == 2) {
                    ((AudioFragment) fragments.get(0)).stopPlayback();
                    ((AudioFragment) fragments.get(1)).stopPlayback();
                }
                viewPager.setCurrentItem(position);
            }
        });
        // The adapter is set last, after the fragments list is filled, so the pager starts with
        // all pages.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * 展示空列表界面
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 电脑导入：展示 emptyView 浮层，用户把电脑上的音频拷到手机后点击浮层，本地列表重新扫描
     */
    public void openPcImport() {
        // Only shows the overlay; the rescan happens when the user taps it.
        showEmptyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // With one or two fragments, the result goes only to fragment 0, the local list.
        if (fragments.size() == 1) {
            ((AudioFragment) fragments.get(0)).onActivityResult(requestCode, resultCode, data);
        } else if (fragments.size() == 2) {
            ((AudioFragment) fragments.get(0)).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition override is set before super.onCreate, then the layout is loaded.
        overridePendingTransition(R.anim.anim_no_animation, R.anim.anim_out_to_buttom);
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        initLayout(R.layout.activity_add_audio);
    }

    @Override
    public void onDestroy() {
        // Playback is stopped in all fragments before the superclass tears the activity down.
        if (fragments.size() == 1) {
            ((AudioFragment) fragments.get(0)).stopPlayback();
        } else if (fragments.size() == 2) {
            ((AudioFragment) fragments.get(0)).stopPlayback();
            ((AudioFragment) fragments.get(1)).stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback stops whenever the screen leaves the foreground.
        if (fragments.size() == 1) {
            ((AudioFragment) fragments.get(0)).stopPlayback();
        } else if (fragments.size() == 2) {
            ((AudioFragment) fragments.get(0)).stopPlayback();
            ((AudioFragment) fragments.get(1)).stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 8 is handled; once granted, initTabs runs again and now gets past the
        // permission check.
        if (PermissionUtils.allGranted(grantResults)) {
            switch (requestCode) {
                case 8: {
                    initTabs();
                }
                break;
            }
        } else {
            switch (requestCode) {
                case 8: {
                    // When no rationale should be shown, an explanation dialog is opened;
                    // otherwise only a toast asks for permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(AddAudioActivity.this, permissions[0])) {
                        permissionDialog = new PromptDialog(self, R.layout.dialog_alert, false, "获取权限", "请允许权限，当前操作需要存储权限", "拒绝", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.show("请允许必要权限");
                            }
                        }, "好的", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming retries a permission request with code 8 and builds
                                // the tabs if it reports true; otherwise the app settings page
                                // opens so the user can grant access there.
                                if (PermissionUtils.requestRecordPermission(self, 8)) {
                                    initTabs();
                                } else {
                                    PermissionUtils.openAppSettings(self);
                                }
                            }
                        }, true);
                        permissionDialog.show();
                    } else {
                        ToastUtil.show("请允许必要权限");
                    }
                }
                break;
            }
        }

    }

    @Override
    public boolean checkIntent(Intent intent) {
        // A missing bundle leaves online at false, so only the local tab is built.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            online = bundle.getBoolean("online");
        }

        return super.checkIntent(intent);
    }
}
