/*
 * Shows one CropImageView at a time inside a container that is held by weak reference. Views are
 * reused per ImageItem from viewCache; otherwise a new view is built and its bitmap is decoded on
 * a background thread, then set on the UI thread through the activity. getView does not store the
 * views it makes; callers register them with cacheView. switchRatio applies a ratio code to the
 * cached views, and removeView2 clears the container once the cache is empty. Codes map 1 to 4:3,
 * 2 to 3:4, 3 to 1:1 and 4 to 16:9; any other value keeps the view's default ratio.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.qk.right.base.MyActivity;
import com.qk.right.view.CropImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ImagePagerAdapter {
    /**
     * The weak reference does not keep the container reachable; once it has been collected,
     * getContainer returns null and views are not attached.
     */
    public WeakReference<ViewGroup> containerRef;
    public MyActivity activity;

    public CropImageView currentView;

    /**
     * Lookups rely on ImageItem's equals and hashCode, and insertion order is kept.
     */
    public LinkedHashMap<ImageItem, CropImageView> viewCache = new LinkedHashMap<>();

    public ImagePagerAdapter(@NonNull ViewGroup view, MyActivity act) {
        containerRef = new WeakReference<>(view);
        activity = act;
    }

    public final ViewGroup getContainer() {
        if (containerRef != null && containerRef.get() != null) {
            return containerRef.get();
        }
        return null;
    }

    public CropImageView getView(Context context, ImageItem item, GalleryItemListener listener) {
        // context must be an Activity, or this cast throws ClassCastException.
        Activity act = ((Activity) context);
        if (viewCache.containsKey(item) && viewCache.get(item) != null) {
            currentView = viewCache.get(item);
        } else {
            currentView = new CropImageView(context);
            currentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            currentView.initCrop();
            String path = item.path;//大图

            // For example, an item with ratio 2 gets a 3:4 crop frame, and ratio 0 leaves the
            // frame unset.
            if (item.ratio == 3) {
                currentView.setAspectRatio(1, 1);
            } else if(item.ratio == 2){
                currentView.setAspectRatio(3, 4);
            } else if(item.ratio == 1){
                currentView.setAspectRatio(4, 3);
            } else if(item.ratio == 4){
                currentView.setAspectRatio(16, 9);
            }
            // A new thread is started for each newly built view. The view stays blank until
            // decoding finishes, and stays blank if decoding fails.
            new LoadBitmapThread(path, currentView).start();

        }
        if (getContainer() != null) {
            // The container is emptied first, so only the current view is ever shown.
            getContainer().removeAllViews();

            // addView throws IllegalStateException for a child that already has a parent, and a
            // cached view may still sit in an earlier container.
            if (currentView.getParent() != null) {
                //移除其parent下的这个view 避免parent异常
                ((ViewGroup) currentView.getParent()).removeView(currentView);
            }
            getContainer().addView(currentView);
        }

        return currentView;

    }

    public class LoadBitmapThread extends Thread {
        public String url;
        public CropImageView view;

        public LoadBitmapThread(String url, CropImageView view) {
            this.url = url;
            this.view = view;
        }

        @Override
        public void run() {
            LogUtil2.info("mapleowl", "GalleryPagerAdapter Bitmap start");
            final Bitmap bitmap = ImageUtils.decodeScaledBitmap(url, ImageUtils.maxSize, true);
            if (bitmap == null) return;
            // View changes must happen on the UI thread, so the decoded bitmap is posted through
            // the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    public void cacheView(CropImageView v, ImageItem item) {
        // The first view registered for an item is kept, and later calls for the same item are
        // ignored.
        if (!viewCache.containsKey(item)) {
            viewCache.put(item, v);
        }
    }

    public void removeView2(ImageItem item) {
        viewCache.remove(item);

        ViewGroup container = getContainer();
        // The container is cleared only when no cached view remains.
        if (viewCache.size() == 0 && container != null) {
            container.removeAllViews();
        }
    }


    /**
     * oldRatio is written into each item and applied as that view's crop frame. The loop stops at
     * the first image that has no cached view, so images after it are left unchanged. The loading
     * message is shown and cancelled around the loop on the calling thread.
     */
    public void switchRatio(ArrayList<ImageItem> images, int oldRatio) {
        activity.showLoadingMessage("正在切换");
        for (int i = 0; i < images.size(); i++) {
            CropImageView v = viewCache.get(images.get(i));
            if (null == v) break;
            images.get(i).ratio = oldRatio;

            if (oldRatio == 3) {
                v.setAspectRatio(1, 1);
            } else if(oldRatio == 2){
                v.setAspectRatio(3, 4);
            } else if(oldRatio == 1){
                v.setAspectRatio(4, 3);
            } else if(oldRatio == 4){
                v.setAspectRatio(16, 9);
            }
        }
        activity.cancelLoading();

    }

    /**
     * gallery事件监听器
     */
    public interface GalleryItemListener {

    }

    public LinkedHashMap<ImageItem, CropImageView> getViewCache() {
        return viewCache;
    }
}
