package unnamed;

import android.view.View;

/**
 * Click listener that hands each click to onViewClick.
 */
public abstract class OnFooterClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
