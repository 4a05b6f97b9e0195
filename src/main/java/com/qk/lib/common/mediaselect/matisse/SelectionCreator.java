package com.qk.lib.common.mediaselect.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.qk.lib.common.mediaselect.matisse.ui.MatisseActivity;

import java.util.List;
import java.util.Set;

import unnamed.CaptureStrategy;
import unnamed.ImageLoader;
import unnamed.MediaItem;
import unnamed.MediaSelector;

/**
 * Settings of one media selection (which MIME types, how the grid looks), built by
 * MediaSelector.selectionCreator(...). forResult() opens the selection screen (MatisseActivity),
 * which picks one item; its result carries the picked uri and path (see
 * MediaSelector.obtainUriResult / obtainPathResult). Settings that the screen does not read
 * (counting, capture, how many, the original-size options, the toolbar, the checked listener) are
 * taken and dropped.
 */
public final class SelectionCreator {

    /**
     * The selection being shown; MatisseActivity reads its settings.
     */
    public static SelectionCreator current;

    public final MediaSelector selector;
    public final Set<MediaItem> mimeTypes;
    public int gridExpectedSize;
    public int orientation = -1;
    public float thumbnailScale = 0.5f;
    public ImageLoader imageEngine;
    public boolean originalEnable;
    public OnSelectedListener onSelectedListener;

    public SelectionCreator(MediaSelector selector, Set<MediaItem> mimeTypes, boolean mediaTypeExclusive) {
        this.selector = selector;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator maxSelectable(int max) {
        return this;
    }

    /**
     * Wished width of a grid cell in px; the screen fits as many columns as it can.
     */
    public SelectionCreator gridExpectedSize(int size) {
        gridExpectedSize = size;
        return this;
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_* of the selection screen.
     */
    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageLoader engine) {
        imageEngine = engine;
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        originalEnable = enable;
        return this;
    }

    public SelectionCreator showOriginalCheck(boolean show) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    /**
     * Opens the selection screen; the result comes to onActivityResult with requestCode.
     */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        current = this;
        Intent intent = new Intent(activity, MatisseActivity.class);
        Fragment fragment = selector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }

    public interface OnCheckedListener {
        void onCheck(boolean isChecked);
    }
}
