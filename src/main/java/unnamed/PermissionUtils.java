/*
 * Runtime permission helpers. Each request method checks a group of permissions on API 23 and
 * later and, when any of them is missing, requests the whole group and returns false; the answer
 * then comes to the activity's onRequestPermissionsResult with the chosen code. Below API 23 the
 * request methods return true, as permissions are granted at install there. allGranted checks such
 * an answer, openAppSettings opens the app's system settings page, and isLocationEnabled reads the
 * system location switch.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * Default request codes used when a caller passes 0, distinct so one
     * onRequestPermissionsResult can tell the requests apart; requestPhoneStatePermission has none
     * and passes the caller's code through.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1;
    public static final int REQUEST_CAMERA_PERMISSION = 2;
    public static final int REQUEST_STORAGE_PERMISSION = 3;
    public static final int REQUEST_AUDIO_SETTINGS_PERMISSION = 4;
    public static final int REQUEST_RECORD_PERMISSION = 5;

    public static boolean allGranted(int[] grantResults) {
        // True only if every entry is PERMISSION_GRANTED; an empty array also yields true.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context start the screen; the package URI selects this
        // app's details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static boolean requestLocationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            // Coarse and fine location must both be granted; if either is missing both are
            // requested, e.g. requestCode 0 sends code 1.
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
            if (!allGranted) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, (requestCode == 0) ? REQUEST_LOCATION_PERMISSION : requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean requestRecordPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Needs RECORD_AUDIO and WRITE_EXTERNAL_STORAGE together; code 0 becomes 5.
            boolean allPmTrue = (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));

            if (!allPmTrue) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, (requestCode == 0) ? REQUEST_RECORD_PERMISSION : requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Needs read and write external storage together; code 0 becomes 3.
            boolean allPmTrue = (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));

            if (!allPmTrue) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, (requestCode == 0) ? REQUEST_STORAGE_PERMISSION : requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean requestPhoneStatePermission(Activity activity, int requestCode, boolean requestPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // With requestPermission false it only checks, returning false without showing a
                // dialog; requestCode is passed unchanged, even 0.
                if (requestPermission) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
                }
                return false;
            }
        }
        return true;
    }

    public static boolean requestAudioSettingsPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Single permission; code 0 becomes 4.
            if (activity.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, (requestCode == 0) ? REQUEST_AUDIO_SETTINGS_PERMISSION : requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean requestCameraPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Needs CAMERA and WRITE_EXTERNAL_STORAGE together; code 0 becomes 2.
            boolean allPmTrue = (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));

            if (!allPmTrue) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, (requestCode == 0) ? REQUEST_CAMERA_PERMISSION : requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 安卓系统定位开关是否打开
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//GPS定位
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);//网络定位
        // Either GPS or network location being on is enough; this is the system switch, separate
        // from whether the app holds location permission.
        return gpsEnabled || networkEnabled;
    }

}
