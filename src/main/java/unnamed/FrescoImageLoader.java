/*
 * Loads images for the image-loader interface through the Fresco pipeline. loadImage builds a
 * request, resized if asked, and fetches the decoded image asynchronously. An ImageSubscriber
 * receives the result on the UI thread and passes it through a CopyTask to the listener.
 * loadImageSync answers only from the bitmap memory cache and returns an RGB_565 copy, or null if
 * the image is not there.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

@SuppressLint("StaticFieldLeak")
public class FrescoImageLoader implements UnicornImageLoader {

	public Context context;

	public FrescoImageLoader(Context context) {
		// Keeps the application context so that a long-lived loader does not hold on to the
		// caller's context.
		this.context = context.getApplicationContext();
	}

	@Override
	public void loadImage(String url, int downSampleWidth, int downSampleHeight, ImageLoaderListener listener) {
		ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
		// Resizing applies only when both sizes are positive; a zero or negative value in either
		// one leaves the image at full decoded size.
		if (downSampleWidth > 0 && downSampleHeight > 0) {
			imageRequestBuilder.setResizeOptions(new ResizeOptions(downSampleWidth, downSampleHeight));
		}
		ImageRequest imageRequest = imageRequestBuilder.build();
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this.context);
		// UiThreadImmediateExecutorService delivers the subscriber callbacks on the main thread,
		// which is where the subscriber starts its CopyTask.
		dataSource.subscribe(new ImageSubscriber(this, listener), UiThreadImmediateExecutorService.getInstance());
	}

	@Override
	public Bitmap loadImageSync(String url, int downSampleWidth, int downSampleHeight) {
		Bitmap bitmap = null;
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		Uri uri = Uri.parse(url);
		boolean isInMemCache = imagePipeline.isInBitmapMemoryCache(uri);
		// When the image is not in the memory cache, the method returns null straight away instead
		// of waiting for a fetch.
		if (isInMemCache) {
			ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
			if (downSampleWidth > 0 && downSampleHeight > 0) {
				imageRequestBuilder.setResizeOptions(new ResizeOptions(downSampleWidth, downSampleHeight));
			}
			ImageRequest imageRequest = imageRequestBuilder.build();
			DataSource<CloseableReference<CloseableImage>> imageDataSource = imagePipeline.fetchImageFromBitmapCache(imageRequest, this.context);
			// getResult may be null when the cache has nothing for this request, and the checks
			// below then leave bitmap as null.
			CloseableReference<CloseableImage> imageReference = imageDataSource.getResult();
			try {
				if (imageReference != null) {
					CloseableImage image = imageReference.get();
					if (image != null && image instanceof CloseableBitmap) {
						Bitmap tmp = ((CloseableBitmap) image).getUnderlyingBitmap();
						if (tmp != null && !tmp.isRecycled()) {
							// The copy is needed because the reference is closed in the finally
							// block below, after which the underlying bitmap cannot be relied on.
							bitmap = tmp.copy(Bitmap.Config.RGB_565, false);
						}
					}
				}
			} finally {
				// The data source and the reference are both closed on every path, including
				// exceptions, so the cached image is released.
				imageDataSource.close();
				CloseableReference.closeSafely(imageReference);
			}
		}
		return bitmap;
	}
}
