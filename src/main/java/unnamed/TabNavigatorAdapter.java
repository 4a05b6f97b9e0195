package unnamed;

import android.content.Context;

/**
 * Supplies a TabNavigator's tabs: how many, the title view of each, and the indicator.
 */
public abstract class TabNavigatorAdapter {

    public abstract int getCount();

    public abstract TabTitleView getTitleView(Context context, int index);

    public abstract TabIndicator getIndicator(Context context);
}
