// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), interface
// net.lucode.hackware.magicindicator.abs.IPagerNavigator: what a MagicIndicator shows (its tabs);
// it follows the pager through the calls the indicator passes on.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The navigator was set on an indicator (it adds its views then). */
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
