/*
 * Handles image work for an Android app: it loads URIs into Fresco drawee views, fetches decoded
 * bitmaps, and decodes, scales, rotates and circle-crops bitmaps. It also writes them to app
 * storage, a temp folder or the system gallery. Most load helpers are presets that call
 * applyImageOptions or applyThumbnailOptions. Those first attach a controller through
 * loadFrescoImage or loadImageWithThumbnail, and only on success adjust the hierarchy's
 * placeholder, scale type, rounding and border. Fresco calls need initFresco to have run first.
 * The only mutable shared state is mediaScanner, which each gallery save replaces.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils.ScaleType;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequest.RequestLevel;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qk.lib.common.BaseApplication;
import com.qk.lib.common.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {
    public static final String TAG = "li";
    /**
     * Holds the connection created by the latest saveImageToAlbum call; it is null until the first
     * save and each later save replaces it.
     */
    public static MediaScannerConnection mediaScanner;
    public static int maxSize = 1080;

    public static MediaScannerConnection getMediaScanner() {
        return mediaScanner;
    }

    /**
     * Attaches a new Fresco controller for imagePath to a SimpleDraweeView and reports whether a
     * request was started. It returns false for a null view or a view of any other type, logging
     * only in debug builds. It also returns false for an empty path, where it first removes the
     * current controller so the old image is no longer shown. A true result only means the request
     * was set, not that the image loaded.
     */
    public static boolean loadFrescoImage(View imageView, String imagePath, int defaultWidth, int defaultHeight) {
        if (imageView == null) {
            if (DebugFlags.isDebug) {
                LogUtil2.error(TAG, "loadImage imageView null");
            }
            return false;
        } else if (!(imageView instanceof SimpleDraweeView)) {
            if (DebugFlags.isDebug) {
                LogUtil2.error(TAG, "loadImage imageView is not SimpleDraweeView");
            }
            return false;
        } else {
            SimpleDraweeView view = (SimpleDraweeView) imageView;
            if (TextUtils.isEmpty(imagePath)) {
                view.setController(null);
                return false;
            }
            // Resizing is requested only when both sizes are positive; 0 or a negative value in
            // either leaves the image at decoded size. Thumbnail previews, progressive rendering
            // and EXIF auto-rotation are enabled.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath)).setLocalThumbnailPreviewsEnabled(true).setLowestPermittedRequestLevel(RequestLevel.FULL_FETCH).setProgressiveRenderingEnabled(true).setResizeOptions(defaultWidth > 0 && defaultHeight > 0 ? new ResizeOptions(defaultWidth, defaultHeight) : null).setRotationOptions(RotationOptions.autoRotate()).build();
            // Passing the old controller lets Fresco reuse it rather than build a fresh one, which
            // matters for views in recycled list items; animated images start playing once loaded.
            view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(view.getController()).setAutoPlayAnimations(true).build());
            return true;
        }
    }

    /**
     * Must run before any method here that uses Fresco; downsampling lets ResizeOptions shrink
     * images while they are decoded.
     */
    public static void initFresco(Context context) {
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setProgressiveJpegConfig(new SimpleProgressiveJpegConfig()).setDownsampleEnabled(true).build());
    }

    /**
     * Center-crops with roundingType 1 and corner 0, which sets square-cornered RoundingParams and
     * so also replaces any rounding the view had before.
     */
    public static void loadImageWithSize(View imageView, String imagePath, int defaultWidth, int defaultHeight) {
        applyImageOptions(imageView, imagePath, defaultWidth, defaultHeight, ScaleType.CENTER_CROP, 0, 1, 0, 0, 0, 0);
    }

    /**
     * Plain load with no resize and no hierarchy changes, so the placeholder, scale type and
     * rounding stay as the view already has them.
     */
    public static void loadImage(View imageView, String imagePath) {
        loadFrescoImage(imageView, imagePath, 0, 0);
    }

    /**
     * Same as loadImage but passes the size on as ResizeOptions; the hierarchy is again left
     * untouched.
     */
    public static void loadImageSized(View imageView, String imagePath, int defaultWidth, int defaultHeight) {
        loadFrescoImage(imageView, imagePath, defaultWidth, defaultHeight);
    }

    /**
     * The same drawable serves as both placeholder and failure image, center-cropped.
     */
    public static void loadImageWithPlaceholder(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_no, 1, 0, 0, 0, 0);
    }

    /**
     * roundedRadius reaches RoundingParams as pixels with no conversion, whereas
     * loadImageWithCorner and loadImageWithUrls convert from dp.
     */
    public static void loadRoundedImage(View imageView, String imagePath, int roundedRadius) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, 0, 1, roundedRadius, 0, 0, 0);
    }

    public static void loadFitImage(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.FIT_CENTER, 0, 1, 0, 0, 0, 0);
    }

    public static void loadFitImageWithPlaceholder(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.FIT_CENTER, R.drawable.common_ic_image_no, 1, 0, 0, 0, 0);
    }

    /**
     * roundingType 0 turns the image into a circle, and the corner value is then ignored.
     */
    public static void loadHeadImage(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_no_head, 0, 0, 0, 0, 0);
    }

    /**
     * The oval background plus 1 dp of padding leaves a thin ring of background around the
     * circular image. Padding is added only when the left padding is 0, so a view with its own
     * padding keeps it and repeated calls do not grow it. Both steps run even when the load was
     * refused, for example for an empty path.
     */
    public static void loadRoundHeadImage(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_no_head, 0, 0, 0, 0, 0);
        imageView.setBackgroundResource(R.drawable.common_shape_white_oval);
        if (imageView.getPaddingLeft() == 0) {
            int padding = DensityUtils2.dp2px(1.0f);
            imageView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Uses the same ring layout as loadRoundHeadImage; sex 1 selects common_shape_head_sex_m, and
     * every other value, including 0, selects common_shape_head_sex_f.
     */
    public static void loadSexHeadImage(View imageView, String imagePath, int sex) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_no_head, 0, 0, 0, 0, 0);
        imageView.setBackgroundResource(sex == 1 ? R.drawable.common_shape_head_sex_m : R.drawable.common_shape_head_sex_f);
        if (imageView.getPaddingLeft() == 0) {
            int padding = DensityUtils2.dp2px(1.0f);
            imageView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * The 5 dp corner radius is converted to pixels for the current screen density.
     */
    public static void loadImageWithCorner(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_no, 1, DensityUtils2.dp2px(5.0f), 0, 0, 0);
    }

    /**
     * roundedRadius is in dp here and is converted to pixels before use.
     */
    public static void loadImageWithUrls(View imageView, String originImagePath, String thumbnailImagePath, int roundedRadius) {
        applyThumbnailOptions(imageView, originImagePath, thumbnailImagePath, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_no, 1, DensityUtils2.dp2px((float) roundedRadius), 0, 0, 0);
    }

    /**
     * Thumbnail variant of loadFrescoImage with the same null, type and empty checks, which apply
     * to originImagePath only. Both requests get the same ResizeOptions.
     */
    public static boolean loadImageWithThumbnail(View imageView, String originImagePath, String thumbnailImgPath, int defaultWidth, int defaultHeight) {
        if (imageView == null) {
            if (DebugFlags.isDebug) {
                LogUtil2.error(TAG, "loadImage imageView null");
            }
            return false;
        } else if (!(imageView instanceof SimpleDraweeView)) {
            if (DebugFlags.isDebug) {
                LogUtil2.error(TAG, "loadImage imageView is not SimpleDraweeView");
            }
            return false;
        } else {
            SimpleDraweeView view = (SimpleDraweeView) imageView;
            if (TextUtils.isEmpty(originImagePath)) {
                view.setController(null);
                return false;
            }
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originImagePath)).setLocalThumbnailPreviewsEnabled(true).setLowestPermittedRequestLevel(RequestLevel.FULL_FETCH).setProgressiveRenderingEnabled(true).setResizeOptions(defaultWidth > 0 && defaultHeight > 0 ? new ResizeOptions(defaultWidth, defaultHeight) : null).setRotationOptions(RotationOptions.autoRotate()).build();
            ImageRequest lowResRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailImgPath)).setLocalThumbnailPreviewsEnabled(true).setLowestPermittedRequestLevel(RequestLevel.FULL_FETCH).setProgressiveRenderingEnabled(true).setResizeOptions(defaultWidth > 0 && defaultHeight > 0 ? new ResizeOptions(defaultWidth, defaultHeight) : null).setRotationOptions(RotationOptions.autoRotate()).build();
            // setLowResImageRequest makes Fresco show the thumbnail while the full request is
            // pending and then replace it with the original.
            view.setController(Fresco.newDraweeControllerBuilder().setLowResImageRequest(lowResRequest).setImageRequest(request).setOldController(view.getController()).setAutoPlayAnimations(true).build());
            return true;
        }
    }

    public static String getResUri(View imageView, int resId) {
        return "res://" + imageView.getContext().getPackageName() + "/" + resId;
    }

    public static void loadResImage(View imageView, int resId) {
        loadFrescoImage(imageView, getResUri(imageView, resId), 0, 0);
    }

    public static String toFileUri(String path) {
        return "file://" + path;
    }

    public static void loadFileImageWithRadius(View imageView, String path, int defaultWidth, int defaultHeight, int radius) {
        applyImageOptions(imageView, toFileUri(path), defaultWidth, defaultHeight, ScaleType.CENTER_CROP, 0, 1, radius, 0, 0, 0);
    }

    public static void loadFileImageSized(View imageView, String path, int defaultWidth, int defaultHeight) {
        applyImageOptions(imageView, toFileUri(path), defaultWidth, defaultHeight, ScaleType.CENTER_CROP, 0, 1, 0, 0, 0, 0);
    }

    public static void loadResImageCenter(View imageView, int resId) {
        applyImageOptions(imageView, getResUri(imageView, resId), 0, 0, ScaleType.CENTER_CROP, 0, 1, 0, 0, 0, 0);
    }

    public static void loadResImageFit(View imageView, int resId) {
        applyImageOptions(imageView, getResUri(imageView, resId), 0, 0, ScaleType.FIT_CENTER, 0, 1, 0, 0, 0, 0);
    }

    /**
     * Sets or clears only the placeholder, drawn CENTER_INSIDE instead of the CENTER_CROP used by
     * applyImageOptions. The view must be a SimpleDraweeView. A resId of 0 or below removes the
     * placeholder, and a missing hierarchy is created and attached first.
     */
    public static void setPlaceholderImage(View imageView, int placeholderResId) {
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) ((SimpleDraweeView) imageView).getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(imageView.getResources()).build();
            ((SimpleDraweeView) imageView).setHierarchy(hierarchy);
        }
        if (placeholderResId > 0) {
            hierarchy.setPlaceholderImage(placeholderResId, ScaleType.CENTER_INSIDE);
        } else {
            hierarchy.setPlaceholderImage(null);
        }
    }

    // roundingType 0 draws a circle, 1 rounds corners by corner; corners 1-4 round only the top, bottom, left or right side
    public static void applyImageOptions(View view, String uri, int width, int height, ScaleType type, int placeholderId, int roundingType, int corner, int corners, int borderWidth, int borderColor) {
        // Nothing is customised when loadFrescoImage refuses the view or the path, so an empty
        // path leaves the old placeholder and rounding in place. The hierarchy settings below are
        // applied after the new controller is attached.
        if (loadFrescoImage(view, uri, width, height)) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) draweeView.getHierarchy();
            // A view without a hierarchy gets a default one built from the application's
            // resources, so the settings below have a target.
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(BaseApplication.appContext.getResources()).build();
                draweeView.setHierarchy(hierarchy);
            }
            // A positive id is used both while loading and after a failure; 0 leaves whatever
            // placeholder and failure image the hierarchy already had.
            if (placeholderId > 0) {
                hierarchy.setPlaceholderImage(placeholderId, ScaleType.CENTER_CROP);
            }
            if (placeholderId > 0) {
                hierarchy.setFailureImage(placeholderId, ScaleType.CENTER_CROP);
            }
            if (type != null) {
                hierarchy.setActualImageScaleType(type);
            }
            // Stays null for roundingType values other than 0 and 1, or for a negative corner; in
            // that case the earlier rounding on the hierarchy is kept unless a border is
            // requested.
            RoundingParams roundingParams = null;
            if (roundingType == 0) {
                roundingParams = RoundingParams.asCircle();
            } else if (roundingType == 1 && corner >= 0) {
                if (corners == 1) {
                    float r = (float) corner;
                    roundingParams = RoundingParams.fromCornersRadii(r, r, 0.0f, 0.0f);
                } else if (corners == 2) {
                    float r = (float) corner;
                    roundingParams = RoundingParams.fromCornersRadii(0.0f, 0.0f, r, r);
                } else if (corners == 3) {
                    float r = (float) corner;
                    roundingParams = RoundingParams.fromCornersRadii(r, 0.0f, 0.0f, r);
                } else if (corners == 4) {
                    float r = (float) corner;
                    roundingParams = RoundingParams.fromCornersRadii(0.0f, r, r, 0.0f);
                } else {
                    roundingParams = RoundingParams.fromCornersRadius((float) corner);
                }
            }
            // A border on an unrounded image still needs a RoundingParams object, so a default one
            // is created; the width is in pixels.
            if (borderWidth > 0) {
                if (roundingParams == null) {
                    roundingParams = new RoundingParams();
                }
                roundingParams.setBorder(borderColor, (float) borderWidth);
            }
            // Because params are set only when non-null, a call that asks for no rounding does not
            // reset rounding left by an earlier call on the same view.
            if (roundingParams != null) {
                hierarchy.setRoundingParams(roundingParams);
            }
        }
    }

    /**
     * Applies the same hierarchy steps as applyImageOptions, after loadImageWithThumbnail attaches
     * a controller that carries both the thumbnail and the original request. The roundingType and
     * corners codes mean the same here.
     */
    public static void applyThumbnailOptions(View view, String imageUri, String thumbUri, int width, int height, ScaleType type, int placeholderId, int roundingType, int corner, int corners, int borderWidth, int borderColor) {
        if (loadImageWithThumbnail(view, imageUri, thumbUri, width, height)) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) draweeView.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(BaseApplication.appContext.getResources()).build();
                draweeView.setHierarchy(hierarchy);
            }
            if (placeholderId > 0) {
                hierarchy.setPlaceholderImage(placeholderId, ScaleType.CENTER_CROP);
            }
            if (placeholderId > 0) {
                hierarchy.setFailureImage(placeholderId, ScaleType.CENTER_CROP);
            }
            if (type != null) {
                hierarchy.setActualImageScaleType(type);
            }
            RoundingParams params = null;
            if (roundingType == 0) {
                params = RoundingParams.asCircle();
            } else if (roundingType == 1 && corner >= 0) {
                if (corners == 1) {
                    float r = (float) corner;
                    params = RoundingParams.fromCornersRadii(r, r, 0.0f, 0.0f);
                } else if (corners == 2) {
                    float r = (float) corner;
                    params = RoundingParams.fromCornersRadii(0.0f, 0.0f, r, r);
                } else if (corners == 3) {
                    float r = (float) corner;
                    params = RoundingParams.fromCornersRadii(r, 0.0f, 0.0f, r);
                } else if (corners == 4) {
                    float r = (float) corner;
                    params = RoundingParams.fromCornersRadii(0.0f, r, r, 0.0f);
                } else {
                    params = RoundingParams.fromCornersRadius((float) corner);
                }
            }
            if (borderWidth > 0) {
                if (params == null) {
                    params = new RoundingParams();
                }
                params.setBorder(borderColor, (float) borderWidth);
            }
            if (params != null) {
                hierarchy.setRoundingParams(params);
            }
        }
    }

    public static void loadImageNoPlaceholder(View imageView, String imagePath) {
        applyImageOptions(imageView, imagePath, 0, 0, ScaleType.CENTER_CROP, 0, 1, 0, 0, 0, 0);
    }

    /**
     * Any exception from the view, including the one raised for a null view, is printed and
     * swallowed.
     */
    public static void clearImage(ImageView imageView) {
        try {
            imageView.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes imageUrl through the Fresco pipeline and passes the bitmap to callback, or null on
     * failure or an empty URL. When context or callback is null, nothing happens and the callback
     * is never invoked.
     */
    public static void fetchBitmap(Context context, String imageUrl, final BitmapCallback callback) {
        if (context != null && callback != null) {
            if (TextUtils.isEmpty(imageUrl)) {
                callback.onResult(null);
                return;
            }
            // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so
            // onResult need not run on the main thread. The subscriber releases the image once
            // onNewResultImpl returns, so callers must use or copy the bitmap synchronously, as
            // saveToAlbum does.
            Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setProgressiveRenderingEnabled(true).setRotationOptions(RotationOptions.autoRotate()).build(), context).subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // The bitmap can itself be null when the decoded image is not a static bitmap.
                    callback.onResult(bitmap);
                }

                @Override
                public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    callback.onResult(null);
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Replaces the view's controller with one whose request blurs the decoded image iternum times
     * with a box of blurRadius; no resize or rotation options are set. If building the request
     * throws, the error is printed and the view keeps its old controller.
     */
    public static void blurImage(SimpleDraweeView imageView, String imageUrl, int iternum, int blurRadius, Context context) {
        try {
            imageView.setController(((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(imageView.getController())).setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setPostprocessor(new IterativeBoxBlurPostProcessor(iternum, blurRadius)).build())).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBannerImage(View imageView, String imageUrl) {
        // Uses 10 dp corners, with the banner drawable as both placeholder and failure image.
        applyImageOptions(imageView, imageUrl, 0, 0, ScaleType.CENTER_CROP, R.drawable.common_ic_image_banner, 1, DensityUtils2.dp2px(10.0f), 0, 0, 0);
    }

    /**
     * The target activity must read the String[] extra "urls" and the int extra "position". A
     * non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which this intent does not carry.
     */
    public static void startImageViewer(Context context, int position, String[] urlList, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("urls", urlList);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Starts playback only when the current drawable is an AnimationDrawable; other drawables and
     * null views are ignored.
     */
    public static void startAnimation(ImageView imageView) {
        if (imageView != null) {
            try {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the resource and starts it when it is an AnimationDrawable; a resId of 0 or below
     * clears the image.
     */
    public static void setImageResId(ImageView imageView, int resId) {
        setImageResWithAnimation(imageView, resId, true);
    }

    /**
     * Drawee views load the resource through Fresco's res URI. Other ImageViews decode it
     * synchronously on the calling thread into a bitmap, or are cleared when resId is 0 or below.
     */
    public static void setImageResOrBitmap(ImageView imageView, int resId) {
        try {
            if (imageView instanceof SimpleDraweeView) {
                loadResImage(imageView, resId);
            } else if (resId <= 0) {
                imageView.setImageDrawable(null);
            } else {
                imageView.setImageBitmap(BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), resId, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setImageResWithAnimation(ImageView imageView, int resId, boolean startAnim) {
        try {
            if (resId <= 0) {
                imageView.setImageDrawable(null);
                return;
            }
            imageView.setImageResource(resId);
            if (startAnim) {
                startAnimation(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the pixels of a BitmapDrawable's bitmap at once and then clears the view. The bitmap
     * must not be shared with another view or a cache, since drawing a recycled bitmap fails.
     * Drawables of any other type are only detached.
     */
    public static void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (!(drawable == null || !(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Maps the EXIF orientation tag to a rotation: 3 gives 180, 6 gives 90 and 8 gives 270. A
     * missing tag, read as 1, any other value and an IOException all give 0.
     */
    public static int getExifDegree(String picturePath) {
        int degree = 0;
        try {
            switch (new ExifInterface(picturePath).getAttributeInt("Orientation", 1)) {
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
                    break;
            }
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads fileName from the app's private files directory; returns null when the file does not
     * exist or cannot be decoded.
     */
    public static Bitmap getSavedBitmap(Context context, String fileName) {
        File root = context.getFilesDir();
        if (root != null) {
            File avatar = new File(root, fileName);
            if (avatar.exists()) {
                LogUtil2.info(TAG, "getPic:" + fileName);
                return BitmapFactory.decodeFile(avatar.getPath());
            }
        }
        return null;
    }

    /**
     * The result of delete() is not checked; the log line is written whenever the file existed
     * beforehand.
     */
    public static void deleteImage(Context context, String fileName) {
        try {
            File root = context.getFilesDir();
            if (root != null) {
                File file = new File(root, fileName);
                if (file.exists()) {
                    file.delete();
                    LogUtil2.info(TAG, "deleteImage:" + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getImageFile(Context context, String fileName) {
        File root = context.getFilesDir();
        return root != null ? new File(root, fileName) : null;
    }

    /**
     * Picks a decode sample size from the stream's available() count: above 4,194,304 bytes (4
     * MiB) gives 4, above 2 MiB gives 2, anything else 1. A 3 MiB stream gives 2. If available()
     * throws, the count stays 1, which gives 1. available() reads nothing, so the stream can still
     * be decoded afterwards.
     */
    public static int calculateSampleSize(InputStream inputStream) {
        if (inputStream == null) {
            return 1;
        }
        int byteAvailable = 1;
        try {
            byteAvailable = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int sampleSize = 1;
        if (((double) byteAvailable) > 4194304.0d) {
            sampleSize = 4;
        } else if (((double) byteAvailable) > 2097152.0d) {
            sampleSize = 2;
        }
        return sampleSize;
    }

    /**
     * Uses the same scheme with larger steps: above 64 MiB gives 16, above 32 MiB 8, above 16 MiB
     * 4 and above 8 MiB 2, otherwise 1. A 20 MiB stream gives 4.
     */
    public static int calculateMemorySampleSize(InputStream inputStream) {
        if (inputStream == null) {
            return 1;
        }
        int byteAvailable = 1;
        try {
            byteAvailable = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int sampleSize = 1;
        if (((double) byteAvailable) > 6.7108864E7d) {
            sampleSize = 16;
        } else if (((double) byteAvailable) > 3.3554432E7d) {
            sampleSize = 8;
        } else if (((double) byteAvailable) > 1.6777216E7d) {
            sampleSize = 4;
        } else if (((double) byteAvailable) > 8388608.0d) {
            sampleSize = 2;
        }
        return sampleSize;
    }

    /**
     * Takes outWidth and outHeight from a bounds-only decode and returns a sampling factor. It
     * starts from the smaller of the rounded height and width ratios, then raises it until the
     * sampled pixel count is at most twice the requested area. For 4000x3000 to 1080x810, both
     * ratios are round(3.70)=4, and 12,000,000/16 = 750,000 is under the 1,749,600 cap, so the
     * result is 4. Both requested sizes must be positive. An image that exceeds the request in
     * neither dimension returns 1.
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (heightRatio >= widthRatio) {
                heightRatio = widthRatio;
            }
            inSampleSize = heightRatio;
            float totalPixels = (float) (width * height);
            float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2);
            while (totalPixels / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns {width, height} capped at max width. If max is 0 or below, or the width already
     * fits, the original size is kept. Otherwise the width becomes max and the height follows the
     * aspect ratio, truncated: 4000x3000 with max 1080 gives 1080x810. Only the width is limited,
     * so a 1000x5000 image keeps its full height.
     */
    public static int[] getScaledSize(Options options, int max) {
        int[] scale = new int[]{0, 0};
        float scaleW = ((float) options.outWidth) / ((float) options.outHeight);
        if (max <= 0 || ((float) options.outWidth) <= ((float) max)) {
            scale[0] = options.outWidth;
            scale[1] = options.outHeight;
        } else {
            scale[0] = max;
            scale[1] = (int) (((float) max) / scaleW);
        }
        return scale;
    }

    /**
     * Copies inputStream to destFile one byte at a time through 8 KB buffers, then closes both
     * streams, including the caller's inputStream. A read or write failure returns false and may
     * leave a partial file. Errors while flushing or closing are printed and do not change the
     * returned value.
     */
    public static boolean copyStream(File destFile, InputStream inputStream) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(inputStream, 8192);
            bos = new BufferedOutputStream(new FileOutputStream(destFile), 8192);
            while (true) {
                int aChar = bis.read();
                if (aChar == -1) {
                    break;
                }
                bos.write(aChar);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites file in place as a JPEG at most 1080 pixels wide, turned upright from its EXIF
     * orientation, at quality 0-100. It decodes bounds first, derives the target and sample sizes,
     * decodes the sampled bitmap, then scales the rest of the way with a matrix. Returns false
     * when the file is missing, the decode fails or the output cannot be opened.
     */
    public static boolean compressImageFile(File file, int quality) {
        if (file == null || !file.exists()) {
            return false;
        }
        Bitmap decodeBitmap = null;
        Bitmap scaledBitmap = null;
        FileOutputStream fos = null;
        boolean isSuccess = false;
        try {
            Options opt = new Options();
            opt.inJustDecodeBounds = true;
            opt.inSampleSize = 1;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            int[] scaledSize = getScaledSize(opt, 1080);
            opt.inSampleSize = calculateInSampleSize(opt, scaledSize[0], scaledSize[1]);
            opt.inJustDecodeBounds = false;
            decodeBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            if (decodeBitmap != null) {
                // After the real decode, outWidth and outHeight hold the sampled size, so these
                // factors cover the remaining scale: a 4000x3000 file sampled by 4 decodes to
                // 1000x750, and factors of 1.08 bring it to 1080x810.
                int width = opt.outWidth;
                int height = opt.outHeight;
                float scaleWidth = ((float) scaledSize[0]) / ((float) width);
                float scaleHeight = ((float) scaledSize[1]) / ((float) height);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                int degree = getExifDegree(file.getAbsolutePath());
                if (degree > 0) {
                    // The rotation follows the scale in the same matrix, so createBitmap scales
                    // and turns in one pass; 90 and 270 swap the output's width and height.
                    matrix.postRotate((float) degree, (float) (decodeBitmap.getWidth() / 2), (float) (decodeBitmap.getHeight() / 2));
                }
                scaledBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, width, height, matrix, false);
                if (scaledBitmap != null) {
                    // Opening with append false truncates the file, so its original contents are
                    // gone from this point on.
                    fos = new FileOutputStream(file, false);
                    scaledBitmap.compress(CompressFormat.JPEG, quality, fos);
                    isSuccess = true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Both bitmaps are recycled here whether or not compression succeeded, so neither may
            // outlive this method.
            if (decodeBitmap != null) {
                decodeBitmap.recycle();
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * scaleWidth and scaleHeight are target sizes in pixels, not factors. The bitmap is resized to
     * exactly that size, changing its aspect ratio if needed, when isFloat is true or either side
     * exceeds the target; otherwise the same instance comes back. For example, 200x100 to 100x100
     * uses factors 0.5 and 1.0.
     */
    public static Bitmap scaleBitmapTo(Bitmap targetBitmap, float scaleWidth, float scaleHeight, boolean isFloat) {
        float width = (float) targetBitmap.getWidth();
        float height = (float) targetBitmap.getHeight();
        if (isFloat || width > scaleWidth || height > scaleHeight) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth / width, scaleHeight / height);
            return Bitmap.createBitmap(targetBitmap, 0, 0, (int) width, (int) height, matrix, true);
        }
        return targetBitmap;
    }

    /**
     * Only shrinks; a bitmap that already fits both sizes is returned unchanged.
     */
    public static Bitmap scaleBitmapToSize(Bitmap targetBitmap, float scaleWidth, float scaleHeight) {
        return scaleBitmapTo(targetBitmap, scaleWidth, scaleHeight, false);
    }

    /**
     * Scales so the longer side is 1280 pixels while keeping the aspect ratio; 2560x1440 gets
     * factor 0.5 and becomes 1280x720. Bitmaps with both sides at most 1280 are returned as the
     * same instance.
     */
    public static Bitmap scaleBitmapTo1280(Bitmap targetBitmap) {
        int width = targetBitmap.getWidth();
        int height = targetBitmap.getHeight();
        if (width <= 1280.0f && height <= 1280.0f) {
            return targetBitmap;
        }
        Matrix matrix = new Matrix();
        float sx = 1280.0f / (width < height ? height : width);
        matrix.postScale(sx, sx);
        return Bitmap.createBitmap(targetBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Reads the file path from the _data column of the single row a content URI resolves to.
     * Throws IllegalArgumentException when the query gives no cursor or the column is missing.
     * Returns null for a null uri or for any row count other than one. Once a cursor is obtained,
     * it is closed on every path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts bitmap into the system image store, resolves the new entry's file path, then
     * connects a media scanner to scan that path. Returns the path, or null when any step up to
     * connect() throws. The timestamped name is passed to insertImage as the title.
     */
    public static String saveImageToAlbum(Context context, Bitmap bitmap) {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        ContentResolver cr = context.getContentResolver();
        try {
            final String path = getPathFromUri(context, Uri.parse(MediaStore.Images.Media.insertImage(cr, bitmap, fileName, "")));
            // The client reaches the connection through a one-element holder, because the
            // connection does not exist yet while the client is being built.
            final MediaScannerConnection[] connection = new MediaScannerConnection[1];
            // Scanning starts only after the connection reports it is connected, and the
            // connection disconnects itself once that scan completes.
            connection[0] = new MediaScannerConnection(context, new MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    connection[0].scanFile(path, "image/jpeg");
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    connection[0].disconnect();
                }
            });
            // The field is set and connect() is called only after connection[0] is assigned, so
            // the callbacks always find the connection in the holder.
            mediaScanner = connection[0];
            connection[0].connect();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches imageUrl through fetchBitmap and saves it inside the callback, while the bitmap is
     * still valid. One toast covers a missing bitmap, another a save that returned no path, and a
     * third reports the saved path on success.
     */
    public static void saveToAlbum(final Context context, String imageUrl) {
        LogUtil2.info(TAG, "saveToAlbum : " + imageUrl);
        fetchBitmap(context, imageUrl, new BitmapCallback() {
            @Override
            public void onResult(Bitmap result) {
                if (result != null) {
                    String saveImagePath = ImageUtils.saveImageToAlbum(context, result);
                    if (TextUtils.isEmpty(saveImagePath)) {
                        ToastUtil.show("图片保存失败");
                        return;
                    } else {
                        ToastUtil.show("图片已保存至" + saveImagePath);
                        return;
                    }
                }
                ToastUtil.show("图片下载失败");
            }
        });
    }

    /**
     * Gets the bitmap from HttpClientUtil.downloadBitmap and accepts it only when both sides are
     * positive, capping the longer side at 1280. Empty URLs, null results and exceptions all give
     * null.
     */
    public static Bitmap loadBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            LogUtil2.info(TAG, "getBitmap: url is empty");
            return null;
        }
        try {
            Bitmap bitmap = HttpClientUtil.downloadBitmap(imageUrl);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return scaleBitmapTo1280(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as a quality-80 JPEG into a temp subfolder of
     * ImageFileUtil.getExternalDir(), creating the folder when needed and replacing any file of
     * the same name. Returns null when the folder cannot be created or writing fails.
     */
    public static File saveTempBitmap(String fileName, Bitmap saveBitmap) {
        String dstPath = ImageFileUtil.getExternalDir().getPath() + "/qk/image/temp/";
        File dstDir = new File(dstPath);
        if (!dstDir.exists()) {
            if (!dstDir.mkdirs()) {
                return null;
            }
        }
        File dstfile = new File(dstDir, fileName);
        try {
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(dstfile));
            saveBitmap.compress(CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            return dstfile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG into the app's private files directory, where getSavedBitmap,
     * getImageFile and deleteImage look. PNG is lossless, so the quality value 80 has no effect.
     * Returns null if the directory is unavailable or writing fails.
     */
    public static File saveBitmapToFile(Context context, String fileName, Bitmap saveBitmap) {
        File root = context.getFilesDir();
        if (root != null) {
            File dstfile = new File(root, fileName);
            try {
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(dstfile));
                saveBitmap.compress(CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
                LogUtil2.info(TAG, new StringBuilder().append("savePic:").append(fileName).toString());
                return dstfile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a new square ARGB_8888 bitmap whose side is the source's shorter side, with the
     * image clipped to a circle. Wide sources use the centred square and tall sources the square
     * at the top. Example: 300x200 gives left 50, right 250 and a 200x200 result with radius 100.
     */
    public static Bitmap toCircleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float radius;
        float left;
        float right;
        float wh;
        if (width <= height) {
            radius = (float) (width / 2);
            left = 0.0f;
            right = (float) width;
            wh = (float) width;
        } else {
            radius = (float) (height / 2);
            left = (float) ((width - height) / 2);
            right = (float) width - left;
            wh = (float) height;
        }
        Bitmap targetBitmap = Bitmap.createBitmap((int) wh, (int) wh, Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        Rect rectSrc = new Rect((int) left, 0, (int) right, (int) wh);
        Rect rectDest = new Rect(0, 0, (int) wh, (int) wh);
        RectF rectRound = new RectF(rectDest);
        paint.setAntiAlias(true);
        // The target starts fully transparent and the filled circle is drawn first; SRC_IN then
        // keeps source pixels only where the circle lies, so the corners stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectRound, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(source, rectSrc, rectDest, paint);
        return targetBitmap;
    }

    /**
     * Decodes imagePath and turns it upright according to its EXIF orientation. The file is read
     * twice: by path for bounds only, then through bitmapStream, which is opened first so
     * calculateMemorySampleSize can size it before decoding. When isForTest is false, the image
     * decodes at full resolution.
     */
    public static Bitmap decodeScaledBitmap(String imagePath, int inWidth, boolean isForTest) {
        LogUtil2.info("dev_user", "getBitmap start");
        FileInputStream bitmapStream = null;
        try {
            bitmapStream = new FileInputStream(imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int degree = getExifOrientationDegree(imagePath);
        LogUtil2.info("dev_user", new StringBuilder().append("getBitmap degree: ").append(degree).toString());
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degree);
        Options opt = new Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        opt.inJustDecodeBounds = false;
        int outWidth = opt.outWidth;
        // For a 90 or 270 degree turn, the stored height becomes the displayed width, so that
        // value is compared with inWidth.
        if (degree == 90 || degree == 270) {
            outWidth = opt.outHeight;
        }
        if (isForTest) {
            if (outWidth > inWidth) {
                // The ratio is truncated: a displayed width of 4000 with inWidth 1080 gives 3.70,
                // so the sample size is 3.
                opt.inSampleSize = (int) (outWidth * 1.0f / inWidth);
            } else {
                opt.inSampleSize = calculateMemorySampleSize(bitmapStream);
            }
            LogUtil2.info("dev_user", new StringBuilder().append("getBitmap inSampleSize|ow|oh ").append(opt.inSampleSize).append(" ").append(opt.outWidth).append(" ").append(opt.outHeight).toString());
        }
        Bitmap b = BitmapFactory.decodeStream(bitmapStream, null, opt);
        // The stream is closed before the null check, so it is released on both paths.
        FileUtils2.closeQuietly(bitmapStream);
        if (b == null) {
            return null;
        }
        // Rotates the decoded bitmap with filtering; for degree 0 the matrix is the identity. The
        // log line below reports the size before rotation.
        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        LogUtil2.info("dev_user", new StringBuilder().append("getBitmap end ").append(b.getWidth()).append(" ").append(b.getHeight()).toString());
        return rotated;
    }

    /**
     * Like getExifDegree, but it also returns 0 when ExifInterface cannot be created or the tag is
     * absent; only orientations 3, 6 and 8 produce a rotation.
     */
    public static int getExifOrientationDegree(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return 0;
        }
        int orientation = exif.getAttributeInt("Orientation", -1);
        if (orientation == -1) {
            return 0;
        }
        switch (orientation) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }
}
