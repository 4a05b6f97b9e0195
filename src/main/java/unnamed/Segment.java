/*
 * Models one labelled subtitle span on a timeline. It keeps both its time range and its position
 * as negative pixel offsets, where pixels equal time times SCALE. create derives the offsets from
 * the times, the duration and start getters convert back from the offsets, and segments sort by
 * start.
 */
package unnamed;

import android.util.Log;

import java.io.Serializable;

public class Segment implements Serializable, Comparable<Segment> {

    /**
     * Pixels per time unit, so 8000 time units span one screen width; for example, a screenWidth
     * of 1080 gives 0.135. It is read once when the class loads, so DensityUtils.screenWidth must
     * already be set by then.
     */
    public static float SCALE = DensityUtils.screenWidth / 8_000f;

    public float startOffset;
    public float endOffset;

    public float startTime;
    public float endTime;

    public boolean enabled = false;
    public boolean selected;

    /**
     * 标签
     */
    public String label;

    public float getStartOffset() {
        return startOffset;
    }

    public float getStartOffsetAbs() {
        return Math.abs(startOffset);
    }

    /**
     * Changing an offset does not update startTime or endTime, so after a move the times and the
     * offset-based getters can disagree.
     */
    public void setStartOffset(float startOffset) {
        Log.i("sampledev", "setStartOffset " + startOffset);
        this.startOffset = startOffset;
    }

    public float getEndOffset() {
        return endOffset;
    }

    public float getEndOffsetAbs() {
        return Math.abs(endOffset);
    }

    public void setEndOffset(float endOffset) {
        Log.i("sampledev", "setEndOffset " + endOffset);
        this.endOffset = endOffset;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Example: with SCALE 0.135, offsets of -270 and -675 give 405 pixels, and 405 / 0.135 returns
     * a duration of 3000.
     */
    public float getDuration() {
        final float duration = getAbsEndOffset() - getAbsStartOffset();
        return duration / SCALE;
    }

    public float getAbsStartOffset() {
        return Math.abs(startOffset);
    }

    public float getAbsEndOffset() {
        return Math.abs(endOffset);
    }

    /**
     * Recovers the start time from the offset; with the example above, 270 / 0.135 is 2000.
     */
    public float getStartSeconds() {
        return getAbsStartOffset() / SCALE;
    }

    @Override
    public int compareTo(Segment o) {
        // Equal start seconds give 0.
        return Float.compare(getStartSeconds(), o.getStartSeconds());
    }

    public static Segment create(String text, long startTime, long duration) {
        Segment segment = new Segment();
        segment.setStartTime(startTime);
        segment.setLabel(text);
        segment.setEndTime(startTime + duration);

        // Offsets are stored negative, and every pixel getter takes the absolute value.
        segment.setStartOffset(-segment.getStartTime() * SCALE);
        segment.setEndOffset(-segment.getEndTime() * SCALE);
        return segment;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The subtitle text (the label).
     */
    public String getText() {
        return label;
    }

    public void setText(String text) {
        this.label = text;
    }

    public boolean isEmpty() {
        return label == null || label.length() == 0;
    }

    /**
     * Start and end on the timeline in pixels (the offsets are stored negative).
     */
    public float getStartPx() {
        return getAbsStartOffset();
    }

    public float getEndPx() {
        return getAbsEndOffset();
    }

    public float getStartPos() {
        return getAbsStartOffset();
    }

    public float getEndPos() {
        return getAbsEndOffset();
    }

    public float getStartPixel() {
        return getAbsStartOffset();
    }

    public float getEndPixel() {
        return getAbsEndOffset();
    }

    /**
     * Where the subtitle box is drawn on the track: its start in pixels.
     */
    public float getPixelOffset() {
        return getAbsStartOffset();
    }

    /**
     * Start and end time in ms.
     */
    public float getStart() {
        return startTime;
    }

    public float getEnd() {
        return endTime;
    }

    public float getBeginTime() {
        return startTime;
    }
}
