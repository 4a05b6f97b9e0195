/*
 * Abstract Drawable base that owns a filled, anti-aliased Paint for subclasses to draw with.
 * Alpha, color filter and color setters all write straight to that paint.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class FillDrawable extends Drawable {
    public Paint paint;

    public FillDrawable() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        // Default color, used until setPaintColor is called.
        this.paint.setColor(-5592406);
    }

    public void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        this.paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Reports translucent whatever the paint color, so the framework always blends this
        // drawable.
        return PixelFormat.TRANSLUCENT;
    }
}
