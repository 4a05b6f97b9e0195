/*
 * Shows a list of ImageItem objects in a swipeable full-screen pager, in one of two modes. In
 * browse mode the user can mark images in order, up to maxCount, and the count goes back as the
 * result. In edit mode a scale button decodes the current image on a background thread into
 * editBitmap and opens a gesture view. Confirming crops the visible area on a second thread,
 * writes it as a JPEG and points the item at the new file. That thread reports back through
 * handler codes 1 and 2. The edited list goes back as the result.
 */
package com.qk.lib.common.image.select;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.R;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.image.photoview.PhotoViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionStats;
import unnamed.CameraHelper;
import unnamed.DensityUtils;
import unnamed.DisplayUtil;
import unnamed.ImageItem;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;
import unnamed.ListDialogFactory;
import unnamed.LogUtil2;
import unnamed.PermissionUtils;
import unnamed.ToastUtil;

public class GalleryActivity extends BaseActivity {

    /**
     * Either comes from the "images" extra or, with "use_pre", is the same list object held
     * statically by a selector activity, so selectIndex changes made here are visible there
     * directly.
     */
    public ArrayList<ImageItem> images;
    public PhotoViewPager viewPager;
    /**
     * 大图浏览adapter
     */
    public GalleryPagerAdapter adapter;
    /**
     * 最大可选图片数量
     */
    public int maxCount = 9;
    /**
     * 已选图片数量
     */
    public int selectCount = 0;
    /**
     * 是否编辑模式还是浏览模式
     */
    public boolean isEditMode = false;
    /**
     * 当前图片位置 0 表示第一张
     */
    public int currentPosition;
    /**
     * 是否可以删除
     */
    public boolean isShowDel;
    public View selectView;
    public TextView selectText;
    public TextView selectNumText;
    public View okView;
    /**
     * 是否本地图片
     */
    public boolean isLocal;
    /**
     * 统计内容类型
     */
    public String statsContentType;
    //统计内容id
    public String statsContentId;
    //统计内容来源
    public String statsContentSource;
    //统计内容页面
    public String statsPage;

    public View selectLayout;
    public View editLayout;
    public View scaleView;
    public View editPromptView;
    public GestureView gestureView;
    public View editCancelView;
    public View editOkView;
    public ImageView backView;

    /**
     * Set by CreateBitmapThread and handed to CropThread on confirm; it is cleared right after the
     * hand-off, so a second confirm tap returns early instead of starting a crop on a bitmap
     * CropThread recycles.
     */
    public Bitmap editBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(false);
        initLayout(R.layout.common_activity_gallery);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean checkIntent(Intent intent) {
        boolean usePre = getIntent().getBooleanExtra("use_pre", false);
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("images");
        // "from" value 2 picks the V8 selector's list; any other value, including a missing extra,
        // picks ImageSelectActivity.allImages.
        if (usePre) {
            int from = getIntent().getIntExtra("from", 0);
            if (from == 2) {
                images = ImageSelectV8Activity.images;
            } else {
                images = ImageSelectActivity.allImages;
            }
        }
        if (images == null || images.size() == 0) {
            finish();
            ToastUtil.show("无图片");
            return false;
        }
        isEditMode = getIntent().getBooleanExtra("edit_mode", false);
        isLocal = getIntent().getBooleanExtra("is_local", false);
        maxCount = getIntent().getIntExtra("max", 0);
        selectCount = getIntent().getIntExtra("select_num", 0);
        currentPosition = getIntent().getIntExtra("position", 0);
        isShowDel = getIntent().getBooleanExtra("is_show_del", false);
        statsContentType = intent.getStringExtra("stats_content_type");
        // The other stats extras are read only when a content type is present, because
        // reportPageEnter and reportPageExit use the custom report only in that case.
        if (!TextUtils.isEmpty(statsContentType)) {
            statsContentId = intent.getStringExtra("stats_content_id");
            statsContentSource = intent.getStringExtra("stats_content_source");
            statsPage = intent.getStringExtra("stats_page");
        }
        return true;
    }


    @Override
    public void reportPageEnter() {
        if (!TextUtils.isEmpty(statsContentType)) {
            ActionStats.report("浏览", "进入页面", statsContentType, statsContentId, statsContentSource, statsPage);
        } else {
            super.reportPageEnter();
        }
    }

    @Override
    public void reportPageExit() {
        if (!TextUtils.isEmpty(statsContentType)) {
            ActionStats.report("浏览", "退出页面", statsContentType, statsContentId, statsContentSource, statsPage);
        } else {
            super.reportPageExit();
        }
    }

