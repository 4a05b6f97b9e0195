package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * MIME types the media selector can offer; toString() is the MIME type as the media store keeps
 * it. getMimeTypes() gives the audio types the add-audio page lets the user pick from.
 */
public enum MediaItem {
    MP3("audio/mpeg"),
    AAC("audio/aac"),
    M4A("audio/mp4"),
    WAV("audio/x-wav"),
    OGG("audio/ogg"),
    AMR("audio/amr"),
    FLAC("audio/flac");

    private final String mimeType;

    MediaItem(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MediaItem> getMimeTypes() {
        return Collections.unmodifiableSet(EnumSet.allOf(MediaItem.class));
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
