package unnamed;

import android.view.View;

/**
 * A tap on a photo: x and y are the tap position relative to the shown image, from 0 to 1.
 */
public interface PhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
