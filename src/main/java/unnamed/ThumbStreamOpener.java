/*
 * Opens image streams for content URIs through a thumbnail file. The display name from a
 * ThumbnailQuery cursor becomes a File through the FileService. The file is checked to exist and
 * be non-empty, then opened through the ContentResolver as a file URI. getOrientation separately
 * reads the header of the original URI with the configured parsers. Most failures give a null
 * stream or an orientation of -1. openStream lets FileNotFoundException from the resolver through
 * and turns a NullPointerException into one.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ThumbStreamOpener {
    /**
     * Default file factory, shared by every instance built without one.
     */
    public static final FileService defaultFactory = new FileService();

    public final ThumbnailQuery uriQuerier;
    public final FileService factory;
    public final ContentResolver resolver;
    public final List<ImageHeaderParser> headerParsers;
    public final ByteArrayPool arrayPool;

    public ThumbStreamOpener(List<ImageHeaderParser> headerParsers, ThumbnailQuery uriQuerier, ByteArrayPool arrayPool, ContentResolver resolver) {
        this(headerParsers, defaultFactory, uriQuerier, arrayPool, resolver);
    }

    public ThumbStreamOpener(List<ImageHeaderParser> headerParsers, FileService factory, ThumbnailQuery uriQuerier, ByteArrayPool arrayPool, ContentResolver resolver) {
        this.factory = factory;
        this.uriQuerier = uriQuerier;
        this.arrayPool = arrayPool;
        this.resolver = resolver;
        this.headerParsers = headerParsers;
    }

    public int getOrientation(Uri uri) {
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            return ImageHeaderParserUtils.getOrientation(headerParsers, is, arrayPool);
        } catch (IOException | NullPointerException e) {
            // A NullPointerException from the resolver is handled like an I/O failure; both give
            // -1.
            if (Log.isLoggable("ThumbStreamOpener", Log.DEBUG)) {
                Log.d("ThumbStreamOpener", "Failed to open uri: " + uri, e);
            }
            return -1;
        } finally {
            if (is != null) {
                try {
                    // Close errors are ignored, because the orientation has already been decided.
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Nullable
    public final String getDisplayName(@NonNull Uri uri) {
        String result = null;
        Cursor cursor =
                uriQuerier.query(uri);
        try {
            // Only column 0 of the first row is read. A null or empty cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public InputStream openStream(Uri uri) throws FileNotFoundException {

        String filename = getDisplayName(uri);
        // A missing or empty name means there is no thumbnail, which is signalled by null.
        if(TextUtils.isEmpty(filename)){
            return null;
        }
        File file = factory.get(filename);
        if(!isValidFile(file)){
            return null;
        }

        Uri fileuri = Uri.fromFile(file);
        InputStream result;
        try {
            result = resolver.openInputStream(fileuri);
        } catch (NullPointerException e) {
            // Keeps the NullPointerException as the cause and names both the original and the file
            // URI.
            throw (FileNotFoundException) new FileNotFoundException("NPE opening uri: " + uri + " -> " + fileuri).initCause(e);
        }
        return result;
    }

    public final boolean isValidFile(File file){
        // A zero-length file counts as invalid, so openStream returns null for it.
        return factory.exists(file) && 0 < factory.length(file);
    }
}
