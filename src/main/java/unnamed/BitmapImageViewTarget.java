package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** An {@link ImageViewTarget} that shows bitmaps. */
public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {

  public BitmapImageViewTarget(ImageView view) {
    super(view);
  }

  /**
   * Sets the given bitmap on the view using {@link ImageView#setImageBitmap(Bitmap)}.
   */
  @Override
  public void setResource(Bitmap resource) {
    // Uses setImageBitmap, so scaling comes from the view's own settings.
    view.setImageBitmap(resource);
  }
}
