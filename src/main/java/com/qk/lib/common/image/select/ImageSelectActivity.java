/*
 * Lists device images from MediaStore, newest first, in a grid, and returns the user's choice to
 * the caller. When KEY_MAX is 0 or missing, the activity works in single mode: a tap or preview
 * returns one "url" at once. Otherwise it works in multi mode: each pick gets a selectIndex from 1
 * to selectedCount in the order chosen, preview opens GalleryActivity, and submit returns the
 * paths in that order. onInitViews reads maxSelectNum, so it relies on checkIntent having run
 * first. queryImages supplies the list that onBindData stores in the static allImages, which the
 * listeners and onClickSubmit then read.
 */
package com.qk.lib.common.image.select;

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

public class ImageSelectActivity extends BaseActivity {

    public static final String KEY_MAX = "max_select_num";

    private GridView gridView;
    private ImageSelectAdapter adapter;
    /**
     * Static, so it can be reached from other classes and outlives this activity. Scroll,
     * selection and submit all index into it.
     */
    public static ArrayList<ImageItem> allImages;
    private TextView timeText;
    private AlphaAnimation fadeAnimation;
    /**
     * In multi mode, selectedCount equals the number of items whose selectIndex is above 0.
     */
    private int maxSelectNum, selectedCount;
    private TextView selectNumText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.common_activity_image_select);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        maxSelectNum = intent.getIntExtra(KEY_MAX, 0);

        return super.checkIntent(intent);
    }

    @Override
    public void onInitViews() {
        showMessage("选择图片");
        timeText = findViewById(R.id.tv_time);
        timeText.setVisibility(View.GONE);
        gridView = findViewById(R.id.gv_image);
        // The boolean is true only in multi mode.
        adapter = new ImageSelectAdapter(this, maxSelectNum > 0);
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //firstVisibleItem为屏幕中顶部的数据id
                if (null != allImages && allImages.size() > 0) {
                    // Uses the top visible grid position as an index into allImages, because the
                    // adapter is given that same list. DATE_MODIFIED was already converted to
                    // milliseconds.
                    String time = DateUtils.formatSmartTime(allImages.get(firstVisibleItem).modifiedTime, AppPaths.getCurrentTime());
                    LogUtil2.info(className, "firstVisibleItem " + firstVisibleItem + " time " + time);
                    timeText.setText(time);
                    // Each scroll event restarts the animation. The label stays fully visible for
                    // 2 seconds after the last scroll, then fades out over 0.5 seconds and stays
                    // hidden because of fillAfter.
                    timeText.clearAnimation();
                    if (null == fadeAnimation) {
                        fadeAnimation = new AlphaAnimation(1f, 0f);
                        fadeAnimation.setDuration(500);//设置动画持续时间
                        fadeAnimation.setFillAfter(true);//设置保持动画最后的状态
                        fadeAnimation.setInterpolator(new LinearInterpolator());
                        fadeAnimation.setStartOffset(2000);//设置动画延时执行
                    }
                    // The label starts as GONE, so it has to be shown before it can fade.
                    timeText.setVisibility(View.VISIBLE);
                    timeText.startAnimation(fadeAnimation);
                }
            }
        });

        adapter.setOnImageActionListener(new ImageSelectAdapter.OnImageActionListener() {
            @Override
            public void onSelect(int position) {
                ImageItem item = adapter.getItem(position);
                if (null == item) {
                    return;
                }
                if (maxSelectNum > 0) {
                    // Deselecting renumbers later picks so indices stay 1..selectedCount, which
                    // onClickSubmit needs. With A=1, B=2 and C=3, removing B leaves A=1, C=2 and a
                    // count of 2.
                    if (item.selectIndex > 0) {
                        // 移除
                        for (ImageItem i : allImages) {
                            if (i.selectIndex > item.selectIndex) {
                                i.selectIndex--;
                            }
                        }
                        item.selectIndex = 0;
                        selectedCount--;
                        adapter.notifyDataSetChanged();
                        updateSelectText();
                    } else {
                        if (selectedCount < maxSelectNum) {
                            // A new pick always goes to the end of the order; once the maximum is
                            // reached, a toast is shown instead.
                            item.selectIndex = ++selectedCount;
                            adapter.notifyDataSetChanged();
                            updateSelectText();
                        } else {
                            ToastUtil.show("可选图片数量已满");
                        }
                    }
                } else {
                    // Single mode returns the tapped path right away.
                    Intent intent = new Intent();
                    intent.putExtra("url", item.path);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            }

            @Override
            public void onPreview(int position) {
                // 根据选择数量确定是否显示大图
                if (maxSelectNum > 0) {
                    // Request code 1 is what onActivityResult checks for.
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    intent.putExtra("use_pre", true);
                    intent.putExtra("position", position);
                    intent.putExtra("is_local", true);
                    intent.putExtra("select_num", selectedCount);
                    intent.putExtra("max", maxSelectNum);
                    startActivityForResult(intent, 1);
                } else {
                    ImageItem item = adapter.getItem(position);
                    if (null != item) {
                        Intent intent = new Intent();
                        intent.putExtra("url", item.path);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
        });

        // 以下是按钮
        selectNumText = findViewById(R.id.tv_select_num);
        selectNumText.setVisibility(maxSelectNum > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInitData() {
        updateSelectText();
        // The text is the message shown when no images are found.
        loadDataWithError(null, false, 0, "暂无可选图片");
    }

    @Override
    public Object loadDataInBackground() {
        return queryImages();
    }

    @Override
    public void onBindData(Object data) {
        allImages = (ArrayList<ImageItem>) data;
        adapter.setImages(allImages);
    }

    /**
     * Picks images larger than 5120 bytes, newest first. Files no longer on disk are skipped.
     * DATE_MODIFIED is in seconds and is multiplied to milliseconds; if it can't be parsed, the
     * current time is used. A null cursor gives an empty list.
     */
    private CoverList<ImageItem> queryImages() {
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_MODIFIED
                }, MediaStore.Images.Media.SIZE + ">5120",
                null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        CoverList<ImageItem> images = new CoverList<>();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(item.path);
                if (!file.exists()) {
                    continue;
                }
                try {
                    item.modifiedTime = Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))) * 1000;
                } catch (NumberFormatException e) {
                    item.modifiedTime = System.currentTimeMillis();
                }
                images.add(item);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return images;
    }

    private void updateSelectText() {
        // Only multi mode has the counter button, and it is disabled at zero picks.
        if (maxSelectNum > 0) {
            selectNumText.setText("确定（" + selectedCount + "/" + maxSelectNum + "）");
            selectNumText.setEnabled(selectedCount > 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only the count comes back in the result; notifyDataSetChanged redraws the grid from
            // the selectIndex values the ImageItem objects hold now.
            selectedCount = data.getExtras().getInt("select_num");
            adapter.notifyDataSetChanged();
            updateSelectText();
        }
    }

    /**
     * Does nothing with no picks. One pick returns "url", and several return "urls" ordered by
     * selectIndex. Picks A=2 and B=1 give [B, A].
     */
    public void onClickSubmit(View view) {
        if (selectedCount > 0) {
            Intent intent = new Intent();
            if (selectedCount == 1) {
                for (ImageItem i : allImages) {
                    if (i.selectIndex > 0) {
                        intent.putExtra("url", i.path);
                        break;
                    }
                }
            } else {
                String[] urls = new String[selectedCount];
                for (ImageItem i : allImages) {
                    if (i.selectIndex > 0) {
                        urls[i.selectIndex - 1] = i.path;
                    }
                }
                intent.putExtra("urls", urls);
            }

            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }
}
