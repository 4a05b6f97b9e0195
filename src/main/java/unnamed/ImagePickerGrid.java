/*
 * Keeps a grid of image thumbnails inside a RelativeLayout, with an add button sitting in the slot
 * after the last thumbnail. selectedImages and itemViews are parallel lists kept at the same
 * indexes, and each view's tag holds its index. placeView turns an index into a cell using
 * columnCount and itemSize. Images arrive through ImageSelectHelper (opened by the add button), or
 * through onActivityResult with request code 1. A long press starts a drag, and the touch listener
 * then moves entries in both lists. ImageGridListener hears about selection, removal and
 * reordering, and the host activity must forward its permission and activity results here.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.view.ShadowImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：图片选择拖拽控件</p>
 * 1、支持通过选图辅助类选择图片<br>
 * 2、支持拖拽图片交换位置以及单张图片的移除<br>
 * 3、提供了滑动列表中使用的便捷方法，需要传入HorizontalScrollView<br>
 */
public class ImagePickerGrid {

    public final String TAG = ImagePickerGrid.class.getSimpleName();

    /**
     * 图片选择上下文
     */
    public BaseActivity activity;

    /**
     * 外部注册的监听器
     */
    public ImageGridListener listener;

    /**
     * 选择的所有图片数组<br>
     * 这里取巧的部分是所有View没有额外保存图片的URI、如需获取其位置信息可以直接从该数组中遍历获取
     */
    public ArrayList<ImageItem> selectedImages;

    /**
     * 照片缩略图的集合
     */
    public List<View> itemViews;

    /**
     * 滑动视图
     */
    public HorizontalScrollView scrollView;

    /**
     * 容器
     */
    public RelativeLayout container;

    /**
     * 加号按钮
     */
    public View addButton;

    /**
     * 容器的宽度
     */
    public int containerWidth;

    /**
     * 方块的宽高
     */
    public int itemSize;

    /**
     * 容器内每个View的大小比例，如：sizeDivisor为4，即容器内View的宽高将是容器宽度的1/4 <br>
     * 容器宽度fullWidth = containerWidth>0 ?containerWidth:屏幕宽度-30dp
     */
    public int sizeDivisor;

    /**
     * 容器内列数
     */
    public int columnCount;

    /**
     * 支持的最大图片数量
     */
    public int maxCount;

    /**
     * 选择的图片辅助类
     */
    public ImageSelectHelper helper;

    /**
     * 拖拽标识，用于屏蔽拖拽时的点击事件
     */
    public boolean dragging;

    /**
     * 记录当前选中的图片位置
     */
    public int currentIndex = 0;

    /**
     * 构造函数
     *
     * @param baseActivity     上下文
     * @param imageGridListener 监听器
     * @param scrollView       容器所在的滑动ScrollView
     * @param container        容器
     * @param containerWidth   容器的宽度
     * @param sizeDivisor      容器内View的宽度占比 如：1/4
     * @param columnNum        列数
     * @param maxCount         最大可支持的图片数量
     */
    public ImagePickerGrid(MyActivity baseActivity, ImageGridListener imageGridListener, HorizontalScrollView scrollView
            , RelativeLayout container, int containerWidth, int sizeDivisor, int columnNum, int maxCount) {

        // All fields are assigned before initView, because initView reads containerWidth,
        // sizeDivisor and columnCount.
        this.activity = baseActivity;
        this.listener = imageGridListener;
        this.scrollView = scrollView;
        this.container = container;
        this.containerWidth = containerWidth;
        this.sizeDivisor = sizeDivisor;
        this.columnCount = columnNum;
        this.maxCount = maxCount;

        initView();
    }

    /**
     * 获取选中图片的集合
     *
     * @return ArrayList<>
     */
    public ArrayList<ImageItem> getSelectedImagesList() {
        // Returns the live list the grid itself changes, not a copy, so edits by the caller change
        // the grid's data.
        if (selectedImages == null) selectedImages = new ArrayList<>();
        return selectedImages;
    }

