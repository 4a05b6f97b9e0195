/*
 * Drives touch editing of one audio track made of waveform segments shown in a WaveformEditView.
 * Taps toggle which segment is selected. Dragging the selected segment's left or right MarkerView
 * moves its start or end mark. Pressing and dragging a segment shifts its offset and reports which
 * track row it is over. Each gesture start records a baseline (touchX, trackOffset) and computes
 * room limits from the neighbouring segments; later move events clamp the finger delta to those
 * limits before writing to the model. Near a view edge, editing pauses and the EditCallback is
 * asked to scroll; the baseline is reset when the finger leaves the edge.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.qk.audiotool.MarkerView;
import com.qk.audiotool.v2.WaveformEditView;
import com.qk.audiotool.v2.WaveformView;

import java.util.ArrayList;

/**
 * Listens to both the marker views and the waveform view, so marker drags and segment drags share
 * the baseline, room and edge-forwarding fields below.
 */
public class WaveformEditController implements MarkerView.Listener, WaveformView.WaveformListener {
    public WaveformEditView editView;
    public WaveformView waveformView;
    public MarkerView leftMarker;
    public MarkerView rightMarker;
    public View leftLine;
    public View rightLine;
    public Context context;
    public WaveformEditController.EditCallback callback;
    /**
     * List order is what selectedIndex and pressedIndex index into, so any insert or remove must
     * keep those indices in step.
     */
    public ArrayList<WaveformModel> segments = new ArrayList();
    public WaveformModel selected;
    /**
     * Minus one means nothing is selected. It is kept together with selected by onClick2,
     * duplicateSelected, loadWaveform and removeSelected.
     */
    public int selectedIndex = -1;
    /**
     * Segment under the finger during a waveform press, set in onDown and cleared in onUp. It is
     * separate from the selection, which the marker drags edit.
     */
    public WaveformModel pressed;
    /**
     * Clone taken in onDown so onUp can report the before and after states of a dragged segment
     * together.
     */
    public WaveformModel originalPressed;
    public int pressedIndex;
    /**
     * Finger x at the current baseline. Move handlers use touchX minus the current x, so a
     * positive delta means the finger moved left.
     */
    public float touchX;
    /**
     * Mark or offset value captured at the baseline. Clamped deltas are added to this value and
     * never to the live model value, so repeated moves do not compound.
     */
    public float trackOffset;
    /**
     * Horizontal scroll of the track in pixels. Subtracting it from a segment's start or end gives
     * the screen x, and adding it to a touch x gives a track position.
     */
    public float groupOffset;
    /**
     * Milliseconds per pixel from updateScale. It is the only value ever passed to onSeek.
     */
    public float msPerPixel;
    public float pixelsPer60s;
    /**
     * Shortest length in pixels a trim or a cut may leave, one tenth of the pixel width of one
     * second.
     */
    public float minGapPx;
    /**
     * Furthest a pressed segment may be dragged with a positive delta. updateForwardLimit sets it
     * to the segment's start.
     */
    public float forwardRoom;
    /**
     * Furthest a pressed segment may be dragged with a negative delta: the distance from its end
     * to pixelsPer60s.
     */
    public float backwardRoom;
    /**
     * How far the start can move before it meets the end of the previous segment or the lower
     * bound.
     */
    public float leftExpandRoom;
    public float leftTrimRoom;
    /**
     * How far the end can move before the segment would become shorter than minGapPx.
     */
    public float rightTrimRoom;
    /**
     * How far the end can move before it meets the next segment's start, the 60-second width or
     * the segment's end limit.
     */
    public float rightExpandRoom;
    public int secondsShown;
    public int markerPadding;
    /**
     * Running totals for the incremental marker methods. Each is reset to zero at every new
     * baseline and capped at its matching room.
     */
    public float leftMoveTotal;
    public float leftTrimTotal;
    public float rightMoveTotal;
    public float rightTrimTotal;
    /**
     * Whether the finger is parked in the right or left edge zone. The flags stop edge callbacks
     * and baseline resets from repeating on every move event.
     */
    public boolean isForwardingRight;
    public boolean isForwardingLeft;
    public float forwardDragTotal;
    public float backwardDragTotal;
    public boolean logEnabled;
    /**
     * Marker that owns the current drag. The first marker to start claims it, and onDragEnd
     * releases it, so touches on the other marker are ignored meanwhile.
     */
    public MarkerView activeMarker;

