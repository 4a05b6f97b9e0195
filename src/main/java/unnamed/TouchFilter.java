/*
 * Decides whether a view takes a touch or a drag. It defers to a delegate when one is set;
 * otherwise it tests the view against the stored touch point, and passes allowOverlap to the drag
 * check.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

public class TouchFilter implements TouchPredicate {

	public PointF touchPoint;
	public TouchPredicate delegate;

	public boolean allowOverlap = true;

	@Override
	public boolean matchesTouch(View view) {
		return this.delegate != null ? this.delegate.matchesTouch(view) :
				ScrollInterpolator.hasScrollableChildAt(view, this.touchPoint);
	}

	@Override
	public boolean matchesDrag(View view) {
		return this.delegate != null ? this.delegate.matchesDrag(view) :
				ScrollInterpolator.checkEdgeConsumed(view, this.touchPoint, allowOverlap);
	}
}
