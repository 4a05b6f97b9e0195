/*
 * Lets the user take a photo or pick album images, crops and compresses them, then uploads them or
 * passes their local paths back. The host activity must forward its onActivityResult and
 * onRequestPermissionsResult calls here. Camera and album results go to one of three paths: the
 * crop activity (REQ_IMAGE_CUT) when cameraMode is set, the background CropThread when multiSelect
 * is set, or processPhoto for a single image. Each path ends in an OssUploader upload reported
 * through a listener, or in uploadFiles, which hands absolute paths to selectListener. photoFile,
 * cropFile, cropRatio and selectType are shared by the dialog handlers, the result callbacks and
 * the worker threads.
 */
package unnamed;

import com.qk.right.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.image.crop.CropImageActivity;
import com.qk.lib.common.image.select.ImageSelectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One helper serves one selectType on one BaseActivity. Several helpers can share an activity
 * because every incoming result is first checked against the select type stored in the activity
 * extras.
 */
public class ImagePickHelper {
    // 常量
    private static final int REQ_CAMERA      = 101;
    private static final int REQ_IMAGE_ALBUM = 102;
    private static final int REQ_IMAGE_CUT   = 103;


    public BaseActivity activity;
    public UploadResultListener uploadListener;
    public SelectResultListener selectListener;
    public boolean uploadEnabled=true;//多图片的时候，选择图片后是否直接上传，还是在页面调用
    public boolean multiSelect=false;//是选择多张照片，还是单张照片
    /**
     * Tells this helper apart from others on the same activity. It is compared with the value that
     * saveSelectType last wrote.
     */
    public int selectType; // 0代表默认
    /**
     * Reads the "image_select_type" extra from the activity. It yields 0 when there is no
     * activity, and also when the extra is absent, since 0 is passed as the default.
     */
    public final int loadSelectType(){
        int selectType=0;
        if (activity!=null){
            selectType=(int)activity.getExtra("image_select_type",0);
        }
        return selectType;
    }
    /**
     * Called before the camera or album is launched, so the result that comes back is handled only
     * by the helper whose selectType matches. Example: helpers 1 and 2 share an activity; after
     * helper 2 calls pick, the extra holds 2 and helper 1's callbacks return at once.
     */
    public final void saveSelectType(){
        if (activity!=null){
            activity.putExtra2("image_select_type",selectType);
        }
    }

    /**
     * Holds the most recently built permission prompt; a new one replaces it on each refusal.
     */
    public PromptDialog permissionDialog;
    /**
     * Passed to the crop activity as the crop aspect. Only setCameraMode assigns these; otherwise
     * they stay at their default of 0.
     */
    public int aspectX;     //宽高比例 x:y->宽:高
    public int aspectY;
    /**
     * When true, camera and album results go through CropImageActivity and come back as
     * REQ_IMAGE_CUT. When false they go to CropThread or processPhoto.
     */
    public boolean cameraMode; // 是否通过裁剪页面裁剪
    /**
     * Passed to the album selector. The value 12 also resets cropRatio to automatic.
     */
    public int selectedMode;
    /**
     * CropThread writes the ratio it resolved back into this field. After an automatic (0) run it
     * therefore stays 1, 2 or 3 for later picks, until a pick with source 12 sets it to 0 again.
     */
    public int cropRatio;  //裁剪比例：0 自动判断，1 横向4:3，2 纵向，其他 正方形
    /**
     * Written by CropThread for each image and recycled once that image has been drawn into its
     * cropped copy.
     */
    public Bitmap bitmap; //裁剪线程中旋转后的图片
    /**
     * selectListener and listCallback are not set here; until they are assigned, the callbacks
     * that would reach them are skipped. multiSelect and cameraMode start false.
     */
    public ImagePickHelper(BaseActivity activity, UploadResultListener listCallback, boolean isUpload,int selectType,int cropRatio) {
        this.activity = activity;
        this.uploadListener = listCallback;
        this.uploadEnabled = isUpload;
        this.selectType=selectType;
        this.cropRatio=cropRatio;
    }
    // 启动相机获取照片之后默认进行裁剪
    // 比例暂时为1:1

    public File photoFile; //原始照片
    /**
     * Output file handed to the crop activity. It is recreated on each camera or album result in
     * camera mode, after the previous one is deleted.
     */
    public File cropFile;  //裁剪输出文件
    /**
     * The aspect is forced to 1:1 whatever the argument, so the crop activity always gets a square
     * aspect from this helper.
     */
    public void setCameraMode(boolean cameraMode) {
        this.cameraMode = cameraMode;
        aspectX = 1;
        aspectY = 1;
    }

