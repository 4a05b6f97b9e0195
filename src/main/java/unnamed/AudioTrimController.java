/*
 * Links a scrollable waveform view to two draggable markers to choose a trim range of at most 60
 * seconds, inside a window that shows 70 seconds across its width. WaveformModel holds the shared
 * state: a scroll offset plus start and end offsets, which the code stores as negated pixel values
 * and reads back through getStartPos and getEndPos. Pixel positions become milliseconds through
 * msPerPixel and are reported to TrimListener. setWaveformData must run first, after setListener4,
 * because it builds the model and calls the listener right away. Waveform gestures follow onDown,
 * then onMove, then onRelease or onOffsetChanged. Marker gestures follow onDragStart, then
 * onDragMove, then onDragEnd. After each change, updateSelection redraws the markers, the time
 * labels and the highlight lines.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.addaudio.WaveformEditView;
import com.qk.audiotool.addaudio.WaveformView;

import java.util.ArrayList;

public class AudioTrimController implements WaveformView.WaveformListener, MarkerView.Listener {
    public boolean logEnabled = true;

    public Context context;
    public TrimListener listener;
    public WaveformView waveformView;
    public MarkerView markerLeft;
    public MarkerView markerRight;
    public View lineTop;
    public View lineBottom;
    public TextView timeLeftText;
    public TextView timeRightText;
    public TextView playTimeText;
    public View indicatorView;
    public float pixelsOf60s;         //60s对应的像素宽度
    public float pixelsOf1s;         //1s对应的像素宽度
    public float pixelsPerMs; //波形上每毫秒的长度
    /**
     * The inverse of pixelsPerMs: a 700 px wide waveform gives 100 ms per pixel.
     */
    public float msPerPixel;
    public MarkerView activeMarker; // 当前移动的MarkerView
    /**
     * margin15 shifts the selection and lines right of the view's edge; margin11 offsets the left
     * marker so that its edge lines up with the start position.
     */
    public int margin15;
    public int margin11;
    public float waveformWidth;    // 波形宽度

    /**
     * While scrolling is true, updatePlayTime leaves the indicator alone. scrollStarted makes sure
     * onScrollStarted fires only once per gesture.
     */
    public boolean scrolling = false;
    public boolean scrollStarted = false;
    public float touchStartX;      //触点触碰到屏幕时的X位置
    public float startOffset;      //滑动开始时的偏移 (帧偏移) MarkerView 设置起始滑动偏移
    public float startLeft;        //(坐标位置)
    public float startRight;       //(坐标位置)
    /**
     * The shift limits below are captured when a marker drag begins (calcStartLimits or
     * calcEndLimits) and are used to clamp each move of that drag.
     */
    public float maxStartShift;
    public float minStartShift;
    public float startBound;       //起点的边界距离
    /**
     * Set in onDown: how far the waveform may still scroll left (maxScrollRight) and right
     * (totalScrollRange).
     */
    public float maxScrollRight;
    public float totalScrollRange;
    public float endShiftLeft;
    public float endShiftRight;
    public float startInset;

    public WaveformModel model;

    /**
     * The markers and lines stay invisible until updateSelection first runs with a model.
     */
    public AudioTrimController(Context context, WaveformEditView waveformEditView) {
        this.context = context;
        waveformView = waveformEditView.getWaveformView();
        waveformView.setListener(this);     //添加监听
        markerLeft = waveformEditView.getMarkerViewLeft();
        markerRight = waveformEditView.getMarkerViewRight();
        markerLeft.setListener(this);
        markerRight.setListener(this);
        lineTop = waveformEditView.getLineTop();
        lineBottom = waveformEditView.getLineBottom();
        timeLeftText = waveformEditView.getMarkerTimeLeft();
        timeRightText = waveformEditView.getMarkerTimeRight();
        markerLeft.setVisibility(View.INVISIBLE);
        markerRight.setVisibility(View.INVISIBLE);
        lineTop.setVisibility(View.INVISIBLE);
        lineBottom.setVisibility(View.INVISIBLE);
        playTimeText = waveformEditView.getPlayTime();
        indicatorView = waveformEditView.getIndicateComent();
        margin15 = DensityUtils.dp2px(context, 15f);
        margin11 = DensityUtils.dp2px(context, 11f);
        DensityUtils.dp2px(context, 27f);
    }

    //波形滑动结束
    @Override
    public void onOffsetChanged(float offset) {
        // When a scroll settles, the start and end offsets are rebuilt from where the markers now
        // sit on screen. The left side subtracts margin11, matching the -margin11 that
        // updateSelection applies to markerLeft.
        Log.i("wavetrim", "onScrollFinished " + offset + " smx:" + markerLeft.getX() + " emx:" + markerRight.getX());
        scrolling = false;
        scrollStarted = false;
        model.setStartOffset(-offset - markerLeft.getX() - margin11);
        model.setEndOffset(-offset - markerRight.getX());
        model.setOffset(offset);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSelection(true);
                int startMs = pixelsToMs(model.getStartPos(), msPerPixel);
                int endMs = pixelsToMs(model.getEndPos(), msPerPixel);
                listener.onTrimRangeChangedWithOffset(true, model.getOffset(), model.getStartPos(), model.getEndPos(), startMs, endMs);
            }
        });
    }

    // 刷新
    public final void updateSelection(boolean isMarkerMove) {
        // Without a model nothing can be drawn, and any marker that was mid-drag is released.
        if (model == null) {
            activeMarker = null;
            return;
        }
        // Labels are skipped while the end position is 0. The start is truncated to whole seconds
        // and the end is rounded: 59,600 ms shows "0:59" as a start but "1:00" as an end.
        if (timeLeftText != null && timeRightText != null && model.getEndPos() != 0) {
            int startMs = pixelsToMs(model.getStartPos(), msPerPixel);
            int endMs = pixelsToMs(model.getEndPos(), msPerPixel);
            timeLeftText.setText(String.format("%d:%02d", (startMs / 1000) / 60, (startMs / 1000) % 60));
            timeRightText.setText(String.format("%d:%02d", ((endMs + 500) / 1000) / 60, ((endMs + 500) / 1000) % 60));
        }
        if (markerLeft != null && markerRight != null && lineTop != null && lineBottom != null) {
            markerLeft.setVisibility(View.VISIBLE);
            markerRight.setVisibility(View.VISIBLE);
            lineTop.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);

            // Screen positions are model positions minus the scroll offset plus margin15.
            waveformView.setSelection(model.getStartPos() - model.getOffset() + margin15, model.getEndPos() - model.getOffset() + margin15);
            float startPos = model.getStartPos() + margin15 - model.getOffset();
            float endPos = model.getEndPos() + margin15 - model.getOffset();
            Log.i("wavetrim", "updateSelectInfo startPos:" + startPos + " endPos:" + endPos + " dp15:" + margin15);
            // Waveform scrolling passes false, which updates only the waveform's selection and
            // leaves the markers and lines where they are.
            if (isMarkerMove) {
                markerLeft.setX(model.getStartPos() - model.getOffset() - margin11);
                markerRight.setX(model.getEndPos() - model.getOffset());

                RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) lineTop.getLayoutParams();
                // The top line spans the visible part of the range. If the end is left of 0 its
                // width becomes 0. If the start is left of 0 the line is clipped to begin at 0: a
                // start of -20 and an end of 180 give x 0 and width 180. Otherwise it runs from
                // the start for end minus start. The result is the same whether or not the end
                // passes the view's measured width.
                if (endPos < 0) {
                    layoutParamsTop.width = 0;
                } else {
                    if (endPos < waveformView.getMeasuredWidth()) {
                        if (startPos < 0) {
                            lineTop.setX(0);
                            layoutParamsTop.width = (int) Math.abs(endPos);
                        } else {
                            lineTop.setX(startPos);
                            layoutParamsTop.width = (int) Math.abs(endPos - startPos);
                        }
                    } else {
                        if (startPos < 0) {
                            lineTop.setX(0);
                            layoutParamsTop.width = (int) Math.abs(endPos);
                        } else {
                            lineTop.setX(startPos);
                            layoutParamsTop.width = (int) Math.abs(endPos - startPos);
                        }
                    }
                }
                lineTop.setLayoutParams(layoutParamsTop);
                logDebug("line width " + layoutParamsTop.width);
                // The bottom line follows the same clipping rule as the top line.
                RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) lineBottom.getLayoutParams();
                if (endPos < 0) {
                    layoutParamsBottom.width = 0;
                } else {
                    if (endPos < waveformView.getMeasuredWidth()) {
                        if (startPos < 0) {
                            lineBottom.setX(0);
                            layoutParamsBottom.width = (int) Math.abs(endPos);
                        } else {
                            lineBottom.setX(startPos);
                            layoutParamsBottom.width = (int) Math.abs(endPos - startPos);
                        }

                    } else {
                        if (startPos < 0) {
                            lineBottom.setX(0);
                            layoutParamsBottom.width = (int) Math.abs(endPos);
                        } else {
                            lineBottom.setX(startPos);
                            layoutParamsBottom.width = (int) Math.abs(endPos - startPos);
                        }
                    }
                }
                lineBottom.setLayoutParams(layoutParamsBottom);
            }
        }
    }


    //更新Bean数据
    public void initialize(int width) {
        // Resets to a default range from 0 to 60 seconds. It reuses msPerPixel from the last
        // setWaveformData call. A width of 700 gives 0.01 px per ms.
        WaveformModel newModel = new WaveformModel(msPerPixel);
        pixelsPerMs = width / (70.0f * 1000.0f);
        pixelsOf60s = FilePathUtil.secondsToPixels(70.0f, width, 60f);
        pixelsOf1s = FilePathUtil.secondsToPixels(70.0f, width, 1f);
        newModel.setStartOffset(0);
        newModel.setEndOffset(-pixelsOf60s);
        model = newModel;
        updateSelection(true);
    }

    //波形滑动后手指抬起
    @Override
    public void onRelease(float x) {
        // Reports the model's current range without rebuilding it from the marker positions,
        // unlike onOffsetChanged. listener must already be set.
        scrolling = false;
        scrollStarted = false;
        int startMs = pixelsToMs(model.getStartPos(), msPerPixel);
        int endMs = pixelsToMs(model.getEndPos(), msPerPixel);
        listener.onTrimRangeChangedWithOffset(true, model.getOffset(), model.getStartPos(), model.getEndPos(), startMs, endMs);

    }

    // 更新播放意向图长度和位置
    public void updatePlayTime(int time) {
        // The text is always updated, but the indicator is left alone while there is no model or a
        // scroll is in progress.
        playTimeText.setText(String.format("当前播放至：%d:%02d", (time / 1000) / 60, (time / 1000) % 60));
        if (model == null || scrolling == true) {
            return;
        }
        // The indicator width is the time played since the range start: 15,000 ms at a 5,000 ms
        // start and 0.01 px/ms gives 100 px. A width of 0 or less, meaning playback before the
        // range start, leaves the indicator unchanged.
        int w = (int) ((time - model.getStartMs()) * pixelsPerMs);
        float x = margin15 + Math.abs(model.getStartOffset() + model.getOffset());
        Log.i("wavetrim", "setPlayInfo x " + x + " w " + w);
        if (w > 0) {
            //重新设置x w
            indicatorView.setX(x);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            layoutParams.width = w;
            indicatorView.setLayoutParams(layoutParams);
        }
    }

    // 加载背景波形
    public void setWaveformData(ArrayList<Short> soundData, AudioData data, int width, float msp, float sp, float ep) {
        //设置最大显示秒数
        waveformView.setMaxSecondsShow(70);

        logDebug("waveform edit ctrl setBgData");
        waveformView.setVisibility(View.VISIBLE);
        waveformWidth = width;   //设定波形展示宽度
        // The view spans 70 seconds, so a width of 700 gives 100 ms per pixel and 0.01 px per ms.
        msPerPixel = 70000.0f / (float) waveformWidth;
        pixelsPerMs = waveformWidth / 70000.0f;
        pixelsOf60s = FilePathUtil.secondsToPixels(70.0f, width, 60f);
        pixelsOf1s = FilePathUtil.secondsToPixels(70.0f, width, 1f);
        logDebug("waveform edit ctrl setBgData waveform_width:" + width + "  pixelsOf60s " + pixelsOf60s);

        // Each second holds 20 samples, so a 700 px width gives 0.5 px per sample and 1,000
        // samples span 500 px.
        float pixelsPerSamplePoint = waveformWidth / 70.0f / 20.0f;
        //初始化偏移
        float emO;
        // A long clip defaults to a 60-second range. A short one covers every sample: 600 samples
        // at 0.5 px each end at -300.
        if (data.getDuration() > 60) {
            emO = -pixelsOf60s;
        } else {
            emO = -(float) pixelsPerSamplePoint * soundData.size(); //滑到最后一帧
        }
        logDebug("waveform edit ctrl setBgData emO:" + emO);
        logDebug("waveform edit ctrl sp:" + sp + " ep:" + ep);
        WaveformModel newModel = new WaveformModel(msPerPixel);
        newModel.setOffset(msp);
        newModel.setAudioData(data);
        newModel.setSoundData(soundData);
        // An end of 0 means no saved range, so the default is used. A saved range
        // arrives as positive pixels and is stored negated.
        if (ep == 0) {
            //根据数据时长决定应该绘制多长波形数据
            newModel.setStartOffset(0);
            //左滑动
            newModel.setEndOffset(emO);
        } else {
            newModel.setStartOffset(-sp);
            newModel.setEndOffset(-ep);
        }
        newModel.setTotalWidth(soundData.size() * pixelsPerSamplePoint);
        model = newModel;
        waveformView.setData(newModel);

        // 先更新left和right
        int startMs = pixelsToMs(model.getStartPos(), msPerPixel);
        int endMs = pixelsToMs(model.getEndPos(), msPerPixel);
        Log.i("wavetrim", "WaveformEditControl setBgData [start, end]:[" + startMs + "," + endMs + "]");
        listener.onTrimRangeChanged(false, model.getStartPos(), model.getEndPos(), startMs, endMs);

        model.setTotalWidth(pixelsPerSamplePoint * soundData.size());
        updateSelection(true);
    }

    @Override
    public void onDown(float x) {
        // Captures the offsets at touch-down, so that each move applies the total distance from
        // this point instead of an increment.
        scrolling = true;
        touchStartX = x;
        startOffset = model.getOffset();
        startLeft = model.getStartOffset();
        startRight = model.getEndOffset();
        //右侧给15dp空间左右边各15dp
        pixelsOf60s = FilePathUtil.secondsToPixels(70.0f, (waveformView.getMeasuredWidth() - DensityUtils.dp2px(context, 30)), 60f);
        // Left scroll room is the content width minus the current offset minus the visible width,
        // with 0 as the floor: 1,000 - 200 - 600 leaves 200 px. Right scroll room equals the
        // current offset, so the waveform cannot scroll past offset 0.
        maxScrollRight = model.getTotalWidth() - model.getOffset() - (waveformView.getMeasuredWidth() - DensityUtils.dp2px(context , 30));
        if (maxScrollRight < 0) {
            maxScrollRight = 0;
        }
        totalScrollRange = model.getOffset();
    }

    @Override
    public void onMove(float x) {
        // 首次移动时通知外部开始拖动开始
        if (!scrollStarted && Math.abs(touchStartX - x) > ViewConfiguration.get(context).getScaledTouchSlop()) {
            if (listener != null) {
                listener.onScrollStarted();
            }
            scrollStarted = true;
        }
        // 移动波形
        scrollWaveform(touchStartX - x);
    }

    @Override
    public void onFling3() {
        // Restores the offsets captured in onDown, which undoes the scroll so far, then notifies
        // the listener.
        waveformView.setOffset(startOffset);
        model.setOffset(startOffset);
        model.setStartOffset(startLeft);
        model.setEndOffset(startRight);
        updateSelection(false);

        if (listener != null) {
            listener.onScrollStarted();
        }
    }

    // 移动波形TotalOffset
    public final void scrollWaveform(float distance) {
        // A positive distance means the finger moved left. Both directions are clamped: with
        // maxScrollRight at 150, a distance of 180 becomes 150. The marker offsets shift by the
        // opposite amount.
        if (distance > 0) {
            //左滑  触点位置在后移
            if (distance > maxScrollRight) {
                distance = maxScrollRight;
            }
        } else if (distance < 0) {
            //右滑
            if (distance < -totalScrollRange) {
                distance = -totalScrollRange;
            }
        }
        Log.i("wavetrim", "trapV distance " + distance + " totalR:" + totalScrollRange);
        waveformView.setOffset(startOffset + distance);
        model.setOffset(startOffset + distance);//多少帧的偏移
        model.setStartOffset(startLeft - distance);
        model.setEndOffset(startRight - distance);
        updateSelection(false);
    }

    // ********************
    // MarkerView监听
    // ********************
    @Override
    public void onDragStart(MarkerView marker, float x) {
        if (model == null) {
            return;
        }
        // The first marker touched becomes the active one. A second finger on the other marker is
        // ignored until onDragEnd clears activeMarker.
        if (this.activeMarker == null) {
            this.activeMarker = marker;
        }
        //两手同时操作会来到这里
        if (marker != this.activeMarker) {
            return;
        }
        logDebug("MarkerView start " + x + " getX:" + marker.getX());
        // startOffset is shared with waveform scrolling; here it holds the dragged marker's own
        // offset at the start of the drag.
        if (marker == markerLeft) {
            startOffset = model.getStartOffset();
            touchStartX = x;
            calcStartLimits();
        } else {
            startOffset = model.getEndOffset();
            touchStartX = x;
            calcEndLimits();
        }

        if (listener != null) {
            listener.onMarkerDragStarted();
        }
    }

    @Override
    public void onDragMove(MarkerView marker, float x) {
        logDebug("MarkerView move (tiO + ts - x):" + (startOffset + (touchStartX - x)));
        if (model == null) {
            return;
        }
        if (marker != this.activeMarker) {
            return;
        }
        // The drag distance is measured from touch-down, so each move replaces the last one
        // instead of adding to it.
        if (marker == markerLeft) {
            logDebug("MarkerView move start tiO:" + (int) startOffset + " ts:" + (int) touchStartX + " x:" + (int) x);
            moveStartMarker(touchStartX - x);
        } else if (marker == markerRight) {
            logDebug("MarkerView move end tiO:" + (int) startOffset + " ts:" + (int) touchStartX + " x:" + (int) x);
            moveEndMarker(touchStartX - x);
        }
        updateSelection(true);
    }

    @Override
    public void onDragEnd(MarkerView marker) {
        logDebug("MarkerView end");
        if (model == null) {
            return;
        }
        if (marker != this.activeMarker) {
            return;
        }
        // update is true only when the left marker was dragged. Clearing activeMarker lets the
        // next drag pick either marker.
        int s = pixelsToMs(model.getStartPos(), msPerPixel);
        int e = pixelsToMs(model.getEndPos(), msPerPixel);
        listener.onTrimRangeChanged(marker == markerLeft, model.getStartPos(), model.getEndPos(), s, e);
        activeMarker = null;
    }

    // 拖动起点标记
    public final void moveStartMarker(float d) {
        if (model == null) {
            return;
        }
        logDebug("MarkerView trapStart: d:" + (int) d);
        // A positive d, meaning the finger moved left, is capped at maxStartShift. The negative
        // bound keeps the start pixelsOf1s short of the end, corrected by the difference between
        // startBound and the current end position.
        if (d > maxStartShift) {
            d = maxStartShift;
        }
        else if (d < -minStartShift + (startBound - model.getEndPos()))
        {
            d = -minStartShift + (startBound - model.getEndPos());
        }
        model.setStartOffset(startOffset + d);

        float dis = model.getEndPos() - model.getStartPos();
        // If the range grows past 60 seconds, the end is pulled along so that the range stays
        // exactly pixelsOf60s long.
        if (dis > pixelsOf60s) {
            model.setEndOffset(startOffset + d - pixelsOf60s);
        }
    }

    // 拖动终点标记
    public final void moveEndMarker(float d) {
        if (model == null) {
            return;
        }
        Log.i("wavetrim", "MarkerView trapEnd distance:" + d + " emtsr:" + endShiftRight + " emtsl:" + endShiftLeft + " sp:" + model.getStartPos() + " smip:" + startInset);
        // A negative d, meaning the finger moved right, is capped by the room on the right. A
        // positive d is capped so that the end stays pixelsOf1s past the start, corrected by how
        // far the start has moved from startInset.
        if (d < -endShiftRight)//左滑 distance是负值
        {
            d = -endShiftRight;
        } else if (d > endShiftLeft - (model.getStartPos() - startInset))//右滑
        {
            d = endShiftLeft - (model.getStartPos() - startInset);
        }
        Log.i("wavetrim", "MarkerView trapEnd distance:" + d);
        model.setEndOffset(startOffset + d);
        float dis = model.getEndPos() - model.getStartPos();
        // If the range grows past 60 seconds, the start is pushed along so that the range stays
        // exactly pixelsOf60s long.
        if (dis > pixelsOf60s) {
            model.setStartOffset(startOffset + d + pixelsOf60s);
        }
    }

    // 计算起点标记可滑动范围
    public final void calcStartLimits() {
        if (model == null) {
            return;
        }
        float originalStart = Math.abs(model.getStartOffset());
        float waveformHead = Math.abs(model.getEndOffset());
        // The start may move right until it sits 1 second before the end. It may move left by the
        // distance |startOffset + offset|.
        minStartShift = waveformHead - originalStart - pixelsOf1s;
        maxStartShift = Math.abs(model.getStartOffset() + model.getOffset());
        startBound = waveformHead;
    }

    // 计算终点标记可滑动范围
    public final void calcEndLimits() {
        if (model == null) {
            return;
        }
        float originalStart = Math.abs(model.getStartOffset());
        float waveformHead = Math.abs(model.getEndOffset());
        endShiftLeft = waveformHead - originalStart - pixelsOf1s;
        // Room on the right is measured against the view width when the content is wider than the
        // view, and against the content width otherwise.
        if (model.getTotalWidth() > waveformWidth) //水平滑动时才会出现
        {
            endShiftRight = waveformWidth - Math.abs(model.getEndOffset() + model.getOffset());
        } else {
            endShiftRight = model.getTotalWidth() - Math.abs(model.getEndOffset() + model.getOffset());
        }
        Log.i("wavetrim", "MarkerView calc EMTS so:" + model.getStartOffset() + " eo:" + model.getEndOffset() + " ww:" + waveformWidth + " wmld:" + model.getOffset() + " mo:" + model.getTotalWidth() + " emtsl:" + endShiftLeft + " entsr:" + endShiftRight);
        startInset = originalStart;
    }

    public final int pixelsToMs(float pixels, float msPerPixel) {
        // Adding 0.5 rounds to the nearest whole millisecond for non-negative input: 3.456 px ×
        // 100 = 345.6, plus 0.5, gives 346. Negative products are truncated toward zero instead.
        float ms = pixels * msPerPixel + 0.5f;
        Log.i("wavetrim", "pixel2ms pixels x msPerPixel=" + ms);
        return (int) ms;
    }

    //输出日志
    public final void logDebug(String message) {
        if (logEnabled) {
            Log.v("wavetrim", message);
        }
    }

    @Override
    public float max() {
        // The scrollable extent the waveform view asks for; it is negative when the content is
        // narrower than the view. A model must exist.
        return model.getTotalWidth() - waveformWidth;
    }

    public void setListener4(TrimListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first callback carries the scroll offset. The others report the range in pixels and
     * milliseconds.
     */
    public interface TrimListener {
        void onTrimRangeChangedWithOffset(boolean finalSoon, float offset, float startPixels, float endPixels, int startMs, int endMs);

        void onTrimRangeChanged(boolean update, float startPixels, float endPixels, int startMs, int endMs);

        void onScrollStarted();

        void onMarkerDragStarted();
    }
}
