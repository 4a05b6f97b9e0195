/*
 * Fills a downward arrow sized to the drawable's bounds. draw rebuilds the cached closed path only
 * when the bounds' width or height differs from the last build, then fills it with the paint field
 * from FillDrawable. The shaft is 30/225 of the width, and the arrowhead edges are offset by that
 * width scaled by the square root of two.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * 画向下的箭头
 */
public class ArrowDrawable extends FillDrawable {

    /**
     * Size the cached path was built for; starting at 0 means the first draw with non-empty bounds
     * builds it.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public Path path = new Path();

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        if (lastWidth!=width || lastHeight!=height) {
            // Integer arithmetic: a 225-px-wide bounds gives a 30-px shaft, so w ≈ 21.2 and h ≈
            // 42.4.
            int buttonWidth = width * 30 / 225;

            path.reset();

            // 线宽分别除以、乘以 Sqrt(2)
            float w = buttonWidth * 0.70710677f;
            float h = buttonWidth / 0.70710677f;
            // Traces the tip at bottom centre, the left wing at mid-height, up the left of the
            // shaft to the top, across, down the right side and out to the right wing; close
            // returns to the tip.
            path.moveTo(width / 2f, height);
            path.lineTo(0,         height / 2f);
            path.lineTo(w,         height / 2f - w);
            path.lineTo(width / 2f - buttonWidth / 2f, height - h - buttonWidth / 2f);
            path.lineTo(width / 2f - buttonWidth / 2f, 0);
            path.lineTo(width / 2f + buttonWidth / 2f, 0);
            path.lineTo(width / 2f + buttonWidth / 2f, height - h - buttonWidth / 2f);
            path.lineTo(width - w,                   height / 2f - w);
            path.lineTo(width,       height / 2f);

            path.close();

            // Recorded only after a rebuild, so later draws at the same size reuse the path.
            lastWidth = width;
            lastHeight = height;
        }
        canvas.drawPath(path, paint);
    }
}
