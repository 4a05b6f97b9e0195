/*
 * Downloads an APK over HTTP into a "downloadApk" folder under the app root path. It reports
 * progress two ways: local broadcasts with action "com.qk.right.A_D" and an optional
 * ResultCallback. Both use the same state codes: 0 started, 1 progress, 2 finished, -1 failed.
 * Bytes go to a ".temp" file that is renamed to ".apk" only after the read step. getApkPath and
 * isApkDownloaded build that same ".apk" path. On an exception, downloadApk may call itself again
 * while max is above zero, and it can then hand the saved file to the package installer.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
    public static final String TAG = "em";

    /**
     * str is the download URL, str2 is the file base name, and max is the number of retries still
     * allowed, so max 2 allows up to three attempts. It does blocking network and file I/O, and
     * Android rejects network calls on the main thread, so this must be called from a worker
     * thread. The result is the saved File, the File from a successful retry, or null.
     */
    public static File downloadApk(Activity activity, ResultCallback resultCallback, String str, String str2, boolean needInstall, int max) {
        String url = str;
        String file = str2;
        String fileDirPath = AppPaths.getRootPath() + "/downloadApk";
        File path = new File(fileDirPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        String tempFilePath = fileDirPath + "/" + file + ".temp";
        String filePath = fileDirPath + "/" + file + ".apk";
        File tempFile = new File(tempFilePath);
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream3 = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setReadTimeout(6000);
            // getInputStream opens the connection and sends the request, so the temp file is
            // created only after the server has been reached. Calling connect() on a connection
            // that is already open does nothing.
            inputStream = httpURLConnection.getInputStream();
            fileOutputStream3 = new FileOutputStream(tempFile);
            httpURLConnection.connect();
            // getContentLength returns -1 when the server sends no length. That value goes out
            // unchanged as SIZE_TOTAL and as the callback's total.
            int totalLength = httpURLConnection.getContentLength();
            if (httpURLConnection.getResponseCode() < 400) {
                Intent downloadIntent = new Intent();
                downloadIntent.setAction("com.qk.right.A_D");
                downloadIntent.putExtra("STATE", 0);
                downloadIntent.putExtra("NAME", file);
                downloadIntent.putExtra("SIZE_DOWNLOAD", 0);
                downloadIntent.putExtra("SIZE_TOTAL", totalLength);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(downloadIntent);
                if (resultCallback != null) {
                    resultCallback.onResult(0, file, 0, totalLength);
                }
                // Start of the one-second throttle window used by the read loop.
                long sTime = System.currentTimeMillis();
                byte[] bArr = new byte[1024];
                int length = 0;
                int read;
                while (true) {
                    read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream3.write(bArr, 0, read);
                    length += read;
                    long j2 = System.currentTimeMillis();
                    // report progress at most once per second
                    if (j2 - 1000 > sTime) {
                        // Multiplying by 100L makes the product a long, so it cannot overflow an
                        // int. For example, a 30 MB length times 100 is 3,145,728,000, which is
                        // above Integer.MAX_VALUE. Worked case: 3,145,728 of 10,485,760 bytes
                        // gives 314,572,800 / 10,485,760 = 30.
                        int percent = (int) ((length * 100L) / totalLength);
                        String str8 = TAG;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("downloadApk ");
                        stringBuilder.append(file);
                        stringBuilder.append(" percent:");
                        stringBuilder.append(percent);
                        LogUtil.i(str8, stringBuilder.toString());
                        Intent intent = new Intent();
                        intent.setAction("com.qk.right.A_D");
                        intent.putExtra("STATE", 1);
                        intent.putExtra("NAME", file);
                        intent.putExtra("SIZE_DOWNLOAD", length);
                        intent.putExtra("SIZE_TOTAL", totalLength);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        if (resultCallback != null) {
                            resultCallback.onResult(1, file, length, totalLength);
                        }
                        // Moving the window to this report means the next progress event needs
                        // another full second of reading.
                        sTime = j2;
                    }
                }
            } else {
                LogUtil.i(TAG, "downloadApk " + file + " 连接超时:" + httpURLConnection.getResponseCode());
            }
            // The finally block repeats these close and disconnect calls on every path, including
            // the success path.
            httpURLConnection.disconnect();
            fileOutputStream3.close();
            inputStream.close();
            File saveFile = new File(filePath);
            // The ".apk" name exists only from this point on. Callers checking isApkDownloaded do
            // not see the file while bytes are still being written to the ".temp" name.
            tempFile.renameTo(saveFile);
            Intent downloadIntent2 = new Intent();
            downloadIntent2.setAction("com.qk.right.A_D");
            downloadIntent2.putExtra("STATE", 2);
            downloadIntent2.putExtra("NAME", file);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(downloadIntent2);
            if (resultCallback != null) {
                resultCallback.onResult(2, file, 0, 0);
            }
            if (needInstall) {
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.addFlags(268435456);
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent2.addFlags(1);
                        intent2.setDataAndType(FileProvider.getUriForFile(activity, "com.qk.right.fileProvider", saveFile), "application/vnd.android.package-archive");
                    } else {
                        intent2.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("自动安装失败");
                    activity.runOnUiThread(new ShowFailDialogTask(activity, url));
                }
            }
            return saveFile;
        } catch (Exception exception) {
            String msg = exception.toString();
            String str10 = TAG;
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("downloadApk ");
            stringBuilder2.append(file);
            stringBuilder2.append(" 下载失败:");
            stringBuilder2.append(msg);
            LogUtil.i(str10, stringBuilder2.toString());
            boolean isErr;
            File retried = null;
            // A retry needs all three of these: the network is available, the error text does not
            // contain "open failed" (local file-open errors), and max is above zero. The nested
            // call sends its own state events, including its own -1, so this level stays silent
            // when it retries. Example with max 1: the first failure retries with 0, and if that
            // fails too, only the inner call broadcasts -1. This frame's streams stay open until
            // its finally block runs after the retry returns.
            if (KeyboardUtils.isNetworkAvailable(activity, false) && (msg == null || !msg.contains("open failed")) && max > 0) {
                retried = downloadApk(activity, resultCallback, url, file, needInstall, max - 1);
                isErr = false;
            } else {
                isErr = true;
            }
            if (isErr) {
                Intent intent3 = new Intent();
                intent3.setAction("com.qk.right.A_D");
                intent3.putExtra("STATE", -1);
                intent3.putExtra("NAME", file);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent3);
                if (resultCallback != null) {
                    resultCallback.onResult(-1, file, 0, 0);
                }
            }
            // Null unless a retry returned a file.
            return retried;
        } finally {
            try {
                if (httpURLConnection != null) httpURLConnection.disconnect();
                if (fileOutputStream3 != null) fileOutputStream3.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    }

    /**
     * Builds the same path that downloadApk uses for its final file, so it finds APKs saved there
     * under the same name.
     */
    public static String getApkPath(String str) {
        String fileName = str + ".apk";
        return AppPaths.getRootPath() + "/downloadApk" + "/" + fileName;
    }

    public static void openAppSettings(Context context, String str) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", str, null));
        context.startActivity(intent);
    }

    /**
     * Returns false only when building or starting the intent throws. It does not check that the
     * file exists. No NEW_TASK flag is added, so a non-Activity context makes startActivity throw,
     * and that is caught here as false.
     */
    public static boolean installApk(Context context, String str) {
        try {
            File file = new File(getApkPath(str));
            Intent intent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(1);
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.qk.right.fileProvider", file), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Divides by 1024 twice to get megabytes. For example, 5,242,880 and 10,485,760 give
     * "5.0M/10.0M". The default locale chooses the decimal separator.
     */
    public static String formatProgress(int progress, int total) {
        return String.format("%.1fM/%.1fM", new Object[]{Float.valueOf((((float) progress) / 1024.0f) / 1024.0f), Float.valueOf((((float) total) / 1024.0f) / 1024.0f)});
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * logged and gives false.
     */
    public static boolean isPackageInstalled(Context context, String str) {
        try {
            if (context.getPackageManager().getPackageInfo(str, 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isApkDownloaded(String str) {
        return new File(getApkPath(str)).exists();
    }
}
