package unnamed;

import android.content.Context;

import com.qk.right.info.ShortAudioInfo;

/**
 * Reports in the background that a recommended work was viewed (system/report_page_view, view type
 * 1 = content).
 */
public class RecommendReporter {

    public static void report(Context context, final ShortAudioInfo info) {
        if (info == null) return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppConfigManager.sendRecord(info.id, 1);
            }
        });
    }
}
