/*
 * Launches the system camera, an in-app crop screen and a multi-image selector through
 * startActivityForResult, and makes timestamped JPEG files in a camera directory under external
 * storage. The camera and selector paths first ask PermissionUtils for permission and return
 * without launching when it reports false. Each result comes back to the calling activity's
 * onActivityResult under the request code passed in. createImageFile depends on getCameraDir,
 * which creates the directory when it is first needed.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraHelper {
    /**
     * 拍照
     */
    public static void openCamera(Activity activity, int requestCode, Uri uri) {
        // When the permission check reports false nothing is launched, so the caller gets no
        // result for this request code. The 0 is the request code handed to PermissionUtils, not
        // the camera request code.
        if (!PermissionUtils.requestCameraPermission(activity, 0)) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (uri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, uri.getPath());
                Uri uri2 = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                //指定照片保存路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }

        // check available by package manager
        List<ResolveInfo> resolved = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no matching activity, startActivityForResult would throw ActivityNotFoundException.
        // The resolver count therefore decides between launching the camera and showing a toast.
        boolean canTakePhoto = (resolved.size() > 0);
        if (canTakePhoto) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.show("无法开启相机");
        }
    }

    /**
     * 获取存储照片的目录
     */
    public static File getCameraDir() {
        File fileDir = new File(ImageFileUtil.getExternalDir() + "/qk/image/camera/");
        if (!fileDir.exists()) {
            // Returns null when the directory is missing and cannot be created, so callers must
            // check for null, as createImageFile does.
            if (!fileDir.mkdirs()) {
                return null;
            }
        }
        return fileDir;
    }

    /**
     * 裁剪图片
     *
     * @param uri      要裁剪的Uri
     * @param cropUri  裁剪后存在的Uri
     * @param targetCropClass 使用的裁剪类
     */
    public static void cropImage(Activity activity, int requestCode, Uri uri, Uri cropUri,
                                 int aspectX, int aspectY,
                                 Class<?> targetCropClass) {

        Intent cropIntent = new Intent(activity.getApplicationContext(), targetCropClass);
        cropIntent.setData(uri);
        cropIntent.putExtra("crop", "true");

        // A zero in either value falls back to a square ratio. For example, aspectX 4 with aspectY
        // 0 becomes 1:1.
        if (aspectX == 0 || aspectY == 0) {
            aspectX = aspectY = 1;
        }

        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        // The crop activity reads the destination Uri from the "output" extra.
        cropIntent.putExtra("output", cropUri);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    public static void cropImage(Activity activity, int requestCode, Uri uri, Uri cropUri,
                                 Class<?> targetCropClass) {
        cropImage(activity, requestCode, uri, cropUri, 1, 1, targetCropClass);
    }

    /**
     * 跳转多图选择器
     */
    public static void startSelector(Activity activity, int maxSize, int requestCode,
                                     Class<?> targetSelectClass) {

        if (!PermissionUtils.requestStoragePermission(activity, 0)) {
            return;
        }

        Intent intent = new Intent(activity, targetSelectClass);
        intent.putExtra("max_select_num", maxSize);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void startSelector(Activity activity, int requestCode, Class<?> targetSelectClass) {
        // Passes maxSize 0; how 0 is treated is up to targetSelectClass.
        startSelector(activity, 0, requestCode, targetSelectClass);
    }


    /**
     * 构建一个图片File
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "IMG_" + System.currentTimeMillis();

        File storageDir = CameraHelper.getCameraDir();
        File image = null;
        if (storageDir != null) {
            // createTempFile adds random digits between the prefix and ".jpg", so two calls in the
            // same millisecond still get distinct files. When no directory is available, null is
            // returned instead.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        }
        return image;
    }
}
