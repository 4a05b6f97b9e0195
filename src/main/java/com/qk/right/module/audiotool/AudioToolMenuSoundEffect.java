/*
 * Sound-effect picker panel: a four-column grid of effects where tapping an item starts its
 * download, reports that one is running, or, once downloaded, loads its waveform. Loading runs on
 * worker threads. LoadDataThread reads a serialized AudioData from the frame cache path and falls
 * back to LoadMp3Thread, which decodes the MP3, scales the peaks, writes that cache and fills the
 * item. Both threads either just refresh the grid cell through the handler, or hand frames and a
 * scroll range to the FramesListener. Adapter item state (download_state, audio, frames) is shared
 * between the click handler and these threads.
 */
package com.qk.right.module.audiotool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qk.lib.common.BaseApplication;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.download.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import unnamed.AudioData;
import unnamed.DensityUtils;
import unnamed.DownloadHelper2;
import unnamed.FileUtils2;
import unnamed.FrameCachePaths;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.Mp3Decoder;
import unnamed.PromptDialog;
import unnamed.PushSettings;
import unnamed.ScrollTimeCalc;
import unnamed.SoundEffectHelper;
import unnamed.ToastUtil;

public class AudioToolMenuSoundEffect extends FrameLayout implements View.OnClickListener, RecyclerViewAdapter.OnItemClickListener{
    public String tag = AudioToolMenuSoundEffect.class.getSimpleName();
    public View closeButton;
    public View backButton;
    public SoundEffectAdapter adapter;
    public View rootView;
    public Context context;
    public View downloadAllButton;
    public RecyclerView recyclerView;

    public AudioToolMenuSoundEffect(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface FramesListener {
        void onFramesReady(ArrayList<Short> frames, AudioData data,
                           int scrollStart, int scrollEnd,
                           boolean isAllData, boolean isAppend);
    }

    /**
     * Receives loaded frames and must be set before an item is loaded with notifyOnly false. It is
     * called on the loader thread, not the thread that created the view.
     */
    public FramesListener listener;

    public void setListener(FramesListener listener) {
        this.listener = listener;
    }

    public AudioToolMenuSoundEffect(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sound_effect_menu, null);
        addView(rootView);
        closeButton = rootView.findViewById(R.id.button_effect_close);
        backButton = rootView.findViewById(R.id.button_effect_back);
        downloadAllButton = rootView.findViewById(R.id.button_download_all);
        adapter = new SoundEffectAdapter(this.context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Item taps arrive in onItemClick with the tapped item and its adapter position.
        adapter.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        downloadAllButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        new SoundEffectHelper(this.context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close and back both only hide this view. No item state or running thread is touched.
            case R.id.button_effect_close:
                this.setVisibility(GONE);
                break;

            case R.id.button_effect_back:
                hide();
                break;
            case R.id.button_download_all:
                ToastUtil.show("下载全部");
                break;

            default:
                break;

        }
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Branches on the item's download_state. State 0 starts a download, 1 only reports that one is
     * running, and 2 loads the downloaded file. Any other value does nothing beyond the toast
     * above, which appears on every tap.
     */
    @Override
    public void onItemClick(View view, Object item, final int position) {
        final SoundEffectInfo info = (SoundEffectInfo) item;
        ToastUtil.show(info.audioUrl + "下载");

        switch (info.download_state) {
            case 0:
                // Without a network connection the tap stops here, and the state stays 0.
                if (!(KeyboardUtils.isNetworkAvailable(getContext(), false))) {
                    ToastUtil.show("下载失败，请检查网络是否正常");
                    return;
                }
                // The prompt appears only when the push-settings switch is on and getNetworkType
                // returns 1; otherwise the download starts at once. Only the dialog's confirm
                // button runs startDownload, and cancel is given no listener.
                if (PushSettings.isNetworkDownloadOn()) {
                    if (KeyboardUtils.getNetworkType(BaseApplication.appContext) == 1) {
                        PromptDialog promptDialog;
                        // Casting context to MyActivity requires this view to live in such an
                        // activity whenever this path is reached.
                        promptDialog = new PromptDialog((MyActivity) context, R.layout.dialog_select, false, "", "当前是非Wi-Fi环境，下载音频将消耗你的网络流量，你可以在设置中关闭该提示", "取消", null, "继续下载",new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startDownload(position);
                            }
                        }, true);
                        promptDialog.show();
                    } else {
                        startDownload(position);
                    }
                } else {
                    startDownload(position);
                }
                break;

            case 1:   //正在下载
                ToastUtil.showShort("下载中，请稍后...");
                break;

            case 2:   //下载完成
                //获取音频文件地址
                ToastUtil.showShort("下载完成，请使用");

                // The local path is derived from the item's id and URL. loadAudio then picks cache
                // or decoding, with manual false so the frames go to the listener.
                String audioPath = DownloadHelper2.getFilePath(adapter.getItems().get(position).id,
                        adapter.getItems().get(position).audioUrl);
                loadAudio(audioPath, position,false);
                break;
        }
    }

