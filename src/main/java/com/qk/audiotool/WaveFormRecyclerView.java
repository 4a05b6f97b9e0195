package com.qk.audiotool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.DensityUtils2;

/**
 * Horizontal waveform of the recording: one bar per wave point (POINTS_PER_SECOND per second, each
 * 0..1, drawn scaleFactor of the height at most). The cursor is the current position: it follows
 * the end of the recording while recording, the play position while listening, and the centre of
 * the view when the user scrolls. Every move reports to the listener how far the cursor is left of
 * the centre (px) and its time (ms).
 */
public class WaveFormRecyclerView extends RecyclerView {

    public static final int POINTS_PER_SECOND = 22;

    public OnWaveListener listener;
    public float scaleFactor = 1f;
    public ArrayList<Float> mDataset = new ArrayList<>();
    public boolean scrollEnabled = true;
    public int barWidth = DensityUtils2.dp2px(3);
    public int barColor = 0xffffffff;
    // cursor position in content pixels
    public float cursorX;
    public boolean userScrolling;
    public final LinearLayoutManager layoutManager;
    public final WaveAdapter adapter = new WaveAdapter();

    public WaveFormRecyclerView(Context context) {
        this(context, null, null);
    }

    public WaveFormRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public WaveFormRecyclerView(Context context, AttributeSet attrs, ArrayList<Float> dataset) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        setItemAnimator(null);
        setClipToPadding(false);
        if (dataset != null) {
            mDataset = dataset;
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (newState == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (userScrolling) {
                    // the user picks the position under the centre of the view
                    cursorX = Math.min(getContentWidth(), computeHorizontalScrollOffset() + getHalfWidth());
                    notifyProgress();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // room after the last bar, so it can reach the centre
        setPadding(0, 0, w / 2, 0);
    }

    public int getHalfWidth() {
        return (getWidth() > 0 ? getWidth() : DensityUtils2.screenWidth) / 2;
    }

    public float getContentWidth() {
        return mDataset.size() * (float) barWidth;
    }

    /**
     * New wave data (while recording): the cursor goes to the end of it.
     */
    public void setmDataset(ArrayList<Float> dataset) {
        mDataset = dataset == null ? new ArrayList<Float>() : dataset;
        adapter.notifyDataSetChanged();
        moveCursor(getContentWidth());
    }

    /**
     * Cursor to the given play time (ms).
     */
    public void setPlayPosition(int ms) {
        moveCursor(Math.min(getContentWidth(), (float) ms * POINTS_PER_SECOND / 1000f * barWidth));
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        if (!enabled) {
            stopScroll();
        }
    }

    /**
     * Index of the wave point at the cursor.
     */
    public int getCurrentSamples() {
        return Math.round(cursorX / barWidth);
    }

    /**
     * Time of the cursor in ms.
     */
    public int getCurrentTime() {
        return getCurrentSamples() * 1000 / POINTS_PER_SECOND;
    }

    public final void moveCursor(float x) {
        cursorX = Math.max(0, x);
        // scroll so the cursor is at the centre once the wave is longer than half the view
        int scroll = (int) Math.max(0, cursorX - getHalfWidth());
        int position = scroll / barWidth;
        layoutManager.scrollToPositionWithOffset(position, -(scroll - position * barWidth));
        notifyProgress();
    }

    public final void notifyProgress() {
        if (listener != null) {
            float scroll = Math.max(0, cursorX - getHalfWidth());
            int cursorOnScreen = (int) (cursorX - scroll);
            listener.onPlayProgress(getHalfWidth() - cursorOnScreen, getCurrentTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return scrollEnabled && super.onTouchEvent(e);
    }

    public class WaveAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BarView bar = new BarView(parent.getContext());
            bar.setLayoutParams(new LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(bar) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((BarView) holder.itemView).setValue(mDataset.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * One wave point: a vertical bar centred on the middle line, with a gap on its right.
     */
    public class BarView extends View {
        public float value;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BarView(Context context) {
            super(context);
        }

        public void setValue(Float value) {
            this.value = value == null ? 0 : Math.max(0, Math.min(1, value));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(barColor);
            float half = Math.max(1, getHeight() * scaleFactor * value / 2f);
            float mid = getHeight() / 2f;
            canvas.drawRect(0, mid - half, getWidth() * 2f / 3f, mid + half, paint);
        }
    }

    public interface OnWaveListener {
        void onPlayProgress(int newOffset, int displayMs);
    }
}
