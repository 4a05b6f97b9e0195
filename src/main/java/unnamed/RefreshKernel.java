package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public interface RefreshKernel {

	@NonNull
	ViewGroup getLayout();

	RefreshKernel setEnableRefresh(boolean enabled);

	RefreshKernel setEnableLoadMore(boolean enabled);

	/**
	 * The drag rate must lie from 1.0 to 10.0.
	 */
	RefreshKernel setDragRate(@FloatRange(from = 1.0, to = 10.0) float rate);

	/**
	 * Asks the layout to draw the given colour as the background of the view's area.
	 */
	RefreshKernel requestDrawBackground(@NonNull View view, @ColorInt int backgroundColor);
}
