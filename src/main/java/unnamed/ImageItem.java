package unnamed;

import android.graphics.BitmapFactory;

import java.io.Serializable;

/**
 * A local image in the image selector, the gallery and the cover editor. path is the image file;
 * selectIndex is the 1-based pick order (0 = not picked); ratio is the crop ratio code (1 = 4:3,
 * 2 = 3:4, 3 = 1:1, 4 = 16:9, anything else = the image's own shape). The matrix fields keep the
 * position the user gave the image in the crop view, so it is restored when the view is rebuilt.
 * Serializable, because the selector hands its list to the gallery in an Intent.
 */
public class ImageItem implements Serializable {
    public String path;
    public String thumbnailPath;
    /**
     * File modification time in ms.
     */
    public long modifiedTime;
    public int selectIndex;
    public int ratio;

    public float minScale;
    public boolean matrixSaved;
    public float savedScale;
    public float savedTranslateX;
    public float savedTranslateY;
    /**
     * Part of the image shown in the crop frame when the view is first fitted (image pixels).
     */
    public RectInfo cropRect = new RectInfo(0, 0, 0, 0);

    /**
     * Result of a crop: the original file, the cropped file and the two rectangles.
     */
    public String sourcePath;
    public String cropPath;
    public RectInfo srcRect;
    public RectInfo dstRect;

    private int width;
    private int height;

    /**
     * Pixel width of the file at path, read once from the file header; 0 when it can't be read.
     */
    public int getWidth() {
        readSize();
        return width;
    }

    public int getHeight() {
        readSize();
        return height;
    }

    private void readSize() {
        if (width > 0 && height > 0 || path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    /**
     * Width part of the display ratio of the crop frame, from ratio; the image's own width when no
     * ratio is set (or 1 when that is unknown).
     */
    public int getDisplayWidth() {
        switch (ratio) {
            case 1:
                return 4;
            case 2:
                return 3;
            case 3:
                return 1;
            case 4:
                return 16;
            default:
                return getWidth() > 0 ? getWidth() : 1;
        }
    }

    public int getDisplayHeight() {
        switch (ratio) {
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 1;
            case 4:
                return 9;
            default:
                return getHeight() > 0 ? getHeight() : 1;
        }
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "path='" + path + '\'' +
                ", selectIndex=" + selectIndex +
                ", ratio=" + ratio +
                ", minScale=" + minScale +
                ", matrixSaved=" + matrixSaved +
                ", savedScale=" + savedScale +
                ", savedTranslateX=" + savedTranslateX +
                ", savedTranslateY=" + savedTranslateY +
                '}';
    }
}
