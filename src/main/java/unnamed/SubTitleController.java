/*
 * Drives the editing of timed subtitle segments on a horizontally scrolling track, sitting between
 * the track view, two draggable edge markers and a timeline that reports long presses. A long
 * press on the timeline creates a segment at the centre cursor, timeline moves stretch its end to
 * the cursor, and release keeps it unless it is too short. A tap selects the segment under it, and
 * dragging a marker then trims that edge within limits worked out at drag start. Each change ends
 * in refresh, which redraws the track and places markers and lines from the shared offset and
 * selection.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.v4.LongClickImageView;
import com.qk.audiotool.v4.SubTitleEditView;
import com.qk.audiotool.v4.SubTitleView;

import java.util.ArrayList;
import java.util.List;

public class SubTitleController implements SubTitleView.SeekListener, MarkerView.Listener, LongClickImageView.TouchListener {
    /**
     * Called without a null check in several callbacks, so setListener3 must be called before the
     * user can touch the views.
     */
    public EditListener listener;
    /**
     * The segment being created or edited; null when nothing is selected.
     */
    public Segment selected;
    public Context context;
    /**
     * -1 means no segment. onSeek sets it, onLongPress clears it, and the limit computations use
     * it to skip the selected segment.
     */
    public int selectedIndex = -1;
    public List<Segment> subtitles = new ArrayList<>();
    public int fps = 0;
    public float offset = 0;
    public int maxSeconds = 0;
    /**
     * Overwritten in the constructor with 20 dp in pixels; the start marker is placed this far
     * left of the segment start.
     */
    public int markerPadding = 30;
    public float pixelsPerMinute;
    public float touchStartX; // touch event coordinate
    public boolean startMarkerDragged = false;
    public boolean endMarkerDragged = false;
    public float baseTime; // clip start or end time
    public float leftTrimRange; // slide range on left side
    public float rightTrimRange; // slide range on right side
    /**
     * Set by the first onDragStart and cleared by onDragEnd, so only one marker at a time can move
     * the selection.
     */
    public MarkerView activeMarker;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public int sampleRate;
    public float leftLimit;
    public float rightLimit;
    /**
     * Five times this value is the shortest length that trimming from either edge leaves a
     * segment.
     */
    public float minTrimGap;
    /**
     * Set by updateScrollRange; scrollRight never moves scrolledRight past it.
     */
    public float maxScrollRight;
    public float scrolledRight = 0;

    public boolean debugEnabled = true;
    private boolean interceptTouch = false;
    public View lineTop, lineBottom;

    public SubTitleView subTitleView;
    public LongClickImageView timeline;

    /**
     * Registers this object as listener on the track, both markers and the timeline, and hides the
     * markers and lines until something is selected.
     */
    public SubTitleController(Context context, int fps, SubTitleEditView subTitleEditView, LongClickImageView longClickImageView, int sampleRate) {
        this.context = context;
        subTitleView = subTitleEditView.getSubTitleView();
        subTitleView.setListener(this);
        this.fps = fps;
        startMarker = subTitleEditView.getMarkerViewLeft();
        endMarker = subTitleEditView.getMarkerViewRight();
        startMarker.setListener(this);
        startMarker.setVisibility(View.INVISIBLE);
        endMarker.setListener(this);
        endMarker.setVisibility(View.INVISIBLE);
        lineTop = subTitleEditView.getLineTop();
        lineTop.setVisibility(View.INVISIBLE);
        lineBottom = subTitleEditView.getLineBottom();
        lineBottom.setVisibility(View.INVISIBLE);
        this.sampleRate = sampleRate;
        markerPadding = DensityUtils.dpToPx(context, 20);
        subTitleEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditCancelled();
            }
        });
        this.timeline = longClickImageView;
        this.timeline.setListener(this);
    }

    /**
     * updateScale reads maxSeconds, so this must run before setData2 or a long press for the scale
     * to match.
     */
    public void setMaxSeconds(int maxSeconds) {
        subTitleView.setMaxSecondsShow(this.maxSeconds = maxSeconds);
    }

    /**
     * Adds v to scrolledRight, clamped at maxScrollRight. With max 100 and scrolled 90, v of 20
     * gives 100 and true; the next call returns false. If scrolledRight is already above the max,
     * nothing changes but true is still returned.
     */
    public boolean scrollRight(float v) {
        if (maxScrollRight > scrolledRight + v) {
            scrolledRight += v;
        } else if (maxScrollRight > scrolledRight) {
            scrolledRight = maxScrollRight;
        } else if (scrolledRight == maxScrollRight) {
            return false;
        }
        refresh();
        return true;
    }

    /**
     * fx is the start x minus the current x, so dragging right gives a negative fx. It is clamped
     * to at most rightTrimRange and at least -rightLimit: with 180 and 50, fx 300 becomes 180 and
     * fx -80 becomes -50.
     */
    public final void trapEnd(float fx) {
        if (selected == null) {
            return;
        }
        if (fx > rightTrimRange) {
            fx = rightTrimRange;
        } else if (fx < -(rightLimit)) {
            fx = -rightLimit;
        }
        selected.setEndOffset(baseTime + fx);
        Log.i("devlog", "MarkerView trapEnd tio:" + baseTime + " d:" + fx + " [" + rightTrimRange + "," + rightLimit + "]");
    }


    /**
     * Same clamping as trapEnd for the start edge, bounded above by leftTrimRange and below by
     * -leftLimit from computeLeftLimit.
     */
    public final void trapStart(float fx) {
        if (selected == null) {
            return;
        }
        log("MarkerView trapStart: d:" + (int) fx);
        if (fx > leftTrimRange) {
            fx = leftTrimRange;
        } else if (fx < -leftLimit) {
            fx = -leftLimit;
        }
        selected.setStartOffset(baseTime + fx);
    }


    /**
     * The cursor position is offset plus half the view width; it becomes the timeline start offset
     * that onLongPress reads for a new segment.
     */
    public final void updateScrollRange() {
        float scorlledX = offset + subTitleView.getMeasuredWidth() / 2;
        timeline.setStartOffset(scorlledX);
        float totalScrollRightWidth =
                pixelsPerMinute / 60.0f * fps / 1000.0f - scorlledX;
        float smallestStart = baseTime;
        float scrollRightLimit = totalScrollRightWidth;
        float greatesetEnd = 0;
        // scrollRightLimit shrinks to the distance from the cursor to the nearest segment start
        // right of it; with the cursor at 100 and starts at 150 and 400, it ends at 50.
        for (int i = 0; i < getSubtitles().size(); i++) {
            Segment subtitle = getSubtitles().get(i);
            smallestStart = Math.min(scrollRightLimit, subtitle.getStartPos());
            greatesetEnd = Math.max(greatesetEnd, subtitle.getEndPos());
            if (scorlledX < subtitle.getStartPos()) {
                scrollRightLimit = Math.min(subtitle.getStartPos() - scorlledX, scrollRightLimit);
            }
        }
        // The unclamped width is kept only when the cursor lies past every subtitle
        if (scorlledX < smallestStart || !(scorlledX > greatesetEnd)) {
            totalScrollRightWidth = scrollRightLimit;
        }
        Log.i("devlog", "subtitleViewTotalScrollRight" + totalScrollRightWidth + "," + smallestStart + "," + greatesetEnd + "," + scorlledX + "," + pixelsPerMinute + "," + offset);
        maxScrollRight = totalScrollRightWidth;
    }

    /**
     * Clears the selected flag before dropping the reference, so the track no longer draws the
     * segment as selected.
     */
    public void resetSelection() {
        subTitleView.setVisibility(View.VISIBLE);
        if (selected != null)
            selected.setSelected(false);
        selected = null;
        updateMarkerVisibility();
        refresh();
    }


    public void deleteSubtitle() {
        if (selected != null) {
            int index = getSubtitles().indexOf(selected);
            // selectedIndex is left as it is here; only onSeek and onLongPress update it.
            getSubtitles().remove(selected);
            selected = null;
            updateMarkerVisibility();
            subTitleView.invalidate();
            if (listener != null)
                listener.onEditFinished();
        } else {
            Toast.makeText(context, "没有可以删除的字幕", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the segment disabled as well as relabelling it, and addSubtitle only moves the end of
     * an enabled segment, so an edited segment no longer follows the cursor.
     */
    public boolean editSubtitle(String userInputString) {
        if (selected != null) {
            int index = getSubtitles().indexOf(selected);
            getSubtitles().get(index).setLabel(userInputString);
            getSubtitles().get(index).setEnabled(false);
            listener.onSubtitleChanged();
            subTitleView.invalidate();
            return true;
        } else {
            Toast.makeText(context, "没有可以编辑的字幕", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public List<Segment> getSubtitles() {
        return subtitles;
    }

    public Segment getSelected() {
        return selected;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Each caller that changes offset or the selection comes through here, so the track, markers
     * and lines are redrawn together.
     */
    synchronized public void refresh() {
        subTitleView.setParameters(offset);
        subTitleView.invalidate();
        updateMarkers();
    }

    public final void updateMarkers() {
        // With no selection, the drag owner is also dropped, so a marker drag can't continue on a
        // segment that was removed.
        if (selected == null) {
            activeMarker = null;
            lineTop.setVisibility(View.INVISIBLE);
            lineBottom.setVisibility(View.INVISIBLE);
            startMarker.setVisibility(View.INVISIBLE);
            endMarker.setVisibility(View.INVISIBLE);
            return;
        }

        if (startMarker == null ||
                endMarker == null ||
                lineTop == null ||
                lineBottom == null) {
            return;
        }
        startMarker.setX(selected.getStartPx() - offset - markerPadding);
        endMarker.setX(selected.getEndPx() - offset);

        float left = selected.getStartPx() - offset;
        float right = selected.getEndPx() - offset;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lineTop.getLayoutParams();
        // For any right edge on screen, the line starts at max(left, 0) and reaches right: left
        // -30 and right 120 give x 0 and width 120. A segment wholly left of the view gets width
        // 0.
        if (right < 0) {
            lp.width = 0;
        } else if (right < subTitleView.getMeasuredWidth()) {
            if (left < 0) {
                lineTop.setX(0);
                lp.width = (int) Math.abs(right);
            } else {
                lineTop.setX(left);
                lp.width = (int) Math.abs(right - left);
            }
        } else {
            if (left < 0) {
                lineTop.setX(0);
                lp.width = (int) Math.abs(right);
            } else {
                lineTop.setX(left);
                lp.width = (int) Math.abs(right - left);
            }
        }
        lineTop.setLayoutParams(lp);


        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) lineBottom.getLayoutParams();
        if (right < 0) {
            lp2.width = 0;
        } else if (right < subTitleView.getMeasuredWidth()) {
            if (left < 0) {
                lineBottom.setX(0);
                lp2.width = (int) Math.abs(right);
            } else {
                lineBottom.setX(left);
                lp2.width = (int) Math.abs(right - left);
            }
        } else {
            if (left < 0) {
                lineBottom.setX(0);
                lp2.width = (int) Math.abs(right);
            } else {
                lineBottom.setX(left);
                lp2.width = (int) Math.abs(right - left);
            }
        }
        lineBottom.setLayoutParams(lp2);

    }


    /**
     * Shows the markers and lines only when a segment is held and its own selected flag is set, so
     * a segment toggled off by onSeek hides them.
     */
    public void updateMarkerVisibility() {
        boolean contains = (selected != null ? selected.isSelected() : false);
        lineTop.setVisibility(contains ? View.VISIBLE : View.INVISIBLE);
        lineBottom.setVisibility(contains ? View.VISIBLE : View.INVISIBLE);
        startMarker.setVisibility(contains ? View.VISIBLE : View.INVISIBLE);
        endMarker.setVisibility(contains ? View.VISIBLE : View.INVISIBLE);
    }

    public void setListener3(EditListener listener) {
        this.listener = listener;
    }

    // MarkerView dragging
    @Override
    synchronized public void onDragStart(MarkerView marker, float x) {
        // The first marker to start becomes the owner; a second marker touched before onDragEnd is
        // ignored.
        if (selected == null) {
            return;
        }
        if (activeMarker == null) {
            activeMarker = marker;
        }
        if (marker != activeMarker) {
            return;
        }
        log("MarkerView start " + x + " getX:" + marker.getX());
        startMarkerDragged = false;
        endMarkerDragged = false;
        // Records the edge's current offset and touch x as the base that trapStart or trapEnd adds
        // to, and fixes that edge's limits for the whole drag.
        if (marker == startMarker) {
            baseTime = selected.getStartOffset();
            touchStartX = x;
            computeLeftLimit();
            log("MarkerView start mStartMarker ");
        } else {
            baseTime = selected.getEndOffset();
            touchStartX = x;
            computeRightLimit();
            log("MarkerView start endMarker ");
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
        refresh();
    }

    public void setPlaying(boolean value) {
    }

    /**
     * Called while the timeline is dragged after a long press; pulls the new segment's end to the
     * current cursor.
     */
    @Override
    public void onMove() {
        addSubtitle(false);
        refresh();
    }


    /**
     * rightTrimRange is how far the end may move left, keeping 5 * minTrimGap of length.
     * rightLimit starts at the full track width, drops to the nearest start of another segment at
     * or after endPos, and ends as the free space. With endPos 300, starts at 350 and 500 and
     * width 1000, the result is 50.
     */
    public final void computeRightLimit() {
        if (selected == null) {
            return;
        }
        float startPos = selected.getStartPx();
        float endPos = selected.getEndPx();
        rightTrimRange = endPos - startPos - minTrimGap * 5;
        rightLimit = pixelsPerMinute / 60 * fps / 1000;
        for (int i = 0; i < subtitles.size(); i++) {
            if (i == selectedIndex) {
                continue;
            }
            if (endPos <= subtitles.get(i).getStartPx()) {
                if (subtitles.get(i).getStartPx() < rightLimit)
                    rightLimit = subtitles.get(i).getStartPx();
            }
        }
        rightLimit -= endPos;
    }

    /**
     * leftLimit is how far the start may move right, keeping 5 * minTrimGap of length.
     * leftTrimRange becomes the gap from the start back to the latest end of another segment at or
     * before it, or to 0 if there is none. With start 300 and ends at 120 and 250, the gap is 50.
     */
    public final void computeLeftLimit() {
        if (selected == null) {
            return;
        }
        float startPos = selected.getStartPx();
        float endPos = selected.getEndPx();
        leftLimit = endPos - startPos - minTrimGap * 5;
        leftTrimRange = 0;
        for (int i = 0; i < subtitles.size(); i++) {
            if (i == selectedIndex) {
                continue;
            }
            if (subtitles.get(i).getEndPx() <= startPos) {
                if (leftTrimRange < subtitles.get(i).getEndPx())
                    leftTrimRange = subtitles.get(i).getEndPx();
            }
        }
        leftTrimRange = startPos - leftTrimRange;
    }


    /**
     * With isNew true this is the release step: drag flags and trim states are cleared and the
     * placeholder label is swapped for the tap-to-add label.
     */
    public void addSubtitle(boolean isNew) {
        if (isNew) {
            startMarkerDragged = false;
            endMarkerDragged = false;
            listener.onLeftTrimChanged(false);
            listener.onRightTrimChanged(false);
            if (selected != null) {
                selected.setLabel("点击添加字幕");
            }
        }
        if (selected != null && selected.isEnabled()) {
            int index = getSubtitles().indexOf(selected);
            // The end offset is the negated cursor position: offset 400 and width 600 put the
            // cursor at 700 and the end offset at -700.
            timeline.setEndOffset(offset + subTitleView.getMeasuredWidth() / 2);
            getSubtitles().get(index).setEndOffset(-timeline.getEndOffset());
            float endOffset = getSubtitles().get(index).getEndPx();
            // If the new end falls inside another segment, the end is pulled back to that
            // segment's start, so segments never overlap at this edge.
            for (int i = 0; i < subtitles.size(); i++) {
                if (i == index) continue;
                if (endOffset >= subtitles.get(i).getStartPx() && endOffset < subtitles.get(i).getEndPx()) {
                    getSubtitles().get(index).setEndOffset(subtitles.get(i).getStartOffset());
                    break;
                }
            }
            // End time is refreshed from start time plus duration, so time and pixel positions
            // stay in step.
            getSubtitles().get(index).setEndTime(selected.getStartTime() + selected.getDuration());
            selected = getSubtitles().get(index);
            subTitleView.invalidate();
        }
        return;
    }


    @Override
    public void onDragEnd(MarkerView marker) {
        log("MarkerView end");
        if (selected == null) {
            return;
        }
        if (marker != activeMarker) {
            return;
        }
        // All four marker and flag states are cleared on release, whichever marker moved.
        listener.onStartFlagChanged(false);
        listener.onEndMarkerChanged(false);
        listener.onStartMarkerChanged(false);
        listener.onEndFlagChanged(false);
        startMarkerDragged = false;
        endMarkerDragged = false;
        if (marker == startMarker) {
            // The reported value is the negated sum of the scroll offset and the edge's offset.
            float pos = -(offset + selected.getStartOffset());
            Log.i("devlog", "MarkerView start pos " + pos);
            listener.onMarkerChanged(
                    selected,
                    true,
                    pos);
        } else {
            if (marker == endMarker) {
                float pos = -(offset + selected.getEndOffset());
                Log.i("devlog", "MarkerView end " + offset + " " + selected.getEndOffset());
                Log.i("devlog", "MarkerView end pos " + pos);
                listener.onMarkerChanged(
                        selected,
                        false,
                        pos);
            }
        }
        // Reached only when the owning marker ends its drag; a stray end from the other marker
        // leaves ownership as it was.
        activeMarker = null;
    }

    @Override
    public void onDragMove(MarkerView marker, float x) {
        if (selected == null) {
            return;
        }
        if (marker != activeMarker) {
            return;
        }
        if (marker == startMarker) {
            // Moves within one marker width of either view edge are dropped. The end branch uses
            // the start marker's width too.
            if (x > subTitleView.getMeasuredWidth() - startMarker.getMeasuredWidth()) return;
            if (x < startMarker.getMeasuredWidth()) return;
            // When a dragged flag is set, limits, base offset and touch x are taken again from
            // here, so later movement is measured from this point.
            if (startMarkerDragged || endMarkerDragged) {
                if (startMarkerDragged) {
                    listener.onStartFlagChanged(false);
                    startMarkerDragged = false;
                    computeLeftLimit();
                }
                if (endMarkerDragged) {
                    listener.onEndMarkerChanged(false);
                    endMarkerDragged = false;
                    computeLeftLimit();
                }
                baseTime = selected.getStartOffset();
                touchStartX = x;
            }
            log("MarkerView move mStartMarker ");
            trapStart(touchStartX - x);
        } else if (marker == endMarker) {
            if (x > subTitleView.getMeasuredWidth() - startMarker.getMeasuredWidth()) return;
            if (x < startMarker.getMeasuredWidth()) return;
            if (startMarkerDragged || endMarkerDragged) {
                if (startMarkerDragged) {
                    listener.onStartMarkerChanged(false);
                    startMarkerDragged = false;
                    computeRightLimit();
                }
                if (endMarkerDragged) {
                    listener.onEndFlagChanged(false);
                    endMarkerDragged = false;
                    computeRightLimit();
                }
                baseTime = selected.getEndOffset();
                touchStartX = x;
            }
            trapEnd(touchStartX - x);
            log("MarkerView move endMarker ");
        }
        refresh();
    }

    @Override
    public void onSeek(float x) {
        // Converts the tap from view to track coordinates. A segment is hit only strictly inside
        // its pixel span, and tapping the selected segment again toggles it off, leaving nothing
        // selected.
        float posX = offset + x;
        selected = null;
        selectedIndex = -1;
        for (int i = 0; i < getSubtitles().size(); i++) {
            Log.i("devlog", "click pos is " + posX + " [" + subtitles.get(i).getStartPx() + "," + subtitles.get(i).getEndPx() + "]");
            if (posX > subtitles.get(i).getStartPx() && posX < subtitles.get(i).getEndPx()) {
                subtitles.get(i).setSelected(!subtitles.get(i).isSelected());
                if (subtitles.get(i).isSelected()) {
                    selected = subtitles.get(i);
                    selectedIndex = i;
                }
                Log.i("devlog", "I am be selected, my id is " + i + ", because " + posX + " is in [" + subtitles.get(i).getStartPx() + "," + subtitles.get(i).getEndPx() + "]");
            } else {
                subtitles.get(i).setSelected(false);
            }
        }
        // The listener is told whether a selection now exists; this call has no null check.
        if (selected == null) {
            listener.onSelectionChanged(false);
        } else {
            listener.onSelectionChanged(selected.isSelected());
        }
        updateMarkerVisibility();
        refresh();
    }

    /**
     * Finishes a long-press creation: finalize the end, then drop the segment if its duration is
     * under 500. Touch on the track comes back unless setInterceptTouch has locked it.
     */
    @Override
    public void onUp() {
        addSubtitle(true);
        boolean deleted = false;
        if (selected != null) {
            if (selected.getDuration() < 500) {
                getSubtitles().remove(selected);
                selected = null;
                deleted = true;
            }
        }
        refresh();
        if (subTitleView != null)
            subTitleView.setCanTouch(!interceptTouch);
        if (listener != null)
            listener.onSubtitleDeleted(deleted);
    }

    @Override
    public void onLongPress() {
        if (subTitleView != null)
            subTitleView.setCanTouch(false);
        if (listener != null)
            listener.onSelectionCleared();

        // updateScale and updateScrollRange must run before the segment is built, because they set
        // the scale and the timeline start offset read below.
        startMarkerDragged = false;
        endMarkerDragged = false;
        updateScale(subTitleView.getMeasuredWidth());
        updateScrollRange();
        scrolledRight = 0;
        log("subtitleView touch start ts:" + touchStartX + " tiO:" + offset);
        if (selected != null)
            selected.setSelected(false);
        // -1 keeps the limit computations from skipping any existing segment while the new one has
        // no index.
        selectedIndex = -1;
        Segment subtitle = new Segment();
        subtitle.setStartOffset(-timeline.getStartOffset());
        // The end sits 5 units past the start, so the new segment begins with a tiny positive
        // length.
        subtitle.setEndOffset(-timeline.getStartOffset() - 5);
        subtitle.setEnabled(true);
        subtitle.setLabel("松开添加字幕...");
        // Start time is the start pixel divided by sampleRate / 8000: at 16000 the ratio is 2, so
        // a start of 400 px gives 200.
        float ratio = sampleRate / 8000.0f;
        subtitle.setStartTime(subtitle.getStartPx() / ratio);
        getSubtitles().add(subtitle);
        selected = subtitle;
        lineTop.setVisibility(View.INVISIBLE);
        lineBottom.setVisibility(View.INVISIBLE);
        startMarker.setVisibility(View.INVISIBLE);
        endMarker.setVisibility(View.INVISIBLE);
        listener.onRightTrimChanged(true);
    }

    /**
     * Both values come from maxSeconds and the given width; minTrimGap is a tenth of the
     * one-second figure.
     */
    public final void updateScale(int scaleWidth) {
        this.pixelsPerMinute = FilePathUtil.calculate(maxSeconds, scaleWidth, 60);
        minTrimGap = FilePathUtil.calculate(maxSeconds, scaleWidth, 1) / 10;
    }

    /**
     * The same list object is kept here and handed to the track view, so edits through this
     * controller show in the view.
     */
    public void setData2(List<Segment> subtitles, int scaleWidth, float offset) {
        this.subtitles = subtitles;
        subTitleView.setVisibility(View.VISIBLE);
        this.offset = offset;
        updateScale(scaleWidth);
        subTitleView.setData(subtitles);
        updateMarkerVisibility();
        refresh();
    }

    /**
     * debugEnabled starts true, so these lines are written unless it is turned off.
     */
    public final void log(String line) {
        if (debugEnabled) {
            Log.v("devlog", line);
        }
    }

    public interface EditListener {

        void onEditCancelled();

        void onEditFinished();

        void onSubtitleChanged();

        void onSelectionChanged(boolean selected);

        void onSelectionCleared();

        void onStartMarkerChanged(boolean changed);

        void onEndMarkerChanged(boolean changed);

        void onLeftTrimChanged(boolean changed);

        void onRightTrimChanged(boolean changed);

        void onStartFlagChanged(boolean changed);

        void onEndFlagChanged(boolean changed);

        /**
         * value is the negated sum of the scroll offset and the moved edge's offset; isStartOffset
         * tells which edge moved.
         */
        void onMarkerChanged(
                Segment subtitle,
                boolean isStartOffset,
                float value);

        /**
         * deleted is true when onUp dropped a segment shorter than the minimum duration.
         */
        void onSubtitleDeleted(boolean deleted);
    }

    /**
     * While intercept is true the subtitle track is locked: its view takes no touches, so no
     * subtitle can be selected or edited.
     */
    public void setInterceptTouch(boolean intercept) {
        // onUp reads this flag when it restores touch after a long press, so a lock set here lasts
        // through new subtitle creation.
        interceptTouch = intercept;
        if (subTitleView != null) {
            subTitleView.setCanTouch(!intercept);
        }
    }
}
