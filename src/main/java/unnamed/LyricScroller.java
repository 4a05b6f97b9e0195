/*
 * Turns a list of WordItem bounds into a Matrix translation that moves toward the current item's
 * center as playback passes through it. computeSegments sets currentIndex and the accumulated
 * offsets. updateProgress or seek sets progress within that item from a playback time. transform
 * then posts the translation -(base + velocity*progress) on both axes.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.List;

public class LyricScroller implements MatrixTransformer {

    public List<WordItem> points;

    public int currentIndex;
    public float baseX;
    public float baseY;
    public float velocityX;
    public float velocityY;
    public float progress;

    public LyricScroller(List<WordItem> points) {
        this.points = points;
    }

    @Override
    public void release() {

    }

    /**
     * For start 0 the loop does not run and everything stays 0. Example with left edges 0, 10, 30
     * and right edges 20, 30, 50 and start 2: at i=1 velocityX = (10+10)*0.5 = 10; at i=2 baseX =
     * 10 and velocityX = (20+20)*0.5 = 20. The X offset therefore goes from 10 (item 1's center
     * shift) to 30 (item 2's) across item 2.
     */
    public void computeSegments(int start, int end, int dur) {
        currentIndex = start;
        baseX = baseY = 0;
        velocityX = velocityY = 0;

        // Offsets move by half the change of both edges, i.e. the shift of the item's center
        for (int i = 1; i <= start; i++) {
            baseX += velocityX;
            baseY += velocityY;
            velocityX = (points.get(i).getBounds()[WordItem.LEFT] - points.get(i - 1).getBounds()[WordItem.LEFT]
                    + points.get(i).getBounds()[WordItem.RIGHT] - points.get(i - 1).getBounds()[WordItem.RIGHT]) * 0.5f;
            velocityY = (points.get(i).getBounds()[WordItem.TOP] - points.get(i - 1).getBounds()[WordItem.TOP]
                    + points.get(i).getBounds()[WordItem.BOTTOM] - points.get(i - 1).getBounds()[WordItem.BOTTOM]) * 0.5f;
        }
    }



    /**
     * For example, an item starting at 1000 with duration 500 gives progress 0.5 at time 1250.
     * Times past the end are capped at 1, and times before the start give a negative progress.
     */
    public final void updateProgress(long positionTime) {
        WordItem point = points.get(currentIndex);
        float elapsedTime = positionTime - point.getStartTime();
        if (elapsedTime >= point.getDuration() * 1.0f) {
            this.progress = 1.0f;
        } else {
            this.progress = elapsedTime  / (point.getDuration() * 1.0f);
        }
    }


    public void seek(long positionTime) {
        updateProgress(positionTime);
    }

    public void transform(Matrix matrix) {
        translateX(matrix);
        translateY(matrix);
    }

    /**
     * The offset is negated so the content moves opposite to the center shift, which keeps the
     * current item in place.
     */
    public final void translateX(Matrix matrix) {
        matrix.postTranslate(-(baseX + velocityX * progress), 0f);
    }

    public final void translateY(Matrix matrix) {
        matrix.postTranslate(0f, -(baseY + velocityY * progress));
    }
}
