/*
 * Installs itself as the process-wide uncaught exception handler and turns each crash into a text
 * report. init must run first, because it stores the Context that collectDeviceInfo reads and
 * remembers the previous default handler. On a crash, handleException fills deviceInfo with the
 * package version and Build fields. saveCrashInfo then builds the report from that map plus the
 * stack traces and writes it to a crash folder. Finally uncaughtException stores and reports the
 * text before either passing control on or ending the process.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Shared across crashes. Entries are overwritten by key, so a later crash refreshes the same
     * map instead of starting empty.
     */
    public Map<String, String> deviceInfo = new HashMap<>();
    /**
     * The handler that was current when init ran; it is consulted only in debug builds.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;


    /**
     * Supplies the readable time part of the crash file name, using dashes so the name contains no
     * colons or spaces.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    public static CrashHandler INSTANCE = new CrashHandler();


    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before any crash is handled; otherwise context is null when collectDeviceInfo
     * needs it.
     */
    public void init(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable yields a null report, which the isEmpty check keeps from being stored
        // or reported.
        String report = handleException(ex);
        if (!TextUtils.isEmpty(report)) {
            UserPrefs.setCrashError(report);
            AppConfigManager.reportCrash(report);
        }


        // In debug builds the previous handler decides what happens next. Otherwise the process
        // kills itself, with System.exit(1) as a second step.
        if (DebugFlags.enabled) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }


    public final String handleException(Throwable ex) {
        if (ex == null) {
            return null;
        }

        collectDeviceInfo(context);
        return saveCrashInfo(ex);
    }


    /**
     * Adds versionName (the literal "null" when absent) and versionCode, then each static Build
     * field under its own name. A field that fails, for example one holding null so that toString
     * throws, is printed and skipped.
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogUtil2.info(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The report has one key=value line per deviceInfo entry, in HashMap iteration order, followed
     * by the stack trace of ex and then a separate trace for each cause in its chain.
     */
    public final String saveCrashInfo(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        String csc = sb.toString();
        LogUtil2.error(TAG, "crash:" + csc);
        try {

            // The file name combines the formatted time with the millisecond timestamp, so two
            // crashes within the same second still get distinct files.
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            String fileName = "crash" + "-" + time + "-" + timestamp + ".txt";
            File dir = new File(AppPaths.getBaseDir().getPath() + "/crash/");
            if (!dir.exists()) {
                boolean mkdir = dir.mkdirs();
                // If the folder cannot be created, the report is still returned, just not written
                // to disk.
                if (!mkdir) return csc;
            }
            FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + fileName);
            fos.write(sb.toString().getBytes());
            fos.close();
            return csc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return csc;
    }
}
