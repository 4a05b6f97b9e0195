/*
 * Edits the pictures shown in a top frame with a subtitle line over them. An ImagePickerGrid
 * manages the thumbnail strip and reports clicks, removals and additions to its listener. The
 * listener copies the grid's list into imageList, sets currentImage and calls refreshCrop.
 * refreshCrop asks the ImagePagerAdapter for a CropImageView and caches it under that image. The
 * ratio buttons send a numeric code to switchRatio for all selected images. getImageList then
 * writes each cached crop to a JPEG and points imageList at the new files. A StrokeTextView holds
 * the subtitle text, with font and colour setters, and a guide dialog appears after images are
 * added until the user dismisses it.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ConfigInfo;
import com.qk.right.utils.viewanimator.ViewAnimator;
import com.qk.right.view.CropImageView;
import com.qk.right.view.GuideRoundRectView;
import com.qk.lib.common.view.StrokeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.AppPaths;
import unnamed.CameraHelper;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import unnamed.EventTracker;
import unnamed.ImageEditListener;
import unnamed.ImageItem;
import unnamed.ImagePagerAdapter;
import unnamed.ImagePickerGrid;
import unnamed.GuideDialog;
import unnamed.LogUtil2;
import unnamed.UserPrefs;

public class TopFrameEditView extends FrameLayout implements View.OnClickListener, ImageEditListener {

    public Context context;

    public FrameLayout cropContainer;

    public View rootView;
    public TextView addButton;
    public View panelView;
    public View closeButton;
    public View mainPanel;
    public TextView emptyHint;
    public TextView ratio43Button;
    public TextView ratio11Button;
    public TextView ratio34Button;
    public TextView ratio169Button;
    /**
     * Copy of the grid's selected list, replaced on every remove or change callback; cropImages
     * indexes it in parallel with the cached crop views, so its order must match the grid's.
     */
    public ArrayList<ImageItem> imageList = new ArrayList<>();

    public StrokeTextView srtText;
    public ImageView editButton;
    public ImageView deleteButton;
    public HorizontalScrollView thumbScroll;
    public ImagePickerGrid imageEditHelper;
    public ImagePagerAdapter cropHelper;
    /**
     * Image last clicked, added or left current after a removal; refreshCrop builds its crop view,
     * and the delete button removes it by path.
     */
    public ImageItem currentImage;
    public CropImageView cropView;
    public MyActivity activity;
    /**
     * Starts from UserPrefs.isCrop(); while true, every onImagesChanged shows the guide again, and
     * cancelling the guide sets it false.
     */
    public boolean guideShown;

    public ImagePickerGrid getImageEditHelp() {
        return imageEditHelper;
    }

    public TopFrameEditView(Context context) {
        this(context, null);
    }

    public TopFrameEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to MyActivity, so any other context throws ClassCastException. The order
     * matters: initViews needs rootView already inflated, and initHelper needs cropContainer and
     * thumbScroll from initViews.
     */
    public TopFrameEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        activity = ((MyActivity) context);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_top_frame_editing, null);
        addView(rootView);
        initViews();
        initHelper(activity);
    }

    public final void initViews() {
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        mainPanel = rootView.findViewById(R.id.main_panel);
        deleteButton = (ImageView) rootView.findViewById(R.id.btn_delete_image);
        editButton = (ImageView) rootView.findViewById(R.id.btn_edit_image);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        srtText = (StrokeTextView) rootView.findViewById(R.id.tv_frame_srt);
        srtText.setSelected(true);
        thumbScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv_thumb);
        // This lookup goes through this view rather than rootView; it works only because rootView
        // was added as a child before initViews runs.
        emptyHint = ((TextView) findViewById(R.id.tv_note));
        panelView = rootView.findViewById(R.id.rv_panel);
        closeButton = rootView.findViewById(R.id.btn_crop_ok);
        closeButton.setOnClickListener(this);
        ratio43Button = (TextView) rootView.findViewById(R.id.btn_ratio_43);
        ratio11Button = (TextView) rootView.findViewById(R.id.btn_ratio_11);
        ratio34Button = (TextView) rootView.findViewById(R.id.btn_ratio_34);
        ratio169Button = (TextView) rootView.findViewById(R.id.btn_ratio_169);
        cropContainer = (FrameLayout) rootView.findViewById(R.id.fl_crop_container);
        ratio43Button.setOnClickListener(this);
        ratio11Button.setOnClickListener(this);
        ratio34Button.setOnClickListener(this);
        ratio169Button.setOnClickListener(this);
        panelView.setOnClickListener(this);
        guideShown = UserPrefs.isCrop();
        Typeface typeface = srtText.getTypeface();
    }

    public void initHelper(MyActivity activity) {
        cropHelper = new ImagePagerAdapter(cropContainer, activity);
        imageEditHelper = new ImagePickerGrid(activity, new ImagePickerGrid.ImageGridListener() {
            @Override
            public void onImageClicked(String url, int position) {
                // position indexes the grid's selected list, not imageList, so the grid is the
                // source of truth for which image was clicked.
                currentImage = imageEditHelper.getSelectedImagesList().get(position);
                refreshCrop();
            }

            @Override
            public void onImageRemoved(int position, ArrayList<ImageItem> data, ImageItem removedImage) {
                imageList.clear();
                imageList.addAll(data);
                // Drops the removed image's cached crop view, so cropImages no longer finds a view
                // for it.
                applySelectedImage(removedImage);
                if (CollectionUtils.isEmpty(data)) {
                    mainPanel.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                } else {    /*包含删除之后自动选择选中状态一张图片并进行裁切*/
                    // For example, removing index 1 from [A, B, C] leaves [A, C], so C becomes
                    // current and gets a fresh crop view.
                    currentImage = data.get(position);
                    refreshCrop();
                }
            }

            @Override
            public void onImagesChanged(int all_item_size, ArrayList<ImageItem> data) {
                imageList.clear();
                imageList.addAll(data);
                mainPanel.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                // Each image in turn becomes current and gets a crop view built and cached; when
                // the loop ends, currentImage is the last image in the list.
                for (int i = 0; i < data.size(); i++) {
                    currentImage = data.get(i);
                    refreshCrop();
                }
                if (guideShown) {
                    showGuideDialog();
                }
            }
        }, thumbScroll, (RelativeLayout) rootView.findViewById(R.id.fl_horizontal_list_container), 0, 9, 12, 17);
    }

    /*加载显示当前图片内容*/
    public final void refreshCrop() {
        // getView builds a crop view for currentImage with an empty listener; applyCrop then
        // caches that view under the same item, which is how cropImages finds it later.
        cropView = cropHelper.getView(getContext(), currentImage, new ImagePagerAdapter.GalleryItemListener() {

        });
        applyCrop(currentImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ratio_43:
                EventTracker.recordEventWithParam("click_publish_pic_panel_cut_size", "type", "4:3");
                ratio43Button.setSelected(true);
                ratio11Button.setSelected(false);
                ratio34Button.setSelected(false);
                ratio169Button.setSelected(false);
                // The ratio codes used here and in setFrameRatio are 1 for 4:3, 2 for 3:4, 3 for
                // 1:1 and 4 for 16:9. Each choice applies to every selected image, not just the
                // current one.
                cropHelper.switchRatio(imageEditHelper.getSelectedImagesList(), 1);
                break;
            case R.id.btn_ratio_11:
                EventTracker.recordEventWithParam("click_publish_pic_panel_cut_size", "type", "1:1");
                ratio43Button.setSelected(false);
                ratio11Button.setSelected(true);
                ratio34Button.setSelected(false);
                ratio169Button.setSelected(false);
                cropHelper.switchRatio(imageEditHelper.getSelectedImagesList(), 3);
                break;
            case R.id.btn_ratio_34:
                EventTracker.recordEventWithParam("click_publish_pic_panel_cut_size", "type", "3:4");
                ratio43Button.setSelected(false);
                ratio11Button.setSelected(false);
                ratio34Button.setSelected(true);
                ratio169Button.setSelected(false);
                cropHelper.switchRatio(imageEditHelper.getSelectedImagesList(), 2);
                break;
            case R.id.btn_ratio_169:
                EventTracker.recordEventWithParam("click_publish_pic_panel_cut_size", "type", "16:9");
                ratio43Button.setSelected(false);
                ratio11Button.setSelected(false);
                ratio34Button.setSelected(false);
                ratio169Button.setSelected(true);
                cropHelper.switchRatio(imageEditHelper.getSelectedImagesList(), 4);
                break;
            // Tapping the panel background and pressing the OK button both close the ratio panel.
            case R.id.rv_panel:
            case R.id.btn_crop_ok:
                panelView.clearAnimation();
                setPanelVisible(false);
                break;
            case R.id.btn_add:
                EventTracker.recordEvent("click_publish_pic_panel_add");
                imageEditHelper.clickAddButton();
                break;
            case R.id.btn_edit_image:
                if (CollectionUtils.isEmpty(imageEditHelper.getSelectedImagesList())) return;  /*没有图片的时候禁止进行裁切*/
                // The buttons are preselected from the first selected image's stored ratio code,
                // even when another image is current.
                setFrameRatio(imageEditHelper.getSelectedImagesList().get(0).ratio);
                panelView.clearAnimation();
                setPanelVisible(true);
                break;
            case R.id.btn_delete_image:
                EventTracker.recordEvent("click_publish_pic_panel_delete");
                if (imageEditHelper.getSelectedImagesList() != null && imageEditHelper.getSelectedImagesList().size() > 0) {
                    // Removal is by currentImage's path, so a current image must have been set;
                    // the grid's listener then updates imageList and the crop cache.
                    imageEditHelper.removeItem(currentImage.path);
                }
                break;
        }
    }

    /**
     * 初始化裁切比例
     **/

    private void setFrameRatio(int ratio) {
        // A ratio code outside 1 to 4 leaves all four buttons as they were.
        switch (ratio) {
            case 1:
                ratio43Button.setSelected(true);
                ratio11Button.setSelected(false);
                ratio34Button.setSelected(false);
                ratio169Button.setSelected(false);
                break;
            case 2:
                ratio34Button.setSelected(true);
                ratio43Button.setSelected(false);
                ratio11Button.setSelected(false);
                ratio169Button.setSelected(false);
                break;
            case 3:
                ratio11Button.setSelected(true);
                ratio43Button.setSelected(false);
                ratio34Button.setSelected(false);
                ratio169Button.setSelected(false);
                break;
            case 4:
                ratio169Button.setSelected(true);
                ratio43Button.setSelected(false);
                ratio11Button.setSelected(false);
                ratio34Button.setSelected(false);
                break;
        }
    }

    /**
     * 切换到编辑状态
     **/

    public final void setPanelVisible(boolean visible) {
        // Showing hides the main panel and animates the ratio panel in over 250 ms. Hiding
        // restores the main panel and animates the ratio panel out.
        panelView.clearAnimation();
        if (visible) {
            mainPanel.setVisibility(View.GONE);
            ViewAnimator.animateIn(panelView, 250L);
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 250L);
            panelView.setVisibility(View.VISIBLE);
        } else {
            mainPanel.setVisibility(View.VISIBLE);
            ViewAnimator.animateOut(panelView, 250L);
        }
    }

    public void setSrtText(final String text) {
        // The update is posted to the UI thread, so this setter can be called from a background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                srtText.setText(text);
            }
        });
    }

    /**
     * Scans the font folder under AppPaths.getRootPath() for the first file whose name contains
     * info.name and whose extension is not ".temp" (for example, "abc.ttf" gives ".ttf"). If no
     * file matches, the typeface falls back to Typeface.DEFAULT. listFiles guarantees no order, so
     * when several files match, which one is used depends on the file system.
     */
    public void setTypeFace(ConfigInfo.FontInfo info) {
        // set font
        File dir = new File(AppPaths.getRootPath() + "/qk/font/");
        File[] fontlist = dir.listFiles();
        File fontFile = null;
        if (!TextUtils.isEmpty(info.name) && fontlist != null && fontlist.length > 0) {
            String name = info.name;
            for (int i = 0; i < fontlist.length; i++) {
                String fileName = fontlist[i].getName();
                String geshi = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                if (fileName.contains(name) && !geshi.equals(".temp")) {
                    fontFile = fontlist[i];
                    break;
                }
            }
        }
        //加载本地字体
        if (fontFile != null && fontFile.exists()) {
            Typeface typeface = Typeface.createFromFile(fontFile);
            srtText.setTypeface(typeface);
        } else {
            srtText.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * A non-empty list is cropped to files before it is returned, so the returned paths point at
     * the cropped JPEGs; an empty list is returned untouched.
     */
    public ArrayList<ImageItem> getImageList() {
        if (!CollectionUtils.isEmpty(imageList)) {
            cropImages();
        }
        return imageList;
    }

    public synchronized void cropImages() {

        List<File> pics = new ArrayList<File>();
        List<CropImageView> cropViews = new ArrayList<>();
        LinkedHashMap<ImageItem, CropImageView> viewCache = cropHelper.getViewCache();
        // Gathers the cached crop views in the grid's order and creates one new image file for
        // each; images with no cached view are skipped.
        for (int i = 0; i < imageEditHelper.getSelectedImagesList().size(); i++) {
            CropImageView pathEntry = viewCache.get(imageEditHelper.getSelectedImagesList().get(i));
            if (pathEntry != null) {
                cropViews.add(pathEntry);
                try {
                    pics.add(CameraHelper.createImageFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            activity.showLoadingMessage("正在裁切");
            for (int i = 0; i < cropViews.size(); i++) {
                Bitmap cbmp = cropViews.get(i).getCroppedBitmap();
                OutputStream out = new FileOutputStream(pics.get(i));
                // Each crop is written as a JPEG at quality 100 and closed before the file is
                // renamed.
                cbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                String filename = pics.get(i).getName();
                String name = filename.substring(0, filename.lastIndexOf("."));
                String grade = filename.substring(filename.lastIndexOf("."));
                // Appends the bitmap size to the name; for example, IMG_1.jpg with an 800x600 crop
                // becomes IMG_1_800x600.jpg in the same folder.
                String path = pics.get(i).getParent() + "/" + name + "_" + cbmp.getWidth() + "x" + cbmp.getHeight() + grade;
                // imageList's path changes only when the rename succeeds; otherwise that entry
                // keeps its earlier path.
                if (pics.get(i).renameTo(new File(path))) {
                    imageList.get(i).path = new File(path).getAbsolutePath();
                }
                LogUtil2.debug("AutoCropThread", "图片裁切成功地址" + imageList.get(i).path);
            }
            activity.cancelLoading();
            // The grid is given the new paths on the UI thread, and the loading message is
            // dismissed again there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil2.debug("AutoCropThread", "图片裁切成功");
                    activity.cancelLoading();
                    imageEditHelper.updateImages(imageList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.cancelLoading();
            LogUtil2.debug("AutoCropThread", "图片裁切失败" + e.getMessage());
        }
    }

    public final void applyCrop(ImageItem imageItem) {
        cropHelper.cacheView(cropView, imageItem);
    }

    public final void applySelectedImage(ImageItem imageItem) {
        // Called on removal so that the removed image's crop view leaves the adapter's cache.
        cropHelper.removeView2(imageItem);
    }

    public String getSrtContent() {
        // Returns the subtitle text with leading and trailing whitespace trimmed.
        return srtText.getText().toString().trim();
    }

    public void setStrokeColor(String color) {
        srtText.setBorderColor(color);
    }

    public void setTextColor(String color) {
        srtText.setNewTextColor(color);
    }

    public final void showGuideDialog() {
        GuideDialog guideDialog = new GuideDialog(activity, false, R.layout.guide_dialog_top_frame_edit);
        ImageView view = (ImageView) guideDialog.findViewById(R.id.rl_image_edit);
        guideDialog.setAnimationStyle(0);
        guideDialog.setFullScreen();
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        RelativeLayout.LayoutParams lpFirstHighlight = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The highlight image's top margin is set to this view's y position in the window, so the
        // highlight sits over the editing area; its corners are rounded by 5dp.
        lpFirstHighlight.topMargin = location[1];
        view.setLayoutParams(lpFirstHighlight);
        GuideRoundRectView guideRoundRectView = (GuideRoundRectView) guideDialog.findViewById(R.id.grr_first);
        guideRoundRectView.setRoundRectHighlight(view,
                DensityUtils.dp2px(context, 5.0F),
                DensityUtils.dp2px(context, 5.0F));
        guideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the preference together with the flag keeps the guide from appearing
                // again, both in this view and on later starts.
                UserPrefs.clearCrop();
                guideShown = false;
            }
        });
        View root_view = guideDialog.findViewById(R.id.root_view);
        root_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere cancels the dialog, which runs the cancel listener above.
                guideDialog.cancel();
            }
        });
        guideDialog.show();
    }
}
