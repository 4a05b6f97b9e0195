/*
 * Shows downloads in two swipeable pages and lets the user pause, resume, select and delete them.
 * Finished items sit in an adapter-backed ListView; in-progress items are rows built by hand into
 * a LinearLayout. onInitData splits the stored records by state into finishedList and
 * downloadingList. Each in-progress row is tagged with its record id, so later code finds it with
 * findViewWithTag. Edit mode is entered by onClickDelete and left by onClickCancel; it shows check
 * images and the bottom bar and locks paging. While the activity is resumed, a local broadcast
 * receiver updates rows from progress broadcasts and moves completed items to the finished list.
 */
package com.qk.right.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyPagerAdapter;
import com.qk.lib.common.view.HorizontalMenuView;
import com.qk.lib.common.view.MyViewPager;
import com.qk.right.R;
import com.qk.right.base.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppPaths;
import unnamed.BaseDialog;
import unnamed.CommonUtil;
import unnamed.DownloadDao;
import unnamed.DownloadHelper2;
import unnamed.DownloadListAdapter;
import unnamed.DownloadTypeChecker;
import unnamed.ImageFileUtil;
import unnamed.LogUtil2;
import unnamed.PushSettings;

public class DownloadManagerActivity extends MyActivity {
    public HorizontalMenuView tabMenu;
    public MyViewPager viewPager;
    public View normalActions, editActions;
    public View bottomEditBar;
    public TextView storageText;

    public View finishedPage, downloadingPage;
    public ListView finishedListView;   //已下载
    public LinearLayout downloadingContainer; //正在下载

    public DownloadListAdapter finishedAdapter;
    /**
     * Both lists are shared by the click handlers, the edit-mode methods and the receiver. Entries
     * leave downloadingList on delete or completion, and completed ones are added to finishedList.
     */
    public List<DownloadInfo> finishedList;
    public List<DownloadInfo> downloadingList;

    /**
     * Written by the page scroll listener and read by onClickDelete, so edit mode is not entered
     * in the middle of a swipe.
     */
    public boolean isPageDragging; //是否正在滚动
    public DownloadStateReceiver stateReceiver;

    @Override
    public void onInitViews() {
        showMessage("下载管理");
        normalActions = findViewById(R.id.header_right_normal_actions);
        editActions = findViewById(R.id.header_right_delete_actions);
        tabMenu = findViewById(R.id.menu_horizontal);

        viewPager = findViewById(R.id.viewpager);

        List<View> views = new ArrayList<>();
        finishedPage = getLayoutInflater().inflate(R.layout.activity_download_finished_list, null);
        downloadingPage = getLayoutInflater().inflate(R.layout.activity_download_list, null);
        views.add(finishedPage);
        views.add(downloadingPage);
        viewPager.setAdapter(new MyPagerAdapter(views));

        tabMenu.setTitles(Arrays.asList(new String[]{"已下载", "正在下载"}));
        tabMenu.setViewPager(viewPager);

        tabMenu.setOnTabClickListener(new HorizontalMenuView.OnTabClickListener() {
            @Override
            public void onTabClick(int tab) {
                // Tab taps are ignored while the bottom edit bar is showing. Together with
                // setCanSlide(false) this keeps edit mode on one page, because selection and
                // delete act on whichever page is current.
                if (bottomEditBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                viewPager.setCurrentItem(tab);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only IDLE and DRAGGING change the flag. SETTLING leaves it true until the pager
                // has fully stopped.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: //无操作
                        isPageDragging = false;
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isPageDragging = true;
                        break;
                }
            }
        });

        downloadingContainer = downloadingPage.findViewById(R.id.download_list_container);

        finishedListView = finishedPage.findViewById(R.id.download_finished_list);

        storageText = findViewById(R.id.header_right_second_title);

        bottomEditBar = findViewById(R.id.rl_bottom_operation);
        // The bar starts hidden. Its visibility is what the tab listener checks to tell whether
        // edit mode is on.
        bottomEditBar.setVisibility(View.GONE);
    }

