/*
 * Lets a BaseActivity take images from the camera or the album and centre-crops each one to an
 * aspect ratio on a background thread. showImageSourceDialog records the crop type and ratio,
 * saves selectType in the activity's extras and launches the camera (request 101) or the album
 * selector (102). The permission and activity result methods return early unless the saved type
 * equals this helper's selectType, so several helpers can share one activity. Picked files go to
 * AutoCropThread, which writes cropped JPEGs, stores the resolved ratio back into ratio and passes
 * ImageItems to resultListener. Request 104 instead hands a list to listListener on the UI thread.
 */
package unnamed;

import com.qk.right.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.image.select.ImageSelectV8Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectHelper {
    /**
     * Log tag, the simple class name.
     */
    public String tag = ImageSelectHelper.class.getSimpleName();
    /**
     * Host activity: its extras hold the saved select type, and it shows and cancels the loading
     * message around each crop.
     */
    public BaseActivity activity;
    /**
     * Camera output file. A take-photo click deletes the previous file and creates a new one, and
     * both request 101 and permission request 2 read it.
     */
    public File imageFile;
    /**
     * Image currently being cropped by AutoCropThread; it is recycled as soon as it has been drawn
     * into the cropped copy.
     */
    public Bitmap bitmap;
    /**
     * Crop type from showImageSourceDialog, passed to the album selector; the value 12 also forces
     * ratio to 0.
     */
    public int cropType;
    /**
     * Identifies this helper: it is saved into the activity extras before launching and compared
     * against them in both result callbacks.
     */
    public int selectType;
    /**
     * Ratio type given to each AutoCropThread, where 0 means pick from the image's proportions;
     * each finished batch overwrites it with the resolved type.
     */
    public int ratio;
    /**
     * Last permission prompt shown when a request is denied with no rationale to show.
     */
    public PromptDialog dialog;

    /**
     * Receives request 104 results, on the UI thread.
     */
    public OnImageListListener listListener;
    /**
     * Receives cropped results from AutoCropThread, on that worker thread; it is set through
     * setResultListener.
     */
    public OnImageResultListener resultListener;

    /**
     * Keeps the host, the list listener and the select type.
     */
    public ImageSelectHelper(BaseActivity paramActivity, OnImageListListener listener, int type, int param) {
        this.activity = paramActivity;
        this.listListener = listener;
        this.selectType = type;
    }

    /**
     * Stores selectType under image_select_type in the activity extras so the result callbacks can
     * tell whether this helper started the flow; does nothing without an activity.
     */
    public final void saveSelectType() {
        if (this.activity != null) {
            this.activity.putExtra2("image_select_type", Integer.valueOf(this.selectType));
        }
    }

    /**
     * Reads the saved type back, yielding 0 when there is no activity; the default passed to
     * getExtra is also 0.
     */
    public final int loadSelectType() {
        if (this.activity != null) {
            return (Integer) this.activity.getExtra("image_select_type", Integer.valueOf(0));
        }
        return 0;
    }

    /**
     * Shows the camera/album chooser. Crop type 12 forces ratio 0 (automatic), so
     * showImageSourceDialog(12, 3) stores ratio 0 while showImageSourceDialog(1, 3) stores 3.
     */
    public void showImageSourceDialog(int type, int paramInt) {
        LogUtil2.debug(this.tag, "showImageSelectDialog ratio:" + paramInt);
        this.cropType = type;
        if (12 == this.cropType) {
            this.ratio = 0;
        } else {
            this.ratio = paramInt;
        }
        // Saving the type before anything launches lets the later callbacks accept results meant
        // for this helper.
        saveSelectType();
        BaseDialog dlg = new BaseDialog(this.activity, true, R.layout.dialog_image_source);
        dlg.setupView();
        dlg.setCancelOptions(false, true);
        dlg.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    // Each capture needs a fresh, empty file: request 101 treats a zero-length
                    // file as a photo still being written and waits for it.
                    if (imageFile != null) {
                        imageFile.delete();
                        imageFile = null;
                    }
                    imageFile = CameraHelper.createImageFile();
                    if (imageFile != null) {
                        // Request code 101 routes the camera result to the photo branch of
                        // onActivityResult.
                        CameraHelper.openCamera(activity, 101, Uri.fromFile(imageFile));
                    } else {
                        ToastUtil.showToast("无法创建文件，请检查SD卡");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("无法创建文件，请检查SD卡");
                }
                // The chooser closes whether or not the camera opened.
                dlg.cancel();
            }
        });
        dlg.findViewById(R.id.tv_photo_album).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Request code 102 routes the selection to the album branch, which reads url or
                // urls from the returned intent.
                CameraHelper.startSelector(activity, cropType, 102, ImageSelectV8Activity.class);
                dlg.cancel();
            }
        });
        dlg.show();
    }

    /**
     * Handles the camera (2) and storage (3) permission requests. Results are ignored when another
     * helper's type is saved, and other request codes fall through the switch.
     */
    public void onRequestPermissionsResult(int paramInt, String[] permissions, int[] grantResults) {
        if (loadSelectType() != this.selectType) {
        } else {
            switch (paramInt) {
                case 2: {
                    // When every permission is granted, the camera opens on the current imageFile
                    // with request 101.
                    if (PermissionUtils.allGranted(grantResults)) {
                        CameraHelper.openCamera(this.activity, 101, Uri.fromFile(this.imageFile));
                    } else {
                        // Denied with no rationale to show: a prompt offers to ask again and opens
                        // app settings when requestCameraPermission returns false, while its
                        // decline button only warns. Only permissions[0] is checked.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissions[0])) {
                            this.dialog = new PromptDialog(this.activity, R.layout.dialog_prompt_confirm,
                                    false, "获取权限","请允许权限，当前操作需要相机权限", "拒绝",
                                    new View.OnClickListener() {
                                        public void onClick(View paramView) {
                                            ToastUtil.showWarning("请允许必要权限");
                                        }
                                    }, "好的", new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    if (!PermissionUtils.requestCameraPermission(activity, 2)) {
                                        PermissionUtils.openAppSettings(activity);
                                    }
                                }
                            }, true);
                            this.dialog.show();
                            // Returning here skips the plain warning below, which is meant for the
                            // rationale case.
                            return;
                        }
                        ToastUtil.showWarning("请允许必要权限");
                    }
                } break;
                // Storage mirrors the camera case, except that a grant opens the album selector
                // with cropType and request 102, and the prompt retries with
                // requestStoragePermission.
                case 3: {
                    if (PermissionUtils.allGranted(grantResults)) {
                        CameraHelper.startSelector(this.activity, this.cropType, 102, ImageSelectV8Activity.class);
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissions[0])) {
                            this.dialog = new PromptDialog(this.activity, R.layout.dialog_prompt_confirm,
                                    false, "获取权限","请允许权限，当前操作存储权限", "拒绝",
                                    new View.OnClickListener() {
                                        public void onClick(View paramView) {
                                            ToastUtil.showWarning("请允许必要权限");
                                        }
                                    }, "好的", new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    if (!PermissionUtils.requestStoragePermission(activity, 3)) {
                                        PermissionUtils.openAppSettings(activity);
                                    }
                                }
                            }, true);
                            this.dialog.show();
                            return;
                        }
                        ToastUtil.showWarning("请允许必要权限");
                    }
                }break;
            }
        }
    }

    /**
     * Ignores results when the saved type belongs to another helper or the result is not
     * RESULT_OK. Request 101 is the camera, 102 the album and 104 an image list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loadSelectType() != this.selectType) {
        } else if (resultCode != Activity.RESULT_OK) {
        } else {
            switch (requestCode) {
                case 101:
                    if (this.imageFile == null) {
                        ToastUtil.showToast("保存照片失败");
                    } else if (this.imageFile.length() > 0L) {
                        List<String> srcPaths = new ArrayList();
                        List<File> dstFiles = new ArrayList();
                        try {
                            srcPaths.add(this.imageFile.getAbsolutePath());
                            // If createImageFile throws, the lists hold one source and no
                            // destination, and AutoCropThread's size check then skips the whole
                            // batch.
                            dstFiles.add(CameraHelper.createImageFile());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        new AutoCropThread(srcPaths, dstFiles, this.ratio).start();
                    } else {
                        // A zero-length file means the camera has not finished writing, so the
                        // wait runs off the UI thread behind a loading message.
                        this.activity.showLoadingMessage("正在获取图片，请稍候...");
                        TaskExecutor.executeTimed(new Runnable() {
                            public void run() {
                                // wait up to 10 seconds for the camera to write the photo
                                int i = 0;
                                // The loop ends early once the file has bytes; an interrupted
                                // sleep is logged and still counts as one of the 100 tries.
                                while ((i < 100) && (imageFile.length() <= 0L)) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    i += 1;
                                }
                                // The loading message is dismissed here before the crop starts;
                                // AutoCropThread cancels loading again when it finishes.
                                activity.dismissLoadingDelayed();
                                if (imageFile.length() > 0L) {
                                    List<String> srcPaths = new ArrayList();
                                    List<File> dstFiles = new ArrayList();
                                    try {
                                        srcPaths.add(imageFile.getAbsolutePath());
                                        dstFiles.add(CameraHelper.createImageFile());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    new AutoCropThread(srcPaths, dstFiles, ratio).start();
                                } else {
                                    // The file is still empty after the wait, so the capture is
                                    // reported as failed.
                                    ToastUtil.showToast("保存照片失败");
                                }
                            }
                        });
                    }break;
                case 102:
                    String url;
                    if (data == null) {
                        url = null;
                    } else {
                        url = data.getStringExtra("url");
                    }

                    String[] urls;
                    if (data == null) {
                        urls = null;
                    } else {
                        urls = data.getStringArrayExtra("urls");
                    }
                    // Only a missing url together with a missing urls array fails. An empty urls
                    // array passes and yields a batch of zero images, so resultListener receives
                    // an empty list.
                    if ((TextUtils.isEmpty(url)) && (urls == null)) {
                        ToastUtil.showToast("获取图片失败，请重试");
                    } else {
                        LogUtil2.info("devlog", "REQ_IMAGE_ALBUM");
                        this.activity.showLoadingMessage("正在获取图片，请稍候...");
                        // These are final copies so the background Runnable can capture them.
                        final String singleUrl = url;
                        final String[] multiUrls = urls;
                        TaskExecutor.executeTimed(new Runnable() {
                            public void run() {
                                try {
                                    // A non-null url wins even when urls is also present; a
                                    // non-null but empty url starts no crop.
                                    if (singleUrl != null) {
                                        if (!TextUtils.isEmpty(singleUrl)) {
                                            List<String> srcPaths = new ArrayList();
                                            List<File> dstFiles = new ArrayList();
                                            try {
                                                srcPaths.add(singleUrl);
                                                dstFiles.add(CameraHelper.createImageFile());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            new AutoCropThread(srcPaths, dstFiles, ratio).start();
                                        }
                                    } else if (multiUrls != null) {
                                        // One new destination file is created per selected path,
                                        // in the same order. A path whose file cannot be created
                                        // is left out of the batch.
                                        List<String> srcPaths = new ArrayList();
                                        List<File> dstFiles = new ArrayList();
                                        int i = 0;
                                        int length = multiUrls.length;
                                        String path;
                                        while (i < length) {
                                            path = multiUrls[i];
                                            try{
                                                // The destination is added before the source, so a
                                                // failing createImageFile adds neither and both
                                                // lists keep the same size, as AutoCropThread
                                                // requires.
                                                dstFiles.add(CameraHelper.createImageFile());
                                                srcPaths.add(path);
                                            }catch (IOException e){
                                                e.printStackTrace();
                                            }
                                            i++;
                                        }
                                        new AutoCropThread(srcPaths, dstFiles, ratio).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast("无法创建文件，请检查SD卡");
                                    activity.cancelLoading();
                                }
                            }
                        });
                    }
                    break;
                case 104:
                    // Request 104 carries an ArrayList of ImageItem under the key list, which is
                    // handed to listListener on the UI thread.
                    final ArrayList<ImageItem> list = (ArrayList) data.getSerializableExtra("list");
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (listListener != null) {
                                try {
                                    // Listener exceptions are caught and logged so they do not
                                    // escape the UI-thread Runnable.
                                    listListener.onResult(selectType, list);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                break;
            }
        }
    }

    /**
     * This is called at the end of AutoCropThread.run, so resultListener runs on the crop thread,
     * not the UI thread. With no listener set, the results are dropped.
     */
    public final void notifyResultListener(List<ImageItem> list) {
        if (this.resultListener != null) {
            this.resultListener.onResult(this.selectType, list);
        }
    }

    public void setResultListener(OnImageResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Gets the cropped items of one batch together with this helper's selectType.
     */
    public static abstract interface OnImageResultListener {
        public abstract void onResult(int selectType, List<ImageItem> list);
    }

    /**
     * Gets the list carried by request 104.
     */
    public static abstract interface OnImageListListener {
        public abstract void onResult(int selectType, ArrayList<ImageItem> list);
    }

    /**
     * Crops each source path into the destination file at the same index, one image after another,
     * then reports every image that decoded as an ImageItem. It runs off the UI thread and reads
     * and writes the outer bitmap and ratio fields.
     */
    public class AutoCropThread extends Thread {
        /**
         * Source paths; the entry at index i pairs with the entry of outputFiles at i.
         */
        public List<String> sourcePaths;
        public List<File> outputFiles;
        public List<ImageItem> results = new ArrayList();
        /**
         * One file per written image: the renamed file, or the entry of outputFiles at i when the
         * rename fails.
         */
        public List<File> croppedFiles;
        /**
         * Starts as the requested ratio type. Types 0 and 5 are replaced by a resolved type while
         * the first decoded image is processed, and that type then applies to every later image in
         * the batch. For example, in auto mode a 2000x1000 first image sets 4, so a portrait
         * second image is then cropped as 16:9.
         */
        public int ratioType;

        public AutoCropThread(List<String> sourcePaths, List<File> dstFiles, int ratio) {
            this.sourcePaths = sourcePaths;
            this.outputFiles = dstFiles;
            this.ratioType = ratio;
            LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread ratio:" + ratio);
            this.croppedFiles = new ArrayList();
        }

        public void run() {
            try {
                // Both lists must be non-null and equal in size; otherwise nothing runs, loading
                // is not cancelled and no listener is called.
                if ((this.sourcePaths != null) && (this.outputFiles != null)
                        && (this.sourcePaths.size() == this.outputFiles.size())) {
                    Rect srcRect;
                    for (int i = 0; i < this.sourcePaths.size(); i++) {
                        LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread i " + i);
                        LogUtil2.info("devlog", "getBitmap from AutoCropThread");
                        // Decodes the source within ImageUtils.maxSize. A null result skips that
                        // image: it yields no ImageItem and its destination file is not written.
                        bitmap = ImageUtils.decodeScaledBitmap(this.sourcePaths.get(i),
                                ImageUtils.maxSize, true);
                        if (bitmap != null) {
                            LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread mBitmap w:"
                                    + bitmap.getWidth() + " h:" + bitmap.getHeight());

                            float height = bitmap.getHeight();
                            float width = bitmap.getWidth();
                            if (this.ratioType == 0) {
                                // automatic: pick the ratio type from the image's own proportions
                                float val;
                                // Landscape images are handled in three ways. At 16:9 or wider, a
                                // centred 16:9 band is kept, e.g. 2000x1000 gives
                                // Rect(111,0,1888,1000) and type 4. Wider than 4:3, a centred 4:3
                                // band is kept, e.g. 1500x1000 gives Rect(83,0,1416,1000).
                                // Otherwise a 4:3 strip is cut vertically, e.g. 1200x1000 gives
                                // Rect(0,50,1200,950). Both of the last two give type 1.
                                if (width > height) {
                                    val = width / height;
                                    if (val >= 1.7777778F) {
                                        float newWidth = height * 1.7777778F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                        this.ratioType = 4;
                                    } else if (val > 1.3333334F) {
                                        float newWidth = height * 1.3333334F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                        this.ratioType = 1;
                                    } else {
                                        // Here newWidth holds the crop height: the width divided
                                        // by 4:3.
                                        float newWidth = width / 1.3333334F;
                                        float overlapSide = (height - newWidth) / 2f;
                                        srcRect = new Rect(0, (int) overlapSide, (int) width,
                                                (int) (overlapSide + newWidth));
                                        this.ratioType = 1;
                                    }
                                } else if (height > width) {
                                    // A portrait image always becomes type 2, with a
                                    // height-to-width of 1.2266667. Taller shapes lose rows, e.g.
                                    // 1000x1500 gives Rect(0,136,1000,1363). Squatter ones lose
                                    // columns, e.g. 1000x1100 gives Rect(51,0,948,1100).
                                    val = height / width;
                                    if (val > 1.2266667F) {
                                        float newWidth = width * 1.2266667F;
                                        float overlapSide = (height - newWidth) / 2f;
                                        srcRect = new Rect(0, (int) overlapSide, (int) width,
                                                (int) (overlapSide + newWidth));
                                    } else {
                                        float newWidth = height / 1.2266667F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                    }
                                    this.ratioType = 2;
                                } else {
                                    // A square image is kept whole as type 3, using width for both
                                    // sides.
                                    srcRect = new Rect(0, 0, (int) width, (int) width);
                                    this.ratioType = 3;
                                }
                            } else if (this.ratioType == 5) {
                                // Type 5 always resolves to type 2. A landscape or square image
                                // keeps full height and a centred column height/1.2266667 wide,
                                // e.g. 1600x1200 gives Rect(310,0,1289,1200).
                                if (width > height) {
                                    float val = height / 1.2266667F;
                                    float mid = (width - val) / 2f;
                                    srcRect = new Rect((int) mid, 0,
                                            (int) (mid + val), (int) height);
                                    this.ratioType = 2;
                                } else if (height > width) {
                                    float val = height / width;
                                    if (val > 1.2266667F) {
                                        float newWidth = width * 1.2266667F;
                                        float overlapSide = (height - newWidth) / 2f;
                                        srcRect = new Rect(0, (int) overlapSide, (int) width,
                                                (int) (overlapSide + newWidth));
                                    } else {
                                        float newWidth = height / 1.2266667F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                    }
                                    this.ratioType = 2;
                                } else {
                                    float val = height / 1.2266667F;
                                    float mid = (width - val) / 2f;
                                    srcRect = new Rect((int) mid, 0,
                                            (int) (mid + val), (int) height);
                                    this.ratioType = 2;
                                }
                            } else if (this.ratioType == 1) {
                                // Type 1 (4:3 landscape): a landscape image wider than 4:3 loses
                                // columns. Any other image keeps full width with a centred band
                                // width/1.3333334 tall, e.g. 900x1600 gives Rect(0,462,900,1137).
                                if (width > height) {
                                    if (width / height > 1.3333334F) {
                                        float newWidth = height * 1.3333334F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                    } else {
                                        float newWidth = width / 1.3333334F;
                                        float overlapSide = (height - newWidth) / 2f;
                                        srcRect = new Rect(0, (int) overlapSide, (int) width,
                                                (int) (overlapSide + newWidth));
                                    }
                                } else {
                                    float newWidth = width / 1.3333334F;
                                    float overlapSide = (height - newWidth) / 2f;
                                    srcRect = new Rect(0, (int) overlapSide, (int) width,
                                            (int) (overlapSide + newWidth));
                                }
                            } else if (this.ratioType == 2) {
                                // Type 2: a portrait image taller than 1.2266667 loses rows. Any
                                // other shape keeps full height with a centred column
                                // height/1.2266667 wide.
                                if (height > width) {
                                    float val = height / width;
                                    if (val > 1.2266667F) {
                                        float newWidth = width * 1.2266667F;
                                        float overlapSide = (height - newWidth) / 2f;
                                        srcRect = new Rect(0, (int) overlapSide, (int) width,
                                                (int) (overlapSide + newWidth));
                                    } else {
                                        float newWidth = height / 1.2266667F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                    }
                                } else {
                                    float newWidth = height / 1.2266667F;
                                    float overlapSide = (width - newWidth) / 2f;
                                    srcRect = new Rect((int) overlapSide, 0,
                                            (int) (overlapSide + newWidth), (int) height);
                                }
                            } else if (this.ratioType == 3) {
                                // Type 3 keeps the largest centred square, e.g. 1600x1200 gives
                                // Rect(200,0,1400,1200).
                                if (width > height) {
                                    float newWidth = height;
                                    float overlapSide = (width - newWidth) / 2f;
                                    srcRect = new Rect((int) overlapSide, 0,
                                            (int) (overlapSide + newWidth), (int) height);
                                } else if (width < height) {
                                    float newWidth = width;
                                    float overlapSide = (height - newWidth) / 2f;
                                    srcRect = new Rect(0, (int) overlapSide, (int) width,
                                            (int) (overlapSide + newWidth));
                                } else {
                                    srcRect = new Rect(0, 0, (int) width, (int) height);
                                }
                            } else { // other types: 16:9
                                // Type 4 and any unlisted type land here and keep their value. A
                                // portrait or square image keeps full width with a centred band
                                // width/1.7777778 tall, e.g. 1080x1920 gives
                                // Rect(0,656,1080,1263).
                                if (width > height) {
                                    if (width / height > 1.7777778F) {
                                        float newWidth = height * 1.7777778F;
                                        float overlapSide = (width - newWidth) / 2f;
                                        srcRect = new Rect((int) overlapSide, 0,
                                                (int) (overlapSide + newWidth), (int) height);
                                    } else {
                                        float newWidth = width / 1.7777778F;
                                        float overlapSide = (height - newWidth) / 2f;
                                        srcRect = new Rect(0, (int) overlapSide, (int) width,
                                                (int) (overlapSide + newWidth));
                                    }
                                } else {
                                    float newWidth = width / 1.7777778F;
                                    float overlapSide = (height - newWidth) / 2f;
                                    srcRect = new Rect(0, (int) overlapSide, (int) width,
                                            (int) (overlapSide + newWidth));
                                }
                            }
                            LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread sourceRect l,t,r,b "
                                    + srcRect.left + "," + srcRect.top + ","
                                    + srcRect.right + "," + srcRect.bottom);
                            // The destination starts at the origin with the crop's own size, so
                            // drawBitmap copies the region at 1:1 with no scaling.
                            Rect dstRect = new Rect(0, 0, srcRect.width(), srcRect.height());
                            Bitmap croppedBitmap = Bitmap.createBitmap(srcRect.width(),
                                    srcRect.height(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(croppedBitmap);
                            LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread dstRect    l,t,r,b "
                                    + dstRect.left + "," + dstRect.top + ","
                                    + dstRect.right + "," + dstRect.bottom);
                            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                            // The decoded source is recycled once drawn; the cropped copy is what
                            // gets written.
                            bitmap.recycle();
                            // The crop is written as JPEG at quality 100. A FileNotFoundException
                            // or IOException aborts the whole batch in the catch blocks below, so
                            // images already done are not delivered.
                            OutputStream fOut = new FileOutputStream(this.outputFiles.get(i));
                            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.close();
                            LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread crop file:"
                                    + this.outputFiles.get(i));
                            LogUtil2.info("devlog", "ImageSelectHelpEx AutoCropThread crop file:"
                                    + this.outputFiles.get(i).getParent() + "    "
                                    + this.outputFiles.get(i).getName());
                            // The size is inserted before the last dot: with a 1777x1000 crop,
                            // IMG_1.jpg becomes IMG_1_1777x1000.jpg, and a.b.jpg splits into a.b
                            // and .jpg.
                            String fullName = this.outputFiles.get(i).getName();
                            String name = fullName.substring(0, fullName.lastIndexOf("."));
                            String suffix = fullName.substring(fullName.lastIndexOf("."));
                            String croppedFilePath = this.outputFiles.get(i).getParent() + "/"
                                    + name + "_" + (dstRect.right - dstRect.left) + "x"
                                    + (dstRect.bottom - dstRect.top) + suffix;
                            // croppedFiles gets one entry per written image, the original output
                            // file when the rename fails, and its last entry is read back.
                            if (this.outputFiles.get(i).renameTo(new File(croppedFilePath))) {
                                this.croppedFiles.add(new File(croppedFilePath));
                            } else {
                                this.croppedFiles.add(this.outputFiles.get(i));
                            }
                            // 保存处理结果
                            ImageItem item = new ImageItem();
                            item.sourcePath = this.sourcePaths.get(i);
                            item.path = item.cropPath = this.croppedFiles.get(this.croppedFiles.size() - 1).getAbsolutePath();
                            // Both rects are in the decoded bitmap's pixels, and dstRect always
                            // starts at 0,0.
                            item.srcRect = new RectInfo(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
                            item.dstRect = new RectInfo(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                            // The type actually used, already resolved when the request was 0 or
                            // 5.
                            item.ratio = this.ratioType;
                            this.results.add(item);
                        }
                    }

                    // This is reached even when every decode failed, so the listener can receive
                    // an empty list.
                    activity.cancelLoading();
                    // Writing the resolved type back means a later batch started without
                    // showImageSourceDialog reuses it instead of 0 or 5.
                    ratio = this.ratioType;
                    notifyResultListener(this.results);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                activity.cancelLoading();
                ToastUtil.showToast("获取图片失败，请重试");
            } catch (IOException e) {
                e.printStackTrace();
                activity.cancelLoading();
                ToastUtil.showToast("获取图片失败，请重试");
            }
        }
    }

}
