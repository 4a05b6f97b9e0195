/*
 * Full-screen pager for browsing image URLs or local file paths passed in the intent, with the
 * title showing the current page as n/m. checkIntent reads the URLs, start position, delete flag
 * and optional stats fields. onInitViews then builds one zoomable page per image, and onInitData
 * moves to the start page. The position field follows the shown page, so deleting removes that
 * image, returns the remaining list to the caller and rebuilds the pages. Long-pressing an image
 * offers to save it to the album, and tapping closes the screen.
 */
package com.qk.lib.common.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.R;
import com.qk.lib.common.adapter.MyPagerAdapter;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.image.photoview.PhotoDraweeView;
import com.qk.lib.common.image.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionStats;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;
import unnamed.ListDialogFactory;
import unnamed.PermissionUtils;
import unnamed.PhotoTapListener;
import unnamed.PromptDialog;
import unnamed.ToastUtil;
import unnamed.ViewPositionListener;

/**
 * 本页面可以滑动查看图片，当前页展示第n张图，共计m张
 * 通过参数确定是否可以删除
 */
public class ImageBrowseActivity extends BaseActivity {

    public String[] urls;
    public int position;
    public ArrayList<View> pageViews;
    public boolean isLocal;
    public PhotoViewPager pager;
    public boolean showDelete;
    // 统计相关
    public String statsContentType;
    public String statsContentId;
    public String statsContentSource;
    public String statsPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersive(false);
        initLayout(R.layout.common_activity_image_browse);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // 从intent中获得全部图片地址
        urls = getIntent().getStringArrayExtra("urls");
        isLocal = getIntent().getBooleanExtra("is_local", false);
        // With a missing or empty URL array, the screen finishes with a toast and reports failure
        // by returning false.
        if (urls == null || urls.length == 0) {
            finish();
            ToastUtil.show("无图片");
            return false;
        }

        position = getIntent().getIntExtra("position", 0);
        showDelete = getIntent().getBooleanExtra("is_show_del", false);

        statsContentType = intent.getStringExtra("stats_content_type");
        // The other stats fields are read only when a content type is given; otherwise they stay
        // null, and page enter and exit fall back to the base reporting.
        if (!TextUtils.isEmpty(statsContentType)) {
            statsContentId = intent.getStringExtra("stats_content_id");
            statsContentSource = intent.getStringExtra("stats_content_source");
            statsPage = intent.getStringExtra("stats_page");
        }

        return true;
    }

    @Override
    public void onInitViews() {
        // The top-right button reads 删除 only when deletion is allowed; the title text is set later
        // from the page count.
        setTitleText((String) null, showDelete ? "删除" : null);

        pager = (PhotoViewPager) findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeping position in step with the swiped page makes delete remove the image on
                // screen. The title uses a 1-based index, so page 0 of 3 reads 1/3.
                position = i;
                setTitleText((i + 1) + "/" + urls.length);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        initPages();
    }

    @Override
    public void onInitData() {
        pager.setCurrentItem(position);
        setTitleText((position + 1) + "/" + urls.length);
    }

    @Override
    public void reportPageEnter() {
        if (!TextUtils.isEmpty(statsContentType)) {
            ActionStats.recordDetailed("浏览", "进入页面", statsContentType, statsContentId, statsContentSource, statsPage);
        } else {
            super.reportPageEnter();
        }
    }

    @Override
    public void reportPageExit() {
        if (!TextUtils.isEmpty(statsContentType)) {
            ActionStats.recordDetailed("浏览", "退出页面", statsContentType, statsContentId, statsContentSource, statsPage);
        } else {
            super.reportPageExit();
        }
    }

    public final void showSaveMenu() {
        List<String> menus = new ArrayList<>();
        menus.add("保存图片");
        // 以pager的当前页取图片地址
        final String url = isLocal ? "file://" + urls[pager.getCurrentItem()] : urls[pager.getCurrentItem()];
        ListDialogFactory.showListDialog(activity, true, 0, menus, new ItemClickListener() {
            @Override
            public void onItemClick(int pos, int id) {
                ImageUtils.saveToAlbum(activity, url);
            }
        }).show();
    }

    /**
     * 点击自定义标题按钮的事件
     */
    @Override
    public void onClickTopRight(View v) {
        if (showDelete) {
            new PromptDialog(activity, false, null, "是否确定删除这张照片？", "取消", null, "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion works on a copy of the URLs. The result is set before any finish,
                    // so the caller receives the shortened list, which is empty when the only
                    // image is removed.
                    ArrayList<String> imageList = new ArrayList<>(Arrays.asList(urls));
                    imageList.remove(position);
                    Intent data = new Intent();
                    data.putStringArrayListExtra("list", imageList);
                    setResult(RESULT_OK, data);
                    ToastUtil.show("删除成功");
                    if (urls.length == 1) {
                        finish();
                        return;
                    }

                    // Removing the last page moves back one: with 3 images at position 2, position
                    // becomes 1 and the title reads 2/2. Otherwise the next image slides into the
                    // same index.
                    if (position == urls.length - 1) {
                        position--;
                    }
                    urls = imageList.toArray(new String[imageList.size()]);
                    initPages();
                    pager.setCurrentItem(position);
                    setTitleText((position + 1) + "/" + urls.length);
                }
            }, true).show();
        } 
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.allGranted(grantResults)) {
            // The save menu is shown only when every permission was granted for request code 3.
            if (requestCode == 3) {
                showSaveMenu();
            }
        }
    }

    public final void initPages() {
        // Each call makes a new page list and a new adapter, so it can rebuild the pager after the
        // URL array changes.
        pageViews = new ArrayList<>();
        int count = urls.length;
        for (int i = 0; i < count; i++) {
            final PhotoDraweeView photoView = new PhotoDraweeView(activity);
            if (isLocal) {
                photoView.setPhotoUri(Uri.parse("file://" + urls[i]));
            } else {
                photoView.setPhotoUri(Uri.parse(urls[i]));
            }
            // 长按保存图片
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // When requestStoragePermission returns true, the menu opens at once;
                    // returning true consumes the long press.
                    if (PermissionUtils.requestStoragePermission(activity, 0)) {
                        showSaveMenu();
                    }
                    return true;
                }
            });
            // A tap on the photo, or on the view around it, closes the screen.
            photoView.setOnPhotoTapListener(new PhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            photoView.setOnViewTapListener(new ViewPositionListener() {
                @Override
                public void onPositionChanged(View view, float x, float y) {
                    finish();
                }
            });
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setAdjustViewBounds(true);

            // Each page wraps the photo in a RelativeLayout inside a ScrollView that fills the
            // viewport, with the layout sized to match its parent.
            ScrollView s = new ScrollView(activity);
            s.setFillViewport(true);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout layout = new RelativeLayout(activity);
            layout.addView(photoView);

            s.addView(layout, p);

            pageViews.add(s);
        }
        pager.setAdapter(new MyPagerAdapter(pageViews));
    }
}
