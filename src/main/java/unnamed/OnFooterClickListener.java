package unnamed;

import android.view.View;

/**
 * Click listener that drops a second click arriving within 500 ms of the last accepted one, and
 * hands accepted clicks to onViewClick.
 */
public abstract class OnFooterClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
