package unnamed;

import android.view.View;

/**
 * Clicks on the title bar set up by ViewStateHelper: the back button (hardware is false for the
 * on-screen button) and the button at the top right.
 */
public interface TitleBarListener {
    void onBack(boolean hardware);

    void onClickTopRight(View view);
}