    /**
     * 初始化View
     */
    public final void initView() {
        // A width of zero or less falls back to the screen width minus 30dp, as the sizeDivisor
        // field describes.
        if (containerWidth <= 0) {
            containerWidth = DensityUtils2.screenWidth - DensityUtils2.dp2px(30.0F);
        }
        // Integer division: for example 1000 / 4 gives 250, and any remainder pixels are left
        // unused. A sizeDivisor of zero throws ArithmeticException.
        itemSize = containerWidth / sizeDivisor;

        selectedImages = new ArrayList<>();
        itemViews = new ArrayList<>();

        // 加号按钮，隐藏删除按钮
        addButton = View.inflate(activity, R.layout.merge_reource_cover_show, null);
        // The add button reuses the thumbnail layout, so its delete control is hidden.
        addButton.findViewById(R.id.f_del).setVisibility(View.GONE);
        ImageUtils.loadResImageFit(((ImageView) addButton.findViewById(R.id.iv_cover)), R.drawable.ic_resource_cover_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_publish_pic_panel_abbreviated_add");
                // The capacity passed is columnCount minus the count already chosen. For example,
                // 9 columns with 3 images allows 6 more.
                openSelector(columnCount - selectedImages.size());
            }
        });
        // The add button is added with RelativeLayout params sized to one cell, which placeView
        // needs for its cast.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(itemSize, itemSize);
        container.addView(addButton, layoutParams2);
    }

    /**
     * 刷新图片
     *
     * @param images 全图片信息列表
     */
    public void updateImages(ArrayList<ImageItem> images) {
        // 移除所有图片
        for (View view :
                itemViews) {
            // Only thumbnails are removed here; the add button stays in the container and is moved
            // back to slot 0 below.
            container.removeView(view);
        }
        itemViews.clear();
        selectedImages.clear();

        // 设置并展示加号按钮
        placeView(addButton, 0);
        addButton.setVisibility(View.VISIBLE);

        // 如果图片为空 则不用添加直接完成
        if (images == null || images.size() <= 0) return;

        // 添加所有图片
        selectedImages.addAll(images);
        // Clamps the remembered selection to the new list. For example, currentIndex 5 with 3
        // images becomes 2.
        if (currentIndex >= selectedImages.size()) currentIndex = selectedImages.size() - 1;

        // 默认选中当前位置的图
        listener.onImageClicked(selectedImages.get(currentIndex).path, currentIndex);
        // 添加所有图片的View
        for (int i = 0; i < selectedImages.size() && i < columnCount; i++) {
            addItemView(selectedImages.get(i).path);
        }

        // 更新选中状态
        updateHighlight(currentIndex);
    }

    /**
     * 移除图片
     *
     * @param path 需要移除的图片的地址
     */
    public void removeItem(String path) {
        // Removes only the first entry whose path matches; paths are compared with equals.
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).path.equals(path)) {
                ImageItem imageItem = selectedImages.get(i);
                selectedImages.remove(i);
                // The view is removed at the same index as the data, which relies on the two lists
                // staying aligned.
                View remove = itemViews.remove(i);
                container.removeView(remove);
                // Later thumbnails each shift back one slot, which also rewrites their tags to the
                // new indexes.
                for (int j = i; j < selectedImages.size(); j++) {
                    placeView(itemViews.get(j), j);
                }
                placeView(addButton, selectedImages.size());
                addButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    try {
                        // When the grid is now empty the selection resets to 0 and nothing is
                        // highlighted.
                        if (selectedImages.size() == 0) {
                            currentIndex = 0;
                        } else {
                            // Picks the new selection. Removing the last of 3 (i = 2, size now 2)
                            // selects index 1. Removing index 0 keeps 0, which is now the next
                            // image.
                            if (i == selectedImages.size()) {
                                currentIndex = i - 1;
                            } else if (i < selectedImages.size()) {
                                currentIndex = i;
                            }

                            updateHighlight(currentIndex);
                        }

                        // currentIndex is only recalculated inside the listener branch, so with no
                        // listener it keeps its old value. Exceptions thrown by the listener are
                        // caught and printed.
                        listener.onImageRemoved(currentIndex, selectedImages, imageItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }
    }

    /**
     * 调整某个view在容器中的位置
     *
     * @param view     需要调整的view
     * @param position 第position个
     */
    public final void placeView(View view, int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The column is position % columnCount and the row is position / columnCount. With 4
        // columns and a 250px cell, position 5 gives left 250 and top 250.
        params.leftMargin = position % columnCount * itemSize;
        params.topMargin = position / columnCount * itemSize;
        // layout() moves the view at once, while the margins make the next layout pass keep it
        // there.
        view.layout(params.leftMargin, params.topMargin, params.leftMargin + itemSize, params.topMargin + itemSize);
        // The tag is the index that the thumbnail's click listener later reads back.
        view.setTag(position);
    }

    /**
     * 添加某个图片对应的view
     *
     * @param path 文件路径
     */
    public final void addItemView(final String path) {
        // The new thumbnail takes the next free slot, which is the current count of views.
        final int index = itemViews.size();
        final View imageView = View.inflate(activity, R.layout.merge_reource_cover_show, null);
        ImageUtils.loadFileImageWithRadius(((ImageView) imageView.findViewById(R.id.iv_cover)), path, 0, 0, 0);

        imageView.findViewById(R.id.f_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(path);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        // This is the same cell math as placeView, applied to fresh params before the view is
        // added.
        layoutParams.leftMargin = index % columnCount * itemSize;
        layoutParams.topMargin = index / columnCount * itemSize;
        container.addView(imageView, layoutParams);

        itemViews.add(imageView);
        imageView.setTag(index);

        // The add button moves into the slot after the new thumbnail; once columnCount thumbnails
        // exist it is hidden instead.
        if (itemViews.size() < columnCount) {
            placeView(addButton, itemViews.size());
        } else {
            addButton.setVisibility(View.GONE);
        }

        // View的点击事件 目前是选中当前图
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored during a drag, so lifting the finger after a long press does
                // not also count as a selection.
                if (!dragging) {
                    int index = 0;
                    if (v.getTag() != null) {
                        // The index comes from the tag, so after a reorder it reflects the
                        // thumbnail's current slot, not the slot it was created in.
                        index = (int) v.getTag();
                    }
                    listener.onImageClicked(selectedImages.get(index).path, index);
                    currentIndex = index;

                    updateHighlight(index);
                }
            }
        });
        // 长按拖动才移动图片
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Setting dragging is what makes the touch listener's move and up handling take
                // effect.
                dragging = true;
                if (scrollView != null) {
                    KeyboardUtils.startDragDelay(activity, 200L);
                } else {
                    // Without a scroll view, the cover's margins are zeroed so it fills the cell
                    // while dragged; on release they go back to 5dp.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) v.findViewById(R.id.iv_cover)).getLayoutParams();
                    lp.leftMargin = lp.rightMargin = lp.topMargin = lp.bottomMargin = 0;
                    v.requestLayout();
                }
                // Brings the view to the front so it draws above the other thumbnails while it
                // moves.
                v.bringToFront();
                if (scrollView != null) {
                    // Stops the scroll view from taking over the move events, so the drag
                    // continues instead of scrolling.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                return true;
            }
        });
        // 拖拽移动图片
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // 用于计算拖拽的相对位移距离
            public int lastX;
            public int lastY;
            // 位置是否交换过
            public boolean swap;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are used because the view itself moves, which
                        // would skew coordinates relative to the view.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            // 变化位移
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;
                            // 图片顶点移动后的相对坐标位置
                            int left = view.getLeft() + dx;
                            int top = view.getTop() + dy;

                            // 拖拽偏移量超出容器屏幕的情况下，对滑动容器执行滚动
                            if (scrollView != null) {
                                // Dragging past the right edge or left of zero scrolls the scroll
                                // view by the same horizontal delta. Horizontal position is not
                                // clamped.
                                if (left > containerWidth - itemSize) {
                                    scrollView.scrollBy(dx, 0);
                                } else if (left < 0) {
                                    scrollView.scrollBy(dx, 0);
                                }
                            }

                            // 图片超出容器顶部或底部时以容器边缘为准
                            if (top < 0) {
                                top = 0;
                            } else if (top > container.getHeight() - itemSize) {
                                top = container.getHeight() - itemSize;
                            }

                            // 移动图片
                            view.layout(left, top, left + itemSize, top + itemSize);

                            int direction = 0;
                            // 检测图片在拖动时和其他图片之间的相对位置
                            for (int i = 0; i < itemViews.size(); i++) {
                                // 使用碰撞判断 看其他图片是否与拖拽中的图片的顶点发生碰撞
                                View curr = itemViews.get(i);
                                if (curr != view) {
                                    int l = curr.getLeft();
                                    int t = curr.getTop();
                                    // Two thumbnails overlap when their top-left corners are
                                    // within itemSize / 2.5 on both axes. For example, a 250px
                                    // cell gives 100px.
                                    if (Math.abs(left - l) < itemSize / 2.5 && Math.abs(top - t) < itemSize / 2.5) { // 简单碰撞检测
                                        // direction ends up as the dragged view's current index in
                                        // itemViews.
                                        for (int k = 0; k < itemViews.size(); k++) {
                                            if (itemViews.get(k) == view) {
                                                direction = k;
                                                break;
                                            }
                                        }
                                        // 数据交换
                                        selectedImages.add(i, selectedImages.remove(direction));
                                        itemViews.add(i, itemViews.remove(direction));

                                        // 互换View的位置
                                        int startPos = Math.min(direction, i);
                                        int endPos = Math.max(direction, i);
                                        for (int p = startPos; p <= endPos; p++) {
                                            View item = itemViews.get(p);
                                            if (item == view) continue;
                                            placeView(item, p);
                                        }

                                        swap = true;
                                        // At most one move happens per move event.
                                        break;
                                    }
                                }
                            }
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (dragging) {
                            // Restores the 5dp cover margins that the long press may have zeroed.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) view.findViewById(R.id.iv_cover)).getLayoutParams();
                            lp.leftMargin = lp.rightMargin = lp.topMargin = lp.bottomMargin = DensityUtils2.dp2px(5.0F);
                            view.requestLayout();
                            // Snaps the released view into the cell for its final index and
                            // updates its tag.
                            for (int i = 0; i < itemViews.size(); i++) {
                                if (itemViews.get(i) == view) {
                                    placeView(view, i);
                                    break;
                                }
                            }
                            dragging = false;
                        }
                        // After a reorder the listener gets the new order. performClick then
                        // selects the moved image, because dragging is already false.
                        if (swap) {
                            swap = false;
                            if (listener != null) {
                                try {
                                    listener.onImagesChanged(maxCount, selectedImages);
                                    view.performClick();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                    break;
                }
                // Returning false lets the view's own click and long-click detection keep working
                // alongside the drag.
                return false;
            }
        });
    }

    /**
     * 打开图片选择器
     *
     * @param maxSize 最大支持的数量
     */
    public final void openSelector(final int maxSize) {
        // The helper and its two callbacks are created once and reused on every later open.
        if (helper == null) {
            // This callback replaces the whole grid with the returned list, then passes that list
            // to the listener.
            helper = new ImageSelectHelper(activity, new ImageSelectHelper.OnImageListListener() {
                @Override
                public void onResult(int maxCount, ArrayList<ImageItem> images) {
                    // 最后更新图片数组
                    updateImages(images);

                    if (listener != null)
                        try {
                            listener.onImagesChanged(maxCount, images);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }, maxCount, 0);
            // 追加选中的图片
            helper.setResultListener(new ImageSelectHelper.OnImageResultListener() {
                @Override
                public void onResult(final int maxCount, final List<ImageItem> items) {
                    // The data list grows at once on the calling thread, while the matching views
                    // are added later on the UI thread.
                    selectedImages.addAll(items);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < items.size(); i++) {
                                Log.i("sampleuser", "mImageSelectHelp selectImages " + items.get(i).path);
                                addItemView(items.get(i).path);
                            }
                            if (listener != null)
                                try {
                                    listener.onImagesChanged(maxCount, selectedImages);
                                    updateHighlight(currentIndex);
                                    // The selection callback here passes an empty path, with only
                                    // the index.
                                    listener.onImageClicked("", currentIndex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    });
                }
            });
        }
        // The ratio comes from the first selected image, and is 0 when nothing is selected yet.
        int ratio = 0;
        if (selectedImages.size() > 0) {
            ratio = selectedImages.get(0).ratio;
        }
        LogUtil2.debug(TAG,"mImageSelectHelp ratio：" + ratio);
        // 每次拉起图片选择器时需要设置一次容量值
        helper.showImageSourceDialog(maxSize,ratio);
    }

    /**
     * 更新选中的图片高亮显示
     *
     * @param position 位置
     */
    public final void updateHighlight(int position) {
        // The selected thumbnail gets a red stroke and its centre image hidden; the others are
        // cleared. A position out of range leaves all of them cleared.
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == position) {
                itemViews.get(i).findViewById(R.id.iv_cover).setBackgroundResource(R.drawable.layer_stroke_red_2dp);
                ((ShadowImageView)itemViews.get(i).findViewById(R.id.iv_cover)).setCenterImgShow(false);

            } else {
                itemViews.get(i).findViewById(R.id.iv_cover).setBackgroundResource(0);
                ((ShadowImageView)itemViews.get(i).findViewById(R.id.iv_cover)).setCenterImgShow(true);
            }
        }
    }

    /**
     * Callbacks the grid makes to its owner. Which ones are null-checked varies by call site.
     */
    public interface ImageGridListener {
        /**
         * 图片选择列表变化
         *
         * @param maxCount          设置最多可选择图片数量
         * @param selectedImageList 已选图片列表
         */
        void onImagesChanged(int maxCount, ArrayList<ImageItem> selectedImageList);

        /**
         * 图片点击事件
         *
         * @param path     点击的图片地址
         * @param position 图片位置
         */
        void onImageClicked(String path, int position);

        /**
         * 图片移除事件
         *
         * @param position     当前选中的图片位置
         * @param remainImages 当前剩余图片
         * @param removedImage 删除图片
         */
        void onImageRemoved(int position, ArrayList<ImageItem> remainImages, ImageItem removedImage);
    }


    /**
     * 权限请求结果中转
     *
     * @param requestCode  源请求码
     * @param permissions  请求的权限集合
     * @param grantResults 对应每个权限的授权结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Does nothing until openSelector has created the helper.
        if (helper != null) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 中转回调
     *
     * @param requestCode 源请求码
     * @param resultCode  源返回码
     * @param data        选中的意图（图片地址集合）
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("sampleuser", "ImageEdiHelp onActivityResult " + requestCode + "  " + resultCode + " " + data);
        // Request code 1 with an OK result and an "images" extra replaces the whole grid.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) extras.getSerializable("images");
                updateImages(images);
            }
        }

        // The result is still forwarded to the helper, even when the branch above has already
        // handled it.
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 模拟点击添加按钮
     */
    public void clickAddButton() {
        // Runs the add button's own click listener, so the event is recorded and openSelector is
        // called just as with a tap.
        addButton.performClick();
    }
}
