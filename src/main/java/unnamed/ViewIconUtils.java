package unnamed;

import android.widget.ImageView;

/**
 * Switches the icon of an image button.
 */
public class ViewIconUtils {

    /**
     * Shows a plain drawable.
     */
    public static void showImage(ImageView view, int drawableRes) {
        if (view != null) {
            view.setImageResource(drawableRes);
        }
    }

    /**
     * Shows a state-list drawable (its pressed/normal states follow the view's state).
     */
    public static void showSelector(ImageView view, int selectorRes) {
        if (view != null) {
            view.setImageResource(selectorRes);
            view.refreshDrawableState();
        }
    }
}
