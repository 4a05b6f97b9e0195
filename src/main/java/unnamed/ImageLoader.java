/*
 * Declares four calls that each take a Context, a width, a target ImageView and a Uri; they differ
 * in whether they also take a height or a default Drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Interface for loading an image resource into a {@link ImageView}
 */
public interface ImageLoader {
    void loadFallbackResource(Context context, int width, int height, ImageView view, Uri oldUri);

    void loadFallbackDrawable(Context context, int width, Drawable defaultDrawable, ImageView view, Uri oldUri);

    void loadResource(Context context, int width, int height, ImageView view, Uri oldUri);

    void loadDrawable(Context context, int width, Drawable defaultDrawable, ImageView view, Uri prefix);
}
