package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tab title text: normalColor when not selected, selectedColor when selected. Subclasses decide
 * how the colour changes while the pager scrolls (onEnter / onLeave).
 */
public abstract class PagerTitleTextView extends TextView implements TabTitleView {

    public int normalColor;
    public int selectedColor;

    public PagerTitleTextView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = DensityUtils2.dp2px(10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
