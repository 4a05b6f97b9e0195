/*
 * Binds each album cursor row to an inflated list item that shows the album's text and count and
 * loads its cover image. The placeholder drawable is resolved once from the theme in the
 * constructor and reused for every bound row. CursorAdapter calls newView only when no recycled
 * view exists, and bindView for every row shown.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.lib.common.R;
import com.qk.lib.common.mediaselect.matisse.internal.entity.Album;

public class AlbumCursorAdapter extends CursorAdapter {

    public final Drawable placeholder;

    public AlbumCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // Reads one theme attribute into a one-element array, so the drawable sits at index 0; the
        // TypedArray must be recycled after reading.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{R.attr
                .album_thumbnail_placeholder});
        placeholder = ta.getDrawable(0);
        ta.recycle();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {
        final Album album = Album.a(cursor);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.a(context));
        ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album
                .b()));

        uj.h().p.a(context, context.getResources().getDimensionPixelSize(R.dimen
                .media_grid_size), placeholder,
                (ImageView) view.findViewById(R.id.album_cover), album.c());
    }

}
