package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the add-audio lists. Online rows (background music from the server) use the public
 * fields: id, name, url, author, cover, time (length in ms) and downloadStatus (0 not downloaded,
 * 1 downloading, 2 downloaded). Local rows (songs from the media store) use the getters and
 * setters: audio id, title, artist, path, duration (ms) and size.
 * Both kinds carry the player state of the row and the trim range the user set on its waveform.
 */
public class SongInfo {
    public long id;
    public String name;
    public String url;
    public String author;
    public String cover;
    public long time;
    public int downloadStatus;

    private long audioId;
    private String title;
    private String artist;
    private String path;
    private long duration;
    private long size;

    private boolean playing;
    private boolean selected;
    private boolean pausedBySeek;
    private int startMs;
    private int endMs;
    private int currentMs;
    private int playPosition;
    private float startRatio;
    private float endRatio = 1.0f;
    private float offset;
    private ArrayList<Short> frames;
    private AudioData audioData;

    /**
     * Media store id; a value that is not a number leaves the id at 0.
     */
    public void setId(String id) {
        try {
            audioId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            audioId = 0;
        }
    }

    public long getAudioId() {
        return audioId;
    }

    /** Nothing reads the album id or (setMimeType) the mime type. */
    public void setAlbumId(String albumId) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The name a local song is shown and stored under (its title).
     */
    public String getLocalName() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Second line of a local row: the artist.
     */
    public String getSource() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selected row is the one shown expanded, with its waveform.
     */
    public boolean isExpanded() {
        return selected;
    }

    public boolean isPausedBySeek() {
        return pausedBySeek;
    }

    public void setPausedBySeek(boolean pausedBySeek) {
        this.pausedBySeek = pausedBySeek;
    }

    /**
     * Trim start in ms.
     */
    public int getStartMs() {
        return startMs;
    }

    public void setStartMs(int startMs) {
        this.startMs = startMs;
    }

    /**
     * Trim end in ms; 0 means no end was set.
     */
    public int getEndMs() {
        return endMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }

    /**
     * Player position in ms.
     */
    public int getCurrentMs() {
        return currentMs;
    }

    public void setCurrentMs(int currentMs) {
        this.currentMs = currentMs;
    }

    /**
     * Position of the play marker on the waveform, in ms.
     */
    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * Trim start and end as fractions (0..1) of the waveform width.
     */
    public float getStartRatio() {
        return startRatio;
    }

    public void setStartRatio(float startRatio) {
        this.startRatio = startRatio;
    }

    public float getEndRatio() {
        return endRatio;
    }

    public void setEndRatio(float endRatio) {
        this.endRatio = endRatio;
    }

    /**
     * Scroll offset of the waveform, in px.
     */
    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Waveform frames of the decoded song, or null before it was decoded.
     */
    public ArrayList<Short> getFrames() {
        return frames;
    }

    public void setFrames(List<Short> frames) {
        if (frames == null || frames instanceof ArrayList) {
            this.frames = (ArrayList<Short>) frames;
        } else {
            this.frames = new ArrayList<>(frames);
        }
    }

    public void setAudioData(AudioData audioData) {
        this.audioData = audioData;
    }

    /**
     * The decoded audio the frames come from (its duration sets the waveform scale).
     */
    public AudioData getFrameDuration() {
        return audioData;
    }
}
