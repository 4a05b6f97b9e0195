package unnamed;

import android.content.Context;

import com.qk.right.info.ShortAudioInfo;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports in the background that a work was shown in the recommend list (system/exposure_report),
 * once per work and process.
 */
public class ExposureReporter {

    public static final Set<Long> reportedIds = new HashSet<>();

    public static void report(Context context, ShortAudioInfo info) {
        if (info == null) return;
        synchronized (reportedIds) {
            if (!reportedIds.add(info.id)) return;
        }
        final JSONArray ids = new JSONArray();
        ids.put(info.id);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApiRequests.reportExposure(ids);
            }
        });
    }
}
