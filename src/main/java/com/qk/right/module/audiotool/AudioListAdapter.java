/*
 * Binds song rows for the add-music list in a local mode, with title, source and duration from
 * getters, or an online mode, with name, author, cover and download state. A full bind sets texts,
 * the play icon and click handlers, and for expanded rows builds an AudioTrimController on the
 * row's WaveformEditView through createCtrl and sizes it through layoutCtrl. Binds with a payload
 * use an action code to update only the affected views. The controller's callbacks write trim
 * ratios, milliseconds, offset and play position back into the SongInfo at that position and
 * report to the listener set by setListener.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.audiotool.addaudio.WaveformEditView;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;

import java.util.List;

import unnamed.AudioTrimController;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.SongInfo;
import unnamed.ToastUtil;

public class AudioListAdapter extends RecyclerViewAdapter<SongInfo> {
    public Context context;
    /**
     * Read once in the constructor; the waveform width is this value minus 30dp.
     */
    public int screenWidth;
    /**
     * May be null; every call site checks before using it.
     */
    public AudioListAdapter.OnItemActionListener listener;
    /**
     * Chosen at construction and fixed for the adapter's life; it switches which SongInfo fields
     * are shown and how cover clicks behave.
     */
    public boolean online = false;

    public void setListener(AudioListAdapter.OnItemActionListener l) {
        listener = l;
    }

    public AudioListAdapter(Context context, boolean online) {
        super(context);
        this.context = context;
        this.online = online;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemType(int position, SongInfo data) {
        // Every row uses one layout; online and local rows differ only in which views are visible.
        return R.layout.item_local_audio;
    }

    /**
     * Rows are bound in the two onBindViewHolder overrides below, so this hook has no body.
     */
    @Override
    public void convert(RecyclerViewHolder holder, SongInfo data, int position) {

    }

    private void applyPosition(AudioTrimController audioCtrl, int position) {
        // Copies the song's stored play position into the controller; it runs after a trim change
        // that was not a seek during playback, and for payload codes 8 and 9.
        audioCtrl.updatePlayTime(getItem(position).getPlayPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

        // Captured as final so the click handlers below refer to the song bound at this position.
        final SongInfo song = getItem(position);

        if (online) {
            holder.setText3(R.id.tv_name, song.name);
            holder.setText3(R.id.tv_src, song.author);
            holder.setText3(R.id.tv_duration, DateUtils.formatDuration(song.time));
            // All three action views are hidden first, so a recycled row never keeps the previous
            // song's state; status 0 then shows the play area, 1 shows the loading icon, and 2 or
            // any other value leaves them hidden.
            holder.findView(R.id.fl_to_play).setVisibility(View.INVISIBLE);
            holder.findView(R.id.iv_loading).setVisibility(View.INVISIBLE);
            holder.findView(R.id.tv_confirm).setVisibility(View.INVISIBLE);

            switch (song.downloadStatus) {
                case 0:
                    holder.findView(R.id.fl_to_play).setVisibility(View.VISIBLE);
                    break;

                case 1:
                    holder.findView(R.id.iv_loading).setVisibility(View.VISIBLE);
                    break;
            }

            // The placeholder is set before the load, so the default cover shows until the image
            // arrives or when it fails.
            ImageUtils.setPlaceholderImage(holder.findView(R.id.sdv_cover), R.drawable.ic_audio_cover);
            ImageUtils.loadImage(holder.findView(R.id.sdv_cover), song.cover);

        } else {
            // Local rows always show the bundled cover image instead of a remote one.
            holder.setText3(R.id.tv_name, song.getTitle());
            holder.setText3(R.id.tv_src, song.getSource());
            holder.setText3(R.id.tv_duration, DateUtils.formatDuration(song.getDuration()));
            ((SimpleDraweeView) holder.findView(R.id.sdv_cover)).setActualImageResource(R.drawable.ic_audio_cover);
        }

        // render play
        if (song.isPlaying()) {
            ((ImageView) holder.findView(R.id.iv_play)).setImageResource(R.drawable.play);
        } else {
            ((ImageView) holder.findView(R.id.iv_play)).setImageResource(R.drawable.stop);
        }
        // Both the play icon and the cover frame log a play event with the song id and pass action
        // 1 for this row.
        holder.findView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEventWithParam("click_publish_music_play", "id", String.valueOf(song.id));
                dispatchItemRangeChange(position, 1);
            }
        });

        // render cover or player
        holder.findView(R.id.fl_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEventWithParam("click_publish_music_play", "id", String.valueOf(song.id));
                dispatchItemRangeChange(position, 1);
            }
        });

        // Confirming logs a use event and passes action 0 for this row.
        holder.findView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEventWithParam("click_publish_music_use", "id", String.valueOf(song.id));

                dispatchItemRangeChange(position, 0);
            }
        });

        holder.findView(R.id.v_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (online) {
                    // Online rows act by download status: 0 logs a download and passes action 2, 1
                    // only shows a wait toast, and 2 behaves like a local row.
                    if (song.downloadStatus == 0) {
                        // 无下载记录
                        // 乐库上报
                        SongInfo currentSong = song;
                        EventTracker.recordEventWithParam("click_publish_music_download", "id", String.valueOf(currentSong.id));

                        // 开始下载
                        dispatchItemRangeChange(position, 2);
                    } else if (song.downloadStatus == 1) {
                        // 正在下载
                        ToastUtil.show("下载中，请稍后...");
                    } else if (song.downloadStatus == 2) {
                        // 已下载完毕
                        if (getItem(position).getFrames() != null && getItem(position).getFrames().size() > 0) {
                            // When waveform frames are already decoded, a controller is attached
                            // and laid out at once and action 3 is passed; otherwise action 4 asks
                            // for the frames to be loaded.
                            Log.i("jimwind", "LocalAudioListAdapter frames exists, just show");

                            AudioTrimController audioCtrl2 = createCtrl(position, (WaveformEditView) holder.findView(R.id.v_waveform_view));

                            layoutCtrl(audioCtrl2, position);

                            dispatchItemRangeChange(position, 3);
                        } else {
                            // load frames
                            dispatchItemRangeChange(position, 4);
                        }

                        // getLocationOnScreen fills x and y; only y, index 1, goes to
                        // onCoverClick, as the listener expects the cover's screen y.
                        int[] viewPos = new int[2];
                        view.getLocationOnScreen(viewPos);
                        Log.i("jimwind", "v_cover " + view.getX() + " " + viewPos[0] + "," + viewPos[1]);

                        if (listener != null) {
                            listener.onCoverClick(viewPos[1]);
                        }
                    }
                } else {
                    // Local rows skip the download gate and go straight to showing or loading
                    // frames.
                    if (song.getFrames() != null && song.getFrames().size() > 0) {
                        Log.i("jimwind", "LocalAudioListAdapter frames exists, just show");

                        AudioTrimController audioCtrl2 = createCtrl(position, (WaveformEditView) holder.findView(R.id.v_waveform_view));
                        layoutCtrl(audioCtrl2, position);

                        dispatchItemRangeChange(position, 3);
                    } else {
                        Log.i("jimwind", "LocalAudioListAdapter no frame, need load");
                        // load frames
                        dispatchItemRangeChange(position, 4);
                    }

                    // The position is only measured when someone is listening.
                    if (listener != null) {
                        int[] viewPos = new int[2];
                        view.getLocationOnScreen(viewPos);
                        listener.onCoverClick(viewPos[1]);
                    }
                }
            }
        });

        // render cut ctrl
        if (song.isExpanded()) {
            // ctrl
            AudioTrimController audioCtrl = createCtrl(position, (WaveformEditView) holder.findView(R.id.v_waveform_view));
            layoutCtrl(audioCtrl, position);
            holder.findView(R.id.v_waveform_view).setVisibility(View.VISIBLE);
            holder.findView(R.id.v_cover).setVisibility(View.GONE);
            // The confirm button appears only once frames exist, so a trim cannot be confirmed
            // before the waveform is loaded.
            if (song.getFrames() != null && song.getFrames().size() > 0) {
                holder.findView(R.id.tv_confirm).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.tv_confirm).setVisibility(View.INVISIBLE);
            }
        } else {
            // Collapsed rows hide both the waveform and confirm and show the cover again.
            holder.findView(R.id.v_waveform_view).setVisibility(View.GONE);
            holder.findView(R.id.tv_confirm).setVisibility(View.INVISIBLE);
            holder.findView(R.id.v_cover).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this falls back to the full bind above.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            SongInfo song = getItem(position);
            // Only the first payload is read and it must be an Integer, or the cast throws; codes
            // not listed below leave the row unchanged.
            int action = (int) payloads.get(0);
            Log.i("jimwind", "onBindViewHolder " + position + " " + action);
            switch (action) {
                case 1:
                    // create audio ctrl load frames
                    if (song.isExpanded()) {
                        AudioTrimController audioCtrl2 = createCtrl(position, (WaveformEditView) holder.findView(R.id.v_waveform_view));

                        holder.findView(R.id.v_waveform_view).setVisibility(View.VISIBLE);
                        holder.findView(R.id.v_cover).setVisibility(View.GONE);

                        layoutCtrl(audioCtrl2, position);
                        if (song.getFrames() != null && song.getFrames().size() > 0) {
                            holder.findView(R.id.tv_confirm).setVisibility(View.VISIBLE);
                        } else {
                            holder.findView(R.id.tv_confirm).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.findView(R.id.v_waveform_view).setVisibility(View.GONE);
                        holder.findView(R.id.tv_confirm).setVisibility(View.INVISIBLE);
                        holder.findView(R.id.v_cover).setVisibility(View.VISIBLE);
                    }
                    break;

                case 2:
                    // play
                    if (song.isPlaying()) {
                        ((ImageView) holder.findView(R.id.iv_play)).setImageResource(R.drawable.play);
                    } else {
                        ((ImageView) holder.findView(R.id.iv_play)).setImageResource(R.drawable.stop);
                    }
                    break;

                case 3:
                    // show ctrl
                    holder.findView(R.id.v_waveform_view).setVisibility(View.VISIBLE);
                    holder.findView(R.id.v_cover).setVisibility(View.GONE);
                    holder.findView(R.id.tv_confirm).setVisibility(View.VISIBLE);

                    ((ImageView) holder.findView(R.id.iv_play)).setImageResource(R.drawable.play);
                    break;

                case 8:
                    // update music ctrl
                    if (song.isExpanded()) {
                        applyPosition(((WaveformEditView) holder.findView(R.id.v_waveform_view)).getCtrl(), position);
                    }
                    break;

                case 9:
                    // update music ctrl & stop play
                    if (song.isExpanded()) {
                        applyPosition(((WaveformEditView) holder.findView(R.id.v_waveform_view)).getCtrl(), position);
                    }
                    ((ImageView) holder.findView(R.id.iv_play)).setImageResource(R.drawable.stop);
                    break;

                case 4:
                    // online
                    // update loading status
                    if (song.downloadStatus == 1) {
                        // loading
                        holder.findView(R.id.fl_to_play).setVisibility(View.INVISIBLE);
                        holder.findView(R.id.iv_loading).setVisibility(View.VISIBLE);
                    } else if (song.downloadStatus == 2) {
                        // download complete
                        holder.findView(R.id.iv_loading).setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    private void layoutCtrl(AudioTrimController audioCtrl, int position) {
        // With frames, the controller gets the waveform plus the stored offset and start and end
        // ratios, so a reopened row keeps its earlier trim. For example, on a 1080 px wide screen
        // where 30dp is 90 px, the width passed is 990.
        if (getItem(position).getFrames() != null && getItem(position).getFrames().size() > 0) {
            audioCtrl.setWaveformData(getItem(position).getFrames(), getItem(position).getFrameDuration(),
                    screenWidth - DensityUtils.dp2px(context, 30.0F), getItem(position).getOffset(),
                    getItem(position).getStartRatio(),
                    getItem(position).getEndRatio());
        } else {
            // Without frames, the controller is only given the width.
            audioCtrl.initialize(screenWidth - DensityUtils.dp2px(context, 30.0F));
        }
    }

    /**
     * Each call makes a new controller and attaches it to the view, so payload codes 8 and 9 reach
     * it through getCtrl. The callbacks capture the bind-time position and call getItem(position)
     * on every event.
     */
    private AudioTrimController createCtrl(final int position, WaveformEditView waveformEditView) {
        AudioTrimController audioCtrl2 = new AudioTrimController(context, waveformEditView);

        waveformEditView.setCtrl(audioCtrl2);

        AudioTrimController finalAudioCtrl = audioCtrl2;
        audioCtrl2.setListener4(new AudioTrimController.TrimListener() {

            @Override
            public void onScrollStarted() {
                // Only a scroll that starts during playback notifies the listener and marks the
                // song as paused by seek, which changes how the range-change callback ends.
                if (getItem(position).isPlaying()) {
                    if (listener != null) {
                        listener.onSelectStart();
                    }

                    getItem(position).setPausedBySeek(true);
                }
            }

            @Override
            public void onMarkerDragStarted() {
                // A marker drag that starts during playback is handled the same way as a scroll.
                if (getItem(position).isPlaying()) {
                    if (listener != null) {
                        listener.onSelectStart();
                    }

                    getItem(position).setPausedBySeek(true);
                }
            }

            @Override
            public void onTrimRangeChangedWithOffset(boolean resetPlay, float p1, float p2, float p3, int p1Ms, int p2Ms) {
                Log.i("jimwind", "onSelectChanged [" + p1Ms + "," + p2Ms + "]");
                // update position
                boolean trimChanged = false;
                // trimChanged becomes true only when the start ratio changes, compared as exact
                // floats; changing only the end leaves it false.
                if (getItem(position).getStartRatio() != p2) {
                    trimChanged = true;

                    getItem(position).setStartRatio(p2);
                    getItem(position).setStartMs(p1Ms);
                }
                if (getItem(position).getEndRatio() != p3) {
                    getItem(position).setEndRatio(p3);
                    getItem(position).setEndMs(p2Ms);
                }
                // The offset is always stored, so layoutCtrl can restore the scroll position on
                // the next bind.
                getItem(position).setOffset(p1);

                // 需要时将播放位置移到裁切区间开头
                if (resetPlay) {
                    getItem(position).setPlayPosition(getItem(position).getStartMs());
                } else {
                    // 拖动结束后，如果播放位置落在裁切区间之外，平移到开头
                    if (getItem(position).getPlayPosition() < getItem(position).getStartMs() || getItem(position).getPlayPosition() > getItem(position).getEndMs()) {
                        getItem(position).setPlayPosition(getItem(position).getStartMs());
                    }
                }

                // After a seek during playback, the flag is cleared and the listener decides what
                // to do with trimChanged; otherwise the new position goes straight to the
                // controller.
                if (getItem(position).isPausedBySeek()) {
                    getItem(position).setPausedBySeek(false);
                    // 是否是裁切了音乐
                    if (listener != null) {
                        listener.onItemChanged(position, trimChanged);
                    }
                } else {
                    applyPosition(finalAudioCtrl, position);
                }
            }

            @Override
            public void onTrimRangeChanged(boolean resetPlay, float p1, float p2, int p1Ms, int p2Ms) {

                Log.i("jimwind", "onSelectChanged [" + p1Ms + "," + p2Ms + "]");
                // update position
                boolean trimChanged = false;
                if (getItem(position).getStartRatio() != p1) {
                    trimChanged = true;

                    getItem(position).setStartRatio(p1);
                    getItem(position).setStartMs(p1Ms);
                }
                if (getItem(position).getEndRatio() != p2) {
                    getItem(position).setEndRatio(p2);
                    getItem(position).setEndMs(p2Ms);
                }

                // 需要时将播放位置移到裁切区间开头
                if (resetPlay) {
                    getItem(position).setPlayPosition(getItem(position).getStartMs());
                } else {
                    // 拖动结束后，如果播放位置落在裁切区间之外，平移到开头
                    if (getItem(position).getPlayPosition() < getItem(position).getStartMs() || getItem(position).getPlayPosition() > getItem(position).getEndMs()) {
                        getItem(position).setPlayPosition(getItem(position).getStartMs());
                    }
                }

                if (getItem(position).isPausedBySeek()) {
                    getItem(position).setPausedBySeek(false);
                    // 是否是裁切了音乐
                    if (listener != null) {
                        listener.onItemChanged(position, trimChanged);
                    }
                } else {
                    applyPosition(finalAudioCtrl, position);
                }
            }
        });

        return audioCtrl2;
    }

    /**
     * Callbacks from the rows: onSelectStart fires when a scroll or drag starts during playback,
     * and onItemChanged gets the row position and whether the start of the trim moved.
     */
    public interface OnItemActionListener {
        void onSelectStart();

        /**
         * position is the cover's y coordinate on screen
         */
        void onCoverClick(int position);

        void onItemChanged(int position, boolean needUpload);
    }

}
