/*
 * Shows a vertically paged list of short audio items, one per page, and plays the current page's
 * audio through the FMOD FFT player while drawing its spectrum on a visualizer. A sticky event of
 * type 1001 seeds the list, start position and source type, and onStart then binds them to the
 * adapter. The pager listener moves position between pages, resetting the old item and starting
 * the new one. Playback runs through handler message 1, which starts a PlayThread, and message 2,
 * which clears the visualizer. Each item's playState (0 reset, 1 playing, 2 paused by tap, 3
 * paused by onPause) is shared between UI callbacks and the player thread, and more items are
 * fetched by sourceType as the end nears.
 */
package com.qk.right.module.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qk.audiotool.fmod.FmodUtils;
import com.qk.audiotool.v2.VisualizerView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ShortAudioInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionStats;
import unnamed.AppConfigManager;
import unnamed.AppPaths;
import unnamed.BaseDialog;
import unnamed.BaseLoader;
import unnamed.CollectionUtils;
import unnamed.Deletable;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventTracker;
import unnamed.ItemClickListener;
import unnamed.LogUtil2;
import unnamed.LoginCallback;
import unnamed.MessageEvent2;
import unnamed.RecommendReporter;
import unnamed.ResultCallback3;
import unnamed.SessionManager;
import unnamed.ShareHelper3;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UserPrefs;
import unnamed.ValueListener;
import unnamed.ViewUtils;
import unnamed.WorkDataRepository;

/**
 * Also acts as a ResultCallback3: dispatch turns an audio id into a one-item list and an Intent
 * that opens this screen.
 */
public class ShortAudioPageActivity extends MyActivity implements ResultCallback3 {

    /**
     * Returns its argument unchanged; onComplete calls it and ignores the result.
     */
    public static long passThroughTime(long timestamp) {
        return timestamp;
    }

    //是否是预览
    private boolean isPreview;
    private final String tag2 = ShortAudioPageActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ImageView placeholderView;
    private ShortAudioAdapter adapter;
    private PagerLayoutManager pagerLayoutManager;
    private VisualizerView visualizerView;
    private WorkDataRepository repository = WorkDataRepository.getInstance();
    /**
     * Copy of the list delivered by the 1001 event; it stays null until that event arrives, and
     * while null it allows that event to seed the screen.
     */
    private List<ShortAudioInfo> audioList;
    /**
     * Origin of the list, taken from the 1001 event: it picks the loadMore query for values 1 to
     * 4, sets the recommend flag in statistics when 1, and opens the first item's comments when 6.
     */
    private int sourceType = 0;
    private boolean loadingMore;
    /**
     * Page counter for sources 2 to 4; loadMore increments it before each request.
     */
    private int pageNumber = 1;
    /**
     * Optional extra from the 1001 event, used as the fixed anchor for sources 3 and 4.
     */
    private long initTimestamp;
    private boolean hasMoreData;
    /**
     * Adapter index of the page treated as current; it changes through setPosition, except when a
     * deletion pulls it back by one.
     */
    private int position;
    /**
     * Completed plays of the current item, counted in PlayThread and reported and cleared when the
     * page changes.
     */
    private int playNum = 0;
    /**
     * Time of the last accepted play/pause tap, for a one-second debounce.
     */
    private long lastClickTime = 0L;
    /**
     * Last index from the pager's release callback, kept only to avoid repeated log lines.
     */
    private int lastReleasedPosition = -1;
    /**
     * True between onPause and onResume; the spectrum callback stops playback when it sees it.
     */
    private boolean paused = false;
    private int dragPosition;
    /**
     * Created on the first comment click and reused for later ones.
     */
    private CommentDialogFragment commentDialog;
    /**
     * Time and position of the last PlayThread start; message 1 is ignored when it repeats the
     * same position within one second.
     */
    private long lastPlayTime = 0L;
    private int lastPlayPosition = -1;
    /**
     * Index the previous PlayThread was created for, so moving to another index can report that
     * item as not finished.
     */
    private int prevPlayPosition = -1;
    /**
     * Guide dialogs still to show, read from UserPrefs in onInitData and cleared once shown.
     */
    private boolean firstDialogPending;
    private boolean secondDialogPending;
    /**
     * Step counter for the guide dialogs: 1 shows the first, 2 the second, and any higher value
     * ends the sequence.
     */
    private int dialogStep;
    /**
     * Set while the dialog sequence runs, so checkAndShowAllDialog cannot start a second one.
     */
    private boolean dialogChecking;
    /**
     * When true, posted UI updates from the spectrum callback leave progress and visualizer alone;
     * it is set on every stop and cleared just before a new play starts.
     */
    private boolean playPaused;

