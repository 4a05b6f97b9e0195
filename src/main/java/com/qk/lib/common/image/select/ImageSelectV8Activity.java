/*
 * Lets the user pick images from the device's MediaStore, either one image returned at once as
 * "url" or up to maxSelectNum images returned in pick order as "urls". checkIntent reads the
 * limit, and a limit of 0 or less means single-pick mode. Selection state lives on each ImageItem
 * in the static images list: selectIndex 0 means unpicked, and 1..selectedNum gives the pick
 * order, with selectedNum as the count. Tapping an image in multi-pick mode opens GalleryActivity
 * with the current count, and onActivityResult takes the new count back. While the grid scrolls, a
 * date label shows and then fades out.
 */
package com.qk.lib.common.image.select;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.lib.common.R;
import com.qk.lib.common.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppPaths;
import unnamed.CoverList;
import unnamed.DateUtils;
import unnamed.ImageItem;
import unnamed.ImageSelectAdapter;
import unnamed.LogUtil2;
import unnamed.ToastUtil;

public class ImageSelectV8Activity extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this class; the scroll listener, click handlers
     * and onClickSubmit all walk this same list that the adapter shows.
     */
    public static ArrayList<ImageItem> images;
    public GridView gridView;
    public TextView timeView;
    public TextView submitView;
    public ImageSelectAdapter adapter;
    /**
     * Comes from the "max_select_num" extra; 0 or less switches every tap to returning the tapped
     * image at once.
     */
    public int maxSelectNum;
    /**
     * Kept equal to the number of items with selectIndex > 0 by onSelectClick, and overwritten by
     * the gallery result.
     */
    public int selectedNum;
    /**
     * Built once on the first scroll and reused afterwards.
     */
    public AlphaAnimation fadeAnimation;

    @Override
    public void playExitAnimation() {
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    public void onInitViews() {
        timeView = findViewById(R.id.tv_time);
        timeView.setVisibility(View.GONE);
        gridView = findViewById(R.id.gv_image);
        // maxSelectNum must already be set from the intent here, or the adapter is built in
        // single-pick mode.
        adapter = new ImageSelectAdapter(this, maxSelectNum > 0);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (images != null && images.size() > 0) {
                    // firstVisibleItem indexes images directly, so the adapter must list images in
                    // the same order.
                    String time = DateUtils.formatSmartTime(images.get(firstVisibleItem).modifiedTime, AppPaths.getCurrentTime());
                    LogUtil2.info(className, "firstVisibleItem " + firstVisibleItem + " time " + time);
                    timeView.setText(time);
                    // Each scroll event restarts the fade, so the label stays visible while
                    // scrolling and fades over 500 ms once 2000 ms have passed since the last
                    // event; fill-after leaves it transparent.
                    timeView.clearAnimation();

                    if (fadeAnimation == null) {
                        fadeAnimation = new AlphaAnimation(1, 0);
                        fadeAnimation.setDuration(500);
                        fadeAnimation.setFillAfter(true);
                        fadeAnimation.setInterpolator(new LinearInterpolator());
                        fadeAnimation.setStartOffset(2000);
                    }
                    timeView.setVisibility(View.VISIBLE);
                    timeView.startAnimation(fadeAnimation);
                }
            }
        });
        adapter.setOnImageActionListener(new ImageSelectAdapter.OnImageActionListener() {
            @Override
            public void onSelectClick(int position) {
                ImageItem item = adapter.getItem(position);
                if (item != null) {
                    if (maxSelectNum > 0) {
                        // Deselecting keeps indices contiguous: with A=1, B=2 and C=3, deselecting
                        // B makes C 2, which onClickSubmit needs to fill its array without gaps.
                        if (item.selectIndex > 0) {
                            // Deselect: shift the order of items selected after this one
                            for (ImageItem i : images) {
                                if (i.selectIndex > item.selectIndex) {
                                    i.selectIndex--;
                                }
                            }

                            item.selectIndex = 0;
                            selectedNum--;
                            adapter.notifyDataSetChanged();
                            updateSubmitState();
                        } else {
                            if (selectedNum < maxSelectNum) {
                                // A new pick gets the next index, so the third pick gets 3.
                                item.selectIndex = ++selectedNum;
                                adapter.notifyDataSetChanged();
                                updateSubmitState();
                            } else {
                                // Limit reached: a toast is shown and no state changes.
                                ToastUtil.show("可选图片数量已满");
                            }
                        }
                    } else {
                        // Single-pick mode returns the path right away.
                        Intent intent = new Intent();
                        intent.putExtra("url", item.path);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onItemClick(int position) {
                if (maxSelectNum > 0) {
                    // Request code 1 is what onActivityResult matches to read back the new count.
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    intent.putExtra("use_pre", true);
                    intent.putExtra("from", 2);
                    intent.putExtra("position", position);
                    intent.putExtra("is_local", true);
                    intent.putExtra("select_num", selectedNum);
                    intent.putExtra("max", maxSelectNum);
                    startActivityForResult(intent, 1);
                } else {
                    ImageItem item = adapter.getItem(position);
                    if (item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("url", item.path);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
        });
        submitView = findViewById(R.id.tv_select_num);
        submitView.setEnabled(maxSelectNum > 0);
    }

    @Override
    public void onInitData() {
        updateSubmitState();
        loadDataWithError(null, false, 0, "暂无可选图片");
    }

    @Override
    public Object loadDataInBackground() {
        return queryImages();
    }

    public final CoverList<ImageItem> queryImages() {
        // Asks only for the path and modification date of images larger than 5120 bytes, newest
        // first, which fixes the grid order.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_MODIFIED},
                MediaStore.Images.Media.SIZE + ">5120",
                null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        CoverList<ImageItem> localItems = new CoverList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                item.path = path;
                // Rows whose file no longer exists on disk are dropped.
                if (!new File(path).exists()) {
                    continue;
                }
                try {
                    // DATE_MODIFIED is in seconds, so 1600000000 becomes 1600000000000 ms; an
                    // unparseable value falls back to the current time.
                    item.modifiedTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))) * 1000;
                } catch (NumberFormatException e) {
                    item.modifiedTime = System.currentTimeMillis();
                }
                localItems.add(item);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return localItems;
    }

    public final void updateSubmitState() {
        if (maxSelectNum > 0) {
            // The count appears only when more than one image is allowed and at least one is
            // picked, e.g. "完成(2/9)"; in multi-pick mode the button is enabled only once something
            // is picked.
            if (maxSelectNum == 1 || selectedNum == 0) {
                submitView.setText("完成");
            } else {
                submitView.setText("完成(" + selectedNum + "/" + maxSelectNum + ")");
            }
            submitView.setEnabled(selectedNum > 0);
        } else {
            submitView.setText("完成");
            submitView.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only the count is read from the result; the grid is redrawn from the items' current
            // selectIndex values.
            selectedNum = data.getExtras().getInt("select_num");
            adapter.notifyDataSetChanged();
            updateSubmitState();
        }
    }

    public void onClickClose(View view) {
        finish();
    }

    public void onClickSubmit(View view) {
        if (selectedNum > 0) {
            Intent intent = new Intent();
            // With exactly one pick, the first item found with selectIndex > 0 is returned as a
            // single "url".
            if (selectedNum == 1) {
                for (ImageItem item : images) {
                    if (item.selectIndex > 0) {
                        intent.putExtra("url", item.path);
                        break;
                    }
                }
            } else {
                // Selection index is 1-based and gives the order of the result
                String[] arr = new String[selectedNum];
                // Contiguous 1-based indices map to array slots, so selectIndex 2 goes into
                // arr[1].
                for (ImageItem item : images) {
                    if (item.selectIndex > 0) {
                        arr[item.selectIndex - 1] = item.path;
                    }
                }

                intent.putExtra("urls", arr);
            }

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        super.onCreate(savedInstanceState);
        initLayout(R.layout.common_activity_image_selectv8);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // A missing extra gives 0, which means single-pick mode.
        maxSelectNum = intent.getIntExtra("max_select_num", 0);
        return super.checkIntent(intent);
    }

    @Override
    public void onBindData(@Nullable Object data) {
        // The unchecked cast requires the loaded data to be an ArrayList of ImageItem; storing it
        // in images lets the handlers see the same items the adapter draws.
        images = (ArrayList<ImageItem>) data;
        adapter.setData(images);
    }
}
