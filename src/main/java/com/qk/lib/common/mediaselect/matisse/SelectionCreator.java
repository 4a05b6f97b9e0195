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
 * Settings of one media selection (which MIME types, how many, how the grid looks), built by
 * MediaSelector.selectionCreator(...). forResult() opens the selection screen (MatisseActivity);
 * its result carries the picked uris and paths (see MediaSelector.obtainUriResult /
 * obtainPathResult).
 */
public final class SelectionCreator {

    /**
     * The selection being shown; MatisseActivity reads its settings.
     */
    public static SelectionCreator current;

    public final MediaSelector selector;
    public final Set<MediaItem> mimeTypes;
    public final boolean mediaTypeExclusive;
    public boolean countable;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSelectable = 1;
    public int gridExpectedSize;
    public int orientation = -1;
    public float thumbnailScale = 0.5f;
    public ImageLoader imageEngine;
    public boolean originalEnable;
    public boolean showOriginalCheck;
    public int maxOriginalSize = Integer.MAX_VALUE;
    public boolean autoHideToolbar;
    public OnSelectedListener onSelectedListener;
    public OnCheckedListener onCheckedListener;

    public SelectionCreator(MediaSelector selector, Set<MediaItem> mimeTypes, boolean mediaTypeExclusive) {
        this.selector = selector;
        this.mimeTypes = mimeTypes;
        this.mediaTypeExclusive = mediaTypeExclusive;
    }

    /**
     * Picked items are numbered (1, 2, ...) instead of ticked.
     */
    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
        return this;
    }

    public SelectionCreator maxSelectable(int max) {
        maxSelectable = Math.max(1, max);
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
        showOriginalCheck = show;
        return this;
    }

    /**
     * Largest file (MB) that can be sent as original.
     */
    public SelectionCreator maxOriginalSize(int size) {
        maxOriginalSize = size;
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        autoHideToolbar = enable;
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        onCheckedListener = listener;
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
