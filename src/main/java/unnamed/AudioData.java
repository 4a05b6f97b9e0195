package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A decoded audio track for the editors: its file, its name, whether it is the user's own
 * recording, the audio format, and the waveform frames (one peak per 1/20 s,
 * RecordFileReader.POINTS_PER_SECOND). Serializable, because decoded frames are cached on disk
 * with ObjectOutputStream and read back on the next use.
 */
public class AudioData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private boolean record;
    private int sampleRate;
    private boolean modified;
    private ArrayList<Short> frames = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Same as setPath: the decoded file.
     */
    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same as setName: the title shown for the track.
     */
    public void setTitle(String title) {
        this.name = title;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Nothing reads the channel count. */
    public void setChannels(int channels) {
    }

    /** Nothing reads the streaming state. */
    public void setStreaming(boolean streaming) {
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * The waveform frames; never null (an empty list before decoding or when decoding failed).
     */
    public ArrayList<Short> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<Short> frames) {
        this.frames = frames == null ? new ArrayList<Short>() : frames;
    }

    /**
     * Same list as getFrames.
     */
    public ArrayList<Short> getData() {
        return frames;
    }

    /**
     * Length in seconds, from the number of frames.
     */
    public float getDuration() {
        return frames.size() / (float) RecordFileReader.POINTS_PER_SECOND;
    }

    /**
     * The decoder has written all frames; nothing more to do here (also finishDecode). release()
     * keeps the frames: the caller has taken the list and keeps using it.
     */
    public void prepare() {
    }

    public void finishDecode() {
    }

    public void release() {
    }

    /**
     * Marked audio is drawn highlighted: audio that was changed after decoding.
     */
    public boolean isMarked() {
        return modified;
    }
}
