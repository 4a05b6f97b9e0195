package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Lazily created single helper that checks the storage permissions the recorder and the face check
 * write their files with, asks for the missing ones, and calls back once all are granted. The
 * request goes through a headless fragment added to the activity, so callers need no
 * onRequestPermissionsResult of their own.
 */
public class PermissionHelper {
    public static PermissionHelper instance;

    private static final String FRAGMENT_TAG = "PermissionHelper";
    private static final int REQUEST_CODE = PermissionUtils.REQUEST_STORAGE_PERMISSION;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public synchronized static PermissionHelper getInstance() {
        if (null == instance) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Calls onGranted at once when everything is granted (always below API 23). Otherwise the
     * permissions are requested from the activity and onGranted runs only if the user grants all
     * of them; a context that is no FragmentActivity can not ask, so nothing happens then.
     */
    public void request(Context context, PermissionCallback callback) {
        if (isGranted(context)) {
            callback.onGranted();
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            LogUtil2.info(FRAGMENT_TAG, "permission missing, no activity to ask from");
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks once it is attached, hands the result to the callback and removes itself.
     */
    public static class RequestFragment extends Fragment {
        public PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system without its callback: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionCallback cb = callback;
            callback = null;
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb != null && grantResults.length > 0 && PermissionUtils.allGranted(grantResults)) {
                cb.onGranted();
            } else {
                ToastUtil.showShort("请在设置中开启存储权限");
            }
        }
    }
}