    /**
     * Sends a record for the content with code 1 through TaskExecutor.executeTimed; initAudioList
     * calls it with the starting item.
     */
    private synchronized void reportPlayback(long contentId) {
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                AppConfigManager.getInstance();
                AppConfigManager.sendRecord(contentId, 1);
            }
        });
    }

    /**
     * Builds the vertical pager and adapter and wires the play/pause tap. The two-argument adapter
     * constructor is used only if sourceType is already 1 at this point.
     */
    @Override
    public void onInitViews() {
        super.onInitViews();
        placeholderView = findViewById(R.id.iv_vp);
        recyclerView = findViewById(R.id.rv_short_audio);
        pagerLayoutManager = new PagerLayoutManager(this, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(pagerLayoutManager);
        if (sourceType == 1) {
            adapter = new ShortAudioAdapter(self, sourceType);
        } else {
            adapter = new ShortAudioAdapter(self);
        }
        recyclerView.setAdapter(adapter);
        // Must follow the layout manager and adapter setup, because the listeners registered there
        // use both.
        setupListeners();
        visualizerView = findViewById(R.id.visualizerView);
        adapter.setItemChangeListener(new ItemClickListener() {
            @Override
            public void onItemClick(int itemPosition, int lengthType) {
                // Only taps with lengthType 1 toggle playback; other values are ignored.
                if (lengthType == 1) {
                    long now = System.currentTimeMillis();
                    // Taps less than a second apart are dropped, e.g. a second tap 600 ms after
                    // the first.
                    if (now - lastClickTime < 1000) {
                        LogUtil2.info("audiodebug", "click too quickly");
                        return;
                    }
                    lastClickTime = now;
                    setPosition(itemPosition);
                    // The tracked type is 2 when the tap pauses a playing item and 1 when it
                    // starts one.
                    EventTracker.recordEventWithParam("click_details_audio_button", "type", String.valueOf(adapter.getItem(itemPosition).playState == 1 ? 2 : 1));
                    // Pause: state 2 also makes the running spectrum callback stop; after 200 ms
                    // message 2 clears the visualizer and the item is redrawn with payload 3.
                    if (adapter.getItem(itemPosition).playState == 1) {
                        adapter.getItem(itemPosition).playState = 2;
                        FmodUtils.getInstanceFFT(null).stop();
                        playPaused = true;
                        handler.sendEmptyMessageDelayed(2, 200);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(itemPosition, 3);
                            }
                        }, 200);
                    } else {
                        // Play: position was just set to the tapped index, so this marks the
                        // tapped item as playing and queues message 1 after 10 ms to start a
                        // PlayThread.
                        adapter.getItem(position).playState = 1;
                        adapter.notifyItemChanged(position, 1);
                        handler.sendEmptyMessageDelayed(1, 10);
                    }
                }
            }
        });
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Preview mode skips the guide dialogs.
        if (!isPreview) {
            firstDialogPending = UserPrefs.isAudioScroll();
            secondDialogPending = UserPrefs.isAudioPraise();
            checkAndShowAllDialog();
        }
    }

    @Override
    public void reportPageEnter() {
        ActionStats.recordDetailed("浏览", "进入页面",
                ShortAudioPageActivity.class.getSimpleName(), pageStartTime, null, null);
    }

    @Override
    public void reportPageExit() {
        ActionStats.recordDetailed("浏览", "退出页面",
                ShortAudioPageActivity.class.getSimpleName(), pageStartTime, null, null);
    }

    /**
     * Registers the pager callbacks that drive playback across pages, a scroll listener that
     * requests more data, and the comment-click handler.
     */
    private void setupListeners() {
        pagerLayoutManager.setPageListener(new ValueListener() {
            @Override
            public void onComplete() {
                LogUtil2.info("audiodebug", "PagerLayoutManager onInitComplete " + position);
                if (position >= adapter.getItemCount()) {
                    return;
                }
                if (adapter.getItem(position).playState == 1 || adapter.getItem(position).playState == 2) {
                    return;
                }
                passThroughTime(System.currentTimeMillis());
                LogUtil2.info("audiodebug", "PagerLayoutManager onInitComplete " + position + " " + adapter.getItem(position).audioUrl);
                if (!TextUtils.isEmpty(adapter.getItem(position).audioUrl)) {
                    adapter.getItem(position).playState = 1;
                    // The item is redrawn as playing after 500 ms, and playback starts after 1000
                    // ms through message 1.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position, 1);
                        }
                    }, 500);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }

            @Override
            public void onError(int index) {
                LogUtil2.info("audiodebug", "PagerLayoutManager onPage *****Setting***** " + position + " " + index + " " + dragPosition + "--------------------");
                if (position != index) {
                    adapter.getItem(position).playMilliseconds = 0;
                    adapter.getItem(position).playState = 0;
                    visualizerView.clearData();
                }
                // Prefetches when the third-from-last page comes up, e.g. index 17 of 20 items,
                // provided more data is expected.
                if (index == adapter.getItems().size() - 3 && hasMoreData) {
                    loadMore();
                }
            }

            @Override
            public void onResult(boolean outOfBounds, int index) {
                if (lastReleasedPosition != index) {
                    LogUtil2.info("audiodebug", "PagerLayoutManager onPage Release " + index + " " + outOfBounds);
                    lastReleasedPosition = index;
                }
            }

            @Override
            public void onStateChanged(int newIndex, boolean byAuthor) {
                LogUtil2.info("audiodebug", "PagerLayoutManager onPage Selected " + position + " " + newIndex);
                // Selecting the same page again while the list cannot scroll further down shows
                // the end-of-list toast.
                if (position == newIndex) {
                    if (!recyclerView.canScrollVertically(1)) {
                        ToastUtil.show("我是有底线的");
                    }
                }
                // Selecting the same page while audio is playing leaves playback alone; otherwise
                // the same item is reset and started again below.
                if (position == newIndex) {
                    if (FmodUtils.getInstanceFFT(null).isPlaying()) {
                        return;
                    }
                }
                // Any exception while building or sending the statistics map is printed and
                // ignored, so the page switch still happens.
                try {
                    Map<String, String> map = new HashMap();
                    map.put("content_id", "" + adapter.getItem(position).id);
                    map.put("time", "" + adapter.getItem(position).playMilliseconds);
                    map.put("num", "" + playNum);
                    // playNum is reported once per page change and then cleared.
                    playNum = 0;
                    if (sourceType == 1) {
                        map.put("recommend", "true");
                    } else {
                        map.put("recommend", "false");
                    }
                    LogUtil2.debug(tag2, "playMilliseconds :" + map.get("time") + "--url:" + adapter.getItem(position).audioUrl + "--id:" + adapter.getItem(position).id);
                    EventTracker.recordEventWithParams("play_details_audio_time", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // playPaused goes up first so a spectrum callback still in flight does not write
                // progress into the reset item; state 0 makes that callback stop the player.
                playPaused = true;
                adapter.getItem(position).playMilliseconds = 0;
                adapter.getItem(position).playState = 0;
                visualizerView.clearData();
                adapter.notifyItemChanged(position, 4);
                LogUtil2.debug(tag2, "onPageSelected set playMilliseconds:" + adapter.getItem(position).playMilliseconds + "--" + position);
                // From here on, position refers to the new page.
                setPosition(newIndex);
                if (!TextUtils.isEmpty(adapter.getItem(newIndex).audioUrl)) {
                    LogUtil2.info("audiodebug", "PagerLayoutManager onPage Selected " + newIndex + " " + adapter.getItem(position).audioUrl);
                    adapter.getItem(position).playState = 1;
                    adapter.notifyItemChanged(position, 1);
                    // Playback starts through message 1 after 200 ms; recommended lists
                    // (sourceType 1) also report the shown item.
                    handler.sendEmptyMessageDelayed(1, 200);
                    if (sourceType == 1) {
                        RecommendReporter.report(ShortAudioPageActivity.this, adapter.getItem(position));
                    }
                } else {
                    visualizerView.clearData();
                }
            }

            @Override
            public void onProgress(int index) {
                dragPosition = index;
                LogUtil2.info("audiodebug", "PagerLayoutManager onPage *****Dragging****** " + position + " " + index);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        adapter.setCommentListener(new ShortAudioAdapter.CommentListener() {
            @Override
            public void onCommentClick(long audioId, long commentId, long parentId) {
                if (commentDialog == null) {
                    commentDialog = CommentDialogFragment.newInstance(audioId, commentId, parentId);
                } else {
                    commentDialog.updateTarget(audioId, commentId, parentId);
                }

                if (commentDialog.isAdded()) {
                    commentDialog.showDialog(true);
                } else {
                    commentDialog.show(getSupportFragmentManager(), "comment");
                }
            }
        });
    }

    /**
     * Starts the guide-dialog sequence, with synchronized and dialogChecking keeping it to one run
     * at a time. If an earlier sequence had advanced (dialogStep above 0), it resumes at step 2
     * and the first dialog is skipped.
     */
    private synchronized void checkAndShowAllDialog() {
        LogUtil2.info(tag2, "checkAndShowAllDialog");
        if (dialogChecking) {
            return;
        }
        dialogChecking = true;
        if (dialogStep > 0) {
            dialogStep = 1;
        } else {
            dialogStep = 0;
        }
        checkAndShowNextDialog();
    }

    private void checkAndShowNextDialog() {
        // Nothing is shown once the activity is finishing, and dialogChecking then stays set.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The step advances on the UI thread; each dialog's dismissal calls back here
                    // for the next step.
                    dialogStep++;
                    LogUtil2.info(tag2, "checkAndShowNextDialog step:" + dialogStep);
                    switch (dialogStep) {
                        case 1:
                            showFirstDialog();
                            break;
                        case 2:
                            showSecondDialog();
                            break;
                        default:
                            dialogChecking = false;
                            LogUtil2.info(tag2, "checkAndShowDialog over");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogChecking = false;
                    LogUtil2.info(tag2, "checkAndShowDialog error stop");
                }
            }
        });
    }

    /**
     * Shows the praise guide if still pending, otherwise moves straight to the next step;
     * cancelling clears the stored flag in UserPrefs.
     */
    private void showSecondDialog() {
        if (secondDialogPending) {
            secondDialogPending = false;
            BaseDialog dialog = new BaseDialog(self, true, R.layout.dialog_audio_praise);
            dialog.setAnimStyle(0);
            dialog.setGravity(Gravity.CENTER);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    UserPrefs.clearAudioPraise();
                    checkAndShowNextDialog();
                }
            });
            // cancel() also runs the cancel listener above, so the stored flag is cleared on this
            // path too.
            dialog.findViewById(R.id.btn_praise_know_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    checkAndShowNextDialog();
                }
            });
            dialog.show();
        } else {
            checkAndShowNextDialog();
        }
    }

    /**
     * Same pattern as showSecondDialog for the slide guide, with its own flag, layout and button.
     */
    private void showFirstDialog() {
        if (firstDialogPending) {
            firstDialogPending = false;
            BaseDialog dialog = new BaseDialog(self, true, R.layout.dialog_audio_slide);
            dialog.setAnimStyle(0);
            dialog.setGravity(Gravity.CENTER);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    UserPrefs.clearAudioScroll();
                    checkAndShowNextDialog();
                }
            });

            dialog.findViewById(R.id.btn_slide_know_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    checkAndShowNextDialog();
                }
            });

            dialog.show();
        } else {
            checkAndShowNextDialog();
        }
    }

    /**
     * Fetches the next chunk for the current source in a BaseLoader; loadingMore blocks further
     * calls until onPostLoad clears it.
     */
    private void loadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        pageNumber++;
        new BaseLoader(this, recyclerView, true) {
            @Override
            public Object doInBackground() {
                // Source 1 pages by the last item's id, source 2 by the last item's tms plus page
                // number, and sources 3 and 4 by the fixed initTimestamp plus page number; any
                // other source marks the list as having no more data and loads nothing.
                switch (sourceType) {
                    case 1:
                        return repository.getUserAudioList(audioList.get(audioList.size() - 1).id, 1);
                    case 2:
                        return repository.getMyAudioList(audioList.get(audioList.size() - 1).tms, pageNumber);
                    case 3:
                        return repository.getFavoriteAudioList(initTimestamp, pageNumber);
                    case 4:
                        return repository.getCollectedAudioList(initTimestamp, pageNumber);
                    default:
                        ViewUtils.updateLoadMore(recyclerView, null, false);
                        return null;
                }
            }

            @Override
            public void onLoaded(Object data) {
                // A null result leaves the adapter and hasMoreData unchanged.
                if (data != null) {
                    List<ShortAudioInfo> list = (List<ShortAudioInfo>) data;
                    adapter.appendItems(list);
                    // hasMoreData comes from ViewUtils.updateLoadMore for the appended chunk.
                    hasMoreData = ViewUtils.updateLoadMore(recyclerView, list, false);
                }
            }

            @Override
            public void onPreLoad() {
                super.onPreLoad();
                pageNumber--;
            }

            @Override
            public void onPostLoad(Object data) {
                // Cleared on every completion so the next loadMore can run.
                loadingMore = false;
            }
        };
    }

    /**
     * Binds the seeded list to the adapter, jumps to the start page and records the starting item.
     * In preview mode paging is disabled and no more data is expected.
     */
    private void initAudioList() {
        if (audioList.get(0).isPreview && audioList != null) {
            placeholderView.setVisibility(View.GONE);
            hasMoreData = false;
            adapter.setItems(audioList);
            pagerLayoutManager.setScrollEnabled(false);
        }
        adapter.setItems(audioList);
        recyclerView.scrollToPosition(position);
        if (audioList != null) {
            reportPlayback(audioList.get(position).id);
        }
        // For sourceType 6, the comments of adapter position 0 open after one second, leaving time
        // for the list to lay out.
        if (sourceType == 6) {
            AppPaths.runDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.performCommentClick((RecyclerViewHolder) recyclerView.findViewHolderForAdapterPosition(0));
                }
            }, 1000);
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * After login, opens the share/manage menu for the item that is fully visible on screen.
     */
    public void onClickMore(View view) {
        SessionManager.getInstance().requireLogin(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                AppPaths.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // The first completely visible item is used here, not position.
                        int p = llm.findFirstCompletelyVisibleItemPosition();
                        ShortAudioInfo info = adapter.getItems().get(p);
                            ShareHelper3.showContentMenu(self, info.uid, 1, info.id, new Deletable() {
                                @Override
                                public void delete() {
                                    // Deleting the only item closes the screen; otherwise playback
                                    // stops, the item is removed and position is pulled back if it
                                    // now points past the end, e.g. position 4 of 5 items becomes
                                    // 3.
                                    if (adapter.getItemCount() == 1) {
                                        finish();
                                    } else {
                                        FmodUtils.getInstanceFFT(null).stop();
                                        playPaused = true;
                                        adapter.removeItem(info);
                                        if (position == adapter.getItemCount()) {
                                            position--;
                                        }
                                    }
                                }
                            });
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_audio_page);
    }

    @Override
    public void onDestroy() {
        LogUtil2.verbose("audiodebug", "ShortAudioPageActivity onDestroy");
        // Resets the current item's play state and progress when position is in range.
        if (position < adapter.getItemCount()) {
            adapter.getItem(position).playState = 0;
            adapter.getItem(position).playMilliseconds = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(MessageEvent2 event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 1001:
                if (audioList == null) {
                    sourceType = (int) event.getPayload();
                    int p = (int) event.getArg();
                    ShortAudioInfo info = ((List<ShortAudioInfo>) event.getList()).get(p);
                    audioList = CollectionUtils.copyList((List<ShortAudioInfo>) event.getList());
                    if (event.getExtra() != null) {
                        initTimestamp = (long) event.getExtra();
                    }
                    // The start item is found in the copy with indexOf, using the object taken
                    // from the event's list.
                    setPosition(audioList.indexOf(info));
                    lastReleasedPosition = position;
                    hasMoreData = ViewUtils.updateLoadMore(recyclerView, audioList, false);
                }
                LogUtil2.verbose("audiodebug", "onEventMainThread mPosition " + position + " " + toString());
                break;
            // 1004 updates the follow state for a user id; 1011 updates the comment count for an
            // audio id.
            case 1004:
                long userId2 = (long) event.getPayload();
                int followStatus = (int) event.getArg();
                adapter.updateFollowState(userId2, followStatus);
                break;
            case 1011:
                long audioId2 = (long) event.getPayload();
                int commentNum = (int) event.getArg();
                adapter.updateCommentNum(audioId2, commentNum);
                break;
        }
    }

    @Override
    public void onPause() {
        // The spectrum callback in PlayThread stops playback when it sees this flag.
        paused = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (position < adapter.getItemCount()) {
            if (adapter.getItem(position).playState == 1) {
                adapter.getItem(position).playState = 3;
                FmodUtils.getInstanceFFT(null).stop();
                playPaused = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position, 3);
                    }
                }, 500);
            }
        }
        try {
            Map<String, String> map = new HashMap();
            map.put("content_id", "" + adapter.getItem(position).id);
            map.put("time", "" + adapter.getItem(position).playMilliseconds);
            if (sourceType == 1) {
                map.put("recommend", "true");
            } else {
                map.put("recommend", "false");
            }
            EventTracker.recordEventWithParams("play_details_audio_time", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogUtil2.verbose("audiodebug", "ShortAudioPageActivity onResume " + position);
        if (adapter != null) {
            if (position < adapter.getItemCount()) {
                if (adapter.getItem(position).playState == 3) {
                    if (!TextUtils.isEmpty(adapter.getItem(position).audioUrl)) {
                        adapter.getItem(position).playState = 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(position, 1);
                            }
                        }, 100);
                        handler.sendEmptyMessageDelayed(1, 200);
                    }
                } else {
                    LogUtil2.info("audiodebug", "ShortAudioPageActivity onResume " + position + " state " + adapter.getItem(position).playState);
                }
                // The adapter reloads the current item's state whenever position is in range.
                adapter.loadItemState(position);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is bound only once audioList exists and is non-empty, which requires the 1001
        // event.
        if (!CollectionUtils.isEmpty(audioList)) {
            initAudioList();
        }
    }

    /**
     * Single setter for position so each change is logged with old and new values.
     */
    private void setPosition(int pos) {
        LogUtil2.verbose("audiodebug", "setPosition " + position + " -> " + pos);
        position = pos;
    }

    @Override
    public boolean checkIntent(Intent intent) {
        isPreview = intent.getBooleanExtra("isPreView", false);
        return super.checkIntent(intent);
    }


    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1:
                // Items without a positive duration are never played.
                if (adapter.getItem(position).audioDur <= 0) {
                    return;
                }
                long now = System.currentTimeMillis();
                // A repeat for the same position within one second is ignored: a restart queued
                // 1000 ms after a start passes, a second request 300 ms after it does not.
                if (now - lastPlayTime < 1000 && lastPlayPosition == position) {
                    LogUtil2.debug("initHandler", "initHandler playMilliseconds");
                    break;
                } else {
                    lastPlayTime = now;
                    lastPlayPosition = position;
                    new PlayThread(position).start();
                }
                break;
            case 2:
                visualizerView.clearData();
                break;
        }
    }

    @Override
    public void dispatch(final HashMap<String, String> map, HashMap<String, Object> hashMap4, final Handler msgHandler) {
        final Message reply = new Message();
        final String id = map.get("id");
        if (id == null) {
            msgHandler.sendMessage(reply);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ShortAudioInfo shortAudioInfo = null;
                try {
                    shortAudioInfo = WorkDataRepository.getInstance().getAudioDetail(Integer.parseInt(id), 4);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (shortAudioInfo == null) {
                    msgHandler.sendMessage(reply);
                    return;
                }
                List<ShortAudioInfo> list = new ArrayList<>();
                list.add(shortAudioInfo);
                // Posted sticky, so a subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(new MessageEvent2(1001, 9, 0, list));
                Intent audioDetailIntent = new Intent();
                audioDetailIntent.setClassName("com.qk.right", "com.qk.right.module.community.ShortAudioPageActivity");
                reply.obj = audioDetailIntent;
                msgHandler.sendMessage(reply);
            }
        });
        thread.start();
    }

    /**
     * Plays one item through the FMOD FFT player and turns each spectrum callback into progress
     * updates and 80 smoothed visualizer bars per channel. Weights, bands and the last frame's
     * bars are cached in the thread, so each is built once per play.
     */
    class PlayThread extends Thread {
        private int index;
        /* 频率到频带的映射权重数组 */
        private ArrayList<Float> frequencyWeights;
        /* Bar显示的频带范围 */
        private ArrayList<Band> bandRanges;
        /* 左右双声道的频域分析值 */
        private ArrayList<ArrayList<Float>> channelLevels;

        public PlayThread(int index) {
            LogUtil2.verbose("audiodebug", "PlayThread create pos:" + index + " " + adapter.getItem(index).audioUrl);
            // When playback moves to another index, the previous item is reported as not finished
            // unless it had completed.
            if (prevPlayPosition != index) {
                if (prevPlayPosition >= 0 && prevPlayPosition < adapter.getItemCount()) {
                    if (!adapter.getItem(prevPlayPosition).isPlayComplete) {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "false");
                        map.put("content_id", String.valueOf(adapter.getItem(prevPlayPosition).id));
                        EventTracker.reportEventWithParams("play_details_audio", map);
                        adapter.getItem(prevPlayPosition).isPlayComplete = false;
                    }
                }
            }
            prevPlayPosition = index;
            this.index = index;
        }

        public void run() {
            // Waits in 50 ms steps until earlier playback has stopped.
            while (FmodUtils.getInstanceFFT(null).isPlaying()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The item may have been paused or reset while waiting, in which case nothing is
            // played.
            if (adapter.getItem(index).playState != 1) {
                return;
            }
            playPaused = false;
            LogUtil2.debug(tag2, "PlayThread playMilliseconds:" + adapter.getItem(position).playMilliseconds + "---" + index);
            // Playback resumes from the item's saved playMilliseconds.
            FmodUtils.getInstanceFFT(new FmodUtils.SpectrumListener() {
                @Override
                public void onSpectrum(float[] leftSpectrum, float[] rightSpectrum, final int mDuration, final int mMsec, final boolean isPlaying) {
                    // Checks run in order: activity paused, item index gone, item paused or reset
                    // (states 2 and 0), then playback finished.
                    if (paused) {
                        playPaused = true;
                        FmodUtils.getInstanceFFT(null).stop();
                        handler.sendEmptyMessageDelayed(2, 200);
                        return;
                    }
                    if (index >= adapter.getItemCount()) {
                        return;
                    }
                    LogUtil2.verbose("audiodebug", "PlayThread " + index + " " + mMsec + "/" + adapter.getItem(index).audioDur + " " + isPlaying);
                    if (adapter.getItem(index).playState == 2 || adapter.getItem(index).playState == 0) {
                        playPaused = true;
                        FmodUtils.getInstanceFFT(null).stop();
                        handler.sendEmptyMessageDelayed(2, 200);
                        return;
                    }
                    // Finish: report a completed play, bump playNum, rewind to 0 and queue message
                    // 1 after a second, so the item, still in state 1, plays again.
                    if (!isPlaying) {
                        LogUtil2.verbose("audiodebug", "PlayThread finished 2 " + index + " " + mMsec + " " + isPlaying);
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "true");
                        map.put("content_id", String.valueOf(adapter.getItem(index).id));
                        playNum++;
                        EventTracker.reportEventWithParams("play_details_audio", map);
                        adapter.getItem(index).isPlayComplete = true;
                        adapter.getItem(index).playMilliseconds = 0;
                        handler.sendEmptyMessageDelayed(1, 1000);
                        return;
                    }

                    final ArrayList<ArrayList<Float>> channels = computeChannelLevels(leftSpectrum, rightSpectrum);
                    // UI work is posted to the main thread; progress past the item's duration
                    // counts as a finish with the same reporting, and also stops the player and
                    // clears the visualizer.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (index < adapter.getItemCount()) {
                                if (adapter.getItem(index).audioDur >= mMsec) {
                                    // playPaused suppresses updates that arrive after a stop.
                                    if (!playPaused) {
                                        adapter.getItem(index).playMilliseconds = mMsec;
                                        adapter.notifyItemChanged(index, 2);
                                        visualizerView.setData(channels, adapter.getItem(index).topMargin);
                                    }
                                } else {
                                    LogUtil2.verbose("audiodebug", "PlayThread finished 1 " + index + " " + mMsec + " " + isPlaying);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("type", "true");
                                    map.put("content_id", String.valueOf(adapter.getItem(index).id));
                                    playNum++;
                                    EventTracker.reportEventWithParams("play_details_audio", map);
                                    adapter.getItem(index).isPlayComplete = true;
                                    adapter.getItem(index).playMilliseconds = 0;
                                    FmodUtils.getInstanceFFT(null).stop();
                                    playPaused = true;
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                    visualizerView.clearData();
                                }
                            }
                        }
                    });
                }
            }).play(adapter.getItem(index).audioUrl, adapter.getItem(index).playMilliseconds);
            // Set once play returns, so later posted updates no longer touch progress.
            playPaused = true;
            super.run();
        }

        /**
         * Builds one weight per bin for 512 bins spaced 22050/512 ≈ 43.07 Hz apart from 0 Hz, as
         * 1.2589·f⁴·c4 / ((f²+c1)·√((f²+c2)(f²+c3))·(f²+c4)) with c1 to c4 the squared constants
         * below. Bin 0 gets weight 0, and the list is cached after the first call.
         */
        private ArrayList<Float> getFrequencyWeights() {
            if (frequencyWeights != null) {
                return frequencyWeights;
            }
            int maxFrequency = 22050;
            int frequencyCount = 512;
            ArrayList<Float> frequencies = new ArrayList<>();
            for (int i = 0; i < frequencyCount; i++) {
                frequencies.add(i * ((float) maxFrequency / frequencyCount));
            }

            ArrayList<Float> squares = new ArrayList<>();
            for (int i = 0; i < frequencyCount; i++) {
                squares.add(frequencies.get(i) * frequencies.get(i));
            }


            // Squared constants for the weight formula; p1 holds each bin's numerator and p2 its
            // denominator.
            float f4Sq = (float) Math.pow(12194.217, 2.0);
            float f1Sq = (float) Math.pow(20.598997, 2.0);
            float f2Sq = (float) Math.pow(107.65265, 2.0);
            float f3Sq = (float) Math.pow(737.86223, 2.0);

            ArrayList<Float> p1 = new ArrayList<>();
            for (int i = 0; i < frequencyCount; i++) {
                p1.add(squares.get(i) * squares.get(i) * f4Sq);
            }

            ArrayList<Float> p2 = new ArrayList<>();
            for (int i = 0; i < frequencyCount; i++) {
                double inner = (squares.get(i) + f1Sq) * Math.sqrt((squares.get(i) + f2Sq) * (squares.get(i) + f3Sq));
                p2.add((float) ((squares.get(i) + f4Sq) * inner));
            }

            frequencyWeights = new ArrayList<>();
            for (int i = 0; i < frequencyCount; i++) {
                float value = (p1.get(i) * (float) 1.2589) / p2.get(i);
                frequencyWeights.add(value);
            }
            return frequencyWeights;
        }

        /**
         * Splits 100 to 18000 Hz into 80 bands of equal width on a log scale, each starting where
         * the previous ended; cached after the first call.
         */
        private ArrayList<Band> getBandRanges() {
            if (bandRanges != null) {
                return bandRanges;
            }

            float minFrequency = 100;
            float maxFrequency = 18000;
            int barCount = 80;

            bandRanges = new ArrayList<>();

            // log2 of the overall frequency ratio, split evenly over the bars
            float patition = (float) (Math.log(maxFrequency / minFrequency) / Math.log(2.0) / barCount);

            // Each band ends at its start times 2^partition, with partition = log2(180)/80 ≈
            // 0.0937, a ratio of about 1.067, so the first band is 100 to 106.7 Hz; the last band
            // is forced to end at 18000 to absorb rounding.
            for (int i = 1; i <= barCount; i++) {
                double t = minFrequency;
                t = t * Math.pow(2.0, patition);

                float start = minFrequency;
                float end = (float) t;

                if (i == barCount) {
                    end = maxFrequency;
                }
                bandRanges.add(new Band(start, end));
                minFrequency = end;
            }

            return bandRanges;
        }

        /**
         * Returns the largest level among bins from the band's rounded start to its rounded end,
         * each divided by the given bin width, with the end capped at the last bin. A band
         * narrower than a bin still reads one: 100 to 106.7 Hz over 86.13281 gives bins 1 to 1.
         */
        private float getBandLevel(Band range, ArrayList<Float> levels, float sampleFrequency) {
            int startIndex = Math.round(range.start / sampleFrequency);
            int endIndex = Math.min(Math.round(range.end / sampleFrequency), levels.size() - 1);
            if (endIndex < startIndex) {
                endIndex = startIndex;
            }
            float level = 0.0F;
            for (int index = startIndex; index <= endIndex; index++) {
                float val = levels.get(index);
                if (val > level) {
                    level = val;
                }
            }
            return level;
        }

        /**
         * Smooths the bars with the 7-tap kernel 1,2,3,5,3,2,1 (sum 17): interior points become
         * weighted averages of themselves and three neighbours on each side, and the last three
         * values are copied unchanged. The first three are then rebuilt by extending the slope
         * between points 3 and 4 backwards, clamped at 0: values 10 and 12 there give 4, 6 and 8.
         */
        private ArrayList<Float> smoothSpectrum(ArrayList<Float> values) {
            int[] kernel = new int[]{1, 2, 3, 5, 3, 2, 1};
            int sum = 0;
            for (int i = 0; i < kernel.length; i++) {
                sum += kernel[i];
            }
            int step = kernel.length / 2;

            ArrayList<Float> newValues = new ArrayList<>();
            // Placeholders only; the extrapolation at the end overwrites them.
            for (int i = 0; i < step; i++) {
                float value = i * values.get(i);
                newValues.add(value);
            }

            for (int i = step; i < values.size() - step; i++) {
                ArrayList<Float> dots = new ArrayList<>();
                for (int j = i - step; j <= i + step; j++) {
                    dots.add(values.get(j));
                }

                float value = 0;
                for (int j = 0; j < kernel.length; j++) {
                    value += dots.get(j) * kernel[j];
                }
                value /= sum;
                newValues.add(value);
            }

            for (int i = values.size() - step; i < values.size(); i++) {
                float value = values.get(i);
                newValues.add(value);
            }


            float value = newValues.get(step + 1) - newValues.get(step);
            for (int i = 0; i < step; i++) {
                float v0 = newValues.get(step) - (step - i) * value;
                if (v0 < 0) {
                    v0 = 0;
                }
                newValues.set(i, v0);
            }

            return newValues;
        }

        /**
         * For each channel, multiplies the first 512 spectrum values by their weights and by 10,
         * takes the peak per band, smooths the 80 bars and averages them half and half with that
         * channel's bars from the previous frame; the result replaces the cached frame. Each
         * non-empty spectrum must hold at least 512 values.
         */
        private ArrayList<ArrayList<Float>> computeChannelLevels(float[] leftSpectrum, float[] rightSpectrum) {
            ArrayList<Float> weights = getFrequencyWeights();
            ArrayList<Band> ranges = getBandRanges();

            ArrayList<ArrayList<Float>> channels = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                float[] spectrum;
                if (i == 0) {
                    spectrum = leftSpectrum;
                } else {
                    spectrum = rightSpectrum;
                }
                //可能出现频谱为空的情况
                if (spectrum.length == 0) {
                    // An empty spectrum is skipped, so that channel adds no entry and the returned
                    // list can hold fewer than two channels.
                    continue;
                }
                ArrayList<Float> levels = new ArrayList<>();
                for (int j = 0; j < weights.size(); j++) {
                    float value = spectrum[j];
                    value *= weights.get(j);
                    value *= 10;
                    levels.add(value);
                }

                ArrayList<Float> bars = new ArrayList<>();
                for (int j = 0; j < ranges.size(); j++) {
                    Band range = ranges.get(j);
                    float value = getBandLevel(range, levels, 86.13281F);
                    bars.add(value);
                }

                ArrayList<Float> smoothBars = smoothSpectrum(bars);

                ArrayList<Float> finalBars = new ArrayList<>();
                // Bars are added only when a previous frame exists for this channel; blending 8
                // now with 4 before gives 6, which damps flicker between frames.
                ArrayList<ArrayList<Float>> lastChannels = channelLevels;
                if (lastChannels != null && lastChannels.size() > i) {
                    ArrayList<Float> lastBars = lastChannels.get(i);
                    for (int j = 0; j < smoothBars.size(); j++) {
                        float value0 = smoothBars.get(j);
                        if (lastBars != null && lastBars.size() > j) {
                            value0 = value0 * 0.5f + 0.5f * lastBars.get(j);
                            finalBars.add(value0);
                        } else {
                            finalBars.add(value0);
                        }
                    }
                }
                channels.add(finalBars);
            }
            channelLevels = channels;
            return channelLevels;
        }

        // Bar显示的频带范围
        class Band {
            public float start, end;

            public Band(float start, float end) {
                this.start = start;
                this.end = end;
            }

        }
    }
}
