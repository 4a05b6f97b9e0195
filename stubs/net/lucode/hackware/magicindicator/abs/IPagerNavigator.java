// Stand-in for MagicIndicator's navigator interface (net.lucode.hackware.magicindicator.abs.IPagerNavigator;
// MagicIndicator is on JitPack only). The app's build calls notifyDataSetChanged by its obfuscated name a().
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    /** Called when the navigator is put into a MagicIndicator: build the tabs here. */
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    /** notifyDataSetChanged: the adapter's data changed, rebuild the tabs. */
    void a();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
