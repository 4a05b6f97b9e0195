package unnamed;

/**
 * Events of a banner pager: the page at position became the current one, or it was clicked.
 * Positions are pager positions; the owner maps them back to its items.
 */
public interface BannerEventListener {
    void onPageSelected(int position);

    void onBannerClicked(int position);
}
