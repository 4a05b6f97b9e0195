/*
 * Downloads files into a directory under the app root, keeping a record and a numeric state per
 * download in DownloadDao and reporting progress as local broadcasts with action
 * "com.qk.download". addDownload and resumeDownload record the job, set state 0 and start
 * DownloadService with URL, TYPE, ID and NAME extras, while runDownload streams the response body
 * into a ".temp" file, resuming from the file's length through a range header once a total size is
 * stored. pauseDownload only writes state 2, and runDownload checks the state about once a second,
 * stopping when it is no longer 1. On a finished stream the temp file is renamed and state 3 is
 * stored; failures store state 2 and may retry.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qk.right.download.DownloadInfo;
import com.qk.right.download.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper2 {
    /**
     * Log tag passed to LogUtil2 for the size, progress, failure and retry messages.
     */
    public static final String TAG = "tm";
    public static Object LOCK = new Object();

    /**
     * LOCK serialises the state changes made by add, resume and pause, and runDownload's moves to
     * states 0 and 1, so a pause is not overwritten.
     */
    public static void addDownload(Context context, DownloadInfo info) {
        synchronized (LOCK) {
            if (info == null) {
                ToastUtil.show("未获取下载信息");
            } else if (TextUtils.isEmpty(info.url)) {
                ToastUtil.show("未获取下载地址");
            } else if (TextUtils.isEmpty(info.name)) {
                ToastUtil.show("未获取下载名称");
            } else if (DownloadDao.queryDownloadInfo(info.id, info.url) != null) {
                ToastUtil.show("不能重复下载");
            } else {
                DownloadDao.saveDownloadInfo(info);
                ToastUtil.show("已加入到下载管理");
                DownloadDao.updateDownloadState(info.id, info.url, 0);

                // 开启下载service
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("URL", info.url);
                intent.putExtra("TYPE", info.type);
                intent.putExtra("ID", info.id);
                intent.putExtra("NAME", info.name);
                context.startService(intent);
            }
        }
    }

    public static void resumeDownload(Context context, DownloadInfo info) {
        synchronized (LOCK) {
            // Only a download stored in state 2 is restarted; running, queued or finished ones are
            // left alone. Unlike addDownload, info is not null-checked here.
            if (DownloadDao.queryDownloadState(info.id, info.url) == 2) {
                DownloadDao.updateDownloadState(info.id, info.url, 0);

                // 开启下载service
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("URL", info.url);
                intent.putExtra("TYPE", info.type);
                intent.putExtra("ID", info.id);
                intent.putExtra("NAME", info.name);
                context.startService(intent);
            }
        }
    }

    public static long getTempFileSize(long id, String url) {
        File downloadFile = new File(getTempFilePath(id, url));
        // Returns 0 when no partial file exists, so callers get the resume offset runDownload
        // would use.
        return downloadFile.exists() ? downloadFile.length(): 0;
    }

    public static String getFilePath(long id, String url) {
        String fileName = id + "_" + url.substring(url.lastIndexOf("/") + 1);
        return getDownloadDir() + "/" + fileName;
    }

    public static String getTempFilePath(long id, String url) {
        // Same name as getFilePath plus ".temp", so completion only needs a rename inside the same
        // directory.
        String fileName = id + "_" + url.substring(url.lastIndexOf("/") + 1) + ".temp";
        return getDownloadDir() + "/" + fileName;
    }

    /**
     * The record goes first, then both the final and partial files, so a later addDownload with
     * the same id and url starts from nothing.
     */
    public static void deleteDownload(long id, String url) {
        DownloadDao.deleteDownloadInfo(id, url);
        new File(getFilePath(id, url)).delete();
        new File(getTempFilePath(id, url)).delete();
    }

    public static void pauseDownload(DownloadInfo info) {
        synchronized (LOCK) {
            // A running runDownload notices this at its next progress check, which can come a
            // little over a second later.
            DownloadDao.updateDownloadState(info.id, info.url, 2);
        }
    }

    public static void runDownload(Context context, String url, int type, long id, String name, int nTryCount) {
        // Announces state 0 before any disk or network work, so listeners see the job even if it
        // fails at once.
        Intent progressIntent = new Intent();
        progressIntent.setAction("com.qk.download");
        progressIntent.putExtra("TYPE", type);
        progressIntent.putExtra("ID", id);
        progressIntent.putExtra("NAME", name);
        progressIntent.putExtra("STATE", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(progressIntent);

        synchronized (LOCK) {
            // Keeps a state 2 written between the service start and this point instead of
            // resetting it to 0.
            if (DownloadDao.queryDownloadState(id, url) != 2) {
                DownloadDao.updateDownloadState(id, url, 0);
            }
        }
        File downloadDir = new File(getDownloadDir());
        if(!downloadDir.exists()) {
            // mkdirs also creates the missing parent folders of the download directory.
            downloadDir.mkdirs();
        }
        File tempFile = new File(getTempFilePath(id, url));

        InputStream is = null;
        RandomAccessFile saveFile = null;
        HttpURLConnection conn = null;
        long nDownloadSize = 0;// 临时文件已下载的长度
        long nTotalSize = 0;// 文件下载地址返回的文件总长度

        try {
            URL durl = new URL(url);
            conn = (HttpURLConnection) durl.openConnection();
            // Both the connect and read timeouts are 5000 ms; a stalled read throws and goes to
            // the catch below.
            conn.setConnectTimeout(5 * 1000);//单位：毫秒
            conn.setReadTimeout(5 * 1000);//单位：毫秒

            DownloadInfo downloadInfo = DownloadDao.queryDownloadInfo(id, url);
            if (downloadInfo == null) {
                // With no record, leftover final and temp files are removed and nTotalSize stays
                // 0, so the run takes the first-download path from offset 0.
                deleteDownload(id, url);
            } else {
                nTotalSize = downloadInfo.total;// 使用数据库中获取总长度
            }

            // Resume example: stored total 1000 and a 400-byte temp file give nDownloadSize 400
            // and the header "bytes=400-1000". The header must be set before getResponseCode sends
            // the request.
            if (nTotalSize > 0) {// 说明曾经下载过，客户端已经知道文件长度
                if (tempFile.exists()) {
                    nDownloadSize = tempFile.length();// 已下载的长度
                }
                conn.setRequestProperty("RANGE", "bytes=" + nDownloadSize + "-" + nTotalSize);// 设置范围，格式为Range：bytes
            } else {// 首次下载
                // getContentLength returns -1 when the length is unknown, which is clamped to 0 so
                // progress shows 0% and the total is not stored.
                nTotalSize = conn.getContentLength();// 返回文件的总长度
                if(nTotalSize < 0) {
                    nTotalSize = 0;
                    nDownloadSize = 0;
                }
            }

            LogUtil2.info(TAG, "download size:" + nDownloadSize + " - " + nTotalSize);

            if (nTotalSize > 0) {
                // Storing the total makes the next run for this id and url take the resume branch
                // above.
                DownloadDao.updateDownloadTotal(id, url, nTotalSize);
            }

            int nResponse = conn.getResponseCode();// 响应的状态码
            if (nResponse == HttpURLConnection.HTTP_OK) {
                // A 200 reply means the server sent the whole body rather than a range, so writing
                // restarts at offset 0; a 206 keeps the temp file's length as the offset.
                nDownloadSize = 0;
            }
            // an error response is stored as paused and skips the completion branch below
            boolean isInterrupted = false;
            if(nResponse < 400) {
                long nLastTime = System.currentTimeMillis();// 更新进度的开始时间

                // Mode "rwd" writes each chunk's content to storage synchronously, and seek places
                // new bytes after the part already kept.
                saveFile = new RandomAccessFile(tempFile, "rwd");
                saveFile.seek(nDownloadSize);

                synchronized (LOCK) {
                    // Last check for a pause before streaming; state 1 is what the progress check
                    // below requires to keep going.
                    if (DownloadDao.queryDownloadState(id, url) == 2) {
                        isInterrupted = true;
                    } else {
                        DownloadDao.updateDownloadState(id, url, 1);
                    }
                }
                is = conn.getInputStream();
                byte[] buffer = new byte[8192];
                // Baseline for the speed figure, reset after each progress report.
                long nLastSize = nDownloadSize;

                Log.i("sampledev", "download start truely");
                while (!isInterrupted) {
                    int hasRead = is.read(buffer);
                    if(hasRead != -1) {
                        saveFile.write(buffer, 0, hasRead);
                        nDownloadSize += hasRead;
                        // speed cal
                        long nNow = System.currentTimeMillis();
                        long nDeltaTime = nNow - nLastTime;
                        // Example: 1.2 s after the last report with 600000 new bytes, SPEED is
                        // 600000, the bytes in that window rather than a per-second rate, and 250
                        // of 1000 bytes logs 25%.
                        if (nDeltaTime > 1000) {// 1秒
                            long nSpeed = nDownloadSize - nLastSize;
                            LogUtil2.info(TAG, "download progress:" + id + " " + name + " " + (nTotalSize > 0 ? (int) (100 * nDownloadSize / nTotalSize) : 0) + " " + nSpeed);
                            Intent intent = new Intent();
                            intent.setAction("com.qk.download");
                            intent.putExtra("TYPE", type);
                            intent.putExtra("ID", id);
                            intent.putExtra("NAME", name);
                            intent.putExtra("STATE", 1);
                            intent.putExtra("SIZE", nDownloadSize);
                            intent.putExtra("TOTAL", nTotalSize);
                            intent.putExtra("SPEED", nSpeed);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            // Continues while the total is reached or the state is still 1; any
                            // other state, such as 2 from pauseDownload, stops the loop. With an
                            // unknown total of 0 the first test always holds.
                            if (nDownloadSize >= nTotalSize || DownloadDao.queryDownloadState(id, url) == 1) {
                                nLastTime = nNow;
                                nLastSize = nDownloadSize;
                            }
                            else {
                                isInterrupted = true;
                                break;
                            }

                        }
                    }
                    else {
                        // read returns -1 at end of stream, leaving isInterrupted false so the
                        // completion branch runs.
                        break;
                    }
                }
            }
            else {
                ToastUtil.show("下载失败，连接超时");
                DownloadDao.updateDownloadState(id, url, 2);
                isInterrupted = true;
            }

            // Reaching here without a pause or error response means the stream ended; the temp file is then renamed
            // to the final path.
            if(isInterrupted == false) {
                Log.i("sampledev", "download finished!");
                // 修改文件名
                tempFile.renameTo(new File(getFilePath(id, url)));

                // 广播下载结束
                DownloadDao.updateDownloadState(id, url, 3);
                Intent intent = new Intent();
                intent.setAction("com.qk.download");
                intent.putExtra("TYPE", type);
                intent.putExtra("ID", id);
                intent.putExtra("NAME", name);
                intent.putExtra("STATE", 3);
                intent.putExtra("SIZE", nDownloadSize);
                intent.putExtra("TOTAL", nTotalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            else {
                // Reached after a pause seen by the loop or an error reply; the stored state is
                // not changed here, only STATE 2 is broadcast with the bytes written so far.
                Intent intent = new Intent();
                intent.setAction("com.qk.download");
                intent.putExtra("TYPE", type);
                intent.putExtra("ID", id);
                intent.putExtra("NAME", name);
                intent.putExtra("STATE", 2);
                intent.putExtra("SIZE", nDownloadSize);
                intent.putExtra("TOTAL", nTotalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Three outcomes follow: no network, a storage problem, or any other error, which is
            // retried.
            String strEx = e.toString();
            LogUtil2.error(TAG, "download false:" + strEx);
            // Without a network the job is stored and broadcast as state 2 with no retry.
            if(!KeyboardUtils.isNetworkAvailable(context, true)) {
                DownloadDao.updateDownloadState(id, url, 2);
                Intent intent = new Intent();
                intent.setAction("com.qk.download");
                intent.putExtra("TYPE", type);
                intent.putExtra("ID", id);
                intent.putExtra("NAME", name);
                intent.putExtra("STATE", 2);
                intent.putExtra("SIZE", nDownloadSize);
                intent.putExtra("TOTAL", nTotalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            else if((strEx != null && strEx.contains("open failed")) || ImageFileUtil.getAvailableSize(AppPaths.getRootDir()) <= nTotalSize) {
                DownloadDao.updateDownloadState(id, url, 2);
                Intent intent = new Intent();
                intent.setAction("com.qk.download");
                intent.putExtra("TYPE", type);
                intent.putExtra("ID", id);
                intent.putExtra("NAME", name);
                intent.putExtra("STATE", 2);
                intent.putExtra("SIZE", nDownloadSize);
                intent.putExtra("TOTAL", nTotalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                ToastUtil.show("下载失败，存储空间不足");
            }
            else {
                LogUtil2.info(TAG, "download repeat:" + nTryCount);
                // Retries recursively with one fewer try, e.g. nTryCount 2 allows three attempts
                // in all. The nested call runs before this call's finally closes its connection
                // and file.
                if(nTryCount > 0) {
                    runDownload(context, url, type, id, name, nTryCount - 1);
                }
                else {
                    DownloadDao.updateDownloadState(id, url, 2);
                    Intent intent = new Intent();
                    intent.setAction("com.qk.download");
                    intent.putExtra("TYPE", type);
                    intent.putExtra("ID", id);
                    intent.putExtra("NAME", name);
                    intent.putExtra("STATE", 2);
                    intent.putExtra("SIZE", nDownloadSize);
                    intent.putExtra("TOTAL", nTotalSize);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
        finally {
            try {
                // conn is null only when the URL could not be parsed or opened, and then the
                // stream and file were never opened; the resulting exception is caught below.
                conn.disconnect();
                if(is != null) {
                    is.close();
                }
                if(saveFile != null) {
                    saveFile.close();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDownloadDir() {
        // Built on AppPaths.getRootDir, the same root whose free space the catch block compares
        // with the total.
        return AppPaths.getRootDir() + "/qk/download/";
    }

    public static boolean isDownloaded(long id, String url) {
        // Judged only by the final file existing, not by the state stored in DownloadDao.
        return (new File(getFilePath(id, url))).exists();
    }
}
