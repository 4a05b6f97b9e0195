/*
 * Shows a list of songs on the add-audio screen and returns the one the user picks to the host
 * activity as an activity result. The bgmMode flag, fixed at construction and saved across
 * recreation, chooses the source: local mode loads device songs through LocalMusicLoader and
 * reloads them after its own scan broadcast, while background-music mode pages a remote list
 * through bgmApi and downloads rows through DownloadHelper2. Row taps arrive as state codes in one
 * listener that picks, toggles playback, downloads or loads a waveform. Playback runs through the
 * single playerManager, with playingItem and playingPosition marking the current row and
 * PlayProgressThread polling its position. Worker threads decode or read a cached waveform and
 * copy finished downloads, and they reach the adapter through posted notifications.
 */
package com.qk.right.module.audiotool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qk.right.R;
import com.qk.lib.common.BaseApplication;
import com.qk.lib.common.mediaselect.matisse.SelectionCreator;
import com.qk.lib.common.view.rv.RecyclerScrollListener;
import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.base.MyActivity;
import com.qk.right.base.MyFragment;
import com.qk.right.download.DownloadInfo;
import com.qk.right.view.GuideRoundRectView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AudioData;
import unnamed.AudioExtractor;
import unnamed.BaseActivityManager;
import unnamed.BaseDialog;
import unnamed.BaseLoader;
import unnamed.CaptureStrategy;
import unnamed.CollectionUtils;
import unnamed.CommentService;
import unnamed.DensityUtils;
import unnamed.DensityUtils2;
import unnamed.DownloadHelper2;
import unnamed.EventTracker;
import unnamed.FileUtils2;
import unnamed.FilePathUtil;
import unnamed.FrameCachePaths;
import unnamed.GuideDialog;
import unnamed.ImageEngine;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;
import unnamed.KeyboardUtils;
import unnamed.LinkTextHelper;
import unnamed.LocalMusicLoader;
import unnamed.MediaItem;
import unnamed.MediaSelector;
import unnamed.MediaTypes;
import unnamed.Mp3Decoder;
import unnamed.CoverList;
import unnamed.PromptDialog;
import unnamed.PushSettings;
import unnamed.RecyclerLayouts;
import unnamed.SongInfo;
import unnamed.SoundEffectHelper;
import unnamed.ToastUtil;
import unnamed.UserPrefs;

/**
 * 添加音乐页面
 */
public class AudioFragment extends MyFragment implements XRecyclerView.LoadingListener {
    /**
     * One-based page index for the background-music list. loadDataInBackground and nextPage both
     * use the current value and then advance it, so the first request asks for page 1 and leaves
     * 2; rollbackPage steps it back by one.
     */
    public int page = 1;

    /**
     * Created only by loadLocalAudios, which runs only in local mode, so refreshList checks it for
     * null before reloading.
     */
    public LocalMusicLoader audioLoader;
    public XRecyclerView recyclerView;
    /**
     * Shown when the loader returns a null or empty list and set INVISIBLE when rows arrive; an
     * empty result does not clear rows already in the adapter.
     */
    public View emptyView;
    public View publishPcView;
    public View extractView;
    /**
     * Static bridges let anonymous listeners and inner threads reach fragment members through an
     * explicit fragment reference; each one only reads, writes or forwards to the member it names.
     */
    public static void openSelectorFor(AudioFragment fragment) {
        fragment.openMediaSelector();
    }
    public static long getLastClickTime(AudioFragment fragment) {
        return fragment.lastClickTime;
    }
    public static boolean isBgmMode(AudioFragment fragment) {
        return fragment.bgmMode;
    }
    /**
     * Every hostFor accessor returns the same activity2; they differ only in which call site uses
     * them.
     */
    public static MyActivity hostForResult(AudioFragment fragment) {
        return fragment.activity2;
    }
    public static MyActivity hostForFinish(AudioFragment fragment) {
        return fragment.activity2;
    }
    public static MyActivity hostForDialog(AudioFragment fragment) {
        return fragment.activity2;
    }
    public static SongInfo getCurrentItem(AudioFragment fragment) {
        return fragment.playingItem;
    }
    public static int getPlayingPosition(AudioFragment fragment) {
        return fragment.playingPosition;
    }
    public static AudioListAdapter getAdapter(AudioFragment fragment) {
        return fragment.adapter;
    }
    public static MyActivity hostForPlayback(AudioFragment fragment) {
        return fragment.activity2;
    }
    public static View getEmptyView(AudioFragment fragment) {
        return fragment.emptyView;
    }
    /**
     * Post-increment: with page at 3 this returns 3 and leaves page at 4, whereas rollbackPage
     * returns 3 and leaves 2.
     */
    public static int nextPage(AudioFragment fragment) {
        return fragment.page++;
    }
    public static int rollbackPage(AudioFragment fragment) {
        return fragment.page--;
    }
    public static CommentService getBgmApi(AudioFragment fragment) {
        return fragment.bgmApi;
    }
    public static XRecyclerView getRecyclerView(AudioFragment fragment) {
        return fragment.recyclerView;
    }
    public static Handler getHandler(AudioFragment fragment) {
        return fragment.handler;
    }
    public static MyActivity hostForPlayer(AudioFragment fragment) {
        return fragment.activity2;
    }
    public static SoundEffectHelper getPlayerManager(AudioFragment fragment) {
        return fragment.playerManager;
    }
    public static MyActivity hostForStopCheck(AudioFragment fragment) {
        return fragment.activity2;
    }
    public static MyActivity hostForProgressCheck(AudioFragment fragment) {
        return fragment.activity2;
    }
    /**
     * Clears the playing flag on the current row and refreshes it with payload 2, the payload also
     * used when a row finishes or is toggled off, and then stops the player even when no row is
     * marked as playing.
     */
    public void stopPlayback() {
        if (playingItem != null) {
            playingItem.setPlaying(false);
            notifyItemChanged2(computeNextPosition(playingPosition), 2);
        }
        playerManager.stop();
    }
    @Override
    public void onRefresh() {

    }

    /**
     * Holds the SongInfo rows. Positions handed to the listeners index straight into its item
     * list, because computeNextPosition returns its argument unchanged.
     */
    public AudioListAdapter adapter;
    /**
     * Timestamp in ms of the last tap the item listener accepted; any tap within 1000 ms of it is
     * dropped.
     */
    public long lastClickTime = 0;
    public boolean bgmMode = false;

