package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.qiyukf.unicorn.api.ImageLoaderListener;

public class ImageSubscriber extends BaseBitmapDataSubscriber {
    public final ImageLoaderListener listener;

    public ImageSubscriber(FrescoImageLoader loader, ImageLoaderListener imageLoaderListener) {
        this.listener = imageLoaderListener;
    }

    @Override 
    public void onFailureImpl(DataSource dataSource) {
        // With a null listener, results and failures are dropped and no CopyTask is started.
        if (this.listener != null) {
            this.listener.onLoadFailed(dataSource.getFailureCause());
        }
    }

    @Override
    public void onNewResultImpl(@Nullable Bitmap bitmap) {
        if (this.listener != null) {
            // Each result starts its own CopyTask.
            // The pipeline recycles the bitmap after this callback, so the task gets its own copy.
            Bitmap copy = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
            new CopyTask(this).execute(new Bitmap[]{copy});
        }
    }
}
