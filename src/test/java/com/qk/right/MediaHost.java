/*
 * Fakes the phone's media services for Robolectric tests. install registers extension-to-MIME
 * pairs, a content provider under the media store's authority and a MediaPlayer info provider, and
 * must run before the app queries media or plays audio. putPicture writes a JPEG into the public
 * Pictures folder, and Store finds it on its next query. Store and mediaInfo both measure audio
 * with durationMs (WAV through the JDK, MP3 through JLayer), so the duration the store lists for a
 * file matches the one MediaPlayer reports when it plays.
 */
package com.qk.right;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * What a phone gives the app besides Robolectric: the media store (content://media) answering from
 * the pictures and audio files in the device's Pictures, DCIM and Music folders, the MIME types of
 * their extensions, and MediaPlayer's knowledge of each file or URL the app plays (its duration,
 * read from the file), so playback and its progress run.
 */
public class MediaHost {

    /**
     * Extension-to-MIME pairs for Robolectric's MimeTypeMap. Store.add classifies files through
     * the same map, so a file whose extension is not listed gets a null MIME type and media_type
     * 0, and image and audio queries leave it out.
     */
    private static final String[][] TYPES = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"},
            {"png", "image/png"}, {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"m4a", "audio/mp4"}};

    /** Sets up the media store, the MIME types and the media info of MediaPlayer. */
    public static void install() {
        for (String[] t : TYPES) shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(t[0], t[1]);
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // From here on, MediaPlayer measures each data source the app sets on it through
        // mediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(MediaHost::mediaInfo);
    }

    /**
     * A photo in the device's Pictures folder, as one taken with the phone: a 300x300 JPEG of
     * varied pixels (over the 5 KB the pickers ask for).
     */
    public static File putPicture(String name) throws java.io.IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Seeding with the name's hash gives the same pixels for the same name on every run.
        // Random noise compresses poorly, so the JPEG stays well over 5 KB.
        java.util.Random random = new java.util.Random(name.hashCode());
        for (int y = 0; y < 300; y++) {
            // Alpha is forced to 0xff and the RGB part is random below 0xffffff, so every pixel is
            // opaque.
            for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        }
        File file = new File(dir, name);
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // Reads the private dataSource field of DataSource, which holds the string the app passed
        // to MediaPlayer.
        String s = ReflectionHelpers.getField(source, "dataSource");
        try {
            Uri uri = Uri.parse(s);
            byte[] bytes;
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                try (InputStream in = new URL(s).openStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                bytes = Files.readAllBytes(new File(uri.getScheme() == null ? s : uri.getPath()).toPath());
            }
            int ms = durationMs(bytes);
            // A duration of 0 (an unknown format) and any exception both give null instead of a
            // MediaInfo. The second argument, 0, is the preparation delay.
            return ms > 0 ? new ShadowMediaPlayer.MediaInfo(ms, 0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The playing time of a WAV or MP3 file in ms; 0 when it is neither. */
    static int durationMs(byte[] bytes) {
        try {
            // AudioSystem parses the formats the JDK knows, such as WAV. The duration is frames ×
            // 1000 / frame rate, so 88200 frames at 44100 Hz give 2000 ms.
            AudioFileFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(bytes));
            return (int) (f.getFrameLength() * 1000L / (long) f.getFormat().getFrameRate());
        } catch (Exception notWav) {
            // AudioSystem could not parse the bytes, so they are walked as MP3 frames with JLayer.
            // Each frame's length in ms is added to the total. readFrame gives null at the end,
            // and closeFrame must follow each frame before the next one is read.
            float ms = 0;
            try {
                Bitstream bs = new Bitstream(new ByteArrayInputStream(bytes));
                for (Header h; (h = bs.readFrame()) != null; bs.closeFrame()) ms += h.ms_per_frame();
            } catch (Exception e) {
                // A decoding error gives 0, as do bytes in which no MP3 frame is found.
                return 0;
            }
            // The float sum is truncated, so 100 frames of about 26.12 ms give 2612.
            return (int) ms;
        }
    }

    /**
     * content://media: the images, audio and files tables of the media store, with the columns the
     * app reads, filled from the device's media folders for each query.
     */
    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query builds a new in-memory database and rescans the folders. Files written
            // since the last query therefore show up, and nothing is kept from one query to the
            // next.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, mime_type TEXT,"
                    + " media_type INTEGER, date_added INTEGER, date_modified INTEGER, title TEXT, artist TEXT,"
                    + " album_id INTEGER, duration INTEGER, is_music INTEGER)");
            for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC}) {
                add(db, Environment.getExternalStoragePublicDirectory(dir));
            }
            // The URI path picks the rows: /images/ keeps media_type 1, /audio/ keeps media_type
            // 2, and any other path keeps every row.
            String table = uri.getPath().contains("/images/") ? "media_type=1"
                    : uri.getPath().contains("/audio/") ? "media_type=2" : "1";
            // The caller's selection is put in parentheses so that an OR inside it stays within
            // the media_type filter. Its ? placeholders bind to args.
            String where = selection == null ? table : table + " AND (" + selection + ")";
            return db.query("files", projection, where, args, null, null, sortOrder);
        }

        private static void add(SQLiteDatabase db, File dir) {
            File[] files = dir.listFiles();
            // listFiles gives null for a missing folder, and that folder is skipped.
            if (files == null) return;
            for (File f : files) {
                if (f.isDirectory()) {
                    add(db, f);
                    continue;
                }
                String name = f.getName();
                // The extension is the text after the last dot, lowercased. A name with no dot is
                // looked up whole.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
                boolean audio = mime != null && mime.startsWith("audio/");
                ContentValues v = new ContentValues();
                v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                v.put(MediaStore.MediaColumns.SIZE, f.length());
                v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                // The value is 1 for images, 2 for audio and 0 for anything else, matching the
                // filters in query.
                v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mime == null ? 0 : audio ? 2 : mime.startsWith("image/") ? 1 : 0);
                // Both dates are in seconds, while lastModified gives milliseconds.
                v.put(MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000);
                v.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
                // The title drops the extension, so song.mp3 gives song.
                v.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                v.put(MediaStore.Audio.AudioColumns.ARTIST, "<unknown>");
                v.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 0);
                v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, audio ? 1 : 0);
                // Only audio rows get a duration. A file that cannot be read gets 0.
                if (audio) {
                    try {
                        v.put(MediaStore.MediaColumns.DURATION, durationMs(Files.readAllBytes(f.toPath())));
                    } catch (java.io.IOException e) {
                        v.put(MediaStore.MediaColumns.DURATION, 0);
                    }
                }
                db.insert("files", null, v);
            }
        }

        /**
         * The store is read-only: type lookups give null, and insert, delete and update change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
