/*
 * Queries the device's external audio media through a fragment-scoped CursorLoader and turns the
 * rows into SongInfo objects for a listener. loadSongs registers loader id 0, and onCreateLoader
 * builds the query. onLoadFinished filters the rows, reports the list, then destroys the loader.
 * Filtering keeps only rows the media store marks as music whose file path exists on disk. The
 * listener can be set any time before results arrive, and it receives an empty list when nothing
 * matches.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicLoader {

    public MusicLoadListener listener;
    /**
     * Columns requested from the media store. Every column read in onLoadFinished must be listed
     * here, because getColumnIndexOrThrow throws when a column is missing.
     */
    public String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.DATA};
    public Fragment fragment;

    public LocalMusicLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(MusicLoadListener listener) {
        this.listener = listener;
    }

    public void loadSongs() {
        LoaderManager loaderManager = LoaderManager.getInstance(fragment);
        // initLoader reuses a live loader with id 0 if one exists; otherwise it calls
        // onCreateLoader, and the results arrive through onLoadFinished.
        loaderManager.initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
                // The query keeps only rows whose MIME type equals the type mapped from the mp3
                // extension, ordered newest first by date added.
                String mp3Suffix = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3");
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("wav");
                return new CursorLoader(fragment.getActivity(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.MIME_TYPE + "=? ",
                        new String[]{mp3Suffix},
                        MediaStore.Audio.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                List<SongInfo> songs = new ArrayList<>();
                if (cursor != null && cursor.getCount() > 0) {
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once.
                    while (cursor.moveToNext()) {
                        int columIsMusic = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
                        if (columIsMusic == 0) { // 不是音乐跳过
                            continue;
                        }

                        SongInfo info = new SongInfo();
                        info.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                        info.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                        info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                        info.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                        info.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                        info.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                        info.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                        info.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

                        Log.i("LocalMusic", "info.path " + info.getPath());
                        File file = new File(info.getPath());
                        // Rows whose recorded path no longer exists on disk are skipped, so the
                        // list can be shorter than the cursor's row count.
                        if (file.exists()) {
                            songs.add(info);
                        }

                    }

                    if (listener != null) {
                        listener.onSongsLoaded(songs);
                    }
                    // Destroying loader 0 after delivery makes a later loadSongs call create a
                    // fresh loader and rerun the query instead of reusing the cached cursor.
                    loaderManager.destroyLoader(0);

                } else {
                    if (listener != null) {
                        listener.onSongsLoaded(songs);
                    }
                    loaderManager.destroyLoader(0);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {

            }
        });
    }

    public interface MusicLoadListener {
        void onSongsLoaded(List<SongInfo> songs);
    }

}
