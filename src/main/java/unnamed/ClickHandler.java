/*
 * Click listener base whose subclasses also supply a parameterless performAction.
 */
package unnamed;

import android.view.View;

public abstract class ClickHandler implements View.OnClickListener {
    public abstract void performAction();
}
