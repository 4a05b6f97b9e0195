/*
 * Builds and maintains a grid of picked image paths inside a RelativeLayout, placing each square
 * by margins computed from its index, with an add square after the last picture. The images list
 * is the single source of truth: setImages, addPictures and remove each change it and then call
 * refresh, which rebuilds every picture square and repositions the add square. A tap on the add
 * square lazily creates an ImageSelectHelper whose results come back through addPictures. The host
 * activity must forward its onActivityResult and onRequestPermissionsResult calls here so that
 * helper receives them.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a publish form: the picked images in rows of columnCount squares, each
 * with a delete badge, followed by an add square that opens the camera/album choice
 * (ImageSelectHelper) until maxCount images are there.
 */
public class ImagePickerHelper {

    public final BaseActivity activity;
    public final ScrollView scrollView;
    public final RelativeLayout container;
    public final int columnCount;
    public final int maxCount;
    /** Tells this grid's picker results from those of other pickers on the same page. */
    public final int selectType;
    /** Shows the add square and the delete badges. */
    public final boolean editable;
    /** Scrolls the form so the add square stays in view after pictures are added. */
    public final boolean scrollToNew;

    private final int itemSize;
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<View> itemViews = new ArrayList<>();
    private final View addButton;
    private ImageSelectHelper helper;

    /**
     * @param containerWidth width of the grid in px; 0 for the screen width less 30dp
     */
    public ImagePickerHelper(BaseActivity activity, ScrollView scrollView, RelativeLayout container, int containerWidth,
                             int columnCount, int maxCount, int selectType, boolean editable, boolean scrollToNew) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.container = container;
        // Clamped to at least 1 because itemSize and params divide by it; a value of 0 would
        // otherwise throw.
        this.columnCount = Math.max(1, columnCount);
        this.maxCount = maxCount;
        this.selectType = selectType;
        this.editable = editable;
        this.scrollToNew = scrollToNew;
        int width = containerWidth > 0 ? containerWidth : DensityUtils2.screenWidth - DensityUtils2.dp2px(30.0F);
        // Integer division, so with a 1020px width and 3 columns each square is 340px.
        this.itemSize = width / this.columnCount;

        // The add square reuses the picture square layout, with its delete badge hidden and an add
        // icon in place of a photo.
        addButton = View.inflate(activity, R.layout.merge_reource_cover_show, null);
        addButton.findViewById(R.id.f_del).setVisibility(View.GONE);
        ImageUtils.loadResImageFit(addButton.findViewById(R.id.iv_cover), R.drawable.ic_resource_cover_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelector();
            }
        });
        // Added once and never removed; refresh only moves it and toggles its visibility.
        container.addView(addButton, new RelativeLayout.LayoutParams(itemSize, itemSize));
        // With no images yet this puts the add square at position 0.
        refresh();
    }

    /**
     * Paths of the pictures in grid order (a new list).
     */
    public List<String> getImages() {
        return new ArrayList<>(images);
    }

    /**
     * Shows these pictures (at most maxCount) instead of the current ones.
     */
    public void setImages(ArrayList<String> paths) {
        // A null list clears the grid, null entries are skipped, and anything past maxCount is
        // dropped.
        images.clear();
        if (paths != null) {
            for (String p : paths) {
                if (p != null && images.size() < maxCount) {
                    images.add(p);
                }
            }
        }
        refresh();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper exists only after the add square has been tapped once, so earlier results are
        // ignored.
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (helper != null) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openSelector() {
        // The add square is already hidden when full, so this guard matters only if onClick fires
        // anyway.
        if (images.size() >= maxCount) {
            ToastUtil.show("最多只能选择" + maxCount + "张图片");
            return;
        }
        // Created once and reused; both result listeners feed the same addPictures path.
        if (helper == null) {
            helper = new ImageSelectHelper(activity, new ImageSelectHelper.OnImageListListener() {
                @Override
                public void onResult(int type, ArrayList<ImageItem> list) {
                    addPictures(list);
                }
            }, selectType, 0);
            helper.setResultListener(new ImageSelectHelper.OnImageResultListener() {
                @Override
                public void onResult(int type, List<ImageItem> list) {
                    addPictures(list);
                }
            });
        }
        // Requests only the remaining room, for example 5 when maxCount is 9 and 4 are picked.
        helper.showImageSourceDialog(maxCount - images.size(), 0);
    }

    private void addPictures(final List<ImageItem> list) {
        // The list and views are changed only on the UI thread; the size check caps the total at
        // maxCount even if more are returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    for (ImageItem item : list) {
                        if (item != null && item.path != null && images.size() < maxCount) {
                            images.add(item.path);
                        }
                    }
                }
                refresh();
                if (scrollToNew && scrollView != null) {
                    // Posted so the scroll runs after the new squares have been laid out and
                    // container.getBottom() reflects them.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, container.getBottom());
                        }
                    });
                }
            }
        });
    }

    private void remove(String path) {
        // Removes only the first equal path, so of two identical entries one stays.
        images.remove(path);
        refresh();
    }

    /**
     * Rebuilds the squares: one per picture, then the add square while there is room.
     */
    private void refresh() {
        // Only picture squares are tracked in itemViews, so the add square stays in the container.
        for (View v : itemViews) {
            container.removeView(v);
        }
        itemViews.clear();
        for (int i = 0; i < images.size(); i++) {
            final String path = images.get(i);
            View item = View.inflate(activity, R.layout.merge_reource_cover_show, null);
            ImageUtils.loadFileImageWithRadius((ImageView) item.findViewById(R.id.iv_cover), path, 0, 0, 0);
            View del = item.findViewById(R.id.f_del);
            if (editable) {
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(path);
                    }
                });
            } else {
                del.setVisibility(View.GONE);
            }
            container.addView(item, params(i));
            itemViews.add(item);
        }
        // The add square shows only when editing is allowed and there is still room.
        boolean room = editable && images.size() < maxCount;
        addButton.setVisibility(room ? View.VISIBLE : View.GONE);
        // It takes the slot after the last picture; with 3 columns and 4 pictures that is column 1
        // of row 1.
        addButton.setLayoutParams(params(images.size()));
    }

    private RelativeLayout.LayoutParams params(int position) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize, itemSize);
        // Position 4 with 3 columns gives leftMargin itemSize and topMargin itemSize.
        lp.leftMargin = position % columnCount * itemSize;
        lp.topMargin = position / columnCount * itemSize;
        return lp;
    }
}