    @Override
    public void onInitData() {
        // Records in state 3 count as finished only when isDownloaded confirms them by id and url.
        // Otherwise deleteDownload is called and the record goes into neither list. Every other
        // state goes to the in-progress list, with curSize refreshed from the temp file size.
        List<DownloadInfo> downloadInfos = DownloadDao.queryDownloadInfoByType(1);

        finishedList = new ArrayList<>();
        downloadingList = new ArrayList<>();

        for (DownloadInfo info : downloadInfos) {
            LogUtil2.info(tag, info.toString());
            if (info.state == 3) {
                if (DownloadHelper2.isDownloaded(info.id, info.url)) {
                    finishedList.add(info);
                    LogUtil2.info(tag, "load right:" + info.toString());
                } else {
                    DownloadHelper2.deleteDownload(info.id, info.url);
                }
            } else {
                info.curSize = DownloadHelper2.getTempFileSize(info.id, info.url);
                downloadingList.add(info);
                LogUtil2.info(tag, "load left:" + info.toString());
            }
        }

        if (finishedList.size() == 0) {
            showErrorMsg(finishedPage, 0, "还没有下载任何节目");
        }
        // Later code changes finishedList in place and then calls notifyDataSetChanged on this
        // adapter, without passing the list again.
        finishedAdapter = new DownloadListAdapter(self);
        finishedListView.setAdapter(finishedAdapter);
        finishedAdapter.setDownloadInfos(finishedList);

        for (final DownloadInfo info : downloadingList) {
            // State 2 is treated as paused. Paused rows get the img_big_downing icon, the update
            // progress drawable and grey size text; all other states get the normal icon and bar
            // and orange text.
            boolean isPaused = (info.state == 2) ? true : false;
            View root = getLayoutInflater().inflate(R.layout.activity_download_manager_layout, null);
            // Inflating against the parent with attachToRoot false gives the item layout params
            // for that parent type without adding it. The row itself goes into
            // downloadingContainer further down.
            View p = getLayoutInflater().inflate(R.layout.activity_download_list_item, (ViewGroup) root, false);

            final ImageView icon = p.findViewById(R.id.download_item_check_image);
            icon.setVisibility(View.GONE);

            View v = p.findViewById(R.id.download_item_file_icon);
            v.setBackgroundResource(isPaused ? R.drawable.img_big_downing : R.drawable.img_big_download);

            TextView name = p.findViewById(R.id.download_item_filename);
            name.setText(info.name);

            ProgressBar progress = p.findViewById(R.id.download_item_progress);
            Drawable drawable = getResources().getDrawable(isPaused ? R.drawable.download_progress_bar_update : R.drawable.download_progress_bar);
            // Copies the bounds of the current progress drawable so the replacement draws in the
            // same area.
            drawable.setBounds(progress.getProgressDrawable().getBounds());
            progress.setProgressDrawable(drawable);

            LogUtil2.info(tag, (int) (info.curSize / 1024) + " - " + (int) (info.total / 1024));
            // Progress is kept in whole KB to fit an int. For example, total 10,485,760 and
            // curSize 3,145,728 give max 10240 and progress 3072, and the text below reads
            // "3.0M/10.0M".
            progress.setMax((int) (info.total / 1024));
            progress.setProgress((int) (info.curSize / 1024));

            TextView size = p.findViewById(R.id.download_item_filesize);
            size.setTextColor(isPaused ? 0xFF999999 : 0xFFFF9000);
            String s = String.format("%.1f", (double) info.curSize / 1024 / 1024) + "M";
            size.setText(s + "/" + String.format("%.1f", (double) info.total / 1024 / 1024) + "M");

            // The listener captures info, so the state it reads at click time includes updates the
            // receiver has written since. In edit mode a tap only toggles selection; otherwise
            // state 2 resumes and any other state pauses.
            p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑状态下的情况
                    if (info.isShowSelect) {
                        info.isSelect = !info.isSelect;
                        icon.setImageResource(info.isSelect ? R.drawable.images_choice_ok2x : R.drawable.images_choice_no2x);
                        return;
                    }

                    if (info.state == 2) {
                        // Resuming needs checkNetwork to pass. If isNetworkDownloadOn is true and
                        // Wi-Fi is not connected, a dialog is shown and only its positive button
                        // resumes. If the setting is off, it resumes at once.
                        if (CommonUtil.checkNetwork(self, true)) {
                            if (PushSettings.isNetworkDownloadOn()) {
                                if (CommonUtil.isWifiConnected(self)) {
                                    DownloadHelper2.resumeDownload(self, info);
                                } else {
                                    final BaseDialog dialog = new BaseDialog(self, true, R.layout.common_dialog_view_layout);
                                    dialog.configure(null, true);
                                    dialog.setPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DownloadHelper2.resumeDownload(self, info);
                                        }
                                    }, true);
                                    dialog.show();
                                }
                            } else {
                                DownloadHelper2.resumeDownload(self, info);
                            }
                        }
                    } else {
                        DownloadHelper2.pauseDownload(info);
                    }
                }
            });
            // The tag is the boxed Long id. findViewWithTag compares tags with equals, so later
            // lookups with info.id find this row.
            p.setTag(info.id);

            downloadingContainer.addView(p);
        }
        // Emptiness is judged by the container's child count rather than by downloadingList.
        if (downloadingContainer.getChildCount() == 0) {
            showErrorMsg(downloadingPage, 0, "木有正在下载的节目");
        }
    }

    public final void showStorageInfo() {
        // Both sizes are measured on the same storage root and shown as "total/available" in the
        // header.
        long availableSize = ImageFileUtil.getAvailableSize(AppPaths.getStorageRoot());
        long totalSize = ImageFileUtil.getTotalSize(AppPaths.getStorageRoot());
        storageText.setText("共" + CommonUtil.formatSize(totalSize) + "/可用" + CommonUtil.formatSize(availableSize));
    }

    /**
     * Calls pauseDownload on every in-progress entry, whatever its current state.
     */
    public void onClickAllPause(View v) {
        for (DownloadInfo i : downloadingList) {
            DownloadHelper2.pauseDownload(i);
        }
    }

    /**
     * Uses the same network and Wi-Fi gate as a single row, but applies it once to all entries,
     * including ones already running.
     */
    public void onClickAllStart(View v) {
        if (CommonUtil.checkNetwork(self, true)) {
            if (PushSettings.isNetworkDownloadOn()) {
                if (CommonUtil.isWifiConnected(self)) {
                    for (DownloadInfo i : downloadingList) {
                        DownloadHelper2.resumeDownload(self, i);
                    }
                } else {
                    final BaseDialog dialog = new BaseDialog(self, true, R.layout.common_dialog_view_layout);
                    dialog.configure(null, true);
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (DownloadInfo i : downloadingList) {
                                DownloadHelper2.resumeDownload(self, i);
                            }
                        }
                    }, true);
                    dialog.show();
                }
            } else {
                for (DownloadInfo i : downloadingList) {
                    DownloadHelper2.resumeDownload(self, i);
                }
            }
        }
    }

    /**
     * Only sets isSelect. The finished page redraws through its adapter, while in-progress rows
     * have each check image set directly because no adapter drives them.
     */
    public void onClickBottomAll(View v) {
        if (viewPager.getCurrentItem() == 0) {
            for (DownloadInfo i : finishedList) {
                i.isSelect = true;
            }
            finishedAdapter.notifyDataSetChanged();
        } else {
            for (DownloadInfo i : downloadingList) {
                i.isSelect = true;
            }

            int size = downloadingContainer.getChildCount();
            for (int i = 0; i < size; i++) {
                ImageView k = downloadingContainer.getChildAt(i).findViewById(R.id.download_item_check_image);
                k.setImageResource(R.drawable.images_choice_ok2x);
            }
        }
    }

    public void onClickBottomDelete(View v) {
        if (viewPager.getCurrentItem() == 0) {
            // Walks backwards so that remove(i) never shifts an index still to be visited. For [A,
            // B, C] with A and C selected, i=2 removes C, i=1 skips B, and i=0 removes A.
            for (int i = finishedList.size() - 1; i >= 0; i--) {
                DownloadInfo t = finishedList.get(i);
                if (t.isSelect) {
                    DownloadHelper2.deleteDownload(t.id, t.url);
                    finishedList.remove(i);
                }
            }
            finishedAdapter.notifyDataSetChanged();
            if (finishedList.size() == 0) {
                showErrorMsg(finishedPage, 0, "还没有下载任何节目");
            }
        } else {
            for (int i = downloadingList.size() - 1; i >= 0; i--) {
                DownloadInfo t = downloadingList.get(i);
                if (t.isSelect) {
                    DownloadHelper2.deleteDownload(t.id, t.url);

                    downloadingList.remove(i);
                    // The row is looked up by its id tag, because container order and list indices
                    // are not used to match them.
                    View v1 = downloadingContainer.findViewWithTag(t.id);
                    downloadingContainer.removeView(v1);
                }
            }
            if (downloadingContainer.getChildCount() == 0) {
                showErrorMsg(downloadingPage, 0, "木有正在下载的节目");
            }
        }

        // Deleting always leaves edit mode. The storage text is refreshed because files were
        // removed.
        onClickCancel(null);
        showStorageInfo();
    }

    /**
     * Clears isShowSelect only for the current page, which is the page edit mode was entered on
     * since paging was locked. Then it restores the header actions, hides the bar and re-enables
     * swiping.
     */
    public void onClickCancel(View v) {
        if (viewPager.getCurrentItem() == 0) {
            for (DownloadInfo i : finishedList) {
                i.isShowSelect = false;
            }
            finishedAdapter.notifyDataSetChanged();
        } else {
            for (DownloadInfo i : downloadingList) {
                i.isShowSelect = false;
            }

            int size = downloadingContainer.getChildCount();
            for (int i = 0; i < size; i++) {
                View k = downloadingContainer.getChildAt(i).findViewById(R.id.download_item_check_image);
                k.setVisibility(View.GONE);
            }
        }

        normalActions.setVisibility(View.VISIBLE);
        editActions.setVisibility(View.GONE);
        bottomEditBar.setVisibility(View.GONE);

        viewPager.setCanSlide(true);
    }

    public void onClickDelete(View v) {
        // Taps during a drag are dropped so edit mode is not tied to a page that is still
        // changing.
        if (isPageDragging) {
            return;
        }

        // Entering edit mode clears every earlier selection on the current page before showing the
        // check images.
        if (viewPager.getCurrentItem() == 0) {
            for (DownloadInfo i : finishedList) {
                i.isShowSelect = true;
                i.isSelect = false;
            }
            finishedAdapter.notifyDataSetChanged();
        } else {
            for (DownloadInfo i : downloadingList) {
                i.isShowSelect = true;
                i.isSelect = false;
            }

            int size = downloadingContainer.getChildCount();
            for (int i = 0; i < size; i++) {
                ImageView k = downloadingContainer.getChildAt(i).findViewById(R.id.download_item_check_image);
                k.setImageResource(R.drawable.images_choice_no2x);
                k.setVisibility(View.VISIBLE);
            }
        }

        normalActions.setVisibility(View.GONE);
        editActions.setVisibility(View.VISIBLE);
        bottomEditBar.setVisibility(View.VISIBLE);

        viewPager.setCanSlide(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_download_manager_layout);
    }

    @Override
    public void onPause() {
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the activity is paused never reach it. Exceptions from unregistering are caught and
        // printed.
        if (stateReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(self).unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver instance is kept and registered again on each resume. It listens for the
        // "com.qk.download" action.
        if (stateReceiver == null) {
            stateReceiver = new DownloadStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qk.download");
        try {
            LocalBroadcastManager.getInstance(self).registerReceiver(stateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Storage is re-read on every resume, because downloads may have changed free space while
        // the activity was away.
        showStorageInfo();
    }

    public class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onInitData has built the lists and the container are
            // ignored.
            if (intent == null || downloadingList == null || downloadingContainer == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // TYPE must pass isValidType and ID must be positive. A missing ID defaults to 0 and
            // is rejected.
            int type = intent.getIntExtra("TYPE", 0);
            if (!DownloadTypeChecker.isValidType(type)) {
                return;
            }

            long id = intent.getLongExtra("ID", 0);
            if (id <= 0) {
                return;
            }

            // Only entries still in downloadingList are updated, so ids of finished or deleted
            // items fall through here.
            DownloadInfo info = null;
            for (DownloadInfo i : downloadingList) {
                if (i != null && i.id == id) {
                    info = i;
                    break;
                }
            }
            if (info == null) {
                return;
            }

            View v = downloadingContainer.findViewWithTag(info.id);
            if (v == null) {
                return;
            }

            ProgressBar progress = v.findViewById(R.id.download_item_progress);

            // STATE defaults to -1, which matches no case, yet info.state and info.speed are still
            // overwritten before the switch. TOTAL defaults to 1.
            int state = intent.getIntExtra("STATE", -1);
            long curSize = intent.getLongExtra("SIZE", 0);
            long total = intent.getLongExtra("TOTAL", 1);
            long speed = intent.getLongExtra("SPEED", 0);

            info.state = state;
            info.speed = speed;
            switch (state) {
                // Case 0 keeps the stored sizes, ignoring those in the intent, and shows the
                // running look with a speed of "0B/S".
                case 0:
                    v.findViewById(R.id.download_item_file_icon).setBackgroundResource(R.drawable.img_big_download);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.download_progress_bar);
                    drawable.setBounds(progress.getProgressDrawable().getBounds());
                    progress.setProgressDrawable(drawable);
                    progress.setMax((int) (info.total / 1024));
                    progress.setProgress((int) (info.curSize / 1024));

                    TextView size0 = v.findViewById(R.id.download_item_filesize);
                    size0.setTextColor(0xFFFF9000);
                    size0.setText(String.format("%.1f", (double) info.curSize / 1024 / 1024) + "M/"
                            + String.format("%.1f", (double) info.total / 1024 / 1024) + "M");

                    TextView speed0 = v.findViewById(R.id.download_item_download_speed);
                    speed0.setText("0B/S");
                    break;

                // The broadcast sizes are stored first, then the row is redrawn in the running
                // look.
                case 1: //正在下载
                    info.curSize = curSize;
                    info.total = total;

                    v.findViewById(R.id.download_item_file_icon).setBackgroundResource(R.drawable.img_big_download);
                    drawable = context.getResources().getDrawable(R.drawable.download_progress_bar);
                    drawable.setBounds(progress.getProgressDrawable().getBounds());
                    progress.setProgressDrawable(drawable);
                    progress.setMax((int) (info.total / 1024));
                    progress.setProgress((int) (info.curSize / 1024));

                    TextView size1 = v.findViewById(R.id.download_item_filesize);
                    size1.setTextColor(0xFFFF9000);
                    size1.setText(String.format("%.1f", (double) info.curSize / 1024 / 1024) + "M/"
                            + String.format("%.1f", (double) info.total / 1024 / 1024) + "M");

                    TextView speed1 = v.findViewById(R.id.download_item_download_speed);
                    // Uses integer KB: 2048 shows "2K/S", 1500 shows "1K/S", and 512 shows
                    // "512B/S".
                    speed1.setText((info.speed >= 1024) ? (info.speed / 1024) + "K/S" : info.speed + "B/S");
                    break;

                // Shows the paused look, the same as onInitData uses for state 2, and blanks the
                // speed.
                case 2:
                    info.curSize = curSize;
                    info.total = total;

                    v.findViewById(R.id.download_item_file_icon).setBackgroundResource(R.drawable.img_big_downing);
                    drawable = context.getResources().getDrawable(R.drawable.download_progress_bar_update);
                    drawable.setBounds(progress.getProgressDrawable().getBounds());
                    progress.setProgressDrawable(drawable);
                    progress.setMax((int) (info.total / 1024));
                    progress.setProgress((int) (info.curSize / 1024));

                    TextView size2 = v.findViewById(R.id.download_item_filesize);
                    size2.setTextColor(0xFF999999);
                    size2.setText(String.format("%.1f", (double) info.curSize / 1024 / 1024) + "M/"
                            + String.format("%.1f", (double) info.total / 1024 / 1024) + "M");

                    TextView speed2 = v.findViewById(R.id.download_item_download_speed);
                    speed2.setText("");
                    break;

                // The finished item goes to the front of finishedList, and its row and in-progress
                // entry are removed. isShowSelect is cleared only when the finished page is
                // current, since edit mode can only be active on the current page.
                case 3: //下载成功
                    info.isSelect = false;
                    if (viewPager.getCurrentItem() == 0) {
                        info.isShowSelect = false;
                    }
                    finishedList.add(0, info);
                    finishedAdapter.notifyDataSetChanged();
                    downloadingContainer.removeView(v);
                    downloadingList.remove(info);

                    if (downloadingContainer.getChildCount() == 0) {
                        showErrorMsg(downloadingPage, 0, "木有正在下载的节目");
                    }
                    // The finished page now has at least one item, so closeLoading is called on
                    // it. Storage is refreshed because a file has been completed.
                    closeLoading(finishedPage);
                    showStorageInfo();
                    break;
            }
        }
    }
}
