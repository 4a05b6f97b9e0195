/*
 * Adapter base class that shows a list of items between an optional header block and an optional
 * footer block, and maps each item's layout id to a RecyclerView view type. A subclass supplies
 * the layout id through getItemType and fills rows in convert. getItemViewType must run before
 * onCreateViewHolder, because it records which layout each view type inflates. Adapter positions
 * count the header first, so every lookup into items subtracts getHeaderCount(). Binding also
 * plays an optional entry animation, and when the RecyclerView uses a GridLayoutManager the header
 * and footer span the full row.
 */
package com.qk.lib.common.view.rv.recycleradapter;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qk.lib.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnimatorBuilder2;
import unnamed.ItemClickListener;
import unnamed.TransitionStyle;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    //布局类型
    private static final int VIEW_TYPE_HEADER = 0x10;
    private static final int VIEW_TYPE_FOOTER = 0x11;
    //条目布局类型从264开始分配
    public int nextViewType = 263;
    public List<T> items;//数据
    public Map<Integer, Integer> viewTypeToLayoutId;//布局类型与布局id的映射关系
    public Map<Integer, Integer> layoutIdToViewType;//布局id与布局类型的映射关系
    public Context context;
    public LayoutInflater inflater;
    public TransitionStyle animation;//动画类型
    public Interpolator interpolator;//动画函数
    public int animationDuration = 300;//动画时长
    public AnimatorProvider animatorProvider;//动画函数
    public boolean alwaysAnimate = false;
    /**
     * Highest adapter position animated so far; with alwaysAnimate off, only rows past it animate.
     */
    public int lastAnimatedPosition = -1;
    //监听器
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public SpanSizeProvider spanSizeProvider;
    /**
     * The header is one LinearLayout that holds every header view, so it counts as one row.
     * cachedHeaderLayout keeps that same layout for reuse when headerLayout is null.
     */
    public LinearLayout headerLayout, footerLayout, cachedHeaderLayout = null;
    /**
     * Size of items just before the last batch was added by addItems, appendItems or
     * addItemsRange.
     */
    public int insertStart = 0;

    public ItemClickListener itemChangeListener;

    public BaseActivity activity;
    //内部接口

    public interface AnimatorProvider {
        Animator createAnimator(View view);
    }
    public interface SpanSizeProvider {
        int getSpanSize(GridLayoutManager gridLayoutManager, int index);
    }
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }

    public RecyclerViewAdapter(Context context) {
        this(context, null);
    }

    public RecyclerViewAdapter(BaseActivity context) {
        this((Context) context, null);
        // Kept alongside context so subclasses can use BaseActivity features.
        this.activity = context;
    }

    public RecyclerViewAdapter(Context context, List<T> items) {
        getClass().getSimpleName();
        // A null list becomes an empty list, so getItemCount can call items.size() without a
        // check.
        this.items = items == null ? new ArrayList<>() : items;
        viewTypeToLayoutId = new HashMap<>();
        layoutIdToViewType = new HashMap<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItemChangeListener( ItemClickListener listener) {
        itemChangeListener = listener;
    }

    public void addItems(List<T> newItems) {
        if(newItems == null || newItems.size() == 0){
            return;
        }
        if(items == null){
            items = new ArrayList<>();
        }
        // Records where the new batch starts, but a full refresh follows instead of a range
        // insert.
        insertStart = items.size();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void appendItems(List<T> newItems){
        if(newItems == null || newItems.size() == 0){
            return;
        }
        if(items == null){
            items = new ArrayList<>();
        }
        insertStart = items.size();
        items.addAll(newItems);
        // The insert position is moved past the header row. With a header and 10 items, adding 5
        // reports 5 rows inserted at adapter position 11.
        notifyItemRangeInserted(insertStart + getHeaderCount(), newItems.size());
    }

    public void addItemsRange( List<T> newItems){
        if(newItems == null || newItems.size() == 0){
            return;
        }
        if(items == null){
            items = new ArrayList<>();
        }
        insertStart = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(insertStart + getHeaderCount(), newItems.size());
    }

    public void removeItems(List<T> newItems){
        if(newItems == null || newItems.size() == 0){
            return;
        }
        // Nothing is removed unless every given item is present, so one missing element leaves the
        // list unchanged.
        if(items != null && items.containsAll(newItems)) {
            items.removeAll(newItems);
            notifyDataSetChanged();
        }
    }
    public void setItems(List<T> items) {
        // A null or empty list is ignored, so calling this with an empty list does not clear the
        // adapter; use clearItems for that.
        if(items == null || items.size() == 0){
            return;
        }
        // The caller's list becomes the adapter's list, so later changes made through this adapter
        // also change that list.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void addItemFirst(T item) {
        if(item == null){
            return;
        }
        if(items == null){
            items = new ArrayList<>();
        }
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void removeItem(T item){
        if(item == null) return;
        if(items != null && items.contains(item)){
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (items != null && items.size() != 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }
    public int getDataSize() {
        return items == null ? 0 : items.size();
    }
    public T getItem(int i) {
        return items.get(i);
    }
    /**
     * Returns the layout resource id used to inflate the row for this data index.
     */
    public abstract int getItemType(int position, T item);

    @Override
    public int getItemCount() {
        // The header and footer each add at most one row.
        return items.size() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return VIEW_TYPE_HEADER;
        } else if (position >= items.size() + getHeaderCount()) {
            return VIEW_TYPE_FOOTER;
        }

        // The position is moved from adapter space to data space. With a header, adapter position
        // 1 is items.get(0).
        position -= getHeaderCount();
        int layoutId = getItemType(position, items.get(position));//布局id

        // Each distinct layout id gets a type once. Later calls reuse it, and the reverse map lets
        // onCreateViewHolder find the layout again.
        if (!layoutIdToViewType.containsKey(layoutId)) {
            nextViewType++;
            layoutIdToViewType.put(layoutId, nextViewType);
            viewTypeToLayoutId.put(layoutIdToViewType.get(layoutId), layoutId);
        }
        return layoutIdToViewType.get(layoutId);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if(manager instanceof  GridLayoutManager){
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Header and footer span the whole grid. Items take one span unless spanSizeProvider
            // is set, and then it receives the data index, not the adapter position.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if(RecyclerViewAdapter.this.spanSizeProvider == null){
                        return (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                    }else{
                        return (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) ? gridManager.getSpanCount() :
                                RecyclerViewAdapter.this.spanSizeProvider.getSpanSize(gridManager, position - getHeaderCount());
                    }

                }
            });
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // Every header holder wraps the same shared headerLayout view.
                holder = new RecyclerViewHolder(headerLayout, context);
                break;
            case VIEW_TYPE_FOOTER:
                holder = new RecyclerViewHolder(footerLayout, context);
                break;
            default:
                // The layout id comes from the mapping filled in getItemViewType.
                holder = new RecyclerViewHolder(inflater.inflate(viewTypeToLayoutId.get(viewType), parent, false), context);
                // Listeners are attached once, when the holder is created. Listeners must be set
                // before holders are created to take effect on them.
                bindItemListeners(holder);
        }
        return holder;
    }

    public final void bindItemListeners(final RecyclerViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //这里要减去头部view v所在位置
                    int position = holder.getAdapterPosition() - getHeaderCount();
                    itemClickListener.onItemClick(v, items.get(position), position);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition() - getHeaderCount();
                    itemLongClickListener.onItemLongClick(v, items.get(position), position);
                    return true;//消耗这个事件，onClick不再触发
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType){
            case VIEW_TYPE_HEADER:
                // Under StaggeredGridLayoutManager, this makes the header cover all columns.
                setFullSpan2(holder);
                break;
            case VIEW_TYPE_FOOTER:
                break;
            default:
                // convert receives the data index, not the adapter position.
                convert(holder, getItem(position - getHeaderCount()), position-getHeaderCount());
                runItemAnimation(holder);
                break;
        }
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);

    public final void runItemAnimation(RecyclerViewHolder holder) {
        int position = holder.getAdapterPosition();

        // A custom animator takes priority and runs on every bind, ignoring lastAnimatedPosition
        // and alwaysAnimate.
        if (animatorProvider != null) {
            animatorProvider.createAnimator(holder.itemView).setDuration(animationDuration).start();
        } else if (animation != null && (alwaysAnimate || position > lastAnimatedPosition)) {
            AnimatorBuilder2 builder = new AnimatorBuilder2();
            builder.setTransitionStyle(animation);
            builder.setTarget(holder.itemView);
            builder.setDuration(animationDuration);
            builder.setInterpolator(interpolator);
            builder.start();
            lastAnimatedPosition = position;
        }
    }

    public final void setFullSpan2(RecyclerViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public int getHeaderCount() {
        return headerLayout == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerLayout == null ? 0 : 1;
    }

    public void addHeaderView(View header) {
        insertHeaderView(header, -1);
    }

    public void insertHeaderView(View header, int index){
        // After the first call, the same header layout is created once and reused from
        // cachedHeaderLayout.
        if(headerLayout == null){
            if(cachedHeaderLayout == null){
                headerLayout = new LinearLayout(header.getContext());
                headerLayout.setOrientation(LinearLayout.VERTICAL);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                headerLayout.setLayoutParams(params);
                cachedHeaderLayout = headerLayout;
            }else{
                headerLayout = cachedHeaderLayout;
            }
        }
        // An index at or past the current child count becomes -1, which LinearLayout.addView
        // treats as append. With 2 children, both index 2 and index 5 append.
        index = index >= headerLayout.getChildCount() ?  -1 : index;
        headerLayout.addView(header, index);
        // A full refresh is used because the header row may have just appeared, which moves every
        // item's position.
        notifyDataSetChanged();
    }

    public void dispatchItemRangeChange(int start, int count){
        // The range goes to the registered listener's onItemClick as its two int arguments, and
        // nothing happens if no listener is set.
        if(itemChangeListener != null) {
            itemChangeListener.onItemClick(start, count);
        }
    }
}
