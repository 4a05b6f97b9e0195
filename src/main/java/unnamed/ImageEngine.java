/*
 * Loads media-picker images with Glide. The Drawable methods crop to a width×width square and show
 * a placeholder while loading; the Resource methods fit the image into width×height. The Fallback
 * variants decode through asBitmap, so they always produce a single still bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The media picker's image loader, on Glide: thumbnails are cropped to the size asked for, the
 * full images are fitted into it.
 */
public class ImageEngine implements ImageLoader {

    @Override
    public void loadFallbackResource(Context context, int width, int height, ImageView view, Uri uri) {
        Glide.with(context).asBitmap().load(uri).override(width, height).fitCenter().into(view);
    }

    @Override
    public void loadFallbackDrawable(Context context, int width, Drawable placeholder, ImageView view, Uri uri) {
        Glide.with(context).asBitmap().load(uri).placeholder(placeholder).override(width, width).centerCrop().into(view);
    }

    @Override
    public void loadResource(Context context, int width, int height, ImageView view, Uri uri) {
        Glide.with(context).load(uri).override(width, height).fitCenter().into(view);
    }

    @Override
    public void loadDrawable(Context context, int width, Drawable placeholder, ImageView view, Uri uri) {
        Glide.with(context).load(uri).placeholder(placeholder).override(width, width).centerCrop().into(view);
    }
}
