/*
 * Shows a list of ImageItems in a ViewPager, one ImageView per page, decoding each bitmap on its
 * own background thread and then setting it on the UI thread. instantiateItem builds the page and
 * stores its position in the view's tag, getItemPosition reads that tag back, and destroyItem
 * removes the matching view from the container. The useThumbnail flag chooses between
 * thumbnailPath and path, and it also decides whether pages are rebuilt on every data change.
 */
package com.qk.lib.common.image.select;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageItem;
import unnamed.ImageUtils;
import unnamed.LogUtil2;

public class GalleryPagerAdapter extends PagerAdapter {

    private boolean useThumbnail;
    private Activity activity;
    private List<ImageItem> images;
    /**
     * Passed as the size bound to ImageUtils.decodeScaledBitmap for every page.
     */
    private int maxSize;

    public GalleryPagerAdapter(Activity activity, int maxSize, ArrayList<ImageItem> images, boolean useThumbnail) {
        this.activity = activity;
        this.images = images;
        this.useThumbnail = useThumbnail;
        this.maxSize = maxSize;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of throwing.
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page after
        // notifyDataSetChanged, so thumbnail pages always reload.
        if (useThumbnail) {
            return POSITION_NONE;
        }
        if (object != null && images != null) {
            // The tag is the Integer set in instantiateItem, so the cast unboxes the page's own
            // position; an out-of-range index falls through to the default answer.
            int index = (int) ((View) object).getTag();
            if (index >= 0 && index < images.size()) {
                return index;
            }
        }
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (images == null || position >= images.size()) {
            return null;
        }

        String path = useThumbnail ? images.get(position).thumbnailPath : images.get(position).path;

        ImageView imageView = new ImageView(activity);
        // Decoding runs off the UI thread, and the bitmap is set later on a view that is already
        // attached by the lines below.
        new ImageLoadThread(path, imageView).start();

        imageView.setTag(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (null != object) {
            int count = container.getChildCount();
            // Only the child that is the page object is removed; if no child matches, nothing
            // changes.
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (view == object) {
                    container.removeView(view);
                    break;
                }
            }
        }
    }

    class ImageLoadThread extends Thread {
        private String path;
        private ImageView imageView;

        public ImageLoadThread(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            LogUtil2.info("jimwind", "GalleryPagerAdapter Bitmap start");
            LogUtil2.info("jimwind", "getBitmap from ShowThread");
            final Bitmap bitmap = ImageUtils.decodeScaledBitmap(path, maxSize, true);
            // A failed decode leaves the page as an empty ImageView with no retry.
            if (bitmap == null) {
                return;
            }
            // The decode ran on this worker thread, so the view is only touched through the
            // activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
