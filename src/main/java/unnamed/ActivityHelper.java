package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up of the pages: pages draw behind a transparent status bar, and views that must
 * stay below it get its height as padding or height.
 */
public class ActivityHelper {

    /** Main page: transparent status bar, content behind it. */
    public static void register(Activity activity) {
        makeStatusBarTransparent(activity);
    }

    /** Profile page: transparent status bar, content behind it. */
    public static void setup(Activity activity) {
        makeStatusBarTransparent(activity);
    }

    /** Login page, before its theme: transparent status bar, content behind it. */
    public static void prepareActivity(Activity activity) {
        makeStatusBarTransparent(activity);
    }

    /** Login page: dark status bar icons on its light background. */
    public static void applyTheme(Activity activity) {
        setDarkIcons(activity, true);
    }

    /** Version intro page: transparent status bar, content behind it. */
    public static void configureWindow(Activity activity) {
        makeStatusBarTransparent(activity);
    }

    /** Version intro page: light status bar icons on its picture. */
    public static void configureActivity(Activity activity) {
        setDarkIcons(activity, false);
    }

    /** Home tab: dark status bar icons on its light title bar. */
    public static void setStatusBarStyle(Activity activity) {
        setDarkIcons(activity, true);
    }

    /**
     * Moves the toolbar's content below the status bar (top padding of the status bar height).
     */
    public static void setupToolbar(Activity activity, View toolbar) {
        if (toolbar == null) {
            return;
        }
        int h = getStatusBarHeight(activity);
        toolbar.setPadding(toolbar.getPaddingLeft(), h, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += h;
            toolbar.setLayoutParams(lp);
        }
    }

    /**
     * Gives the view with this id (a spacer at the top of the page) the status bar height.
     */
    public static void setStatusBarHeight(View rootView, int viewId) {
        if (rootView == null) {
            return;
        }
        View spacer = rootView.findViewById(viewId);
        if (spacer == null) {
            return;
        }
        ViewGroup.LayoutParams lp = spacer.getLayoutParams();
        int h = getStatusBarHeight(rootView.getContext());
        if (lp == null) {
            spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        } else {
            lp.height = h;
            spacer.setLayoutParams(lp);
        }
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils2.getStatusBarHeight(context);
    }

    private static void makeStatusBarTransparent(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private static void setDarkIcons(Activity activity, boolean dark) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