    @Override
    public void onFinish(boolean trans) {
        Log.i("jimwind", "GalleryActivity back " + isEditMode);
        // Edit mode returns the whole list, with any new crop paths; browse mode returns only the
        // count, since selection marks live on the ItemImage objects themselves.
        if (isEditMode) {
            Intent intent = new Intent();
            intent.putExtra("images", images);
            setResult(RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("select_num", selectCount);
            setResult(RESULT_OK, intent);
        }
        super.onFinish(trans);
    }

    @Override
    public void onInitViews() {
        setTitleBar(null, isShowDel ? "删除" : null);
        backView = findViewById(R.id.v_back);
        backView.setImageResource(R.drawable.ic_pic_close);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (isEditMode) {
                    // Keeps the scale button at the bottom right of the image as drawn at screen
                    // width. Example: screen 1080x1920 and image 2160x1440 give hs 0.5 and a drawn
                    // height of 720, so bottomMargin is (1920-720)/2 = 600 plus 10dp.
                    float hs = DensityUtils.screenWidth * 1.0f / images.get(position).getWidth();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scaleView.getLayoutParams();
                    lp.bottomMargin = (int) ((DensityUtils.screenHeight - images.get(position).getHeight() * hs) / 2) +
                            DisplayUtil.dp2px(activity, 10F);
                    scaleView.requestLayout();
                }
                setTitleText((position + 1) + "/" + images.size());
                //当前位置选中的索引
                if (images.get(position).selectIndex > 0) {
                    selectText.setText(String.valueOf(images.get(position).selectIndex));
                    selectText.setSelected(true);
                } else {
                    selectText.setText("");
                    selectText.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        int width = getResources().getDisplayMetrics().widthPixels;
        adapter = new GalleryPagerAdapter(activity, width, images, isEditMode);
        viewPager.setAdapter(adapter);
        selectNumText = (TextView) findViewById(R.id.tv_select_num);
        selectView = findViewById(R.id.v_select);
        selectText = (TextView) findViewById(R.id.tv_select);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageItem temp = images.get(currentPosition);
                //当前位置选中的索引
                if (temp.selectIndex > 0) {
                    //遍历全部图片，序号大于当前图片序号的减1
                    for (ImageItem item : images) {
                        if (item.selectIndex > temp.selectIndex) {
                            item.selectIndex--;
                        }
                    }
                    temp.selectIndex = 0;
                    selectCount--;
                    // Refreshes the pager so pages not currently shown pick up renumbered indices.
                    adapter.notifyDataSetChanged();
                    selectText.setText("");
                    selectText.setSelected(false);
                    updateSelectNum();
                } else {
                    // A new pick takes the next number after the current count. Example:
                    // selectCount 2 with maxCount 9 gives this image index 3. Once the count
                    // reaches maxCount only a toast appears.
                    if (selectCount < maxCount) {
                        temp.selectIndex = ++selectCount;
                        adapter.notifyDataSetChanged();
                        selectText.setText(String.valueOf(temp.selectIndex));
                        selectText.setSelected(true);
                        updateSelectNum();
                    } else {
                        ToastUtil.show("可选图片数量已满");
                    }
                }
            }
        });