    /**
     * One player shared by every row. play(path, startMs, index) returns whether playback started,
     * and the index is what onPlayStop later reports back.
     */
    public SoundEffectHelper playerManager;
    public View bottomBar;
    /**
     * Created lazily on the first background-music onResume and then reused, so the unregister in
     * onPause removes the same instance that was registered.
     */
    public DownloadReceiver downloadReceiver;
    public CommentService bgmApi = CommentService.getInstance();

    /**
     * The row last started by playItem or onItemChanged. playingPosition is also set by
     * startDownload, which lets CopyAudioThread tell whether a finished download is the row the
     * user last acted on.
     */
    public SongInfo playingItem;
    public int playingPosition;
    /**
     * Registered only in local mode, and its filter lists only the fragment's own action string.
     * scanFile broadcasts that action once a scan completes, so each scanned file reloads the
     * local list through the second branch.
     */
    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("AudioTool", "scanSdReceiver " + action);
            if (!Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action) && Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                Log.i("AudioTool", "scan finished 1, start refresh");
                AudioFragment.this.refreshList();
            }
            if ("com.qk.right.module.community.audiotool.addaudio.AudioFragment".equals(action)) {
                Log.i("AudioTool", "scan finished 2, start refresh");
                AudioFragment.this.refreshList();
            }
        }
    };
    /**
     * The mode is fixed at construction and kept in the saved state across recreation. It decides
     * the data source, the receivers, the result extras and how each row's file path is found.
     */
    public AudioFragment(boolean bgmMode) {
        this.bgmMode = bgmMode;
    }

    /**
     * Leaves bgmMode false. When the system recreates the fragment it uses this constructor, and
     * onCreate then restores the real mode from the saved state.
     */
    public AudioFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads, or a recreated fragment falls back to local
        // mode.
        outState.putBoolean("bgm_mode", bgmMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches forResult(1) in openMediaSelector. maxSelectable is 1, so only
        // the first path is taken, and the empty target makes extractAudio choose the output name
        // itself.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.d("OnActivityResult ", MediaSelector.obtainPathResult(data).get(0) + "--" + MediaSelector.obtainUriResult(data).get(0) + "--" + MediaSelector.isOriginalEnabled(data));
            String path = MediaSelector.obtainPathResult(data).get(0);
            if (!TextUtils.isEmpty(path)) {
                extractAudio(path, "");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored before super.onCreate and inflateAndLoad run, so anything they start sees the
        // saved mode rather than the default false.
        if (savedInstanceState != null) {
            bgmMode = savedInstanceState.getBoolean("bgm_mode", bgmMode);
        }
        super.onCreate(savedInstanceState);
        playerManager = new SoundEffectHelper(getContext());
        int width = getResources().getDisplayMetrics().widthPixels;
        DensityUtils.dipToPx(getActivity(), 30.0f);
        inflateAndLoad(R.layout.fragment_audio);
    }


    @Override
    public void onInitViews() {
        super.onInitViews();
        emptyView = rootView.findViewById(R.id.ll_empty);
        publishPcView = rootView.findViewById(R.id.rl_publish_pc);
        // The host must be an AddAudioActivity; the cast throws ClassCastException for any other
        // activity.
        publishPcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_music_import_pc");
                ((AddAudioActivity) getActivity()).openPcImport();
            }
        });

        extractView = rootView.findViewById(R.id.rl_extract_audio);
        extractView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提取音频
                EventTracker.recordEvent("click_publish_music_extract");
                openSelectorFor(AudioFragment.this);
            }
        });

        bottomBar = rootView.findViewById(R.id.bottom_bar);
        recyclerView = rootView.findViewById(R.id.rv_audio);
        setupRecyclerView();
        // In local mode a 100 dp bottom margin keeps the last rows clear of the bottom bar, which
        // is shown, and device songs start loading. Background-music rows come instead from
        // onInitData and onDataReady.
        if (!bgmMode) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.bottomMargin = DensityUtils.dipToPx(activity2, 100.0f);
            recyclerView.setLayoutParams(layoutParams);
            bottomBar.setVisibility(View.VISIBLE);
            loadLocalAudios();
        }
    }

    /**
     * Undoes exactly the registration onResume made for the current mode. The local-mode
     * unregister is not wrapped in a try, so it depends on onResume having registered scanReceiver
     * first.
     */
    @Override
    public void onPause() {
        if (bgmMode) {
            if (downloadReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(activity2)
                            .unregisterReceiver(downloadReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            getContext().unregisterReceiver(scanReceiver);
        }
        super.onPause();
    }

    @Override
    public void onInitData() {
        // In background-music mode reloadView(null) replaces the base class's initial load; local
        // mode keeps the base flow.
        if (bgmMode) {
            reloadView(null);
        } else {
            super.onInitData();
        }
    }
    @Override
    public Object loadDataInBackground() {
        if (bgmMode) {
            // Uses the current page and then advances it. For example, the first call requests
            // page 1 and leaves page at 2 for later loads.
            return bgmApi.getBgmList(page++);
        } else {
            return super.loadDataInBackground();
        }
    }
    @Override
    public void onResume() {
        // Background-music mode listens through LocalBroadcastManager for the "com.qk.download"
        // action, and DownloadReceiver filters it further. Local mode registers scanReceiver on
        // the context for the fragment's own action.
        if (bgmMode) {
            if (downloadReceiver == null) {
                downloadReceiver = new DownloadReceiver();
            }
            try {
                LocalBroadcastManager.getInstance(activity2)
                        .registerReceiver(downloadReceiver, new IntentFilter("com.qk.download"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            IntentFilter filter = new IntentFilter("com.qk.right.module.community.audiotool.addaudio.AudioFragment");
            getContext().registerReceiver(scanReceiver, filter);
        }
        super.onResume();
    }

    /**
     * Configures a single-selection picker with capture turned off; the chosen path comes back in
     * onActivityResult under request code 1. The selected and checked listeners only write to the
     * log.
     */
    public final void openMediaSelector() {
        SelectionCreator creator = MediaSelector.from(activity2)
                .selectionCreator(MediaItem.getMimeTypes(), false);
        creator.countable(true);
        creator.capture(false);
        creator.captureStrategy(new CaptureStrategy(true, "com.qk.right.fileprovider", "test"));
        creator.maxSelectable(1);
        creator.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size));
        creator.restrictOrientation(1);
        creator.thumbnailScale(0.85f);
        creator.imageEngine(new ImageEngine());
        creator.setOnSelectedListener((uris, paths) -> Log.e("onSelected", "onSelected: pathList=" + paths));
        creator.originalEnable(true);
        creator.showOriginalCheck(false);
        creator.maxOriginalSize(10);
        creator.autoHideToolbarOnSingleTap(true);
        creator.setOnCheckedListener(checked -> Log.e("isChecked", "onCheck: isChecked=" + checked));
        creator.forResult(1);
    }

    /**
     * Requests the device songs and fills the adapter once the listener is called. A duration
     * saved in UserPrefs under a song's local name replaces the loaded one when it is positive.
     * showRenameDialog saves extracted-audio durations under that kind of key: the file name
     * without extension, or the name the user typed.
     */
    public final void loadLocalAudios() {
        audioLoader = new LocalMusicLoader(this);
        audioLoader.setListener(new LocalMusicLoader.MusicLoadListener() {
            @Override
            public void onSongsLoaded(List<SongInfo> audioData) {
                if (audioData != null && audioData.size() != 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < audioData.size(); i++) {
                        long duration = UserPrefs.getLongValue(audioData.get(i).getLocalName());
                        if (duration > 0) {
                            audioData.get(i).setDuration(duration);
                        }
                    }
                    getAdapter(AudioFragment.this).setItems(audioData);
                } else {
                    getEmptyView(AudioFragment.this).setVisibility(View.VISIBLE);
                }
            }
        });
        audioLoader.loadSongs();
    }
    public final void setupRecyclerView() {
        RecyclerLayouts.setupVerticalLinear(recyclerView, true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.addOnScrollListener(new RecyclerScrollListener() {
        });
        adapter = new AudioListAdapter(activity2, bgmMode);
        recyclerView.setAdapter(adapter);

        // State codes from a row: 0 picks the song and returns it, 1 toggles playback, 4 shows the
        // waveform and plays if the file exists, 3 shows and plays without checks, and 2
        // downloads. Every state, playback included, goes through the same one-second debounce.
        adapter.setItemChangeListener(new ItemClickListener() {

            @Override
            public void onItemClick(final int position, int state) {
                long currentTime = System.currentTimeMillis();
                // Example: a tap at 10 000 ms is accepted, one at 10 800 ms is dropped (800 is not
                // over 1000), and one at 11 100 ms is accepted and becomes the new reference.
                if ((currentTime - getLastClickTime(AudioFragment.this)) > 1000) {
                    setLastClickTime(AudioFragment.this, currentTime);
                    if (state == 0) {
                        // Preview playback is stopped before the host finishes, so it does not
                        // keep playing after the pick.
                        getPlayerManager(AudioFragment.this).stop();
                        Log.i("AudioTool", "list position & index " + position + "&" + state);
                        Intent intent = new Intent();
                        String path;
                        String name;
                        String artist;
                        int startMs;
                        int endMs;
                        // The extras depend on the mode. Background-music mode sends "path", the
                        // download location built from id and url. Local mode sends "audioId" and
                        // "local_path". Both send name, artist, start_ms and end_ms, so the
                        // receiver must read the key that matches the mode.
                        if (isBgmMode(AudioFragment.this)) {
                            SongInfo item = (SongInfo) getAdapter(AudioFragment.this).getItems().get(position);
                            path = DownloadHelper2.getFilePath(getAdapter(AudioFragment.this).getItems().get(position).id, getAdapter(AudioFragment.this).getItems().get(position).url);
                            name = item.name;
                            artist = item.author;
                            startMs = item.getStartMs();
                            endMs = item.getEndMs();
                            intent.putExtra("path", path);
                            intent.putExtra("name", name);
                            intent.putExtra("artist", artist);
                            intent.putExtra("start_ms", startMs);
                            intent.putExtra("end_ms", endMs);
                        } else {
                            SongInfo item = getAdapter(AudioFragment.this).getItems().get(position);
                            Log.i("AudioTool", "use " + item.getLocalPath());
                            long audioId = item.getAudioId();
                            name = item.getLocalName();
                            artist = item.getArtist();
                            path = item.getLocalPath();
                            startMs = item.getStartMs();
                            endMs = item.getEndMs();
                            intent.putExtra("audioId", audioId);
                            intent.putExtra("name", name);
                            intent.putExtra("artist", artist);
                            intent.putExtra("local_path", path);
                            intent.putExtra("start_ms", startMs);
                            intent.putExtra("end_ms", endMs);
                        }
                        hostForResult(AudioFragment.this).setResult(Activity.RESULT_OK, intent);
                        hostForFinish(AudioFragment.this).finish();
                        return;
                    }
                    if (state == 1) {  // play
                        playItemAt(AudioFragment.this, position);
                        return;
                    }
                    // Needs a non-empty path to an existing file. showFrame selects the row and
                    // clears the playing flags on the others, then playItem toggles this row. If
                    // the row was already playing, a second state-4 tap therefore stops it.
                    if (state == 4) {
                        String path;
                        if (isBgmMode(AudioFragment.this)) {
                            path = DownloadHelper2.getFilePath(getAdapter(AudioFragment.this).getItems().get(position).id, getAdapter(AudioFragment.this).getItems().get(position).url);
                        } else {
                            path = getAdapter(AudioFragment.this).getItem(position).getLocalPath();
                        }
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }

                        Log.i("AudioTool", "audio path " + path);
                        File file = new File(path);
                        if (file.exists()) {
                            showFrameAt(AudioFragment.this, position);
                            playItemAt(AudioFragment.this, position);
                            // When the cached frame file exists, the waveform is read back from
                            // it; otherwise the audio is decoded, which writes that cache for next
                            // time.
                            String framePath = FrameCachePaths.buildFramePath(getContext(), path);
                            if (new File(framePath).exists()) {
                                new AudioFragment.ReadMp3Thread(path, position).start();
                            } else {
                                String displayName;
                                if (isBgmMode(AudioFragment.this)) {
                                    displayName = getAdapter(AudioFragment.this).getItems().get(position).name;
                                } else {
                                    displayName = getAdapter(AudioFragment.this).getItems().get(position).getLocalName();
                                }
                                new AudioFragment.LoadMp3Thread(path, displayName, position).start();
                            }
                        } else {
                            // With no file, the user gets a toast and a media-scanner broadcast is
                            // sent; nothing is played or selected.
                            ToastUtil.showShortToast("当前音频文件不存在！");
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            getActivity().sendBroadcast(scanIntent);
                        }
                        return;
                    }
                    // The same select-and-toggle as state 4, without the path, file or waveform
                    // steps.
                    if (state == 3) {
                        showFrameAt(AudioFragment.this, position);
                        playItemAt(AudioFragment.this, position);
                        return;
                    }
                    // Download needs a network. When the PushSettings prompt is on and
                    // getNetworkType returns 1, a confirm dialog comes first and the download
                    // starts only from its confirm button; in every other case it starts at once.
                    if (state == 2) { // start download
                        if (!KeyboardUtils.isNetworkAvailable(getContext(), false)) {
                            ToastUtil.showToast("下载失败，请检查网络是否正常");
                            return;
                        }
                        if (PushSettings.isNetworkDownloadOn()) {
                            if (KeyboardUtils.getNetworkType(BaseApplication.appContext) == 1) {
                                PromptDialog dialog = new PromptDialog(hostForDialog(AudioFragment.this), R.layout.dialog_prompt_confirm, false,
                                        "", "当前是非Wi-Fi环境，下载音频将消耗你的网络流量，你可以在设置中关闭该提示",
                                        "取消", null, "继续下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownloadAt(AudioFragment.this, position);
                                    }
                                }, true);
                                dialog.show();
                            } else {
                                startDownloadAt(AudioFragment.this, position);
                            }
                        } else {
                            startDownloadAt(AudioFragment.this, position);
                        }
                    }
                }
            }
        });

        adapter.setListener(new AudioListAdapter.OnItemActionListener() {
            @Override
            public void onSelectStart() {
                // Any playback stops when a selection begins.
                getPlayerManager(AudioFragment.this).stop();
            }

            @Override
            public void onItemChanged(final int position, boolean start) {
                Log.i("AudioTool", "onPlayChanged position " + position);
                getPlayerManager(AudioFragment.this).stop();
                SongInfo item = adapter.getItem(position);
                if (isBgmMode(AudioFragment.this)) {
                    Log.i("AudioTool", "onPlayChanged " + item.name);
                } else {
                    Log.i("AudioTool", "onPlayChanged " + item.getLocalName());
                }
                Log.i("AudioTool", "onPlayChanged " + item.getCurrentMs() + "|" + item.getStartMs() + "|" + item.getEndMs());
                int seekMs;
                if (item.getCurrentMs() > item.getEndMs()) {
                    seekMs = item.getStartMs();
                } else if (item.getCurrentMs() < item.getStartMs()) {
                    seekMs = item.getStartMs();
                } else {
                    seekMs = item.getCurrentMs();
                }
                Log.i("AudioTool", "onPlayChanged seekMs " + seekMs);
                String path;
                if (isBgmMode(AudioFragment.this)) {
                    path = DownloadHelper2.getFilePath(item.id, item.url);
                } else {
                    path = item.getLocalPath();
                }
                // Playing state is recorded, payload 3 posted and a progress thread started only
                // when play reports success; on failure the fragment state is left unchanged.
                if (getPlayerManager(AudioFragment.this).play(path, seekMs, position)) {
                    setCurrentItem(AudioFragment.this, getAdapter(AudioFragment.this).getItem(position));
                    setPlayingPosition(AudioFragment.this, position);
                    getCurrentItem(AudioFragment.this).setPlaying(true);
                    notifyItemChangedAt(AudioFragment.this, nextPositionOf(AudioFragment.this, position), 3);
                    AudioFragment.PlayProgressThread progressThread = new AudioFragment.PlayProgressThread(position);
                    progressThread.start();
                }
            }
            @Override
            public void onCoverClick(int position) {
                // Shows the guide only when the host's handleBackPress returns true. The value
                // passed along is used by showGuide as its top offset in pixels.
                if (((AddAudioActivity) hostForPlayback(AudioFragment.this)).handleBackPress()) {
                    showGuideAt(AudioFragment.this, position);
                }
            }
        });
    }
    public void refreshList() {
        // A no-op in background-music mode, where audioLoader is never created.
        if (audioLoader != null) {
            audioLoader.loadSongs();
        }
    }
    /**
     * Toggles one row. Stopping keeps the row's currentMs, so the next start resumes from there,
     * because the play call below starts at getCurrentMs.
     */
    public final void playItem(final int position) {
        Log.i("AudioTool", "play position " + position);
        SongInfo item = adapter.getItem(position);
        if (item.isPlaying()) {
            item.setPlaying(false);
            playerManager.stop();
            notifyItemChanged2(computeNextPosition(position), 2);
        } else {
            // A fresh listener is installed on each start and captures this position. onPlayFinish
            // rewinds the started row to its start and posts payload 2.
            playerManager.setPlayListener(new SoundEffectHelper.PlayListener() {
                @Override
                public void onPlayFinish(boolean stop, String soundName) {
                    Log.i("AudioTool", "MediaPlayerManager onPlayFinish " + soundName);
                    getAdapter(AudioFragment.this).getItem(position).setPlaying(false);
                    getAdapter(AudioFragment.this).getItem(position).setCurrentMs(getAdapter(AudioFragment.this).getItem(position).getStartMs());
                    notifyItemChangedAt(AudioFragment.this, nextPositionOf(AudioFragment.this, position), 2);
                }

                @Override
                public void onPlayStop(int audioIndex) {
                    Log.i("AudioTool", "MediaPlayerManager onPlayStop stop:" + audioIndex + " by:" + position);
                    if (audioIndex >= 0 && audioIndex < getAdapter(AudioFragment.this).getDataSize()) {
                        getAdapter(AudioFragment.this).getItem(audioIndex).setPlaying(false);
                        if (audioIndex != position) {
                            getAdapter(AudioFragment.this).getItem(audioIndex).setCurrentMs(getAdapter(AudioFragment.this).getItem(audioIndex).getStartMs());
                        }
                    }
                }
            });
            String path;
            if (isBgmMode(AudioFragment.this)) {
                path = DownloadHelper2.getFilePath(item.id, item.url);
            } else {
                path = item.getLocalPath();
            }
            if (playerManager.play(path, item.getCurrentMs(), position)) {
                playingItem = adapter.getItem(position);
                playingPosition = position;
                playingItem.setPlaying(true);
                notifyItemChanged2(computeNextPosition(position), 3);
                Log.i("AudioTool", "play end:" + item.getEndMs());
                AudioFragment.PlayProgressThread progressThread = new AudioFragment.PlayProgressThread(position);
                progressThread.start();
            }
        }
    }

    /**
     * Keeps a single selection: afterwards only the given row is selected and no other row is
     * marked playing. The player itself is not stopped, and the whole list is redrawn.
     * Synchronized, so concurrent calls do not interleave their flag changes.
     */
    public final synchronized void showFrame(int position) {
        Log.i("AudioTool", "AudioFragment showFrame " + position);
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (i == position) {
                continue;
            }
            if (adapter.getItem(i).isSelected()) {
                adapter.getItem(i).setSelected(false);
            }
            if (adapter.getItem(i).isPlaying()) {
                adapter.getItem(i).setPlaying(false);
            }
        }
        adapter.getItem(position).setSelected(true);
        adapter.notifyDataSetChanged();

    }
    /**
     * Posts to the fragment's handler rather than notifying directly, so threads and receivers can
     * call it; the call returns before the adapter is notified. Payloads used across the class: 2
     * stopped, 3 started, 4 download status, 8 progress tick, 9 end reached.
     */
    public final synchronized void notifyItemChanged2(final int position, @Nullable final Object state) {
        Log.i("AudioTool", "notifyItemChanged position=" + position + " payload=" + state);
        handler.post(new Runnable() {
            @Override
            public void run() {
                getAdapter(AudioFragment.this).notifyItemChanged(position, state);
            }
        });
    }
    /**
     * The row of an item: this XRecyclerView has no header row, so it is the item index.
     */
    public final int computeNextPosition(int position) {
        return position;
    }
    /**
     * playingPosition is set to the downloading row so that, once CopyAudioThread finishes,
     * onHandleMessage plays it if the user has not started another row meanwhile. downloadStatus
     * is set to 1 here and to 2 by DownloadReceiver when the download completes.
     */
    public final void startDownload(int position) {
        playingPosition = position;
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = adapter.getItems().get(position).url;
        downloadInfo.id = adapter.getItems().get(position).id;
        downloadInfo.name = adapter.getItems().get(position).name;
        downloadInfo.type = 2;
        Log.i("AudioTool", "start download " + downloadInfo.url);
        DownloadHelper2.addDownload(getContext(), downloadInfo);
        adapter.getItems().get(position).downloadStatus = 1;
        notifyItemChanged2(computeNextPosition(position), 4);
    }

    @Override
    public void onLoadMore() {
        // Paging exists only in background-music mode. onPreLoad moves page back by one,
        // doInBackground moves it forward by one, and onLoaded converts and appends the rows where
        // updateBgmList replaces them.
        if (bgmMode) {
            new BaseLoader(activity2, recyclerView, true) {
                @Override
                public Object doInBackground() {
                    return getBgmApi(AudioFragment.this).getBgmList(nextPage(AudioFragment.this));
                }

                @Override
                public void onLoaded(Object data) {
                    if (AudioFragment.this.tryLock()) {
                        return;
                    }
                    List<BgmAudioInfo> pr = (List<BgmAudioInfo>) data;
                    List<SongInfo> list = new ArrayList<>();
                    if (pr != null && pr.size() > 0) {
                        for (int i = 0; i < pr.size(); i++) {
                            SongInfo bgmAudioInfo = new SongInfo();
                            bgmAudioInfo.author = pr.get(i).author_name;
                            bgmAudioInfo.cover = pr.get(i).cover;
                            bgmAudioInfo.id = pr.get(i).id;
                            bgmAudioInfo.name = pr.get(i).name;
                            bgmAudioInfo.url = pr.get(i).url;
                            bgmAudioInfo.time = pr.get(i).time;
                            bgmAudioInfo.downloadStatus = pr.get(i).download_state;
                            list.add(bgmAudioInfo);
                            Log.i("AudioTool", "updateList " + bgmAudioInfo.name + "|" + bgmAudioInfo.author);
                        }
                    }
                    getAdapter(AudioFragment.this).appendItems(list);
                    LinkTextHelper.updateLoadMore(getRecyclerView(AudioFragment.this), list, true);
                }
                @Override
                public void onPreLoad() {
                    super.onPreLoad();
                    rollbackPage(AudioFragment.this);  // page--
                }
            };

        }
    }

    /**
     * Polls the shared player every 50 ms for one row. It ends when the host activity is invalid
     * or the row is no longer marked playing; anything that clears the flag (playItem, showFrame,
     * onPlayFinish, stopPlayback or the end check here) ends it.
     */
    public class PlayProgressThread extends Thread {
        public int progress;
        public int endProgress;
        public int position;

        public PlayProgressThread(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            while (true) {
                if (BaseActivityManager.isActivityInvalid((Activity) hostForPlayer(AudioFragment.this))) {
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progress = getPlayerManager(AudioFragment.this).getPosition();
                // An end of 0 means no end is set and is capped at 60 s. Example: with endMs 0, a
                // player position of 60 050 ms stops playback, rewinds the row to startMs and
                // posts payload 9; the flag is then false, so the loop exits on the same pass.
                if (getAdapter(AudioFragment.this).getItem(position).getEndMs() == 0) {
                    endProgress = 60 * 1000;
                } else {
                    endProgress = getAdapter(AudioFragment.this).getItem(position).getEndMs();
                }
                if (progress > endProgress) {
                    getPlayerManager(AudioFragment.this).stop();
                    getAdapter(AudioFragment.this).getItem(position).setPlaying(false);
                    getAdapter(AudioFragment.this).getItem(position).setCurrentMs(getAdapter(AudioFragment.this).getItem(position).getStartMs());
                    try {
                        if (!BaseActivityManager.isActivityInvalid((Activity) hostForStopCheck(AudioFragment.this))) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChangedAt(AudioFragment.this, nextPositionOf(AudioFragment.this, AudioFragment.PlayProgressThread.this.getPosition()), 9);
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (getAdapter(AudioFragment.this).getItem(position).isPlaying()) {
                    // A position of 0 leaves the stored currentMs alone, so a row that has just
                    // started or has been stopped keeps its resume point.
                    if (progress > 0) {
                        getAdapter(AudioFragment.this).getItem(position).setCurrentMs(progress);
                    }
                    try {
                        if (!BaseActivityManager.isActivityInvalid((Activity) hostForProgressCheck(AudioFragment.this))) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChangedAt(AudioFragment.this, nextPositionOf(AudioFragment.this, AudioFragment.PlayProgressThread.this.getPosition()), 8);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
        public int getPosition() {
            return position;
        }
    }
    /**
     * Decodes the file into AudioData, attaches it to the row, scales the frames into a bar height
     * and serializes the AudioData to the frame cache that ReadMp3Thread reads back. The row is
     * fetched by position when the thread starts.
     */
    public class LoadMp3Thread extends Thread {
        public String filePath;
        public String displayName;
        public int position;

        public LoadMp3Thread(String filePath, String displayName, int position) {
            this.filePath = filePath;
            this.displayName = displayName;
            this.position = position;
        }

        @Override
        public void run() {
            super.run();
            Mp3Decoder decoder = new Mp3Decoder(getContext(), filePath);
            SongInfo audioInfo = getAdapter(AudioFragment.this).getItem(position);
            AudioData pcmInfo = decoder.decode();
            pcmInfo.setTitle(displayName);
            pcmInfo.setFilePath(filePath);
            pcmInfo.setStreaming(false);
            List<Short> allFrames = pcmInfo.getFrames();
            pcmInfo.finishDecode();
            audioInfo.setAudioData(pcmInfo);
            // With no activity or no frames, the AudioData stays on the row, but nothing is
            // scaled, cached or redrawn.
            if (getActivity() != null && !CollectionUtils.isEmpty(allFrames)) {
                Log.i("AudioTool", "LoadMp3Thread allFrames size:" + allFrames.size());
                // The tallest bar is capped at 25 dp, converted to pixels. The scan starts from 0,
                // so only positive peaks can raise maxValue.
                int maxLength = DensityUtils.dipToPx(getActivity(), 25.0f);
                short maxValue = 0;
                for (int i = 0; i < allFrames.size(); i++) {
                    if (allFrames.get(i) > maxValue) {
                        maxValue = allFrames.get(i);
                    }
                }
                // scale the waveform down to the maximum bar height
                if (maxValue > maxLength) {
                    // Example: a cap of 75 px (25 dp at density 3) and a peak of 300 give a rate
                    // of 0.25, so a sample of 120 becomes 30. When the peak is at or under the
                    // cap, the samples are kept as they are.
                    float rate = (float) maxLength / maxValue;
                    for (int i = 0; i < allFrames.size(); i++) {
                        allFrames.set(i, (short)(allFrames.get(i) * rate));
                    }
                }
                audioInfo.setFrames(allFrames);
                String framePath = null;
                FileOutputStream fileOutput = null;
                boolean saved = false;
                try {
                    framePath = FrameCachePaths.buildFramePath(getContext(), filePath);
                    // Parent directories are created first so that opening the stream does not
                    // fail on a missing folder.
                    FileUtils2.createParentDir(framePath);
                    fileOutput = new FileOutputStream(framePath);
                    ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
                    objectOutput.writeObject(pcmInfo);
                    objectOutput.close();
                    fileOutput.close();
                    saved = true;
                    Log.i("AudioTool", "LoadMP3Ex and save data to " + framePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils2.closeQuietly(fileOutput);
                    // A partly written cache file is deleted, so a later tap decodes again instead
                    // of reading a broken file. The delete runs only when the stream was opened.
                    if (!saved && fileOutput != null) {
                        new File(framePath).delete();
                    }
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAdapter(AudioFragment.this).notifyDataSetChanged();
                    }
                });
            }
        }
    }
    /**
     * Restores a row's AudioData and frames from the cached frame file. If reading fails, the
     * error is logged, the cache file is removed so a later tap decodes again, and the list is
     * still refreshed, so the row shows no waveform.
     */
    public class ReadMp3Thread extends Thread {
        public String filePath;
        public int position;
        public ReadMp3Thread(String filePath, int position) {
            this.filePath = filePath;
            this.position = position;
        }

        @Override
        public void run() {
            SongInfo audioInfo = getAdapter(AudioFragment.this).getItem(position);
            String framePath = null;
            FileInputStream fileStream = null;
            boolean loaded = false;
            try {
                framePath = FrameCachePaths.buildFramePath(getContext(), filePath);
                // Reads the same path LoadMp3Thread writes, since both build it with
                // FrameCachePaths.buildFramePath from the audio path.
                fileStream = new FileInputStream(framePath);
                ObjectInputStream objectInput = new ObjectInputStream(fileStream);
                AudioData pcmInfo = (AudioData) objectInput.readObject();
                audioInfo.setAudioData(pcmInfo);
                audioInfo.setFrames(pcmInfo.getFrames());
                loaded = true;
                objectInput.close();
                fileStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(fileStream);
                if (!loaded && fileStream != null) {
                    new File(framePath).delete();
                }
            }
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAdapter(AudioFragment.this).notifyDataSetChanged();
                }
            });
            super.run();
        }
    }
    @Override
    public void onDataReady(Object data) {
        updateBgmList(((CoverList<BgmAudioInfo>) data));
    }

    /**
     * Copies a finished download into the audio directory under the row's name and the source's
     * extension, then scans it so the local list can pick it up. If the row is still
     * playingPosition, it sends message 1 so onHandleMessage plays it.
     */
    public class CopyAudioThread extends Thread {
        public long audioId;
        public String downloadUrl;
        public String fileName;
        public int position;  // index in list

        public CopyAudioThread(long id, String url, String name, int position) {
            audioId = id;
            downloadUrl = url;
            fileName = name;
            this.position = position;
        }

        @Override
        public void run() {
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                File file = new File(FilePathUtil.audioDir);
                if (!file.mkdirs()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String filePath = DownloadHelper2.getFilePath(audioId, downloadUrl);
                // The extension includes the dot: ".../song.mp3" gives ".mp3". The download path
                // must contain a '.', because substring(-1) throws, and that exception is not
                // among those caught.
                String type = filePath.substring(filePath.lastIndexOf("."));
                Log.i("AudioTool", "CopyThread filePath " + filePath);
                Log.i("AudioTool", "CopyThread fileName " + (fileName + type));
                String newFilePath = FilePathUtil.audioDir + fileName + type;
                // Refuses a name that would land outside the audio directory, such as one
                // containing "../" or a path separator, before any file is opened.
                if (!isDirectChildOfAudioDir(new File(newFilePath))) {
                    Log.w("AudioTool", "CopyThread invalid target " + newFilePath);
                    return;
                }
                inputStream = new FileInputStream(new File(filePath));
                outputStream = new FileOutputStream(new File(newFilePath));
                // Copies in 1 KB chunks and writes only the bytes each read returned, so the last
                // partial chunk is not padded.
                byte[] memory = new byte[1024];
                int length;
                while ((length = inputStream.read(memory, 0, memory.length)) != -1) {
                    outputStream.write(memory, 0, length);
                }
                inputStream.close();
                outputStream.close();
                Log.i("AudioTool", "CopyThread finished; start scan...");
                callScanFile(AudioFragment.this, newFilePath);

                // Message 1 is handled in onHandleMessage on the handler's thread, which keeps
                // adapter and player work off this worker thread.
                if (getPlayingPosition(AudioFragment.this) == position) {
                    getHandler(AudioFragment.this).sendEmptyMessage(1);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(inputStream);
                FileUtils2.closeQuietly(outputStream);
            }
            super.run();
        }
    }
    public static void callScanFile(AudioFragment fragment, String filePath) {
        fragment.scanFile(filePath);
    }
    /**
     * Appending "x" and taking the parent yields the canonical audio directory whether or not
     * audioDir ends in a separator. Example with "/data/audio/": "/data/audio/x" has parent
     * "/data/audio", whereas a target "/data/audio/../song.mp3" has canonical parent "/data", so
     * the check returns false.
     */
    private static boolean isDirectChildOfAudioDir(File target) throws IOException {
        File baseDir = new File(FilePathUtil.audioDir + "x").getCanonicalFile().getParentFile();
        File targetDir = target.getCanonicalFile().getParentFile();
        return baseDir != null && baseDir.equals(targetDir);
    }
    public static void callShowRenameDialog(AudioFragment fragment, String path, long time) {
        fragment.showRenameDialog(path, time);
    }
    /**
     * Scans one path. On completion it broadcasts the fragment's own action, which scanReceiver
     * turns into refreshList in local mode.
     */
    public final void scanFile(String newFilePath) {
        MediaScannerConnection.scanFile(getContext(), new String[] { newFilePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("AudioTool", "scan completed " + path);
                Intent intent = new Intent("com.qk.right.module.community.audiotool.addaudio.AudioFragment");
                getContext().sendBroadcast(intent);
            }
        });
    }
    @Override
    public void onHandleMessage(Message msg) {
        // Sent by CopyAudioThread. The path is rebuilt from the playing row's id and url, so the
        // downloaded file is played rather than the copy. The rest mirrors state 4: select, toggle
        // playback, then read or build the waveform cache.
        if (msg.what == 1) {

            String path = DownloadHelper2.getFilePath(getAdapter(AudioFragment.this).getItems().get(playingPosition).id, getAdapter(AudioFragment.this).getItems().get(playingPosition).url);
            File file = new File(path);
            if (file.exists()) {
                showFrame(playingPosition);
                playItem(playingPosition);
                String framePath = FrameCachePaths.buildFramePath(getContext(), path);
                if (new File(framePath).exists()) {
                    new AudioFragment.ReadMp3Thread(path, playingPosition).start();
                } else {
                    String displayName;
                    if (bgmMode) {
                        displayName = getAdapter(AudioFragment.this).getItems().get(playingPosition).name;
                    } else {
                        displayName = getAdapter(AudioFragment.this).getItems().get(playingPosition).getLocalName();
                    }
                    new AudioFragment.LoadMp3Thread(path, displayName, playingPosition).start();
                }
            } else {
                ToastUtil.showShortToast("当前音频文件不存在！");
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                getActivity().sendBroadcast(scanIntent);
            }
        }
    }
    public static long setLastClickTime(AudioFragment fragment, long time) {
        fragment.lastClickTime = time;
        return time;
    }
    public static void showFrameAt(AudioFragment fragment, int position) {
        fragment.showFrame(position);
    }
    public static void startDownloadAt(AudioFragment fragment, int position) {
        fragment.startDownload(position);
    }
    public static int setPlayingPosition(AudioFragment fragment, int playingPosition) {
        return fragment.playingPosition = playingPosition;
    }
    /**
     * Shows a guide dialog whose highlight sits at top plus 92 dp, minus the status bar height,
     * with 5 dp rounded corners. Example at density 3 with a 72 px status bar: top 300 gives 300 +
     * 276 - 72 = 504 px. Tapping the highlight or the confirm text cancels it.
     */
    public final void showGuide(final int top) {
        final GuideDialog dialog = new GuideDialog(activity2, false, R.layout.guide_dialog_add_audio);
        dialog.setupViews();
        dialog.setGravity(0);
        final GuideRoundRectView guide = dialog.findViewById(R.id.guide_view);
        View shadowHide = dialog.findViewById(R.id.v_shadow_hide);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shadowHide.getLayoutParams();
        layoutParams.topMargin = top + DensityUtils.dipToPx(activity2, 92.0f) - DensityUtils2.statusBarHeight;
        shadowHide.setLayoutParams(layoutParams);
        guide.setRoundRectHighlight(shadowHide, DensityUtils.dipToPx(activity2, 5.0f), DensityUtils.dipToPx(activity2, 5.0f));
        shadowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_guide_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    public static void showGuideAt(AudioFragment fragment, int height) {
        fragment.showGuide(height);
    }
    public static int nextPositionOf(AudioFragment fragment, int position) {
        return fragment.computeNextPosition(position);
    }
    public static void playItemAt(AudioFragment fragment, int position) {
        fragment.playItem(position);
    }
    public static void notifyItemChangedAt(AudioFragment fragment, int position, Object payload) {
        fragment.notifyItemChanged2(position, payload);
    }
    public static SongInfo setCurrentItem(AudioFragment fragment, SongInfo currentItem) {
        return fragment.playingItem = currentItem;
    }
    /**
     * Maps each BgmAudioInfo field by field onto a new SongInfo and replaces the adapter's rows.
     * download_state is copied into downloadStatus, so already downloaded items show that way.
     * Pull refresh is switched off again after updateLoadMore.
     */
    public final void updateBgmList(CoverList<BgmAudioInfo> pr) {
        ArrayList<SongInfo> list = new ArrayList<>();
        for (int i = 0; i < pr.size(); i++) {
            SongInfo bgmAudioInfo = new SongInfo();
            bgmAudioInfo.author = pr.get(i).author_name;
            bgmAudioInfo.cover = pr.get(i).cover;
            bgmAudioInfo.id = pr.get(i).id;
            bgmAudioInfo.name = pr.get(i).name;
            bgmAudioInfo.url = pr.get(i).url;
            bgmAudioInfo.time = pr.get(i).time;
            bgmAudioInfo.downloadStatus = pr.get(i).download_state;
            list.add(bgmAudioInfo);
            Log.i("AudioTool", "updateList " + bgmAudioInfo.name + "|" + bgmAudioInfo.author);
        }
        adapter.setItems(list);
        LinkTextHelper.updateLoadMore(recyclerView, pr, false);
        recyclerView.setPullRefreshEnabled(false);
    }
    /**
     * Extracts audio from the selected file into the audio directory, showing a loading dialog
     * until AudioExtractor reports a result. Success opens the rename dialog with the output path
     * and duration; failure shows a toast. Either way the animation is cleared and the dialog
     * cancelled.
     */
    public final void extractAudio(String filePath, String targetFilePath) {
        File file1 = new File(FilePathUtil.audioDir);
        if (!file1.mkdirs()) {
            try {
                file1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Names are "jiyou" plus the current time in ms, so extractions started in different
        // milliseconds write different files. A non-empty targetFilePath replaces only the mp3
        // name.
        String pcmPath = file1.getAbsolutePath() + "/jiyou" + System.currentTimeMillis() + ".pcm";
        String mp3Path;
        if (TextUtils.isEmpty(targetFilePath)) {
            mp3Path = file1.getAbsolutePath() + "/jiyou" + System.currentTimeMillis() + ".mp3";
        } else {
            mp3Path = targetFilePath;
        }
        final BaseDialog dialog = new BaseDialog(activity2, 0, false, R.layout.dialog_extract_audio_loading);
        final ImageView loadingView = dialog.findViewById(R.id.iv_extract_loading);
        ImageUtils.setImageResId(loadingView, R.drawable.anim_extract_audio);  //提取音频中
        dialog.show();
        AudioExtractor.extract(filePath, pcmPath, mp3Path, new AudioExtractor.ExtractListener() {
            @Override
            public void onSuccess(String audioPath, long time) {
                EventTracker.recordEventWithParam("response_publish_music", "type", "true");
                ImageUtils.clearImage(loadingView);
                dialog.cancel();
                showRenameDialogFor(AudioFragment.this, audioPath, time);
            }
            @Override
            public void onFailure() {
                EventTracker.recordEventWithParam("response_publish_music", "type", "false");
                ImageUtils.clearImage(loadingView);
                dialog.cancel();
                ToastUtil.showToast("提取音频失败  ");
            }
        });
    }
    public static void showRenameDialogFor(AudioFragment fragment, String path, long time) {
        fragment.showRenameDialog(path, time);
    }
    /**
     * Both buttons end with a scan, which reloads the local list in local mode. Keeping the name
     * saves the duration under the file name without extension: "/dir/jiyou42.mp3" gives the key
     * "jiyou42". loadLocalAudios later looks durations up by local name.
     */
    public final void showRenameDialog(final String path, final long time) {
       final BaseDialog dialog = new BaseDialog(activity2, false, R.layout.dialog_rename_audio);
        final EditText name = dialog.findViewById(R.id.et_audio_name);
        dialog.findViewById(R.id.tv_keep_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                UserPrefs.setLongValue(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")), time);
                callScanFile(AudioFragment.this, path);
            }
        });
        dialog.findViewById(R.id.tv_rename_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name, a name whose .mp3 already exists or a failed rename each shows a
                // toast and keeps the dialog open. On success the duration is saved under the
                // typed name and the new path is scanned.
                String string = name.getText().toString().trim();
                if (TextUtils.isEmpty(string)) {
                    ToastUtil.showToast("请给提取音频命名");
                } else {
                    String file1Path = FilePathUtil.audioDir + string + ".mp3";
                    File file2 = new File(file1Path);
                    if (file2.exists()) {
                        ToastUtil.showToast("名字已存在请重新命名");
                    } else {
                        if (!new File(path).renameTo(file2)) {
                            ToastUtil.showToast("重命名失败");
                            return;
                        }
                        dialog.cancel();
                        UserPrefs.setLongValue(string, time);
                        callScanFile(AudioFragment.this, file1Path);
                    }
                }
            }
        });
        dialog.getWindow().setDimAmount(0.6f);
        dialog.show();
    }
    /**
     * Acts only on audio-type broadcasts that have an action, a positive ID and STATE 3; a missing
     * STATE reads as -1 and is ignored. It marks the first row with that id as status 2, refreshes
     * it with payload 4 and starts a copy of its file; ids not in the list are ignored.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (TextUtils.isEmpty(intent.getAction())) return;
            if (!MediaTypes.isAudioType(intent.getIntExtra("TYPE", 0))) {
                return;
            }
            final long id = intent.getLongExtra("ID", 0);
            if (id <= 0) return;
            int downloadState = intent.getIntExtra("STATE", -1);
            // 3: download finished
            if (downloadState == 3) {
                for (int i = 0; i < getAdapter(AudioFragment.this).getItems().size(); i++) {
                    if (getAdapter(AudioFragment.this).getItems().get(i).id == id) {
                        getAdapter(AudioFragment.this).getItems().get(i).downloadStatus = 2;
                        notifyItemChangedAt(AudioFragment.this, nextPositionOf(AudioFragment.this, i), 4);
                        Log.i("AudioTool", "DownloadBroadcastReceiver download finished " + i);
                        new AudioFragment.CopyAudioThread(getAdapter(AudioFragment.this).getItems().get(i).id, getAdapter(AudioFragment.this).getItems().get(i).url, getAdapter(AudioFragment.this).getItems().get(i).name, i).start();
                        break;
                    }
                }

            }
        }
    }

}
