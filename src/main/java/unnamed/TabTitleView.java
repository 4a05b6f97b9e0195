package unnamed;

/**
 * A tab title of a TabNavigator, told how the pager moves relative to it.
 */
public interface TabTitleView {

    /**
     * Tab {@code index} became the current one.
     */
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * The pager scrolls away from tab {@code index}; percent goes 0 to 1.
     */
    void onLeave(int index, int totalCount, float percent, boolean leftToRight);

    /**
     * The pager scrolls toward tab {@code index}; percent goes 0 to 1.
     */
    void onEnter(int index, int totalCount, float percent, boolean leftToRight);
}
