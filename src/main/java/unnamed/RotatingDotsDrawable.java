package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws 8 rounded rectangles arranged in a circle, each with its own scale and transparency.
 */
public class RotatingDotsDrawable extends BaseSpinnerDrawable {

    /**
     * Eight bars sit 45 degrees apart. Example: width 100 gives a bar size of 10, centred 100/2.5
     * - 10 = 30 from the middle. scaleFactors and alphas need at least 8 entries.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        //画出8个矩形
        final float radius = getWidth() / 10;
        for (int i = 0; i < 8; i++) {
            // save/restore keeps each bar's translate, scale and rotate from adding up across
            // iterations.
            canvas.save();
            //获得矩形落点的位置 并在画布中经过translate平移 来定位最终位置
            BaseSpinnerDrawable.Point point = computeOffset(getWidth(), getHeight(), getWidth() / 2.5F - radius, i * Math.PI / 4);
            canvas.translate(point.x, point.y);
            canvas.scale(scaleFactors[i], scaleFactors[i]);
            //根据当前i的值 来获得相应的旋转角度 对画布进行旋转
            canvas.rotate(i * 45);
            //设置画笔透明度
            paint.setAlpha(alphas[i]);
            canvas.drawRoundRect(new RectF(-radius, -radius / 1.5F, radius * 1.5f, radius / 1.5f), 5, 5, paint);
            canvas.restore();
        }
    }

}