    /**
     * Shows a dialog offering camera or album. Choosing either closes the dialog, and the chosen
     * activity's result comes back through onActivityResult.
     */
    public void showSourceDialog(int source) {


        // Stored in a field because the storage-permission retry in onRequestPermissionsResult
        // launches the selector again with the same mode.
        selectedMode = source;
        //该模式下裁剪比例重置为自动判断
        if (12==selectedMode){
            cropRatio=0;
        }
        // Must run before either activity starts, or the returning result could be filtered out by
        // the select-type check.
        saveSelectType();

        // The dialog is local and final so both click handlers can cancel it.
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_image_source);
        dialog.initWindow();
        dialog.setCancelMode(false, true);
        //设置点击事件
        dialog.findViewById(R.id.rl_mycamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous capture file is deleted before a new one is made, so only one
                // pending capture file is kept. The camera writes into photoFile's URI, and that
                // file may still be empty when the result arrives, which onActivityResult handles
                // by polling.
                try {
                    if (photoFile != null) {
                        photoFile.delete();
                        photoFile = null;
                    }
                    photoFile = CameraHelper.createImageFile();
                    if (photoFile != null) {
                        CameraHelper.openCamera(activity, REQ_CAMERA, Uri.fromFile(photoFile));
                    } else {
                        ToastUtil.show("无法创建文件，请检查SD卡");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtil.show("无法创建文件，请检查SD卡");
                }
                // Runs on success and on failure alike, so the dialog never stays open after a
                // tap.
                dialog.cancel();
            }
        });
        // The album result arrives as REQ_IMAGE_ALBUM, carrying a "url" extra or a "urls" extra.
        dialog.findViewById(R.id.rl_myalbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraHelper.startSelector(activity, selectedMode, REQ_IMAGE_ALBUM, ImageSelectActivity.class);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Opens the album at once, without the source dialog. source means the same as in
     * showSourceDialog.
     */
    public void pick(int source) {
        selectedMode = source;
        if (12==selectedMode){
            cropRatio=0;
        }
        saveSelectType();
        CameraHelper.startSelector(activity, selectedMode, REQ_IMAGE_ALBUM, ImageSelectActivity.class);
    }

    /**
     * Handles codes 2 (camera) and 3 (storage) after the select-type check. If every permission
     * was granted, the blocked action runs again at once. If Android would not show a rationale, a
     * prompt is shown whose confirm button asks again. Otherwise only a hint toast appears.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //检测是不是这类型的权限请求
        if (loadSelectType()!=selectType){
            return;
        }
        // The camera case reopens the camera on photoFile, so it depends on the file created by
        // the camera click still being set.
        switch (requestCode) {
            case 2: // 相机权限
                if (PermissionUtils.allGranted(grantResults)) {
                    CameraHelper.openCamera(activity, REQ_CAMERA, Uri.fromFile(photoFile));
                    return;
                }
                // shouldShowRequestPermissionRationale is false after the user has refused and
                // chosen not to be asked again. In that state only the settings screen can grant
                // the permission, which is why the prompt offers it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    permissionDialog = new PromptDialog(activity, R.layout.dialog_prompt_confirm, false, "获取权限", "请允许权限，当前操作需要相机权限", "拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showHint("请允许必要权限");
                        }
                    }, "好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the request helper returns false, the app settings screen is
                            // opened instead of asking again.
                            if (!PermissionUtils.requestCameraPermission(activity, 2)) {
                                PermissionUtils.openAppSettings(activity);
                            }
                        }
                    }, true);

                    permissionDialog.show();
                } else {
                    ToastUtil.showHint("请允许必要权限");
                }
                break;
            // Same flow as the camera case, except that a grant reopens the album selector with
            // the stored selectedMode.
            case 3: // 存储权限
                if (PermissionUtils.allGranted(grantResults)) {
                    CameraHelper.startSelector(activity, selectedMode, REQ_IMAGE_ALBUM, ImageSelectActivity.class);
                    return;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    permissionDialog = new PromptDialog(activity, R.layout.dialog_prompt_confirm, false, "获取权限", "请允许权限，当前操作存储权限", "拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showHint("请允许必要权限");
                        }
                    }, "好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionUtils.requestStoragePermission(activity, 3)) {
                                PermissionUtils.openAppSettings(activity);
                            }
                        }
                    }, true);
                    permissionDialog.show();
                } else {
                    ToastUtil.showHint("请允许必要权限");
                }
                break;
        }

    }
    /**
     * Receives local absolute paths from uploadFiles; no upload has happened yet.
     */
    public interface SelectResultListener {
        void onImagesSelected(int selectType, ArrayList<String> images);
    }
    /**
     * Receives uploaded URLs from CropThread and from the single-select album batch upload.
     */
    public interface CropResultListener {
        void onCropResult(int selectType, ArrayList<String> images);
    }
    /**
     * onUploadSuccess gets one uploaded URL from the crop or processPhoto paths. onUploadBatch
     * gets the list carried by a result with request code 104.
     */
    public interface UploadResultListener {
        void onUploadSuccess(int selectType, String image_url, String image_3d_url, boolean isCut);
        void onUploadBatch(int selectType, ArrayList<String> images);
    }

    /**
     * Results for another helper's select type, and cancelled results, are ignored. Each request
     * code then starts its own chain, and most of the file work runs on TaskExecutor threads.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loadSelectType()!=selectType){
            return;
        }
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQ_CAMERA: // 相机回调
                // Camera mode: a fresh cropFile is made, and photoFile is sent to the crop
                // activity once it has content.
                if (cameraMode) {
                    try {
                        // 拍摄之后需要裁剪

                        if (cropFile != null) {
                            cropFile.delete();
                            cropFile = null;
                        }

                        // Each file from createImageFile is a new file, so the crop output never
                        // overwrites the captured photo.
                        cropFile = CameraHelper.createImageFile();
                        if (photoFile != null && cropFile != null) {


                            // The camera app can return before the photo has been written. An
                            // empty file goes to the polling branch below.
                            if (photoFile.length() > 0) {
                                CameraHelper.cropImage(activity, REQ_IMAGE_CUT, Uri.fromFile(photoFile), Uri.fromFile(cropFile), aspectX, aspectY, CropImageActivity.class);
                            } else {
                                activity.showLoadingMessage("正在获取图片，请稍候...");
                                TaskExecutor.executeTimed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checks every 100 ms, up to 100 times, so it gives up
                                        // after about ten seconds if the file is still empty.
                                        for (int i = 0; i < 100 && photoFile.length() <= 0; i++) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        activity.dismissLoadingDelayed();
                                        if (photoFile.length() > 0) {
                                            // Compresses at quality 80 before cropping.
                                            ImageUtils.compressImageFile(photoFile, 80);
                                            CameraHelper.cropImage(activity, REQ_IMAGE_CUT, Uri.fromFile(photoFile), Uri.fromFile(cropFile), aspectX, aspectY, CropImageActivity.class);
                                        } else {
                                            ToastUtil.show("保存照片失败");
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtil.show("获取图片失败，请重试");
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        ToastUtil.show("无法创建文件，请检查SD卡");
                    }
                } else {
                    // Multi-select: the single photo is wrapped in one-element lists for
                    // CropThread, which crops it and then uploads it or hands it on.
                    if (multiSelect) {
                        if (photoFile != null && photoFile.length() > 0) {
                            List<String> srcPathList = new ArrayList<>();
                            List<File> desFileList = new ArrayList<>();
                            try {
                                srcPathList.add(photoFile.getAbsolutePath());
                                desFileList.add(CameraHelper.createImageFile());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // CropThread needs both lists to be the same size. If createImageFile
                            // threw above, the destination list is empty and the thread ends
                            // without output or callback.
                            CropThread cropThread = new CropThread(srcPathList,desFileList,cropRatio);
                            cropThread.start();
                        } else {
                            // The prompt opened here is closed before CropThread starts;
                            // CropThread closes its own prompt when it finishes.
                            activity.showLoadingMessage("正在获取图片，请稍候...");
                            TaskExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    // photoFile is checked on every pass because it is a shared
                                    // field that other handlers can clear.
                                    for (int i = 0; i < 100 && photoFile != null && photoFile.length() <= 0; i++) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    activity.dismissLoadingDelayed();
                                    if (photoFile != null && photoFile.length() > 0) {
                                        List<String> srcPathList = new ArrayList<>();
                                        List<File> desFileList = new ArrayList<>();
                                        try {
                                            srcPathList.add(photoFile.getAbsolutePath());
                                            desFileList.add(CameraHelper.createImageFile());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        CropThread cropThread =new CropThread(srcPathList,desFileList,cropRatio);
                                        cropThread.start();
                                    } else {

                                        ToastUtil.show("保存照片失败");
                                    }
                                }
                            });
                        }
                    } else {
                        // In this branch processPhoto runs on the calling thread; in the polling
                        // branch below it runs on the worker thread.
                        if (photoFile != null && photoFile.length() > 0) {
                            processPhoto();
                        } else {
                            activity.showLoadingMessage("正在获取图片，请稍候...");
                            TaskExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < 100 && photoFile != null && photoFile.length() <= 0; i++) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // No dismiss is needed before processPhoto, which opens and
                                    // closes its own loading prompt. Only the failure branch
                                    // cancels it.
                                    if (photoFile != null && photoFile.length() > 0) {
                                        processPhoto();
                                    } else {
                                        activity.cancelLoading();
                                        ToastUtil.show("保存照片失败");
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case REQ_IMAGE_ALBUM: // 相册回调
                // A single pick arrives as "url" and a batch as "urls". A missing intent leaves
                // both null.
                final String path = data == null ? null : data.getStringExtra("url");
                final String[] paths = data == null ? null : data.getStringArrayExtra("urls");

                // The toast and return happen only when there is no single path and no array at
                // all.
                if (TextUtils.isEmpty(path) && paths == null) {
                    ToastUtil.show("获取图片失败，请重试");
                    return;
                }
                Log.i("cropdev","REQ_IMAGE_ALBUM");
                activity.showLoadingMessage("正在获取图片，请稍候...");
                // All file copying and cropping for album results runs here, off the calling
                // thread.
                TaskExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Camera mode works on a copy of the picked image, so the deletions at
                            // the start of the next pick remove only that copy, never the album
                            // file.
                            if (cameraMode) {
                                if (photoFile != null) {
                                    photoFile.delete();
                                    photoFile = null;
                                }
                                if (cropFile != null) {
                                    cropFile.delete();
                                    cropFile = null;
                                }
                                // If only "urls" was sent, photoFile stays null and the branch
                                // below shows the failure toast.
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        photoFile = CameraHelper.createImageFile();
                                        ImageUtils.copyStream(photoFile, new FileInputStream(new File(path)));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The loading prompt is closed before the crop activity opens, on
                                // success and on failure alike.
                                cropFile = CameraHelper.createImageFile();
                                activity.cancelLoading();
                                if (photoFile != null && cropFile != null) {
                                    CameraHelper.cropImage(activity, REQ_IMAGE_CUT, Uri.fromFile(photoFile), Uri.fromFile(cropFile), aspectX, aspectY, CropImageActivity.class);
                                } else {
                                    ToastUtil.show("获取图片失败，请重试");
                                }
                            } else {
                                // The single path is preferred. A non-null but empty "url" does
                                // nothing here, and the "urls" array is then not looked at.
                                if (multiSelect) {
                                    if (path != null) {
                                            if (!TextUtils.isEmpty(path)) {
                                                List<String> srcPathList = new ArrayList<>();
                                                List<File> desFileList = new ArrayList<>();
                                                try {
                                                    srcPathList.add(path);
                                                    desFileList.add(CameraHelper.createImageFile());
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                CropThread cropThread =new CropThread(srcPathList,desFileList,cropRatio);
                                                cropThread.start();
                                              }
                                        } else if (paths != null) {
                                        // One new destination file is made for each source path.
                                        // If one creation throws, its source is already added, the
                                        // list sizes differ, and CropThread produces nothing.
                                        List<String> srcPathList = new ArrayList<>();
                                        List<File> desFileList = new ArrayList<>();

                                            for (String p : paths) {
                                                try {
                                                    srcPathList.add(p);
                                                    desFileList.add(CameraHelper.createImageFile());
                                                } catch (IOException e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                            CropThread cropThread =new CropThread(srcPathList,desFileList,cropRatio);
                                            cropThread.start();
                                        }
                                } else {
                                    // Single select copies the picked file into a new photoFile
                                    // and then runs processPhoto, which compresses, checks size
                                    // and uploads.
                                    if (path != null) {
                                        if (photoFile != null) {
                                            photoFile.delete();
                                            photoFile = null;
                                        }
                                        if (!TextUtils.isEmpty(path)) {
                                            try {
                                                photoFile = CameraHelper.createImageFile();
                                                ImageUtils.copyStream(photoFile, new FileInputStream(new File(path)));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (photoFile != null) {
                                            processPhoto();
                                        } else {
                                            activity.cancelLoading();
                                            ToastUtil.show("获取图片失败，请重试");
                                        }
                                    }  else if (paths != null) {
                                        // Each file that fails to copy is skipped. The batch goes
                                        // on as long as at least one copy succeeds.
                                        List<File> fileList = new ArrayList<>();
                                        for (String p : paths) {
                                            try {
                                                File desFile = CameraHelper.createImageFile();
                                                ImageUtils.copyStream(desFile, new FileInputStream(new File(p)));
                                                fileList.add(desFile);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (fileList.size()>0) {

                                            // The uploaded URLs reach listCallback. Without
                                            // upload, the copied paths reach selectListener
                                            // through uploadFiles.
                                            if (uploadEnabled) {
                                                ArrayList<String> filePathList = new ArrayList<>();
                                                for (int i = 0; i < fileList.size(); i++) {
                                                    filePathList.add(fileList.get(i).getAbsolutePath());
                                                }

                                                OssUploader ossUploader = new OssUploader();
                                                ossUploader.uploadFiles(
                                                        activity,
                                                        filePathList,
                                                        new UploadCallback() {
                                                            @Override
                                                            public void onSuccess(ArrayList<String> picUrls) {
                                                                if (listCallback != null)
                                                                    listCallback.onCropResult(selectType, picUrls);
                                                            }

                                                            @Override
                                                            public void onFail() {

                                                            }
                                                        },
                                                        "正在上传图片...");
                                            }else {

                                              uploadFiles(fileList);
                                            }

                                        }else {
                                            activity.cancelLoading();
                                            ToastUtil.show("获取图片失败，请重试");
                                        }

                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception from this worker shows the storage toast and closes
                            // the loading prompt, so the prompt does not stay open.
                            ex.printStackTrace();
                            ToastUtil.show("无法创建文件，请检查SD卡");
                            activity.cancelLoading();
                        }
                    }
                });
                break;
            case REQ_IMAGE_CUT: // 图片裁切回调
                // Both files must be set, as they are by the camera or album handlers in camera
                // mode before the crop activity starts.
                if (photoFile != null && cropFile != null) {
                    activity.showLoadingMessage("正在处理图片，请稍候...");
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Both files are compressed at quality 80. The && means cropFile
                                // is not compressed if compressing photoFile fails.
                                if (ImageUtils.compressImageFile(photoFile, 80) && ImageUtils.compressImageFile(cropFile, 80)) {
                                    // Both files must be over 1024 bytes after compression. A
                                    // 900-byte crop output gets the quality toast even if the
                                    // photo itself is large.
                                    if (photoFile.length() > 1024 && cropFile.length() > 1024) {
                                        if (uploadEnabled) {
                                            List<String> filePathList = new ArrayList<>();
                                            filePathList.add(cropFile.getAbsolutePath());

                                            OssUploader ossUploader = new OssUploader();
                                            ossUploader.uploadFiles(
                                                    activity,
                                                    filePathList,
                                                    new UploadCallback() {
                                                        @Override
                                                        public void onSuccess(ArrayList<String> picUrls) {
                                                            // The list held one file, so its first URL is the
                                                            // crop result. isCut is reported as true, with null
                                                            // as the second URL.
                                                            uploadListener.onUploadSuccess(selectType,picUrls.get(0), null, true);
                                                        }

                                                        @Override
                                                        public void onFail() {

                                                        }
                                                    },
                                                    "正在上传图片，请稍候...");
                                        } else {
                                            List<File> fileList = new ArrayList<>();
                                            fileList.add(cropFile);
                                            uploadFiles(fileList);
                                        }
                                    } else {
                                        ToastUtil.show("图片质量太差，请重新上传");
                                    }
                                } else {
                                    ToastUtil.show("处理图片失败，请重试");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ToastUtil.show("处理图片异常，请重试");
                            }
                            // Runs after every branch, including the catch. When uploading, it
                            // runs once the upload has been started, not once it has finished.
                            activity.cancelLoading();
                        }
                    });
                } else {
                    ToastUtil.show("获取图片失败，请重试");
                }
                break;
            // Hands the "list" extra to onUploadBatch on the UI thread. Exceptions thrown by the
            // listener are caught and only printed.
            case 104:
                ArrayList<String> list = data.getStringArrayListExtra("list");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadListener != null){
                            try{
                                uploadListener.onUploadBatch(selectType, list);
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }
                });

                break;
        }
    }
    /**
     * Target of the upload callbacks in CropThread and in the single-select album batch. While it
     * is null those results are dropped.
     */
    public CropResultListener listCallback;
    /**
     * Nothing is uploaded here: the absolute paths are passed to selectListener when it is set,
     * and the loading prompt is closed either way.
     */
    public final void uploadFiles(List<File> fileList) {
        // With no selectListener the paths are dropped, but the loading prompt is still closed.
        if (selectListener != null) {
            ArrayList<String> filePathList = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                filePathList.add(fileList.get(i).getAbsolutePath());
            }
            selectListener.onImagesSelected(selectType,filePathList);
        }
        activity.cancelLoading();
    }

    /**
     * Handles one image in photoFile, which must be set. It is reached from camera results without
     * camera mode or multi-select, and from single album picks.
     */
    public final void processPhoto() {
        activity.showLoadingMessage("正在处理图片，请稍候...");
        // ImageUtils compresses photoFile at quality 80. The length check below then applies to
        // the result.
        boolean ok1 = ImageUtils.compressImageFile(photoFile, 80);
        if (ok1) {
            // Files of 1024 bytes or fewer are treated as unusable and get the quality toast.
            if (photoFile.length() > 1024) {
                if (uploadEnabled) {
                    List<String> filePathList = new ArrayList<>();
                    filePathList.add(photoFile.getAbsolutePath());
                    OssUploader ossUploader = new OssUploader();
                    ossUploader.uploadFiles(activity, filePathList, new UploadCallback() {
                        @Override
                        public void onSuccess(ArrayList<String> picUrls) {
                            // Unlike the crop path, this reports an empty string as the second
                            // URL.
                            uploadListener.onUploadSuccess(selectType,picUrls.get(0), "", true);
                        }

                        @Override
                        public void onFail() {

                        }
                    },
                            "正在上传图片，请稍候...");
                } else {
                    // Updates the prompt text; uploadFiles then closes it after passing the path
                    // to selectListener.
                    activity.showLoadingMessage("正在上传图片，请稍候...");
                    List<File> fileList = new ArrayList<>();
                    fileList.add(photoFile);
                    uploadFiles(fileList);
                }
            } else {
                ToastUtil.show("图片质量太差，请重新上传");
                activity.cancelLoading();
            }
        } else {
            ToastUtil.show("处理图片失败，请重试");
            activity.cancelLoading();
        }
    }


