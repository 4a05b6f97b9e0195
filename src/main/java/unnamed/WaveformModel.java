package unnamed;

import java.util.ArrayList;

/**
 * One audio segment drawn as a waveform, in the audio editor (WaveformEditController, the track
 * WaveformView) and in the add-audio trim view (AudioTrimController).
 * <p>
 * All positions are pixels. The frames of the whole clip lie at 0..totalWidth ("clip pixels").
 * startMark and endMark (also called startOffset and endOffset) are the trimmed start and end in
 * clip pixels, stored negative: a start mark of -180 means the visible part starts 180 px into
 * the clip. offset places the clip on the editor's timeline: clip pixel x is drawn at timeline
 * position x - offset. So the visible part spans getStart() = -(offset + startMark) to
 * getEnd() = -(offset + endMark) on the timeline.
 * <p>
 * The trim view uses the same fields with its own meaning of offset (its horizontal scroll): there
 * getStartPos()/getEndPos() are the absolute marks.
 */
public class WaveformModel implements Cloneable {

    /**
     * Milliseconds per pixel at the scale the segment was made with.
     */
    private final float msPerPixel;

    private float startMark;
    private float endMark;
    private float offset;
    private float totalWidth;
    private ArrayList<Short> frames = new ArrayList<>();
    private AudioData audioData;

    private boolean selected;
    private boolean original;
    private boolean stored;
    private boolean temporary;
    private boolean touched;
    private boolean playing;
    private float volume = 1.0f;
    private float pitch = 1.0f;

    public WaveformModel(float msPerPixel) {
        this.msPerPixel = msPerPixel;
    }

    // ------------------------------------------------------------------ marks and offset

    public float getStartMark() {
        return startMark;
    }

    public void setStartMark(float startMark) {
        this.startMark = startMark;
    }

    public float getEndMark() {
        return endMark;
    }

    public void setEndMark(float endMark) {
        this.endMark = endMark;
    }

    /**
     * Same as getStartMark.
     */
    public float getStartOffset() {
        return startMark;
    }

    public void setStartOffset(float startOffset) {
        this.startMark = startOffset;
    }

    /**
     * Same as getEndMark.
     */
    public float getEndOffset() {
        return endMark;
    }

    public void setEndOffset(float endOffset) {
        this.endMark = endOffset;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * The shift between clip pixels and timeline pixels (the offset), used to draw and to play.
     */
    public float getDrawOffset() {
        return offset;
    }

    public float getWaveOffset() {
        return offset;
    }

    // ------------------------------------------------------------------ timeline positions

    /**
     * Start of the visible part on the timeline.
     */
    public float getStart() {
        return -(offset + startMark);
    }

    /**
     * End of the visible part on the timeline.
     */
    public float getEnd() {
        return -(offset + endMark);
    }

    public float getStartPx() {
        return getStart();
    }

    public float getEndPx() {
        return getEnd();
    }

    public float getStartPosition() {
        return getStart();
    }

    public float getEndPosition() {
        return getEnd();
    }

    /**
     * Furthest the end can go on the timeline: the end of the clip's audio.
     */
    public float getEndLimit() {
        return totalWidth - offset;
    }

    // ------------------------------------------------------------------ clip positions

    /**
     * Visible start and end in clip pixels (where drawing of the frames starts and stops).
     */
    public float getWaveStart() {
        return -startMark;
    }

    public float getWaveEnd() {
        return -endMark;
    }

    /**
     * How far into the source audio the visible part starts, in pixels.
     */
    public float getSourceOffset() {
        return -startMark;
    }

    /**
     * Trim start and end as absolute pixels (trim view).
     */
    public float getStartPos() {
        return Math.abs(startMark);
    }

    public float getEndPos() {
        return Math.abs(endMark);
    }

    /**
     * Trim start in ms.
     */
    public int getStartMs() {
        return (int) (getStartPos() * msPerPixel + 0.5f);
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    /**
     * Same as setTotalWidth: the width of the whole clip.
     */
    public void setWaveWidth(float waveWidth) {
        this.totalWidth = waveWidth;
    }

    // ------------------------------------------------------------------ audio

    /**
     * The waveform frames of the whole clip; never null.
     */
    public ArrayList<Short> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<Short> frames) {
        this.frames = frames == null ? new ArrayList<Short>() : frames;
    }

    public void setSamples(ArrayList<Short> samples) {
        setFrames(samples);
    }

    public void setSoundData(ArrayList<Short> soundData) {
        setFrames(soundData);
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public void setAudioData(AudioData audioData) {
        this.audioData = audioData;
    }

    public AudioData getAudio() {
        return audioData;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    // ------------------------------------------------------------------ state

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The user's own recording (the original sound).
     */
    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    /**
     * The merged "music collection" track.
     */
    public boolean isCollection() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    /**
     * A segment being dragged, and its copies until they are dropped onto a track.
     */
    public boolean isTemporary() {
        return temporary;
    }

    public void setDragging(boolean dragging) {
        this.temporary = dragging;
    }

    public void setCloned(boolean cloned) {
        this.temporary = cloned;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * Play state of the audio this waveform shows (the waveform itself is what reports it).
     */
    public WaveformModel getPlayer() {
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * A copy with the same marks, offset, flags and audio; the frame list is shared.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "WaveformModel{start=" + getStart() + ", end=" + getEnd() + ", startMark=" + startMark
                + ", endMark=" + endMark + ", offset=" + offset + ", selected=" + selected + '}';
    }
}
