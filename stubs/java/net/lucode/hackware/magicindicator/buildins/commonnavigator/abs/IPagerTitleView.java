// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), interface
// net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView: one tab title
// that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onDeselected(int index, int totalCount);

    /** This tab is becoming the selected one, enterPercent of the way. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onSelected(int index, int totalCount);

    /** This tab is giving up the selection, leavePercent of the way. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
