package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * Network check and the name of the running process.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context, boolean showTip) {
        return KeyboardUtils.isNetworkAvailable(context, showTip);
    }

    /**
     * Name of this process (the package name for the main process); "" when it can't be found.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim().replace("\u0000", "");
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