        okView = findViewById(R.id.v_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as leaving browse mode through onFinish: only the selection count
                // goes back.
                Intent intent = new Intent();
                intent.putExtra("select_num", selectCount);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        selectLayout = findViewById(R.id.fl_select);
        editLayout = findViewById(R.id.fl_edit);
        scaleView = findViewById(R.id.iv_scale);
        gestureView = findViewById(R.id.iv_edit);
        if (isEditMode) {
            scaleView.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            // Places the scale button the same way onPageSelected does, but for the start page,
            // which may not fire a page-selected event.
            float heightScale = DensityUtils.screenWidth * 1.0f / images.get(currentPosition).getWidth();
            float drawHeight = images.get(currentPosition).getHeight() * heightScale;
            float currentTopMargin = (int) ((DensityUtils.screenHeight - drawHeight) / 2) +
                    DisplayUtil.dp2px(activity, 10F);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scaleView.getLayoutParams();
            layoutParams.bottomMargin = (int) currentTopMargin;
            layoutParams.rightMargin = DisplayUtil.dp2px(activity, 10F);
            scaleView.requestLayout();
        } else {
            scaleView.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
        }
        scaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the pager's current item rather than currentPosition, and decodes off the
                // main thread because the full image may be large.
                ImageItem item = images.get(viewPager.getCurrentItem());
                new CreateBitmapThread(item).start();
            }
        });

        editOkView = findViewById(R.id.tv_edit_ok);
        editCancelView = findViewById(R.id.tv_edit_cancel);
        editOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBitmap == null) {
                    return;
                }
                // Runs before CropThread is built, and CropThread reads item.savedScale and
                // savedTranslateX/Y to choose the crop area.
                gestureView.saveMatrixValues();
                ImageItem item = images.get(viewPager.getCurrentItem());
                // The toString() result is discarded.
                item.toString();
                new CropThread(item, editBitmap).start();
                editBitmap = null;
            }
        });
        editCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves editBitmap set, so a later confirm would still crop it, and it
                // leaves the item's path unchanged.
                editLayout.setVisibility(View.GONE);
                editPromptView.setVisibility(View.INVISIBLE);
                updateTopRightButton(true);
            }
        });

        updateSelectNum();
        if (isEditMode) {
            setTitleRightText("完成");
            setTitleState(R.drawable.common_shape_theme_radias5, false);
        }

        // Looked up last in onInitViews; the listeners that use it only run on later clicks or
        // threads.
        editPromptView = findViewById(R.id.tv_edit_prompt);
    }


    @Override
    public void onInitData() {
        viewPager.setCurrentItem(currentPosition);
        setTitleText((currentPosition + 1) + "/" + images.size());
    }


    /**
     * 截图图片
     */
    public class CropThread extends Thread {

        public ImageItem item;
        public Bitmap bitmap;

        public CropThread(ImageItem item, Bitmap bitmap) {
            this.item = item;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            LogUtil2.info("jimwind", "Gallery CropThread start");
            String oldPath = item.path;
            try {

                // The crop area is the screen-width window mapped back into bitmap coordinates by
                // dividing by the saved scale. Example: scale 2 and translation (-200, -100) with
                // a 1080-wide screen and a 2160x1440 item give dx 100, dy 50, width 540 and height
                // 360. That is srcRect (100, 50, 640, 410).
                float imageScale = item.savedScale;
                float imageLaptopDx = Math.abs(item.savedTranslateX) / imageScale;
                float imageLaptopDy = Math.abs(item.savedTranslateY) / imageScale;
                float imageLaptopWidth = ((float) DensityUtils.screenWidth / imageScale);
                float imageLaptopHeight = (imageLaptopWidth * (float) item.getHeight() / (float) item.getWidth());
                Rect srcRect = new Rect((int) imageLaptopDx, (int) imageLaptopDy,
                        (int) (imageLaptopDx + imageLaptopWidth), (int) (imageLaptopDy + imageLaptopHeight));
                // dstRect starts at the origin with the same size, so the crop is copied 1:1 into
                // a new ARGB_8888 bitmap of exactly that size.
                Rect dstRect = new Rect(0, 0, srcRect.width(), srcRect.height());
                Bitmap targetBitmap = Bitmap.createBitmap(srcRect.width(),
                        srcRect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(targetBitmap);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                // The source bitmap is no longer needed once drawn; editBitmap was already
                // cleared, so nothing else should hold it.
                bitmap.recycle();

                File f = new File(item.path);
                // The old file is removed only after the new crop has been written.

                File imageFile = CameraHelper.createImageFile();
                // Only the generated file's directory and name are used. The name needs a dot: the
                // text before the last dot gets a "_WxH" suffix and the extension is kept.
                // Example: "IMG_1.jpg" with a 540x360 crop becomes "IMG_1_540x360.jpg".
                String tempName = imageFile.getName();
                int pointIndex = tempName.lastIndexOf(".");
                String rightTitle = tempName.substring(0, pointIndex);
                String rightName = tempName.substring(pointIndex);
                String finalTitle = rightTitle + "_" + (dstRect.right - dstRect.left) + "x" + (dstRect.bottom - dstRect.top);
                String finalName = finalTitle + rightName;
                // item.path changes before the write succeeds, which is why both catch blocks
                // restore oldPath.
                item.path = (imageFile.getParent()) + "/" + finalName;

                File file = new File(item.path);
                OutputStream os2 = new FileOutputStream(file);
                //利用Bitmap.compress方法将targetBitmap以JPEG格式、质量100写入输出流
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os2);
                //关闭流
                os2.close();
                f.delete();
                Log.i("jimwind", "Gallery CropThread crop path delete " + f.getPath());
                Log.i("jimwind", "Gallery CropThread crop path new    " + item.path);
                // Code 1 tells onHandleMessage to refresh the pager so the page shows the file at
                // the new path.
                handler.sendEmptyMessage(1);
            } catch (FileNotFoundException e) {
                Log.e("jimwind", "Gallery CropThread FileNotFoundException " + e.toString());
                e.printStackTrace();
                item.path = oldPath;
                // Code 2 makes onHandleMessage show a failure toast and close the editor; the
                // original file is not deleted on this path.
                handler.sendEmptyMessage(2);
            } catch (IOException e) {
                Log.e("jimwind", "CropThread IOException " + e.toString());
                e.printStackTrace();
                item.path = oldPath;
                handler.sendEmptyMessage(2);
            }
            LogUtil2.info("jimwind", "Gallery CropThread end");
            super.run();
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Both codes close the edit layout and restore the "完成" button; only success refreshes the
        // adapter, because only then did a path change.
        switch (msg.what) {
            case 1:
                adapter.notifyDataSetChanged();
                editLayout.setVisibility(View.GONE);
                editPromptView.setVisibility(View.INVISIBLE);
                updateTopRightButton(true);
                break;
            case 2:
                ToastUtil.show("图片裁剪失败");
                editLayout.setVisibility(View.GONE);
                editPromptView.setVisibility(View.INVISIBLE);
                updateTopRightButton(true);
                break;
            default:
                break;
        }
        super.onHandleMessage(msg);
    }


    public final void saveImage() {
        final List<String> list = new ArrayList<>();
        list.add("保存图片");
        final String uri = (isLocal ? "file://" : "") + images.get(viewPager.getCurrentItem()).path;
        ListDialogFactory.showListDialog(activity, true, 0, list, new ItemClickListener() {
            @Override
            public void onItemClick(int pos1, int pos2) {
                // The dialog has one entry, so the clicked positions are ignored.
                ImageUtils.saveToAlbum(activity, uri);
            }
        }).show();
    }

    /**
     * 更新选中数量
     */
    public final void updateSelectNum() {
        // With a maxCount of 0 or less the counter is never touched, so it keeps whatever state
        // the layout gives it.
        if (maxCount > 0) {
            if (selectCount > 0) {
                selectNumText.setVisibility(View.VISIBLE);
                selectNumText.setText("" + selectCount);
            } else {
                selectNumText.setVisibility(View.INVISIBLE);
                selectNumText.setText("");
            }
        }
    }

    @Override
    public void onClickTopRight(View v) {
        // Outside edit mode the top-right button does nothing here.
        if (isEditMode) {
            Intent intent = new Intent();
            intent.putExtra("images", images);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * true shows the themed "完成" button; false hands back to setupTitleBar, which
     * CreateBitmapThread uses while the crop editor is open.
     */
    public final void updateTopRightButton(boolean refresh) {
        if (refresh) {
            setTitleRightText("完成");
            setTitleState(R.drawable.common_shape_theme_radias5, false);
        } else {
            setupTitleBar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the one that leads to saving; saving also requires every requested
        // permission to be granted.
        if (PermissionUtils.allGranted(grantResults) && requestCode == 3) {
            saveImage();
        }
    }

    public class CreateBitmapThread extends Thread {

        public ImageItem item;

        public CreateBitmapThread(ImageItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            LogUtil2.info("jimwind", "CreateBitmapThread Bitmap start");
            LogUtil2.info("jimwind", "getBitmap from CreateBitmapThread");
            // A null decode ends the thread quietly, so the editor never opens and editBitmap
            // stays null, which makes confirm a no-op.
            editBitmap = ImageUtils.decodeScaledBitmap(item.path, ImageUtils.maxSize, true);
            if (editBitmap == null) {
                return;
            }
            LogUtil2.info("jimwind", "CreateBitmapThread Bitmap end");
            gestureView.setImage(item, editBitmap, DensityUtils.screenWidth);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editLayout.setVisibility(View.VISIBLE);
                    editPromptView.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams layoutParams1 = gestureView.getLayoutParams();
                    float heightScale = DensityUtils.screenWidth * 1.0f / item.getWidth();
                    // Fits the gesture view to screen width at the image's aspect ratio. Example:
                    // a 1080-wide screen and a 2160x1440 item give a height of 720.
                    layoutParams1.height = (int) (item.getHeight() * heightScale);
                    gestureView.setLayoutParams(layoutParams1);
                    gestureView.requestLayout();

                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) editPromptView.getLayoutParams();
                    // Centres the image height within the screen minus the status bar, then moves
                    // up 30dp so the prompt sits above the image. Example: 1920 - 60 - 720 = 1140,
                    // halved gives 570, minus 30dp.
                    layoutParams2.topMargin = (DensityUtils.screenHeight -
                            DensityUtils.statusBarHeight -
                            layoutParams1.height) / 2 -
                            DisplayUtil.dp2px(activity, 30F);

                    editPromptView.requestLayout();

                    updateTopRightButton(false);
                }
            });
        }
    }

}