    @SuppressLint("ClickableViewAccessibility")
    public WaveformEditController(Context context, WaveformEditView editView) {
        // Markers and highlight lines start invisible (4 is View.INVISIBLE) and only appear once
        // updateSelectView finds a selected segment.
        this.groupOffset = 0.0F;
        this.secondsShown = 0;
        this.markerPadding = 30;
        this.leftMoveTotal = 0.0F;
        this.leftTrimTotal = 0.0F;
        this.rightMoveTotal = 0.0F;
        this.rightTrimTotal = 0.0F;
        this.isForwardingRight = false;
        this.isForwardingLeft = false;
        this.forwardDragTotal = 0.0F;
        this.backwardDragTotal = 0.0F;
        this.logEnabled = true;
        this.context = context;
        this.editView = editView;
        this.waveformView = editView.getWaveformView();
        this.waveformView.setListener(this);
        this.leftMarker = editView.getMarkerViewLeft();
        this.rightMarker = editView.getMarkerViewRight();
        this.leftMarker.setListener(this);
        this.leftMarker.setVisibility(4);
        this.rightMarker.setListener(this);
        this.rightMarker.setVisibility(4);
        this.leftLine = editView.getLineTop();
        this.leftLine.setVisibility(4);
        this.rightLine = editView.getLineBottom();
        this.rightLine.setVisibility(4);
        // Replaces the default padding with 20dp in pixels. layoutMarkers shifts the left marker
        // by this much so it sits left of the segment start.
        this.markerPadding = DensityUtils.dp2px(context, 20.0F);
        editView.getWaveformView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read when the click happens, so setListener2 may be called after
                // construction but must be called before the first click.
                WaveformEditController.getListener(WaveformEditController.this).onRefresh();
            }
        });
    }

    /**
     * Static accessor used by the anonymous click listener to reach the callback field.
     */
    public static EditCallback getListener(WaveformEditController controller){
        return controller.callback;
    }

    /**
     * Both left rooms are derived from the selected segment's current start and end. Example:
     * start 500, end 900, minGapPx 10 and other segments ending at 200 and 450 give leftTrimRoom
     * 390 and leftExpandRoom 50.
     */
    public final void updateLeftLimits() {
        if (this.selected == null) {
            return;
        }
        float ls = this.selected.getStart();
        float end = this.selected.getEnd();
        float offset = this.selected.getOffset();

        float bound = 0.0F;
        this.leftTrimRoom = end - ls - this.minGapPx;
        // A negative offset raises the lower bound to its magnitude, so the start cannot expand
        // past that point even when no other segment is in the way.
        if (offset < 0.0F) {
            bound = Math.abs(this.selected.getOffset());
        }

        for(int i = 0;i < segments.size(); ++i) {
            // Only segments ending at or before this start are candidates, and the largest such
            // end wins because it is the nearest neighbour.
            if (i != this.selectedIndex && segments.get(i).getEnd() <= ls && bound < segments.get(i).getEnd()) {
                bound = segments.get(i).getEnd();
            }
        }

        this.leftExpandRoom = ls - bound;
    }

    public final void updateForwardLimit() {
        if (this.pressed == null) {
            return;
        }

        float ls = this.pressed.getStart();
        this.pressed.getEnd();
        float lowerBound = 0.0F;
        // The lower bound is zero, so forward room equals the segment's start position.
        this.forwardRoom = ls - lowerBound;
    }

    public final void updateBackwardLimit() {
        if (this.pressed == null) {
            return;
        }

        this.pressed.getStart();
        float end = this.pressed.getEnd();
        float upperBound = this.pixelsPer60s;
        // The upper bound is the pixel width of 60 seconds, which keeps the segment's end at or
        // before that point.
        this.backwardRoom = upperBound - end;
    }

    /**
     * Accumulates distance into leftMoveTotal, stopping at leftExpandRoom. Example: room 30, total
     * 20 and distance 15 snap the total to 30 and return true; the next call finds total equal to
     * room and returns false without moving.
     */
    public boolean extendRight(float distance) {
        if (this.selected == null) {
            return false;
        } else if (this.leftExpandRoom > this.leftMoveTotal + distance) {
            leftMoveTotal = leftMoveTotal + distance;
        } else if (this.leftExpandRoom > this.leftMoveTotal) {
            leftMoveTotal = leftExpandRoom;
        } else {
            if (this.leftExpandRoom == this.leftMoveTotal) {
                return false;
            }
        }

        // The start mark is always rebuilt from the baseline plus the whole accumulated total, not
        // by adding to the current mark.
        this.selected.setStartMark(this.trackOffset + this.leftMoveTotal);
        this.callback.onSeek(msPerPixel);
        return true;
    }

    /**
     * Works like extendRight, but accumulates into leftTrimTotal against leftTrimRoom and
     * subtracts the total from the baseline start mark.
     */
    public boolean extendLeft(float distance) {
        if (this.selected == null) {
            return false;
        } else if (this.leftTrimRoom > this.leftTrimTotal + distance) {
            leftTrimTotal = leftTrimTotal + distance;
        } else if (this.leftTrimRoom > this.leftTrimTotal) {
            leftTrimTotal = leftTrimRoom;
        } else {
            if (this.leftTrimRoom == this.leftTrimTotal) {
                return false;
            }
        }

        this.selected.setStartMark(this.trackOffset - leftTrimTotal);
        this.callback.onSeek(msPerPixel);
        return true;
    }

    /**
     * Clamps delta into the range from -rightExpandRoom to rightTrimRoom. Example: with rooms 40
     * and 25, a delta of 60 becomes 25 and a delta of -70 becomes -40.
     */
    public final void trimEnd(float delta) {
        if (this.selected == null) {
            return;
        }

        if (delta > rightTrimRoom) {
            delta = rightTrimRoom;
        } else if (delta < -rightExpandRoom) {
            delta = -rightExpandRoom;
        }
        this.selected.setEndMark(this.trackOffset + delta);
        Log.i("jimwind", "MarkerView trapEnd tio:" + this.trackOffset + " d:" + delta + " [" + this.rightTrimRoom + "," + this.rightExpandRoom + "]");
    }

    /**
     * Clamps d into the range from -leftTrimRoom to leftExpandRoom and sets the start mark to
     * baseline plus d. Example: expand room 40 and d 50 give baseline plus 40.
     */
    public final void trimStart(float d) {
        if (this.selected == null) {
            return;
        }

        logDebug("MarkerView trapStart: d:" + (int)d);
        if (d > this.leftExpandRoom) {
            d = leftExpandRoom;
        } else if (d < -this.leftTrimRoom) {
            d = -leftTrimRoom;
        }

        this.selected.setStartMark(this.trackOffset + d);
    }

    /**
     * Clamps the finger delta to forwardRoom when positive and to -backwardRoom when negative,
     * then writes baseline plus delta as the pressed segment's offset and redraws.
     */
    public final void dragTrack(float distance) {
        if (this.pressed == null) {
            return;
        }

        if (distance > 0.0F) {
            if (distance > this.forwardRoom) {
                distance = this.forwardRoom;
            }
        } else if (distance < 0.0F) {
            if (distance < -this.backwardRoom) {
                distance = -this.backwardRoom;
            }
        }

        Log.i("jimwind", "trapV distance " + distance + " totalR:" + this.backwardRoom + " newOffset:" + (this.trackOffset + distance));
        this.pressed.setOffset(this.trackOffset + distance);
        this.callback.onSeek(msPerPixel);
        this.refresh();
    }

    /**
     * Pushes the scroll into the waveform view, asks it to redraw, and then moves the markers and
     * lines to match the same groupOffset.
     */
    public synchronized void refresh() {
        waveformView.setParameters(groupOffset);
        waveformView.invalidate();
        layoutMarkers();
    }

    /**
     * Converts the selected segment's track positions to screen x by subtracting groupOffset, then
     * sizes both highlight lines to its visible part. Both lines get the same x and width.
     */
    public final void layoutMarkers() {
        if (selected == null) {
            leftLine.setVisibility(4);
            rightLine.setVisibility(4);
            leftMarker.setVisibility(4);
            rightMarker.setVisibility(4);
            return;
        }

        if (leftMarker != null && rightMarker != null && leftLine != null && rightLine != null) {
            leftMarker.setX(selected.getStart() - groupOffset - markerPadding);
            rightMarker.setX(selected.getEnd() - groupOffset);
            float ls = selected.getStart() - groupOffset;
            float rs = selected.getEnd() - groupOffset;
            android.widget.RelativeLayout.LayoutParams lp;
            // A segment whose end is left of the screen gets zero-width lines.
            if (rs < 0.0F) {
                lp = (android.widget.RelativeLayout.LayoutParams)leftLine.getLayoutParams();
                lp.width = 0;
            } else if ((float)waveformView.getMeasuredWidth() > rs) {
                // Otherwise a start that is off screen to the left is clamped to x 0, so the width
                // runs from the view's left edge. Example: ls -20 and rs 100 give x 0 and width
                // 100. Both outer branches apply this same rule.
                if (ls < 0.0F) {
                    leftLine.setX(0.0F);
                    lp = (android.widget.RelativeLayout.LayoutParams)leftLine.getLayoutParams();
                    lp.width = (int)Math.abs(rs);
                } else {
                    leftLine.setX(ls);
                    lp = (android.widget.RelativeLayout.LayoutParams)leftLine.getLayoutParams();
                    lp.width = (int)Math.abs(rs - ls);
                }
            } else if (ls < 0.0F) {
                leftLine.setX(0.0F);
                lp = (android.widget.RelativeLayout.LayoutParams)leftLine.getLayoutParams();
                lp.width = (int)Math.abs(rs);
            } else {
                leftLine.setX(ls);
                lp = (android.widget.RelativeLayout.LayoutParams)leftLine.getLayoutParams();
                lp.width = (int)Math.abs(rs - ls);
            }

            this.leftLine.setLayoutParams(lp);
            logDebug("line width " + lp.width);
            android.widget.RelativeLayout.LayoutParams rlp;
            if (rs < 0.0F) {
                rlp = (android.widget.RelativeLayout.LayoutParams)rightLine.getLayoutParams();
                rlp.width = 0;
            } else if ((float)waveformView.getMeasuredWidth() > rs) {
                if (ls < 0.0F) {
                    rightLine.setX(0.0F);
                    rlp = (android.widget.RelativeLayout.LayoutParams)rightLine.getLayoutParams();
                    rlp.width = (int)Math.abs(rs);
                } else {
                    rightLine.setX(ls);
                    rlp = (android.widget.RelativeLayout.LayoutParams)rightLine.getLayoutParams();
                    rlp.width = (int)Math.abs(rs - ls);
                }
            } else if (ls < 0.0F) {
                this.rightLine.setX(0.0F);
                rlp = (android.widget.RelativeLayout.LayoutParams)rightLine.getLayoutParams();
                rlp.width = (int)Math.abs(rs);
            } else {
                this.rightLine.setX(ls);
                rlp = (android.widget.RelativeLayout.LayoutParams)rightLine.getLayoutParams();
                rlp.width = (int)Math.abs(rs - ls);
            }

            this.rightLine.setLayoutParams(rlp);
        }
    }

    /**
     * Visibility follows the model's own selected flag rather than just whether selected is
     * non-null, so a segment toggled off in onClick2 hides the markers.
     */
    public void updateSelectView() {
        boolean select = selected != null ? selected.isSelected() : false;
        Log.d("updateSelectView", "mCurrentData" + selected + "select" + select);
        leftLine.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        rightLine.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        leftMarker.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        rightMarker.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDragStart(MarkerView v, float ts) {
        if (this.selected == null) {
            return;
        }
        // Claims ownership for this marker if none is active. A second marker starting mid-drag
        // fails the check below and is ignored.
        if (this.activeMarker == null) {
            this.activeMarker = v;
        }
        if (v != this.activeMarker) {
            return;
        }
        logDebug("MarkerView start " + ts + " getX:" + v.getX());
        this.isForwardingRight = false;
        this.isForwardingLeft = false;
        // The left marker's baseline is the start mark and the right marker's is the end mark.
        // Only the matching pair of totals is reset, and only the matching limits are recomputed.
        if (v == leftMarker) {
            this.trackOffset = this.selected.getStartMark();
            this.touchX = ts;
            this.leftMoveTotal = 0.0F;
            this.leftTrimTotal = 0.0F;
            this.updateLeftLimits();
        } else {
            this.trackOffset = this.selected.getEndMark();
            this.touchX = ts;
            this.rightMoveTotal = 0.0F;
            this.rightTrimTotal = 0.0F;
            this.updateRightLimits();
        }
    }

    /**
     * Works like extendRight, but accumulates rightTrimTotal up to rightExpandRoom and subtracts
     * it from the baseline end mark.
     */
    public boolean trimRightBy(float distance) {
        if (selected == null) {
            return false;
        }

        if (rightExpandRoom > rightTrimTotal + distance) {
            this.rightTrimTotal = rightTrimTotal + distance;
        } else if (rightExpandRoom > rightTrimTotal) {
            this.rightTrimTotal = rightExpandRoom;
        } else if (rightExpandRoom == rightTrimTotal) {
            return false;
        }

        selected.setEndMark(trackOffset - rightTrimTotal);
        callback.onSeek(msPerPixel);
        return true;
    }

    /**
     * Accumulates forwardDragTotal up to forwardRoom and sets the pressed segment's offset to
     * baseline plus that total, returning false once the room is used up.
     */
    public boolean dragForwardCopy(float distance) {
        if (pressed == null) {
            return false;
        }

        if (this.forwardRoom > forwardDragTotal + distance) {
            this.forwardDragTotal = forwardDragTotal + distance;
        } else if (this.forwardRoom > forwardDragTotal) {
            this.forwardDragTotal = forwardRoom;
        } else if (forwardDragTotal == forwardRoom) {
            return false;
        }

        pressed.setOffset(this.trackOffset + forwardDragTotal);
        callback.onSeek(msPerPixel);
        refresh();
        return true;
    }

    /**
     * Changing the scroll moves every segment on screen, so the markers and lines are laid out
     * again.
     */
    public void setGroupOffset(float offset) {
        this.groupOffset = offset;
        refresh();
    }

    public ArrayList<WaveformModel> getSegments() {
        return segments;
    }

    public WaveformEditView getEditView() {
        return editView;
    }

    /**
     * Duplicates the first selected segment with the same marks, placed by shifting its offset by
     * the length between its marks. The copy is kept only if it ends within pixelsPer60s and
     * overlaps no existing segment, the source included.
     */
    public boolean duplicateSelected() {
        WaveformModel source = null;

        for(int i = 0;i < segments.size(); ++i) {
            if (segments.get(i).isSelected()) {
                source = segments.get(i);
                break;
            }
        }

        if (source == null) {
            return false;
        } else {
            WaveformModel wm = (WaveformModel)source.clone();
            //将新片段设为选中
            wm.setSelected(true);
            wm.setStartMark(source.getStartMark());
            wm.setEndMark(source.getEndMark());
            wm.setOffset(source.getOffset() - Math.abs(source.getStartMark() - source.getEndMark()));

            float s1 = wm.getStart();
            float e1 = wm.getEnd();
            int overtop = 0;
            if (e1 > pixelsPer60s) {
                return false;
            }

            for(int i = 0;i < segments.size(); ++i) {
                float s2 = segments.get(i).getStart();
                float e2 = segments.get(i).getEnd();
                Log.i("jimwind", "WaveformEditControl copy s1 s e1 e: " + s2 + "|" + s1 + "|" + e2 + "|" + e1);
                // The four tests catch the copy's start inside another segment, its end inside
                // one, the copy covering one, or the copy lying inside one. Touching ends do not
                // count: start 300 against a segment ending at 300 passes.
                if (s2 <= s1 && s1 < e2 || s2 < e1 && e1 <= e2 || s1 <= s2 && e2 <= e1 || s2 <= s1 && e1 <= e2) {
                    overtop = 1;
                    break;
                }
            }

            if (overtop != 0) {
                return false;
            } else {
                //将原片段设为未选中
                source.setSelected(false);
                segments.add(wm);
                selected = wm;
                selectedIndex = segments.size() - 1;
                Log.i("jimwind", "WaveformEditControl copy data " + source.isSelected() + " newData " + wm.isSelected());
                refresh();
                return true;
            }
        }
    }

    public WaveformModel getSelected() {
        return selected;
    }

    /**
     * Removes the segment at pressedIndex, which onDown set, so this depends on a prior press. The
     * selection is cleared when it was the removed segment, and its index is decremented when it
     * was after it. Example: pressed 1 and selected 3 leave selectedIndex 2.
     */
    public void removeSelected() {
        segments.remove(pressedIndex);
        if (segments.size() > 0) {
            if (pressedIndex == selectedIndex) {
                selectedIndex = -1;
                selected = null;
            } else if (pressedIndex < selectedIndex) {
                selectedIndex--;
            }
        } else {
            selectedIndex = -1;
            selected = null;
        }

        // The view is handed the list again after the removal so it draws the new set.
        waveformView.setData(segments);
        refresh();
    }

    @Override
    public void onDragMove(MarkerView v, float ts) {
        // Every move is measured against touchX and trackOffset from onDragStart or the last
        // edge-zone rebase.
        logDebug("MarkerView move (tiO + ts - x):" + (this.trackOffset + (this.touchX - ts)));
        if (this.selected == null) {
            return;
        }

        if (v != this.activeMarker) {
            return;
        }

        if (v == leftMarker) {
            // Right edge zone: within one marker width of the waveform view's right edge. The
            // baseline is reset only on entry, the callback is asked to scroll, and no trim
            // happens while parked.
            if (ts > (float)(waveformView.getMeasuredWidth() - leftMarker.getMeasuredWidth())) {
                if (!isForwardingRight) {
                    this.trackOffset = selected.getStartMark();
                    this.touchX = ts;
                    this.leftMoveTotal = 0.0F;
                    this.leftTrimTotal = 0.0F;
                    this.updateLeftLimits();
                }

                this.callback.onRightEdge(true);
                isForwardingRight = true;
                return;
            }

            if (ts < (float)this.leftMarker.getMeasuredWidth()) {
                if (!isForwardingLeft) {
                    this.trackOffset = selected.getStartMark();
                    this.touchX = ts;
                    this.leftMoveTotal = 0.0F;
                    this.leftTrimTotal = 0.0F;
                    this.updateLeftLimits();
                }

                this.callback.onLeftEdge(true);
                isForwardingLeft = true;
                return;
            }

            // On leaving an edge zone the scroll is stopped and the limits are recomputed. The
            // baseline is moved to the current mark and finger, because the scroll changed what
            // the old baseline meant.
            if (isForwardingRight || isForwardingLeft) {
                if (isForwardingRight) {
                    this.callback.onRightEdge(false);
                    isForwardingRight = false;
                    this.updateLeftLimits();
                }

                if (isForwardingLeft) {
                    this.callback.onLeftEdge(false);
                    isForwardingLeft = false;
                    this.updateLeftLimits();
                }

                this.trackOffset = selected.getStartMark();
                this.touchX = ts;
            }

            logDebug("MarkerView move start tiO:" + (int)this.trackOffset + " ts:" + (int)this.touchX + " x:" + (int)ts);
            // touchX minus ts is positive when the finger has moved left of the baseline.
            this.trimStart(this.touchX - ts);
        } else if (v == this.rightMarker) {
            // The edge zone width uses the left marker's width for the right marker as well.
            if (ts > (float)(this.waveformView.getMeasuredWidth() - this.leftMarker.getMeasuredWidth())) {
                if (!this.isForwardingRight) {
                    this.trackOffset = this.selected.getEndMark();
                    this.touchX = ts;
                    this.rightMoveTotal = 0.0F;
                    this.rightTrimTotal = 0.0F;
                    this.updateRightLimits();
                }

                this.callback.onRightMarkerRightEdge(true);
                this.isForwardingRight = true;
                return;
            }

            if (ts < (float)this.leftMarker.getMeasuredWidth()) {
                if (!isForwardingLeft) {
                    this.trackOffset = selected.getEndMark();
                    this.touchX = ts;
                    this.rightMoveTotal = 0.0F;
                    this.rightTrimTotal = 0.0F;
                    this.updateRightLimits();
                }

                this.callback.onRightMarkerLeftEdge(true);
                this.isForwardingLeft = true;
                return;
            }

            if (this.isForwardingRight || this.isForwardingLeft) {
                if (this.isForwardingRight) {
                    this.callback.onRightMarkerRightEdge(false);
                    this.isForwardingRight = false;
                    this.updateRightLimits();
                }

                if (this.isForwardingLeft) {
                    this.callback.onRightMarkerLeftEdge(false);
                    this.isForwardingLeft = false;
                    this.updateRightLimits();
                }

                this.trackOffset = selected.getEndMark();
                this.touchX = ts;
            }

            logDebug("MarkerView move end tiO:" + (int)this.trackOffset + " ts:" + (int)this.touchX + " x:" + (int)ts);
            // Same baseline rules as the left marker, applied to the end mark through trimEnd.
            this.trimEnd(this.touchX - ts);
        }
        this.callback.onSeek(this.msPerPixel);
        this.refresh();
    }

    /**
     * Example: start 100, end 400, pixelsPer60s 1200, end limit 1000 and another segment starting
     * at 600 give bound 600, rightExpandRoom 200 and, with minGapPx 10, rightTrimRoom 290.
     */
    public final void updateRightLimits() {
        if (this.selected == null) {
            return;
        }

        float ls = this.selected.getStart();
        float end = this.selected.getEnd();
        float bound = Math.min(this.pixelsPer60s, this.selected.getEndLimit());
        this.rightTrimRoom = end - ls - this.minGapPx;

        for(int i = 0; i < segments.size(); ++i) {
            // Only segments starting at or after this end and below the current bound can lower
            // the bound, so the nearest following start wins.
            if (i != this.selectedIndex && end <= segments.get(i).getStart() && segments.get(i).getStart() < bound) {
                bound = segments.get(i).getStart();
            }
        }

        this.rightExpandRoom = bound - end;
    }

    @Override
    public void onDragEnd(MarkerView v) {
        logDebug("MarkerView end");
        float d;
        if (this.selected == null) {
            return;
        }

        if (v != this.activeMarker) {
            return;
        }

        // All four edge callbacks are cleared whichever marker ended, so no scroll keeps running
        // after the finger lifts.
        this.callback.onRightEdge(false);
        this.callback.onLeftEdge(false);
        this.callback.onRightMarkerRightEdge(false);
        this.callback.onRightMarkerLeftEdge(false);
        this.isForwardingRight = false;
        this.isForwardingLeft = false;
        if (v == this.leftMarker) {
            // The reported position is the negated sum of scroll, offset and start mark. Example:
            // groupOffset 100, offset 300 and startMark -50 give -350.
            d = -(this.groupOffset + this.selected.getOffset() + this.selected.getStartMark());
            Log.i("jimwind", "MarkerView start pos " + d + "," + this.groupOffset + "," + this.selected.getOffset() + "," + this.selected.getStartMark());
            this.callback.onSegmentDropped(this.selected, true, d);
        } else if (v == this.rightMarker) {
            d = -(this.groupOffset + this.selected.getOffset() + this.selected.getEndMark());
            Log.i("jimwind", "MarkerView end " + this.groupOffset + " " + this.selected.getOffset() + " " + this.selected.getEndMark());
            Log.i("jimwind", "MarkerView end pos " + d);
            this.callback.onSegmentDropped(this.selected, false, d);
        }

        // Releases ownership so either marker can start the next drag.
        this.activeMarker = null;
    }

    /**
     * Mirrors dragForwardCopy, accumulating backwardDragTotal up to backwardRoom and subtracting
     * it from the baseline offset.
     */
    public boolean dragBackwardCopy(float distance) {
        if (this.pressed == null) {
            return false;
        }

        if (this.backwardRoom > this.backwardDragTotal + distance) {
            this.backwardDragTotal = backwardDragTotal + distance;
        } else if (this.backwardRoom > this.backwardDragTotal) {
            this.backwardDragTotal = backwardRoom;
        } else if (this.backwardDragTotal == backwardRoom) {
            return false;
        }

        pressed.setOffset(this.trackOffset - this.backwardDragTotal);
        callback.onSeek(msPerPixel);
        refresh();
        return true;
    }

    @Override
    public void onDown(float x, int pressedIndex) {
        this.pressedIndex = pressedIndex;
        if (pressedIndex != -1) {
            this.pressed = segments.get(pressedIndex);
        } else {
            this.pressed = null;
        }

        if (this.pressed == null) {
            return;
        }
        // The snapshot is kept for onUp's before-and-after report. The callback gets its own clone
        // so later edits to pressed do not reach it.
        this.originalPressed = (WaveformModel)pressed.clone();
        callback.onSegmentReplaced((WaveformModel)pressed.clone(), groupOffset);
        this.touchX = x;
        this.trackOffset = pressed.getOffset();
        this.isForwardingRight = false;
        this.isForwardingLeft = false;
        // Scale is refreshed first because updateBackwardLimit reads pixelsPer60s.
        this.updateScale(waveformView.getMeasuredWidth());
        this.updateForwardLimit();
        this.updateBackwardLimit();
        this.forwardDragTotal = 0.0F;
        this.backwardDragTotal = 0.0F;
        logDebug("waveform touch start ts:" + this.touchX + " tiO:" + (int)this.trackOffset);
    }

    @Override
    public void onMove(float x,float y) {
        logDebug("waveform touch move (x,y):(" + x + "," + y + ")");
        if (this.pressed == null) {
            return;
        }
        // 根据纵向位移计算目标轨道的相对行号
        int line = 0;
        // Converts vertical travel into a relative track row rounded at half a row. Example:
        // height 100, y -60 gives -(110/100), which is -1; y -40 gives 0; y 160 gives 1; y 140
        // gives 0.
        if(y<0.0f){
            line = -(int)((Math.abs(y)+editView.getMeasuredHeight()/2.0f)/editView.getMeasuredHeight());
        }else if(y>editView.getMeasuredHeight()){
            line = (int)((y-editView.getMeasuredHeight()/2.0f)/editView.getMeasuredHeight());
        }
        this.pressed.setDragging(true);
        if(this.pressed.isSelected()){
            leftLine.setVisibility(View.INVISIBLE);
            rightLine.setVisibility(View.INVISIBLE);
            leftMarker.setVisibility(View.INVISIBLE);
            rightMarker.setVisibility(View.INVISIBLE);
        }
        // The track tagged recordTrack never reports a row change.
        if(editView.getTag().equals("recordTrack")){
            line = 0;
        }
        // Sent on every move event with a fresh clone, a base height of 58dp in pixels, this
        // view's height and the computed row.
        callback.onSegmentInserted((WaveformModel)this.pressed.clone(), DensityUtils.dp2px(context,58.0f),editView.getMeasuredHeight(),line, groupOffset);
        waveformView.setPressedView(true);
        if (x > (float)(waveformView.getMeasuredWidth() - leftMarker.getMeasuredWidth())) {
            Log.i("jimwind", "waveform touch move isForwarding:" + isForwardingRight);
            Log.i("jimwind", "waveform touch move go:" + groupOffset + "+ ep:" + pressed.getEnd() + "=" + (groupOffset + pressed.getEnd()));
            // If the segment's on-screen end is already left of the finger, forwarding is stopped
            // instead of started, since moving further would not bring the segment along.
            if (pressed.getEnd() - groupOffset < x) {
                callback.onTrackForward(false);
                isForwardingRight = false;
                return;
            }
            // The baseline and totals are reset only on the first event in the zone. Later events
            // in the zone just return while the callback scrolls.
            if(!isForwardingRight) {
                this.touchX = x;
                this.trackOffset = pressed.getOffset();
                this.updateForwardLimit();
                this.updateBackwardLimit();
                this.forwardDragTotal = 0.0F;
                this.backwardDragTotal = 0.0F;
                logDebug("waveform touch move forward");
                callback.onTrackForward(true);
                isForwardingRight = true;
            }
            return;
        }else if (x < (float)this.leftMarker.getMeasuredWidth()) {
            if(!isForwardingLeft) {
                this.touchX = x;
                this.trackOffset = pressed.getOffset();
                this.updateForwardLimit();
                this.updateBackwardLimit();
                this.forwardDragTotal = 0.0F;
                this.backwardDragTotal = 0.0F;
                logDebug("waveform touch move backward");
                callback.onTrackBackward(true);
                isForwardingLeft = true;
            }
            return;
        }
        // Leaving either edge zone stops the scroll and rebases on the current finger and offset,
        // so the next drag delta starts from zero.
        if(isForwardingRight||isForwardingLeft){
            logDebug("waveform touch move cancel forward & backward");
            if (isForwardingRight) {
                callback.onTrackForward(false);
                isForwardingRight = false;
                this.updateForwardLimit();
                this.updateBackwardLimit();
                this.forwardDragTotal = 0.0F;
                this.backwardDragTotal = 0.0F;
            }
            if (isForwardingLeft) {
                callback.onTrackBackward(false);
                isForwardingLeft = false;
                this.updateForwardLimit();
                this.updateBackwardLimit();
                this.forwardDragTotal = 0.0F;
                this.backwardDragTotal = 0.0F;
            }
            touchX = x;
            trackOffset = pressed.getOffset();
        }
        dragTrack(touchX - x);
    }

    @Override
    public void onUp(float x,float y) {
        // Both scroll directions are stopped unconditionally, even if no segment was pressed.
        this.isForwardingRight = false;
        this.isForwardingLeft = false;
        this.callback.onTrackForward(false);
        this.callback.onTrackBackward(false);
        Log.d("liwen","waveformTouchEnd "+pressed);
        if(pressed!=null){
            int line = 0;
            if(y<0.0f){
                line = -(int)((Math.abs(y)+editView.getMeasuredHeight()/2.0f)/editView.getMeasuredHeight());
            }else if(y>editView.getMeasuredHeight()){
                line = (int)((y-editView.getMeasuredHeight()/2.0f)/editView.getMeasuredHeight());
            }
            if(editView.getTag().equals("recordTrack")){
                line = 0;
            }
            // The bottom offset is the 58dp base plus one view height per row moved. Example: base
            // 174px, height 150 and line -1 give 24.
            callback.onSegmentDragEnd((WaveformModel)this.originalPressed.clone(),(WaveformModel)this.pressed.clone(),DensityUtils.dp2px(context,58.0f)+editView.getMeasuredHeight()*line,line,groupOffset);
        }
        this.pressed = null;
        waveformView.setPressedView(false);
        // pressed is cleared before onSeek, so a second onUp without an onDown skips the drag
        // report.
        this.callback.onSeek(this.msPerPixel);
        logDebug("waveform touch end ts:" + touchX + " tiO:" + (int)trackOffset + " x:" + (int)x + " --------------- ");
    }

    /**
     * secondsShown is the divisor in updateScale and loadWaveform, so it needs to be set to a
     * nonzero value before either runs.
     */
    public void setMaxSecondsShown(int seconds) {
        this.secondsShown = seconds;
        this.waveformView.setMaxSecondsShow(seconds);
    }

    public boolean extendTrailBy(float distance) {
        if (this.selected == null) {
            return false;
        }

        if (this.rightTrimRoom > this.rightMoveTotal + distance) {
            this.rightMoveTotal = rightMoveTotal + distance;
        } else if (this.rightTrimRoom > this.rightMoveTotal) {
            this.rightMoveTotal = rightTrimRoom;
        } else if (this.rightTrimRoom == this.rightMoveTotal) {
            return false;
        }

        this.selected.setEndMark(this.trackOffset + this.rightMoveTotal);
        this.callback.onSeek(msPerPixel);
        return true;
    }

    @Override
    public void onClick2(float x) {
        // Converts the screen x to a track position so it can be compared with segment start and
        // end.
        x = x +groupOffset;
        selected = null;
        selectedIndex = -1;
        for(int i = 0;i<segments.size();i++){
            Log.i("jimwind","click pos is "+x+" ["+ segments.get(i).getStart()+","+ segments.get(i).getEnd()+"]");
            // Hits are strict on both ends. A hit segment flips its flag, so tapping the selected
            // segment deselects it; every other segment is deselected.
            if(x> segments.get(i).getStart()&& x< segments.get(i).getEnd()){
                segments.get(i).setSelected(!segments.get(i).isSelected());
                if(segments.get(i).isSelected()){
                    selected = segments.get(i);
                    selectedIndex = i;
                }
                Log.i("jimwind","I am be selected, my id is "+i+", because "+x+" is in [" + segments.get(i).getStart()+","  + segments.get(i).getEnd()+"]");
            }else {
                segments.get(i).setSelected(false);
            }
        }
        if(selected==null){
            callback.onSelectionChanged(false);
        }else {
            callback.onSelectionChanged(selected.isSelected());
        }
        updateSelectView();
        refresh();
    }

    /**
     * Builds a WaveformModel from samples and appends it. start and end are milliseconds, and both
     * zero means the whole clip. Marks are stored as negated pixel positions.
     */
    public void loadWaveform(ArrayList<Short> shorts, AudioData audio,int start, int end,  int measuredWidth, float offset,float duration,boolean select,boolean original,boolean store) {
        logDebug("waveform edit ctrl setBgData go:" + offset + " wo:" + duration);
        waveformView.setVisibility(View.VISIBLE);
        this.groupOffset = offset;
        Log.i("jimwind", "now mGroupOffset is " + groupOffset);

        this.updateScale(measuredWidth);
        Log.i("jimwind", "pixelsOf60s " + pixelsPer60s);
        float ep;
        // For clips over 60 seconds the end mark is capped at the 60-second width. Otherwise the
        // end comes from the sample count. Example: width 1000, secondsShown 10 and 300 samples
        // give 1000/200*300 = 1500, so ep is -1500.
        if (audio.getDuration() > 60.0F) {
            ep = -pixelsPer60s;
        } else {
            ep = -(float) measuredWidth / ((float) secondsShown * 20) * (float) shorts.size();
        }

        logDebug("waveform edit ctrl setBgData emo:" + ep);

        WaveformModel wfm = new WaveformModel(msPerPixel);
        wfm.setAudioData(audio);
        wfm.setSamples(shorts);
        wfm.setOriginal(original);
        wfm.setStored(store);
        if(original){
            wfm.setVolume(1.0f);
        }else {
            wfm.setVolume(1.0f);
        }
        Log.i("jimwind", "setBgData sm:" + start + " em:" + end);
        if (start == 0.0F && end == 0.0F) {
            wfm.setStartMark(0.0F);
            wfm.setEndMark(ep);
        } else {
            // Example: width 1000 and secondsShown 10 give 0.1 pixels per ms. A start of 2000 ms
            // and an end of 5000 ms become marks -200 and -500, and the offset becomes 200 plus
            // the duration argument.
            float pixels_p_ms = (float) measuredWidth / ((float) secondsShown * 1000);
            Log.i("jimwind", "setBgData pixels_p_ms " + pixels_p_ms);
            wfm.setStartMark(-(float) start * pixels_p_ms);
            wfm.setEndMark(-(float) end * pixels_p_ms);
            wfm.setOffset((float) start * pixels_p_ms + duration);
        }

        wfm.setWaveWidth((float) measuredWidth / ((float) secondsShown * 20) * (float) shorts.size());
        this.segments.add(wfm);
        // Clears the flags on all existing segments so only the new one is selected.
        if (select) {
            selected = wfm;
            selectedIndex = this.segments.size() - 1;
            for(int i = 0; i < segments.size(); ++i) {
                segments.get(i).setSelected(false);
            }
            selected.setSelected(true);

        }
        waveformView.setData(segments);
        this.updateSelectView();
        this.refresh();
        callback.onSeek(msPerPixel);
    }

    public final void updateScale(int measuredWidth) {
        // Example: 10 seconds across 1000 pixels gives 10 ms per pixel.
        msPerPixel = (float) secondsShown * 1000.0F / (float) measuredWidth;
        pixelsPer60s = TimeScaleUtils.secondsToPixels(secondsShown, (float) measuredWidth, 60.0F);
        minGapPx = TimeScaleUtils.secondsToPixels(secondsShown, (float) measuredWidth, 1.0F) / 10.0F;
    }

    /**
     * Appends an existing model. It becomes the selection if its own flag is set, but other
     * segments' flags are left as they are.
     */
    public void addSegment(WaveformModel wm, int measuredWidth, float offset) {
        waveformView.setVisibility(View.VISIBLE);
        this.groupOffset = offset;
        segments.add(wm);
        updateScale(measuredWidth);
        if (wm.isSelected()) {
            selectedIndex = segments.size() - 1;
            selected = segments.get(selectedIndex);
        }
        waveformView.setData(segments);
        callback.onSeek(msPerPixel);
        updateSelectView();
        refresh();
    }

    /**
     * Swaps in wm at the index saved by onDown, keeping list order. A minus-one index means no
     * press, so nothing changes.
     */
    public void replaceSegment(WaveformModel wm,  float offset){
        if(pressedIndex==-1){
            return;
        }
        waveformView.setVisibility(View.VISIBLE);
        this.groupOffset = offset;
        segments.remove(pressedIndex);
        segments.add(pressedIndex, wm);
        if (wm.isSelected()) {
            selected = wm;
            selectedIndex = pressedIndex;
        }
        waveformView.setData(segments);
        updateSelectView();
        refresh();
    }

    /**
     * Sets only the reference; selectedIndex is left unchanged, unlike selectSegment.
     */
    public void setSelected(WaveformModel t) {
        selected = t;
    }

    public void setListener2(WaveformEditController.EditCallback listener) {
        this.callback = listener;
    }

    public final void logDebug(String string) {
        if (this.logEnabled) {
            Log.v("jimwind", string);
        }

    }

    /**
     * Splits the last selected segment at track position groupOffset plus pos/2, using integer
     * division. The cut must fall strictly inside the segment, and both pieces must span at least
     * minGapPx.
     */
    public void cutAt(final int pos,boolean refresh) {
        WaveformModel target = null;
        int targetIndex = -1;

        int i;
        for(i = 0; i < segments.size(); ++i) {
            if (segments.get(i).isSelected()) {
                target = segments.get(i);
                targetIndex = i;
            }
        }

        if (target != null) {
            if (groupOffset + pos/2 < target.getEnd() && groupOffset+pos/2 > target.getStart()) {
                WaveformModel wm = (WaveformModel)target.clone();
                // Example: start 100, end 400, startMark 0, endMark -300, groupOffset 0 and pos
                // 400 put the cut at 200. The copy's start mark becomes -100 and the original's
                // end mark becomes -100, each leaving 100 or more pixels.
                float d = target.getStartMark() - (groupOffset + pos/2 - target.getStart());
                float ke = target.getEndMark() + (target.getEnd() - (groupOffset + pos/2));
                if (Math.abs(target.getEndMark()) - Math.abs(d) >= minGapPx && Math.abs(ke) - Math.abs(target.getStartMark()) >= minGapPx) {
                    wm.setSelected(false);
                    wm.setStartMark(d);
                    target.setEndMark(ke);
                    // The copy goes right after the original and is unselected, so the selection
                    // stays on the first half.
                    segments.add(targetIndex + 1, wm);
                } else {
                    // A rejected cut shows a toast and returns without redrawing.
                    Toast.makeText(this.context, "当前位置不能分割", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this.context, "当前位置不能分割", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Also reached when nothing is selected, which just redraws.
        refresh();

        Log.i("jimwind", "I am be cutted, now my size is " + segments.size());
    }

    public void setIntercept(boolean intercept) {
        editView.setIntercept(intercept);
    }

    /**
     * Edge and scroll callbacks receive true when the marker or finger enters an edge zone and
     * false when it leaves or the gesture ends.
     */
    public interface EditCallback {

        /**
         * Every call site passes msPerPixel.
         */
        void onSeek(float timePerPixel);

        void onSelectionChanged(boolean select);

        void onSegmentReplaced(WaveformModel wm,float groupOffset);

        void onSegmentInserted(WaveformModel wm,float baseHeight,float height,int trackPos,float groupOffset);
        /** 某个片段拖动结束 */
        void onSegmentDragEnd(WaveformModel oldSegment,WaveformModel newSegment,float bottomOffset,int trackPos,float groupOffset);
        /** 滑块拖动结束 */
        void onSegmentDropped(WaveformModel wm,boolean left,float pos);
        /** 当左侧滑块拉到轨道右边缘时触发 */
        void onRightEdge(boolean isLeft);
        /** 当左侧滑块拉到轨道左边缘时触发 */
        void onLeftEdge(boolean isRight);
        /** 当右侧滑块拉到轨道右边缘时触发 */
        void onRightMarkerRightEdge(boolean isRight);
        /** 当右侧滑块拉到轨道左边缘时触发 */
        void onRightMarkerLeftEdge(boolean isLeft);
        /** 拖动轨道，向后滚动 */
        void onTrackBackward(boolean isBackward);
        /** 拖动轨道，向前滚动 */
        void onTrackForward(boolean isForward);

        /**
         * Fired by a plain click on the waveform view, set up in the constructor.
         */
        void onRefresh();
    }

    /**
     * Makes wm (one of this track's segments) the selected one.
     */
    public void selectSegment(WaveformModel wm) {
        // indexOf gives minus one when wm is not in segments, which matches the no-selection
        // value.
        selected = wm;
        selectedIndex = segments.indexOf(wm);
    }
}