    /**
     * Copies the id, URL and name from the item into a download request. It then marks the item as
     * downloading (state 1), so further taps only show the in-progress toast, and refreshes that
     * cell with payload 1.
     */
    public final void startDownload(int position) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = adapter.getItems().get(position).audioUrl;
        downloadInfo.id = adapter.getItems().get(position).id;
        downloadInfo.name = adapter.getItems().get(position).name;
        downloadInfo.type = 3;

        Log.i("devlog", "start download " + downloadInfo.url);
        DownloadHelper2.addDownload(getContext(), downloadInfo);
        adapter.getItems().get(position).download_state = 1;
        notifyItemChanged3(position, 1);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Called from the loader threads. The adapter notification is posted to the handler rather
     * than run directly, and the payload is passed on for a partial rebind of that cell.
     */
    public final synchronized void notifyItemChanged3(final int position, @Nullable final Object payload) {
        Log.i("devlog", "notifyItemChanged position=" + position + " payload=" + payload);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position, payload);
            }
        });
    }

    /**
     * Does nothing for an empty path or a file that does not exist yet. If the frame cache file
     * exists, LoadDataThread reads it; otherwise LoadMp3Thread decodes the MP3. manual becomes
     * notifyOnly: true only refreshes the cell, while false delivers the frames to the listener.
     */
    public final void loadAudio(final String path, final int position, boolean manual) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (new File(path).exists()) {
            String framePath = FrameCachePaths.buildFramePath(getContext(), path);
            if (new File(framePath).exists()) {
                new LoadDataThread(path, position, manual).start();
            } else {
                String name = adapter.getItems().get(position).name;
                new LoadMp3Thread(path, name, position, manual).start();
            }
        }
    }

    /**
     * Decodes the effect's MP3 into AudioData and stores it, with its sample list, on the adapter
     * item. It then writes the audio to the frame cache, so later loads take the LoadDataThread
     * path.
     */
    public class LoadMp3Thread extends Thread {
        public String path;
        public String name;
        public int position;
        public boolean notifyOnly;

        public LoadMp3Thread(String path, String name, int position, boolean notifyOnly) {
            this.path = path;
            this.name = name;
            this.position = position;
            this.notifyOnly = notifyOnly;
        }

        @Override
        public void run() {
            super.run();
            Mp3Decoder mp3Decoder = new Mp3Decoder(getContext(), path);
            SoundEffectInfo soundEffect = adapter.getItem(position);

            AudioData audio = mp3Decoder.decode();
            audio.setTitle(name);
            audio.setPath(path);
            audio.setModified(false);
            // buffer is the list read before prepare(). The scaling below changes it in place, and
            // it then becomes the item's frames.
            ArrayList<Short> buffer = audio.getData();
            audio.prepare();
            soundEffect.setAudio(audio);
            LogUtil2.debug(tag, "LoadMp3Thread--->" + audio.getData().size());
            //把波形峰值缩放到25dp以内
            int targetValue = DensityUtils.dpToPx(context, 25);
            // Worked example: at a density of 3 the target is 75px, and with a largest sample of
            // 300 the ratio is 0.25, so a sample of 200 becomes 50. Only the largest positive
            // value sets the ratio. Nothing is scaled when that value is at most the target, and
            // the short cast truncates toward zero.
            int maxValue = 0;
            for (int i = 0; i < buffer.size(); i++) {
                if (buffer.get(i) > maxValue) {
                    maxValue = buffer.get(i);
                }
            }
            if (maxValue > targetValue) {
                float ratio = (float) targetValue / (float) maxValue;
                for (int i = 0; i < buffer.size(); i++) {
                    buffer.set(i, (short) ((float) buffer.get(i) * ratio));
                }
            }

            soundEffect.setFrames(buffer);

            //帧保存在缓存中
            String framePath = FrameCachePaths.buildFramePath(getContext(), this.path);
            // The audio object is written after scaling. Any failure deletes the file, so a
            // partial cache is not later taken as valid by loadAudio and read by LoadDataThread.
            try {
                FileUtils2.createFile(framePath);
                try (FileOutputStream outputStream = new FileOutputStream(framePath);
                     ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
                    objectOutputStream.writeObject(audio);
                }
                Log.i("devlog", "LoadMP3Ex and save data to " + framePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                new File(framePath).delete();
            } catch (IOException e) {
                e.printStackTrace();
                new File(framePath).delete();
            }
            // With notifyOnly set, only the grid cell is refreshed. Otherwise the frames and audio
            // go to the listener with a scroll range from 0 to a value computed for the screen
            // width minus 30dp (990px on a 1080px-wide screen at density 3), flagged as neither
            // all data nor appended.
            if (notifyOnly) {
                notifyItemChanged3(position, 1);

            } else {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int scrollStart = 0;
                int scrollEnd = ScrollTimeCalc.computeScrollTime(
                        soundEffect.getFrames(), soundEffect.getAudio(),
                        dm.widthPixels - DensityUtils.dpToPx(context, 30));
                listener.onFramesReady(soundEffect.getFrames(), soundEffect.getAudio(),
                        scrollStart, scrollEnd, false, false);
            }

        }
    }

    /**
     * Reads the cached AudioData from the frame path, puts it and its sample list on the adapter
     * item, then delivers it the same way LoadMp3Thread does.
     */
    public class LoadDataThread extends Thread {
        public String path;
        public int position;
        public boolean notifyOnly;

        public LoadDataThread(String path, int position, boolean notifyOnly) {
            this.path = path;
            this.position = position;
            this.notifyOnly = notifyOnly;
        }

        @Override
        public void run() {

            // If reading the cache fails, the error is printed, and whatever audio and frames the
            // item held before are still passed on; if it held none, the MP3 is decoded instead.
            SoundEffectInfo soundEffect = adapter.getItem(position);
            try {
                String framePath = FrameCachePaths.buildFramePath(getContext(), this.path);
                try (FileInputStream inputStream = new FileInputStream(framePath);
                     ObjectInputStream objectInputStream = new ObjectInputStream(
                        inputStream)) {

                AudioData audio = (AudioData) objectInputStream.readObject();

                soundEffect.setAudio(audio);
                soundEffect.setFrames(audio.getData());
                LogUtil2.debug(tag, "LoadDataThread--->" + audio.getData().size());

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Decoding runs only when the item still has no audio. The new thread carries the same
            // notifyOnly, so the caller gets one delivery either way.
            if (soundEffect.getAudio() == null) {
                new LoadMp3Thread(path, adapter.getItems().get(position).name, position, notifyOnly).start();
                return;
            }
            // Same delivery as LoadMp3Thread: either refresh the cell, or send the frames with a
            // scroll range from 0 to the end computed from the screen width.
            if (notifyOnly) {
                notifyItemChanged3(position, 1);

            } else {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int scrollStart = 0;
                int scrollEnd = ScrollTimeCalc.computeScrollTime(
                        soundEffect.getFrames(), soundEffect.getAudio(),
                        dm.widthPixels - DensityUtils.dpToPx(context, 30));
                listener.onFramesReady(soundEffect.getFrames(), soundEffect.getAudio(),
                        scrollStart, scrollEnd, false, false);
            }
            super.run();
        }

    }

}
