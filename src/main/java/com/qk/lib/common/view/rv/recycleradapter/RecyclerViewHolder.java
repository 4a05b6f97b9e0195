/*
 * View holder that caches child views by id, so repeated lookups in convert avoid findViewById. It
 * also keeps one BannerController per view id, and its setters return the holder for chaining.
 */
package com.qk.lib.common.view.rv.recycleradapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qk.lib.common.base.BaseActivity;

import unnamed.BannerController;
import unnamed.ImageUtils;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public final SparseArray<View> views;
    public Context context;
    public final SparseArray<BannerController> helpers;

    public RecyclerViewHolder(View view, Context context) {
        super(view);
        views = new SparseArray<>();
        this.context = context;
        this.helpers = new SparseArray<>();
    }

    /**
     * This casts context to BaseActivity, so it needs the holder to be built with an activity of
     * that type.
     */
    public BannerController getHelper(int viewId) {
        BannerController helper = helpers.get(viewId);
        if (helper == null) {
            helper = new BannerController((BaseActivity) this.context, findView(viewId));
            helpers.put(viewId, helper);
        }
        return helper;
    }

    public <TView extends View> TView findView(int viewId) {
        View view = views.get(viewId);
        // A view that is not found returns null and is not cached, so the next call searches
        // again.
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view == null) {
                return null;
            }
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's expected type must match the real view class.
        return (TView) view;
    }

    public RecyclerViewHolder setText3(int id, CharSequence text) {
        View view = findView(id);
        ((TextView) view).setText(text);
        return this;
    }

    public RecyclerViewHolder setText2(int viewId, String url) {
        // The found view and url are passed to ImageUtils.loadHeadImage.
        ImageUtils.loadHeadImage(findView(viewId), url);
        return this;
    }

    public RecyclerViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        // An id that is not in the layout makes findView return null, so this call throws.
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public RecyclerViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        findView(viewId).setOnLongClickListener(listener);
        return this;
    }
}