/**
 * An inner thread, so it reads activity, uploadEnabled, listCallback and selectType from the
 * helper. For each index it decodes source i, applies EXIF rotation, centre-crops to a ratio,
 * writes JPEG output to destination i and renames it. The finished set is then uploaded or handed
 * on.
 */
public class CropThread extends Thread {
    public List<File> desFileList; //裁剪输出的图片
    public List<String> srcPathList; //输入的原始路径

    public List<File> resultFileList; //裁剪结果的文件

    /**
     * In mode 0 the first image picks 1, 2 or 3 from its shape, and later images in the same batch
     * use that choice. Example: a landscape image followed by a portrait one resolves to 1, so the
     * portrait image gets a 4:3 band of its full width.
     */
    public int cropRatio;  // 0 自动判断，1 横向4:3，2 纵向，其他 正方形

    public CropThread(List<String> src, List<File> dest,int ratio) {
        srcPathList = src;
        desFileList=dest;
        cropRatio=ratio;

        Log.i("cropdev","CropThread ratio:"+ratio);

        // Holds only outputs whose rename succeeded. This list, not desFileList, is what gets
        // uploaded or passed on.
        resultFileList = new ArrayList<>();
    }

    @Override
    public void run() {
        try {
            // Lists that are missing or of different sizes end the thread with no output, no
            // callback and no cancelLoading.
            if (srcPathList==null||desFileList==null) return;

            if (srcPathList.size()!=desFileList.size()) return;



            for (int i=0;i<srcPathList.size();i++) {
                Log.i("cropdev","CropThread i "+i);

                FileInputStream fileInputStream;
                try {
                    // A source that cannot be opened is skipped; its destination file stays
                    // unused.
                    fileInputStream = new FileInputStream(srcPathList.get(i));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }

                BitmapFactory.Options o = new BitmapFactory.Options();
                // The sample size from ImageUtils reduces the decoded bitmap, so every crop size
                // below is measured on the sampled image.
                o.inSampleSize = ImageUtils.calculateSampleSize(fileInputStream);
                o.inJustDecodeBounds = false;

                Bitmap bitmapTmp = BitmapFactory.decodeStream(fileInputStream, null, o);
                fileInputStream.close();
                // A stream that fails to decode is skipped, and the rest of the batch goes on.
                if (bitmapTmp == null) {
                    continue;
                }
                // The image is turned upright before cropping, so portrait and landscape are
                // judged after rotation.
                int degree = readExifRotation(srcPathList.get(i));

                Log.i("cropdev","CropThread degree: "+degree);

                Matrix matrix = new Matrix();
                matrix.setRotate(degree);

                // filter=true smooths rotated pixels. With 0 degrees the matrix is identity and
                // the copy has the same size.
                bitmap = Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight(), matrix, true);


                Log.i("cropdev","CropThread mBitmap w:"+bitmap.getWidth()+" h:"+bitmap.getHeight());

                Rect src   = null;

                // All crop rectangles are centred. Casting to int truncates, so a side can differ
                // from the exact value by one pixel.
                float inputHeight = (float) bitmap.getHeight();
                float inputWidth  = (float) bitmap.getWidth();
                float imgRatio = inputWidth/inputHeight;
                float ratio;
                float cropHeight;
                float cropWidth;
                float margin;

                // Mode 0 picks the target from the shape: landscape gets 4:3, portrait gets
                // height/width 1.2266667, and a square keeps the whole image.
                if (cropRatio==0) {
                    if (inputWidth>inputHeight){
                        ratio      = 4f/3f;
                        // Wider than 4:3 keeps the full height. Example: 4000x2000 has ratio 2 >
                        // 1.333, so cropWidth is 2666.67, margin 666.67, giving the rect
                        // (666,0,3333,2000).
                        if (imgRatio>ratio){
                            cropHeight = bitmap.getHeight();
                            cropWidth  = ratio * cropHeight;
                            margin     = (bitmap.getWidth() - cropWidth) / 2.0f;

                            src   = new Rect((int)(margin), 0, (int)(margin + cropWidth), bitmap.getHeight());
                        }else{
                            cropWidth     = bitmap.getWidth();
                            cropHeight    = cropWidth/ratio;
                            margin        = (bitmap.getHeight() - cropHeight) / 2.0f;
                            src   = new Rect(0, (int)(margin), bitmap.getWidth(), (int)(margin + cropHeight));
                        }
                        // Written into this thread's field so later images in the batch reuse the
                        // landscape rules.
                        cropRatio=1;
                    }else if(inputHeight >inputWidth){
                        // Example for the tall case: 1000x2000 gives r 2 > 1.2266667, so
                        // cropHeight is 1226.67, margin 386.67, giving the rect (0,386,1000,1612).
                        float r=inputHeight/inputWidth;
                        ratio=1.2266667f;
                        if (r>ratio){//高宽比大于标准比例
                            cropHeight    = bitmap.getWidth() * ratio;
                            cropWidth     = bitmap.getWidth();
                            margin        = (bitmap.getHeight() - cropHeight) / 2.0f;
                            src   = new Rect(0, (int)(margin), bitmap.getWidth(), (int)(margin + cropHeight));
                        }else{

                            cropHeight    = bitmap.getHeight();
                            cropWidth     = cropHeight/ratio;
                            margin        = (bitmap.getWidth() - cropWidth) / 2.0f;
                            src   = new Rect((int)(margin), 0, (int)(margin + cropWidth), bitmap.getHeight());
                        }
                        cropRatio  =  2;
                    }else{
                        //1:1的默认情况

                        src   = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
                        // A square image in mode 0 is kept whole, and the batch continues in
                        // square mode.
                        cropRatio=3;
                    }
                }else if(cropRatio==1){
                    // Mode 1 (4:3). Example for the non-wide case: 1600x1400 has ratio 1.14 <
                    // 1.333, so cropHeight is 1200, margin 100, giving the rect (0,100,1600,1300).
                    if (inputWidth>inputHeight){

                        ratio = 4f/3f;
                        if (imgRatio>ratio){
                            cropHeight = bitmap.getHeight();
                            cropWidth  = ratio * cropHeight;
                            margin     = (bitmap.getWidth() - cropWidth) / 2.0f;

                            src   = new Rect((int)(margin), 0, (int)(margin + cropWidth), bitmap.getHeight());
                        }else{
                            cropWidth     = bitmap.getWidth();
                            cropHeight    = cropWidth/ratio;
                            margin        = (bitmap.getHeight() - cropHeight) / 2.0f;
                            src   = new Rect(0, (int)(margin), bitmap.getWidth(), (int)(margin + cropHeight));
                        }
                    }else{
                        // Portrait and square images in mode 1 keep the full width and a centred
                        // band of width*3/4. Example: 1000x2000 becomes the rect
                        // (0,625,1000,1375).
                        ratio = 4f/3f;
                        cropWidth     = bitmap.getWidth();
                        cropHeight    = cropWidth/ratio;
                        margin        = (bitmap.getHeight() - cropHeight) / 2.0f;
                        src   = new Rect(0, (int)(margin), bitmap.getWidth(), (int)(margin + cropHeight));
                    }
                }else if(cropRatio==2){
                    // Mode 2 uses height/width 1.2266667. Tall images are cut the same way as the
                    // portrait case of mode 0.
                    ratio = 1.2266667f;
                    if (inputHeight>inputWidth) {
                        if (inputHeight / inputWidth > ratio) {//高宽比大于标准比例
                            cropHeight = bitmap.getWidth() * ratio;
                            cropWidth = bitmap.getWidth();
                            margin = (bitmap.getHeight() - cropHeight) / 2.0f;
                            src = new Rect(0, (int) (margin), bitmap.getWidth(), (int) (margin + cropHeight));
                        } else {

                            cropHeight = bitmap.getHeight();
                            cropWidth = cropHeight / ratio;
                            margin = (bitmap.getWidth() - cropWidth) / 2.0f;
                            src = new Rect((int) (margin), 0, (int) (margin + cropWidth), bitmap.getHeight());
                        }
                    }else{
                        // Landscape or square images in mode 2 keep the full height and a centred
                        // width of height/1.2266667. Example: 2000x1000 gives cropWidth 815.2,
                        // margin 592.4, and the rect (592,0,1407,1000).
                        cropHeight    = bitmap.getHeight();
                        cropWidth    = cropHeight/ratio;
                        margin        = (bitmap.getWidth() - cropWidth) / 2.0f;

                        src   = new Rect((int)(margin), 0, (int)(margin + cropWidth), bitmap.getHeight());
                    }


                }else{

                    //垂直中间的部分，正方形
                    if (inputWidth>inputHeight){

                        // Any other mode takes a centred square with the shorter side. Example:
                        // 3000x2000 gives margin 500 and the rect (500,0,2500,2000).
                        cropHeight = bitmap.getHeight();
                        cropWidth  = bitmap.getHeight();
                        margin     = (bitmap.getWidth() - cropWidth) / 2.0f;

                        src   = new Rect((int)(margin), 0, (int)(margin + cropWidth), bitmap.getHeight());
                    }else if(inputWidth<inputHeight){
                        // The portrait square takes a vertical offset. Example: 2000x3000 gives
                        // the rect (0,500,2000,2500).
                        cropHeight     = bitmap.getWidth();
                        cropWidth    =bitmap.getWidth();
                        margin        = (bitmap.getHeight() - cropHeight) / 2.0f;
                        src   = new Rect(0, (int)(margin), bitmap.getWidth(), (int)(margin + cropHeight));
                    }else{
                        // A square input is already square and is kept whole.
                        src   = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }

                }


                Log.i("cropdev","CropThread sourceRect l,t,r,b "+src.left+","+src.top+","+src.right+","+src.bottom);

                // The destination has the same size as src and starts at the origin, so drawBitmap
                // copies the pixels 1:1 with no scaling.
                Rect dst   = new Rect(0, 0, (int)(src.width()), (int)(src.height()));
                Bitmap croppedBitmap = Bitmap.createBitmap((int)(src.width()), (int)(src.height()), Bitmap.Config.ARGB_8888);
                Canvas canvas        = new Canvas(croppedBitmap);
                Log.i("cropdev","CropThread dstRect    l,t,r,b "+dst.left+","+dst.top+","+dst.right+","+dst.bottom);
                canvas.drawBitmap(bitmap, src, dst, null);

                // The rotated bitmap is no longer needed once it has been drawn into
                // croppedBitmap.
                bitmap.recycle();

                // Quality 100 is used here; compression for upload happens on the other paths, not
                // in this thread.
                FileOutputStream fos = new FileOutputStream(desFileList.get(i));
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                Log.i("cropdev","CropThread crop file:"+desFileList.get(i));
                Log.i("cropdev","CropThread crop file:"+desFileList.get(i).getParent()+"    "+desFileList.get(i).getName());
                //修改文件名称,文件名称命名规则  原文件名_宽x高
                String fileName=desFileList.get(i).getName();
                // The prefix and suffix are split at the last dot, so the file name must have an
                // extension. Example: IMG_1.jpg cropped to 2667x2000 becomes IMG_1_2667x2000.jpg.
                String prefix=fileName.substring(0,fileName.lastIndexOf("."));
                String suffix=fileName.substring(fileName.lastIndexOf("."));
                String newPath=desFileList.get(i).getParent()+"/"+prefix+"_"+(dst.right-dst.left)+"x"+(dst.bottom-dst.top)+suffix;

                // If the rename fails the output keeps its old name and is left out of the
                // results, so the callback may list fewer files than were picked.
                boolean reather=desFileList.get(i).renameTo(new File(newPath));
                if (reather) {
                    resultFileList.add(new File(newPath));
                }
            }

            // Closes the prompt opened by onActivityResult before the upload starts.
            activity.cancelLoading();//关闭加载提示

            // With upload, the URLs reach listCallback; without it, uploadFiles passes the local
            // paths to selectListener.
            if (uploadEnabled) {
                ArrayList<String> filePathList = new ArrayList<>();
                for (int i = 0; i < resultFileList.size(); i++) {
                    filePathList.add(resultFileList.get(i).getAbsolutePath());
                }

                OssUploader ossUploader = new OssUploader();
                ossUploader.uploadFiles(
                        activity,
                        filePathList,
                        new UploadCallback() {
                            @Override
                            public void onSuccess(ArrayList<String> picUrls) {
                                if (listCallback != null)
                                    listCallback.onCropResult(selectType, picUrls);
                            }

                            @Override
                            public void onFail() {

                            }
                        },
                        "正在上传图片，请稍候...");
            } else {

                uploadFiles(resultFileList);
            }
            // 记住本次使用的裁剪比例
            ImagePickHelper.this.cropRatio=cropRatio;


        } catch (FileNotFoundException e) {
            // An IOException while closing or writing ends the whole batch. Files already written
            // stay on disk, but no callback runs and the loading prompt is not closed.
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}


    /**
     * Maps the EXIF orientation of the file to clockwise degrees for Matrix.setRotate.
     */
    public int readExifRotation(String fileName){

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -1 is the default passed to getAttributeInt, so a missing tag reads as -1 and becomes 0
        // below.
        int or = -1;
        if (exif != null){
            or = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    -1);
        }else {
            // An unreadable file counts as upright, so the image is cropped without rotation.
            return 0;
        }

        if (or == -1)
            return 0;

        // Only the three pure rotations are turned into degrees. Mirrored and normal orientations,
        // and any other value, give 0.
        switch (or){
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
