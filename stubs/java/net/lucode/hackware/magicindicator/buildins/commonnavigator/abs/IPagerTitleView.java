// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator), interface
// net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView: one tab title
// that follows the pager. Its methods keep the shrunk names the tab views here implement:
// c selected, a deselected, b entering (enterPercent of the way), d leaving.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** onDeselected. */
    void a(int index, int totalCount);

    /** onEnter: this tab is becoming the selected one, enterPercent of the way. */
    void b(int index, int totalCount, float enterPercent, boolean leftToRight);

    /** onSelected. */
    void c(int index, int totalCount);

    /** onLeave: this tab is giving up the selection, leavePercent of the way. */
    void d(int index, int totalCount, float leavePercent, boolean leftToRight);
}
